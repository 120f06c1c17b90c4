/*
 * Hosts a plugin activity. The class name arrives as the intent extra "className", PluginLoader
 * prepares and creates the plugin, and the lifecycle and key callbacks are handed on to it. The
 * getAssets, getResources, getTheme and getClassLoader overrides serve the plugin's objects when
 * they exist, so code running in this activity resolves against the plugin APK, and they fall back
 * to the activity's own otherwise.
 */
package cn.uc.gamesdk.sa.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.uc.gamesdk.sa.util.ConfigKeys;

public class ProxyActivity extends Activity {
	private PluginLoader proxy;
	private String className = "";

	public ProxyActivity() {
		// Created in the constructor, so the getter overrides below always have a loader to ask,
		// even when called before onCreate.
		proxy = new PluginLoader(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without loaded SDK configuration nothing is hosted, and the activity closes at once.
		if (ConfigKeys.sdkConfig == null) {
			finish();
			return;
		}
		className = getIntent().getExtras().getString("className");
		boolean loaded = proxy.setParams(className);
		if (loaded) {
			proxy.onCreate(savedInstanceState);
		} else {
			finish();
		}
	}

	@Override
	public AssetManager getAssets() {
		return proxy.getAssets() == null ? super.getAssets() : proxy.getAssets();
	}

	@Override
	public Resources getResources() {
		return proxy.getResources() == null ? super.getResources() : proxy.getResources();
	}

	@Override
	public Resources.Theme getTheme() {
		return proxy.getTheme() == null ? super.getTheme() : proxy.getTheme();
	}

	@Override
	public ClassLoader getClassLoader() {
		return proxy.getClassLoader() == null ? super.getClassLoader() : proxy.getClassLoader();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The plugin gets the key first; default Activity handling runs only when it returns
		// false.
		return proxy.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return proxy.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Lifecycle events reach the framework first, then the plugin, which ignores them if it
		// was never created.
		super.onNewIntent(intent);
		proxy.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		proxy.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return proxy.dispatchKeyEvent(event) ? true : super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		proxy.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		proxy.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		proxy.onPause();
	}

}
