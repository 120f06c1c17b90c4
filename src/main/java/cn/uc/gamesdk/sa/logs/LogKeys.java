package cn.uc.gamesdk.sa.logs;

/**
 * 
 * LogKeys<br>
 *         功能描述：存放统计相关的常量
 * 
 */
public class LogKeys {

	/** 通用的埋点事件：核心代码段错误埋点 */
	public static final String COMMON_ERROR_ASSIST_EVENT = "sg_common_error_assist";

	/** 埋点失败事件：有包在校验apk包的时候失败 */
	public static final String APK_VERIFY_FAILED_EVENT = "sg_shell_apk_verify_failed";
	/** 埋点成功事件：校验apk包的时候成功 */
	public static final String APK_VERIFY_SUCCESS_EVENT = "sg_shell_apk_verify_succ";
	/** 埋点失败事件：有包在校验dex包的时候失败 */
	public static final String DEX_VERIFY_FAILED_EVENT = "sg_shell_dex_verify_failed";
	/** 埋点成功事件：校验dex包的时候成功 */
	public static final String DEX_VERIFY_SUCCESS_EVENT = "sg_shell_dex_verify_succ";

	// 日志各段标识符

	/** 模块名 */
	public static final String MODULE_NAME_KEY = "moduleName";
	/** 类名 */
	public static final String CLASS_NAME_KEY = "className";
	/** 方法名 */
	public static final String METHOD_NAME_KEY = "methodName";
	/** 详细参数 */
	public static final String DETAILS_KEY = "details";

}
