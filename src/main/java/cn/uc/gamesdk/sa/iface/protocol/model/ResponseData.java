/*
 * Serves as the base for parsed server replies. parseFrom fills mCode and mMsg from the response's
 * "state" object, and success() then compares mCode with the success code 1.
 */
package cn.uc.gamesdk.sa.iface.protocol.model;

import org.json.JSONObject;

/**
 * 
 * ResponseData<br>
 *         功能描述：请求返回数据对象的基类
 * 
 */
public abstract class ResponseData {
	
	//#region 常量
	
	/** 渠道检测请求返回数据 */
	public static final int TYPE_CHANNEL_CHECK = 1;
	/** 日志上传 及 获取数据返回的对象*/
	public static final int TYPE_UPLOAD_LOG = 2;
	/** 更新检测请求返回数据 */
	public static final int TYPE_UPGRADE_CHECK = 3;
	/** 配置检测请求返回数据 */
	public static final int TYPE_CONFIG_CHECK = 4;
	/** 消息获取相关请求返回数据 */
	public static final int TYPE_MSG_LIST = 5;
	/** 资源更新检测返回对象*/
	public static final int TYPE_RES_UPGRADE_CHECK = 6;

	
	//#region 成员变量

	public int mCode = 0;
	public String mMsg;

	/**
	 * 业务数据解析
	 * 
	 */
	public boolean parseFrom(JSONObject jRoot) {

		// The method returns false when the root is null or has no "state" object, and in that
		// case mCode and mMsg keep their earlier values.
		boolean canParse = false;

		if (null != jRoot) {
			JSONObject jState = jRoot.optJSONObject(ProtocolConstantsBase.RES_STATE);
			if (null != jState) {
				// optInt gives 0 for a missing or non-numeric code, so success() is then false.
				mCode = jState.optInt(ProtocolConstantsBase.RES_STATE_CODE);
				mMsg = jState.optString(ProtocolConstantsBase.RES_STATE_MSG);
				canParse = true;
			}
		}

		return canParse;
	}

	/**
	 * 资源请求是否成功
	 */
	public boolean success() {
		// For example, {"state":{"code":1,"msg":"ok"}} gives mCode 1 and success() true.
		return mCode == ProtocolConstantsBase.RES_CODE_SUCC;
	}
	
	public String message(){
		return mMsg;
	}

}
