package cn.uc.gamesdk.sa.plugin.init;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.iface.open.UCGameSDKStatusCode;

/**
 * 替身：UC游戏SDK初始化模块（stubs/modules/init）的分发器，不连接UC服务器。
 * init 回调成功；lifecycle 记下游戏Activity的状态；unplug 清除状态。
 */
public class Dispatcher implements IDispatcher {
	private static final Dispatcher instance = new Dispatcher();

	private String lifeCycleState = "";

	public static Dispatcher getInstance() {
		return instance;
	}

	/** 最近一次收到的生命周期状态 */
	public String getLifeCycleState() {
		return lifeCycleState;
	}

	@Override
	public void invoke(String command, Bundle params, Activity activity, UCCallbackListener<String> listener) {
		if ("init".equals(command)) {
			listener.callback(UCGameSDKStatusCode.SUCCESS, "");
		} else if ("lifecycle".equals(command)) {
			lifeCycleState = params.getString("state");
		} else if ("unplug".equals(command)) {
			lifeCycleState = "";
		} else if (listener != null) {
			listener.callback(UCGameSDKStatusCode.FAIL, "unknown command: " + command);
		}
	}
}
