package cn.uc.gamesdk.sa.util;

import android.content.Context;
import android.os.Bundle;

/**
 * 基础类，包含全局SDK上下文
 * */
public class ConfigKeys {
	/**
	 * 当前SDK调用者App的上下文<br>
	 * App有两个上下文（ApplicationContext和ActivityContext）<br>
	 * ApplicationContext在整个APP工程范畴，不会处于销毁状态<br>
	 * ActivityContext和当前Activity的生命周期行为绑定
	 * */
	public static Context appContext = null;

	/**
	 * 游戏调用UCGameSdk.init()时传入的SDK配置，未初始化时为null
	 * */
	public static Bundle sdkConfig = null;
}
