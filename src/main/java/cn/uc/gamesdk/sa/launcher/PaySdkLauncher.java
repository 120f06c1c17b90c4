/*
 * Finds an optional payment SDK on the classpath by reflection and calls its static init and exit
 * entry points. The constructor keeps the caller's init Bundle and at once resolves the core
 * class, the callback type, both methods and nine key strings read from the SDK's constant class.
 * init turns a data Bundle into an Intent under those SDK key strings and passes it, with the
 * activity and listener, to the reflected init method; exit passes only the activity. Callers are
 * expected to check isAvailable first, since both calls depend on what loading found.
 */
package cn.uc.gamesdk.sa.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.sa.logs.ShellLog;
import cn.uc.gamesdk.sa.util.Checks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 对支付sdk中静态方法init()、exit()进行反射调用
 * */
public class PaySdkLauncher {
	private static final String SDK_CORE_CLASS = "cn.uc.paysdk.SDKCore";
	private static final String INIT_METHOD = "initSDK";
	private static final String EXIT_METHOD = "exitSDK";
	private static final String CALLBACK_LISTENER_CLASS = "cn.uc.paysdk.face.commons.SDKCallbackListener";
	private static final String PROTOCOL_KEYS_CLASS = "cn.uc.paysdk.face.commons.SDKProtocolKeys";
	
	private Class<?> sdkCoreClass;
	private Class<?> callbackListenerClass;
	private Class<?> protocolKeysClass;
	private Method initMethod;
	private Method exitMethod;
	
	private String gameIdKey;
	private String channelIdKey;
	private String userIdKey;
	private String gameSdkVerKey;
	//业务ID字段名
	private String bizIdKey;
	//utdid
	private String utdidKey;
	//ucid
	private String ucidKey;
	//sessionId
	private String sessionIdKey;
	//serviceTicket
	private String serviceTicketKey;
	/**CP调用初始化方法时传给支付sdk的参数*/
	private Bundle cpInitData;
	
	public PaySdkLauncher(Bundle cpInitData){
		//参数为空时断言为false
		Checks.assertTrue(cpInitData != null && cpInitData.size() > 0);
		// When checks are disabled the assertion above does nothing, so this guarantees cpInitData
		// is never null afterwards.
		this.cpInitData = cpInitData == null ? new Bundle() : cpInitData;
		// Discovery runs here, once per instance; failures are logged and leave fields null
		// instead of throwing when checks are disabled.
		loadSdkClasses();
	}
	
	/**
	 * 判断当前是否为支付环境<br>
	 * 发现支付sdk核心类和协议键类
	 * */
	public boolean isAvailable() {
		// True once loadSdkClasses has found both the core class and the protocol-key class.
		return sdkCoreClass != null && protocolKeysClass != null;
	}
	
	/**
	 * 调用支付sdk的init方法，进行支付sdk初始化
	 * @param activity CP层activity
	 * @param data 从CP层带入的，符合协议键值的参数数据
	 * @param listener 支付sdk返回的回调对象
	 * */
	public void init(Activity activity, Bundle data, Object listener) {
		Checks.assertTrue(isAvailable());
		try{
			Intent intent = buildIntent(data);
			// The method is static, so the target is null; arguments follow initParamTypes, so
			// listener must be an instance of the SDK's callback listener class or invoke throws
			// IllegalArgumentException.
			initMethod.invoke(null, activity, intent, listener);
			ShellLog.debug("", "", "支付初始化执行完成");
		}catch(Exception e){
			// Any reflection failure lands here, including an exception thrown inside the SDK,
			// which arrives wrapped as InvocationTargetException; reportError then rethrows its
			// root cause only when checks are enabled.
			ShellLog.errorWithCategory("", "", "调用支付初始化发生异常", "CP API", e, 2);
			Checks.reportError(e);
		}
	}
	
	/**
	 * 调用支付sdk的exit方法，退出sdk
	 * @param activity CP层带入的，启动支付sdk的activity
	 * */
	public void exit(Activity activity) {
		Checks.assertTrue(isAvailable());
		try{
			exitMethod.invoke(null, activity);
		}catch(Exception e){
			// exit logs nothing, so a failure only surfaces when checks are enabled.
			Checks.reportError(e);
		}
	}
	
	/**
	 * 从协议键类中取出常量字符串
	 * */
	private String readStringField(String keyField) throws NoSuchFieldException, IllegalAccessException {
		// getField finds only public fields, and get(null) needs a static field; a non-static one
		// raises NullPointerException, which loadSdkClasses catches.
		Field field = protocolKeysClass.getField(keyField);
		field.setAccessible(true);
		return (String) field.get(null);
	}
	
	/**
	 * 发现支付sdk
	 * */
	private void loadSdkClasses() {
		try {
			sdkCoreClass = Class.forName(SDK_CORE_CLASS);
			callbackListenerClass = Class.forName(CALLBACK_LISTENER_CLASS);
			protocolKeysClass = Class.forName(PROTOCOL_KEYS_CLASS);
			// The types must match the SDK's declared signature exactly, since getMethod does no
			// widening.
			Class<?>[] initParamTypes = new Class<?>[] { Activity.class, Intent.class, callbackListenerClass };
			initMethod = sdkCoreClass.getMethod(INIT_METHOD, initParamTypes);
			Class<?>[] exitParamTypes = new Class<?>[] { Activity.class };
			exitMethod = sdkCoreClass.getMethod(EXIT_METHOD, exitParamTypes);
			// Key strings are read in this order, and the first failure stops assignment, leaving
			// the later keys null.
			gameIdKey = readStringField("GAME_ID");
			channelIdKey = readStringField("CHANNEL_ID");
			userIdKey = readStringField("USER_ID");
			gameSdkVerKey = readStringField("GAME_SDK_VER");
			bizIdKey = readStringField("BIZ_ID");
			utdidKey = readStringField("UTDID");
			ucidKey = readStringField("UCID");
			sessionIdKey = readStringField("SESSION_ID");
			serviceTicketKey = readStringField("SERVICE_TICKET");
		}catch(ClassNotFoundException e){
			// The normal outcome when the payment SDK is not bundled, so it is only logged at
			// debug level.
			ShellLog.debug("", "", "未发现支付环境");
		}catch(NoSuchMethodException e){
			ShellLog.errorWithCategory("", "", "发现支付环境,但未发现支付init方法始化发生异常", "CP API", e, 2);
			Checks.reportError(e);
		}catch(NoSuchFieldException e){
			ShellLog.errorWithCategory("", "", "发现支付环境,但未发现constant field发生异常", "CP API", e, 2);
			Checks.reportError(e);
		}catch(IllegalAccessException e){
			Checks.reportError(e);
		}catch(IllegalArgumentException e){
			Checks.reportError(e);
		}catch(NullPointerException e){
			ShellLog.errorWithCategory("", "", "发现支付环境,但发生空指针异常", "CP API", e, 2);
			Checks.reportError(e);
		}
	}
	
	/**
	 * 构建支付sdk的配置用Intent
	 * @param data 包含gameId、userId等数据的Bundle
	 * */
	private Intent buildIntent(Bundle data){
		Checks.assertTrue(data != null);
		// The data Bundle uses fixed local names such as "sid" and "st", mapped below onto the
		// SDK's own key strings; a missing entry puts null into the Intent.
		String gameId = data.getString("gameId");
		String channelId = data.getString("channelId");
		String userId = data.getString("userId");
		String gameSdkVer = data.getString("gameSdkVer");
		String utdid = data.getString("utdid");
		String ucid = data.getString("ucid");
		String sid = data.getString("sid");
		String st = data.getString("st");
		
		Intent ret = new Intent();
		ret.putExtra(gameIdKey, gameId);
		ret.putExtra(channelIdKey, channelId);
		ret.putExtra(userIdKey, userId);
		ret.putExtra(gameSdkVerKey, gameSdkVer);
		ret.putExtra(utdidKey, utdid);
		ret.putExtra(ucidKey, ucid);
		ret.putExtra(sessionIdKey, sid);
		ret.putExtra(serviceTicketKey, st);
		ShellLog.debug("", "", gameIdKey+":"+gameId);
		ShellLog.debug("", "", channelIdKey+":"+channelId);
		ShellLog.debug("", "", userIdKey+":"+userId);
		ShellLog.debug("", "", gameSdkVerKey+":"+gameSdkVer);
		ShellLog.debug("", "", ucidKey+":"+ucid);
		// 会话凭据不写入日志
		ShellLog.debug("", "", sessionIdKey+":"+"***");
		ShellLog.debug("", "", serviceTicketKey+":"+"***");
		// The business ID is always the literal "JY", whatever the data Bundle holds.
		ret.putExtra(bizIdKey, "JY");
		ShellLog.debug("", "", bizIdKey+":"+"JY");
		
		// Merged last, so any key in the caller's init Bundle equal to one of the SDK key strings
		// replaces the value set above, the business ID included.
		ret.putExtras(cpInitData);
		return ret;
	}
}
