/*
 * Holds the SDK's process-wide settings as mutable static fields that other classes read directly.
 * initVars fills them in a fixed order. First, preparePublicVars stores the Context and collects
 * device, network and app details. Then the Bundle supplies business values, the integration mode,
 * the GUI style and the signing key pair. If either key is missing, the pair is loaded through
 * PayConfigUtil, and a load failure is returned as an SDKError rather than thrown. The stored
 * Context is also read elsewhere, for example by the DNS request task for its User-Agent and
 * network type.
 */
package cn.uc.paysdk.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.common.utils.APNUtil;
import cn.uc.paysdk.common.utils.DeviceInfoUtil;
import cn.uc.paysdk.common.utils.PackageUtil;
import cn.uc.paysdk.common.utils.PayConfigUtil;
import cn.uc.paysdk.common.utils.PhoneInfoUtil;
import cn.uc.paysdk.common.utils.PhoneNumberUtil;
import cn.uc.paysdk.common.utils.SIMCardInfoUtil;
import cn.uc.paysdk.common.utils.SystemInfoUtil;
import cn.uc.paysdk.face.commons.SDKError;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 存放登录SDK常用变量
 *     变量均应该在init方法调用之后再获取，调用该类之前应该先调用init方法进行初始化，否则客户端获取的值为null
 */
public class CommonVars {
	// 设备系统
	public static String EQUIPMENT_OS;
	// 设备型号
	public static String EQUIPMENT_MODEL;
	// 设备MAC地址
	public static String EQUIPMENT_MAC;
	// 网络状态
	public static String NETWORK_TYPE;
	// 游戏包版本
	public static String APP_VERSION_CODE;
	// 登录SDK版本
	public static String SDK_VERSION = "4.8.1";
	public static final String SDK_SHELL_VERSION = "4.8.1";
	public static final boolean release = false;

	public static String GAME_SDK_VER = "";
	// 连接SESSION ID
	public static String SESSION_ID = "";
	// 连接service ticket
	public static String SERVICE_TICKET = "";
	
	/**
	 * Starts as BIZ_JY, but initVars overwrites it with the Bundle's biz_id, which is null when
	 * that key is missing.
	 */
	public static String GAME_BIZ_ID = "JY";
	// 参数中公钥、私钥的键名
	private static final String PUB_KEY = "m90sewet00*=";
	private static final String PRI_KEY = "m90sewed=***";
	/**
	 * 用于签名校验的加解密使用的公钥
	 */
	public static String PUBLIC_KEY = "";
	/**
	 * 用于签名校验的加解密使用的私钥
	 */
	public static String PRIVATE_KEY = "";
	/**
	 * debug模式
	 */
	public static boolean debugMode = false;

	/* 业务Id */
	public static final String BIZ_JY = "JY";
	public static final String BIZ_FT = "FT";
	public static final String BIZ_PP = "PP";
	public static final String BIZ_AP = "AP";

	/* 集成模式常量定义 */
	public static final int MODE_SINGLE_INTEGRATION = 0; // 单一业务集成模式
	public static final int MODE_MUTIL_INTEGRATION = 1; // 多业务集成模式

	/* 样式类型是常量定义 */
	public static final int GUI_STYLE_0 = 0; // 默认样式
	public static final int GUI_STYLE_1 = 1; // 样式1

	public static final String PACKAGE_NAME_PREFIX = "cn.uc.paysdk";

	/**
	 * Set at the start of preparePublicVars, and every lookup in this class reads it, so any use
	 * before initVars sees null.
	 */
	public static Context context = null;
	// 操作系统名称
	public static String EQUIPMENT_OS_NAME = "Android";
	//应用内游戏ID 代表不同游戏
	public static String GAME_ID = "";
	//所有游戏ID 
	private static List<String> GAME_ID_LIST = Collections.synchronizedList(new LinkedList<String>());
	//登录后的游戏用户ID
	public static String USER_ID = "";
	//登录后的UC用户ID
	public static String UCID = "";
	//设备唯一ID
	public static String UTDID = "";
	// 手机卡号
	public static String PHONE_NUMBER = "";
	// IMSI号
	public static String PHONE_IMSI = "";
	// IMEI 用于标识手机唯一码
	public static String EQUIPMENT_IMEI = "";
	// SIM ICCID
	public static String SIM_ICCID = "";
	// 渠道号，由外部调用者传入
	public static String CHANNEL_ID = "";
	public static String GAME_SDK_CI = "";
	// 系统信息
	public static String OS_SDK = "";
	// 手机运营商，根据不同卡而定
	public static String SIM_OPERATOR; 
	/** 支付sdk正在显示状态。*/
	public static boolean SDK_ACTIVITY_IS_SHOW = false;
	
	// 业务集成模式
	public static int INTEGRATION_MODE = CommonVars.MODE_SINGLE_INTEGRATION;
	// 支付界面样式
	public static int GUI_STYLE = GUI_STYLE_0; 
	
	//融合包方式支付，原始包名
	public static String ORIGINAL_PACKNAME ="";
	
	/**
	 * 初始化常用变量 
	 * @return 初始化正确返回null，错误返回错误信息
	 */
	public static SDKError initVars(Context context, Bundle bundle) {
		// 准备公共变量/基础变量，通用数据
		preparePublicVars(context);
		
		// 业务相关变量，通用数据
		CommonVars.debugMode = bundle.getBoolean("debug_mode",false);
		// Bundle.getString returns null for a missing key, so these plain assignments replace the
		// empty-string defaults with null when the caller omits a key.
		CommonVars.GAME_SDK_VER = bundle.getString("game_sdk_ver");

		CommonVars.CHANNEL_ID   = bundle.getString("channel_id");//渠道传来的渠道号
		// The list is synchronized per call, but contains followed by add must run as one step, so
		// the block locks the list itself; a game ID seen before is recorded only once.
		synchronized(GAME_ID_LIST){
			CommonVars.GAME_ID      = bundle.getString("game_id");
			if(!CommonVars.GAME_ID_LIST.contains(CommonVars.GAME_ID)){
				CommonVars.GAME_ID_LIST.add(CommonVars.GAME_ID);
			}
		}
		String INTG_MODE_KEY = "integration_mode";
		String integrationMode = bundle.getString(INTG_MODE_KEY);
		// 设置业务集成模式
		if(!TextUtils.isEmpty(integrationMode)) {
			try{
				// Any integer text is taken as is: "1" gives MODE_MUTIL_INTEGRATION and "7" gives
				// 7. Non-numeric text and a missing or empty value both fall back to
				// MODE_SINGLE_INTEGRATION.
				CommonVars.INTEGRATION_MODE = Integer
						.parseInt(integrationMode);
			}catch(NumberFormatException ne) {
				CommonVars.INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;
			}			
		} else {
			CommonVars.INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;
		}
		
		CommonVars.USER_ID      = bundle.getString("user_id");
		CommonVars.UCID         = bundle.getString("ucid");
		CommonVars.UTDID        = bundle.getString("utdid");
		CommonVars.SESSION_ID   = bundle.getString("session_id");
		CommonVars.SERVICE_TICKET = bundle.getString("service_ticket");
		CommonVars.GAME_BIZ_ID  = bundle.getString("biz_id");
		
		// 获取原包名
		String ORIGINAL_PACKNAME_KEY = "original_packname";
		String originalPackName = bundle.getString(ORIGINAL_PACKNAME_KEY);
		if (!TextUtils.isEmpty(originalPackName)) {
			CommonVars.ORIGINAL_PACKNAME = originalPackName;
		} else {
			// Relies on preparePublicVars having stored the Context; without an original_packname
			// entry, the running app's own package name is used.
			CommonVars.ORIGINAL_PACKNAME = CommonVars.context.getPackageName();
		}
		// 设置支付样式
		String GUI_STYLE_KEY = "gui_style";
		String guiStyle = bundle.getString(GUI_STYLE_KEY);
		// A style is honoured only for the AP business, compared case-insensitively. biz_id "ap"
		// with gui_style "1" gives 1, while biz_id "JY" or a null biz_id gives GUI_STYLE_0.
		// Calling equalsIgnoreCase on the constant keeps a null biz_id from throwing.
		if(!TextUtils.isEmpty(guiStyle)  && CommonVars.BIZ_AP
				.equalsIgnoreCase(CommonVars.GAME_BIZ_ID)) {
			try{
				CommonVars.GUI_STYLE = Integer
						.parseInt(guiStyle);
			}catch(NumberFormatException ne) {
				CommonVars.GUI_STYLE = GUI_STYLE_0;
			}			
		} else {
			CommonVars.GUI_STYLE = GUI_STYLE_0;
		}
		
		CommonVars.PUBLIC_KEY = bundle.getString(PUB_KEY);
		CommonVars.PRIVATE_KEY = bundle.getString(PRI_KEY);
		// Bundle keys are kept only when both are non-empty; otherwise PayConfigUtil.load supplies
		// them through the callbacks below, which write the static fields directly.
		if(TextUtils.isEmpty(CommonVars.PUBLIC_KEY)
				|| TextUtils.isEmpty(CommonVars.PRIVATE_KEY)) {
			try {
				if(!PayConfigUtil.load(CommonVars.context, new PayConfigUtil.LoadCallback(){

					@Override
					public void onPublicKeyLoaded(String publicKey) {
						CommonVars.PUBLIC_KEY = publicKey;
					}

					@Override
					public void onPrivateKeyLoaded(String privateKey) {
						CommonVars.PRIVATE_KEY = privateKey;
					}})) {
					
					return new SDKError("加载安全库文件失败!", 4109);	
				}
			} catch (Exception e) {
				e.printStackTrace();
				return new SDKError("加载安全库文件失败!", 4109);
			}
		}
		// Null means success; a failure above still leaves every other field already set.
		return null;
	}
	
	/**
	 * 判断LoginSDK是否已经初始化
	 */
	public static boolean isLoginSDKInit(Bundle params) {
		// Reads only the given Bundle, not the static state: true exactly when it carries a
		// non-empty ucid.
		String ucid = params.getString("ucid");
		if (TextUtils.isEmpty(ucid))
			return false;
		else
			return true;
	}

	private static void preparePublicVars(Context context) {
		CommonVars.context = context;
		
		// 手机运营商
		CommonVars.SIM_OPERATOR = PhoneInfoUtil.getOperator(CommonVars.context);
		// 设备MAC地址
		CommonVars.EQUIPMENT_MAC = PhoneInfoUtil.getMAC(CommonVars.context);
		// 设备型号
		CommonVars.EQUIPMENT_MODEL = DeviceInfoUtil.getPhoneStyle(CommonVars.context);
		// 设备系统
		CommonVars.EQUIPMENT_OS = SystemInfoUtil.getSysVersion(CommonVars.context);
		// 网络类型
		CommonVars.NETWORK_TYPE = APNUtil.getApnName(CommonVars.context);
		// 操作系统版本号
		CommonVars.OS_SDK = SystemInfoUtil.getSDKVersion(CommonVars.context);
		// 获取游戏app版本号
		CommonVars.APP_VERSION_CODE = Integer.toString(PackageUtil.getPackageVersionCode(CommonVars.context));
		// 敏感信息变量
		preparePublicVars4Permission();
	}
	
	/**
	 * Takes no parameter and reads CommonVars.context, so it can be run again on its own to
	 * refresh these four fields, but only after the Context has been stored.
	 */
	public static void preparePublicVars4Permission() {
		// 设备IMEI码
		CommonVars.EQUIPMENT_IMEI = DeviceInfoUtil.getIMEICode(CommonVars.context);
		// IMSI号
		CommonVars.PHONE_IMSI = DeviceInfoUtil.getIMSICode(CommonVars.context);
		// SIM ICCID
		CommonVars.SIM_ICCID = SIMCardInfoUtil.getSN(CommonVars.context);
		// 手机卡号(本机号码)
		CommonVars.PHONE_NUMBER = PhoneNumberUtil.removePhoneCountryPrefxi(
				PhoneInfoUtil.getMobileNum(CommonVars.context));
	}
}
