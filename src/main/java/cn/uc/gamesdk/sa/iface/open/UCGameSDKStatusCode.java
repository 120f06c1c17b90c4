/*
 * Holds the integer status codes that SDK calls report: 0 means success, negative values mark SDK
 * errors grouped by hundreds under base values (-200 common, -300 floater, -400 account), and
 * positive values such as 10 and 11 report a button choice rather than an error.
 */
package cn.uc.gamesdk.sa.iface.open;

/**
 * 
 * <b>功能描述：</b>UCGameSDK的状态码。<br/>
 * 
 * 		针对UCGameSDK的状态码说明：<br/>
 * 1）<b>0</b>代表方法调用成功 <br/>
 * 2）负数代表UCGameSDK相关错误 <br/>
 * 3）正数代表非UCGameSDK的状态码
 * 
 * <b>使用场景：</b>用于在游戏中方便的识别UCGameSDK的<b>出错异常</b>原因
 * 
 */
public class UCGameSDKStatusCode {

	/******************** 1、UCGameSDK正常状态 ********************/

	/**
	 * 接口调用成功
	 */
	public static final int SUCCESS = 0;
	/**
	 * 接口调用失败
	 */
	public static final int FAIL = -2;
	/**
	 * 未初始化
	 */
	public static final int NO_INIT = -10;
	/**
	 * 按钮点击事件，退出游戏
	 */
	public static final int SDK_EXIT = 10;
	/**
	 * 按钮点击事件，继续游戏
	 */
	public static final int SDK_CONTINUE = 11;

	/******************** 2、UCGameSDK基础异常代码  *******************/

	/**
	 * UCGameSDK初始化失败
	 */
	public static final int INIT_FAIL = -100;
	/**
	 * 公共内容异常基址
	 */
	public static final int ERROR_COMMON_BASE = -200;
	/**
	 * 方法数据非法
	 */
	public static final int ERROR_COMMON_DATA_ILLEGAL = -201;

	/**
	 * 悬浮窗相关异常基址
	 */
	public static final int ERROR_FLOATER_BASE = -300;
	/**
	 * 昵称非法
	 */
	public static final int ERROR_FLOATER_NICKNAME_ILLEGAL = -301;

	/**
	 * 账户异常基址
	 */
	public static final int ERROR_ACCOUNT_BASE = -400;
	/**
	 * 未检测到有效的登录会话信息
	 */
	public static final int NO_LOGIN = -401;

	/**
	 * The private constructor blocks instantiation, so the codes are only read as static
	 * constants.
	 */
	private UCGameSDKStatusCode() {
	}

}
