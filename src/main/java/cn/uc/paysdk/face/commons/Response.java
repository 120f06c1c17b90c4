/*
 * Holds an SDK result as an integer type and a message; SDKCore's init success uses type 100 and
 * "init".
 */
package cn.uc.paysdk.face.commons;

/**
 * SDK调用结果
 * 类型 101 为支付结果
 */
public class Response {
	private int type;
	private String message;

	public Response(int type, String message) {
		this.type = type;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
