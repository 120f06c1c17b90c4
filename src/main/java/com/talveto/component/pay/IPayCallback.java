package com.talveto.component.pay;

/**
 * 支付结果回调
 */
public interface IPayCallback {

	/**
	 * @param success 是否支付成功
	 * @param msg 结果信息
	 * @param extra 附加信息
	 */
	void callback(boolean success, String msg, String extra);
}
