package cn.uc.paysdk.face.commons;

/**
 * SDK结果回调接口
 */
public interface SDKCallbackListener {

	/**
	 * 调用成功
	 * @param status 状态码
	 * @param response 结果
	 */
	void onSuccessful(int status, Response response);

	/**
	 * 调用失败
	 * @param error 错误信息
	 */
	void onErrorResponse(SDKError error);
}
