/*
 * Immutable product name and price pair handed to a payment provider's pay call.
 */
package com.talveto.component.pay;

/**
 * 游戏的支付信息
 */
public class PayInfo {
	private final String productName;
	/**
	 * Kept exactly as passed in; the constructor applies no range or sign check.
	 */
	private final double price;

	public PayInfo(String productName, double price) {
		this.productName = productName;
		this.price = price;
	}

	public String getProductName() {
		return productName;
	}

	/** 价格(元) */
	public double getPrice() {
		return price;
	}
}
