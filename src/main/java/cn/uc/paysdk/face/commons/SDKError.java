/*
 * Holds an error message and a numeric code; toString gives "code:message", for example "5010:"
 * followed by the message.
 */
package cn.uc.paysdk.face.commons;

/**
 * SDK错误信息
 */
public class SDKError {
	private String message;
	private int code;

	public SDKError(String message, int code) {
		this.message = message;
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return code + ":" + message;
	}
}
