package cn.uc.gamesdk.sa.plugin.root;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.iface.open.UCGameSDKStatusCode;

/**
 * 替身：UC游戏SDK根模块（stubs/modules/root）的分发器。
 * 插件框架以宿主上下文构造它（DispatcherHolder.setRootContext），它为其它模块保存该上下文；
 * 根模块没有对外命令。
 */
public class Dispatcher implements IDispatcher {
	private static final Dispatcher instance = new Dispatcher();
	private static Context rootContext = null;

	private Dispatcher() {
	}

	public Dispatcher(Context context) {
		rootContext = context.getApplicationContext();
	}

	public static Dispatcher getInstance() {
		return instance;
	}

	@Override
	public void invoke(String command, Bundle params, Activity activity, UCCallbackListener<String> listener) {
		if (listener != null) {
			listener.callback(UCGameSDKStatusCode.FAIL, "unknown command: " + command);
		}
	}
}
