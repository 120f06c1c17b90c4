package cn.uc.gamesdk.sa.plugin.init;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.uc.gamesdk.sa.iface.activity.PluginImpl;

/**
 * 替身：UC游戏SDK初始化模块的公告页，由ProxyActivity承载。
 * 显示一行公告，返回键关闭；记下收到的最近一个事件。
 */
public class NoticeActivity implements PluginImpl {
	private static String lastEvent = "";

	private Activity host;

	public static String getLastEvent() {
		return lastEvent;
	}

	@Override
	public void attach(Activity hostActivity) {
		host = hostActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TextView notice = new TextView(host);
		notice.setText("UC游戏公告");
		host.setContentView(notice);
		lastEvent = "onCreate";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		lastEvent = "onKeyDown";
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			host.finish();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		lastEvent = "onConfigurationChanged";
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		lastEvent = "onNewIntent";
	}

	@Override
	public void onDestroy() {
		lastEvent = "onDestroy";
	}

	@Override
	public void onResume() {
		lastEvent = "onResume";
	}

	@Override
	public void onPause() {
		lastEvent = "onPause";
	}
}
