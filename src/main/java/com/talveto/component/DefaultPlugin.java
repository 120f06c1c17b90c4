/*
 * Serves as the base for plugins. Subclasses supply a name and an optional pay implementation, and
 * the user center defaults to null. The lifecycle hooks only log the plugin name under tag
 * ComponentPlugin. onExit returns true by default, so a plugin does not block exit unless it
 * overrides it.
 */
package com.talveto.component;

import android.util.Log;

import com.talveto.component.pay.IPaySpi;
import com.talveto.component.usercenter.IUserCenterSpi;

/**
 * 组件插件基类，由ComponentManager注册并转发生命周期
 */
public abstract class DefaultPlugin {

	private static final String TAG = "ComponentPlugin";

	public abstract String getName();

	public abstract IPaySpi getPay();

	public IUserCenterSpi getUserCenter() {
		return null;
	}

	public void init() {
		Log.d(TAG, getName() + " init");
	}

	/**
	 * 游戏退出时询问插件
	 * @return true 表示插件同意直接退出
	 */
	public Boolean onExit() {
		Log.d(TAG, getName() + " onExit");
		return true;
	}

	public void onResume() {
		Log.d(TAG, getName() + " onResume");
	}

	public void onPause() {
		Log.d(TAG, getName() + " onPause");
	}

	public void onDestroy() {
		Log.d(TAG, getName() + " onDestroy");
	}
}
