/*
 * Sets the contract a plugin Activity implements so that a host proxy can forward its lifecycle
 * and key events to it. attach hands over the host Activity, and the key handlers return booleans
 * just as Activity's own do.
 */
package cn.uc.gamesdk.sa.iface.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 插件Activity的实现接口，由ProxyActivity代理其生命周期和按键事件
 */
public interface PluginImpl {

	/** 绑定宿主Activity */
	void attach(Activity hostActivity);

	void onCreate(Bundle savedInstanceState);

	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);

	void onConfigurationChanged(Configuration newConfig);

	boolean dispatchKeyEvent(KeyEvent event);

	void onNewIntent(Intent intent);

	void onDestroy();

	void onResume();

	void onPause();
}
