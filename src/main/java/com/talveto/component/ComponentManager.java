/*
 * Keeps a static registry of plugins keyed by name in registration order, along with the game's
 * main Activity. Lifecycle calls go to every plugin in that order. onExit asks all plugins and
 * combines their answers, and pay goes to the first plugin that offers a pay implementation. Every
 * method that touches the plugin map is synchronized on the class.
 */
package com.talveto.component;

import android.app.Activity;

import com.talveto.component.pay.IPayCallback;
import com.talveto.component.pay.IPaySpi;
import com.talveto.component.pay.PayInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 组件管理：记住游戏主Activity，注册插件，转发生命周期、退出和支付
 */
public class ComponentManager {

	private static Activity mainActivity = null;
	/** 按插件名注册的插件 */
	private static final Map<String, DefaultPlugin> plugins = new LinkedHashMap<String, DefaultPlugin>();

	public static Activity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(Activity activity) {
		mainActivity = activity;
	}

	/** 注册插件，同名插件被替换 */
	public static synchronized void registerPlugin(DefaultPlugin plugin) {
		// Re-registering a name replaces the plugin but keeps its original place in iteration
		// order.
		plugins.put(plugin.getName(), plugin);
	}

	public static synchronized void onResume() {
		for (DefaultPlugin plugin : plugins.values()) {
			plugin.onResume();
		}
	}

	public static synchronized void onPause() {
		for (DefaultPlugin plugin : plugins.values()) {
			plugin.onPause();
		}
	}

	public static synchronized void onDestroy() {
		for (DefaultPlugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
	}

	/**
	 * 询问每个插件是否可以退出
	 * @return 所有插件都同意时返回true
	 */
	public static synchronized boolean onExit() {
		boolean exit = true;
		for (DefaultPlugin plugin : plugins.values()) {
			// &= does not short-circuit, so every plugin's onExit runs even after one refuses. A
			// null Boolean from onExit would throw when unboxed.
			exit &= plugin.onExit();
		}
		return exit;
	}

	/**
	 * 把支付交给注册的支付插件
	 */
	public static synchronized void pay(PayInfo info, IPayCallback cb) {
		for (DefaultPlugin plugin : plugins.values()) {
			IPaySpi paySpi = plugin.getPay();
			if (paySpi != null) {
				paySpi.pay(info, cb);
				return;
			}
		}
		// Reached only when no plugin returns a pay implementation, including when no plugin is
		// registered.
		cb.callback(false, "failure", "no pay plugin");
	}
}
