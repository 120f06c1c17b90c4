/*
 * Robolectric tests of the SDK's host activities. ProxyActivity is started with a "className"
 * extra and hosts a module activity: it shows that activity's views and forwards its lifecycle and
 * key events. PullupActivity relaunches the app's launcher activity and then finishes itself.
 */
package cn.uc.gamesdk.sa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.plugin.init.NoticeActivity;
import cn.uc.gamesdk.sa.util.ConfigKeys;

import com.talveto.component.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginActivitiesTest {

	/**
	 * The "className" extra names the module activity class that ProxyActivity looks up among the
	 * loaded modules.
	 */
	private static Intent proxyIntent(String className) {
		return new Intent(RuntimeEnvironment.getApplication(), ProxyActivity.class).putExtra("className", className);
	}

	@Test
	public void proxyActivityHostsTheModuleActivity() {
		// Init must run first so the init module is loaded and its NoticeActivity class can be
		// found.
		UCGameSdk.defaultSdk().init(Robolectric.setupActivity(Activity.class), new Bundle());

		ActivityController<ProxyActivity> controller = Robolectric.buildActivity(ProxyActivity.class,
				proxyIntent("cn.uc.gamesdk.sa.plugin.init.NoticeActivity")).setup();
		ProxyActivity activity = controller.get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The module activity's own view is the first child of the proxy's content frame.
		assertEquals("UC游戏公告", ((TextView) content.getChildAt(0)).getText().toString());
		assertEquals("onResume", NoticeActivity.getLastEvent());
		controller.pause();
		assertEquals("onPause", NoticeActivity.getLastEvent());

		// A back key press reaches the hosted activity and ends with the proxy finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		controller.stop().destroy();
		assertEquals("onDestroy", NoticeActivity.getLastEvent());
	}

	@Test
	public void proxyActivityFinishesForUnknownClassOrBeforeInit() {
		UCGameSdk.defaultSdk().init(Robolectric.setupActivity(Activity.class), new Bundle());
		// A class name that no loaded module provides makes the proxy finish at once instead of
		// showing an empty screen.
		assertTrue(Robolectric.buildActivity(ProxyActivity.class, proxyIntent("com.example.NoModule")).setup().get()
				.isFinishing());

		// Clearing the SDK config puts the SDK back in the not-initialised state, and a known
		// module class is refused as well.
		ConfigKeys.sdkConfig = null;
		assertTrue(Robolectric.buildActivity(ProxyActivity.class,
				proxyIntent("cn.uc.gamesdk.sa.plugin.init.NoticeActivity")).setup().get().isFinishing());
	}

	@Test
	public void pullupActivityStartsTheLauncherWithDataFlagsAndExtras() {
		Intent pullup = new Intent(RuntimeEnvironment.getApplication(), PullupActivity.class)
				.setData(Uri.parse("ucgame://open?from=uc")).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("pullup_info", "gift");
		PullupActivity activity = Robolectric.buildActivity(PullupActivity.class, pullup).setup().get();

		// The next started intent is the launcher activity, carrying the pull-up intent's data
		// URI, flags and extras, with FLAG_ACTIVITY_NEW_TASK added.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Uri.parse("ucgame://open?from=uc"), started.getData());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("gift", started.getStringExtra("pullup_info"));
		assertTrue(activity.isFinishing());
	}
}
