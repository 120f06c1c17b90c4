/*
 * Payment provider contract: pay receives product details and reports its outcome through a
 * callback.
 */
package com.talveto.component.pay;

/**
 * 支付接口
 */
public interface IPaySpi {

	void pay(PayInfo info, IPayCallback cb);

	String getName();
}
