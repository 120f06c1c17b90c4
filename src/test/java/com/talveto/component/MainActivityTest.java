package com.talveto.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.md.videosdkshell.VideoSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Stops the delayed UC init thread, so it cannot run into later tests.
	 */
	@After
	public void tearDown() throws Exception {
		TestSupport.stopUcInit();
	}

	@Test
	public void startRegistersPluginsAndForwardsLifecycleAndBackPress() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		assertEquals(activity, ComponentManager.getMainActivity());
		assertTrue(VideoSdk.isCanPlay());
		// Each plugin logs "<plugin> <event>" under the tag ComponentPlugin.
		List<String> logs = pluginLogs();
		assertTrue(logs.contains("uc init"));
		assertTrue(logs.contains("ads-midie-plugin init"));
		assertTrue(logs.contains("uc onResume"));
		assertTrue(logs.contains("ads-midie-plugin onResume"));

		controller.pause();
		assertTrue(pluginLogs().contains("uc onPause"));
		assertTrue(pluginLogs().contains("ads-midie-plugin onPause"));

		// UC未初始化：UC插件不同意直接退出，Activity保持打开
		activity.onBackPressed();
		// The ads plugin still gets onExit, even though the activity is not finishing.
		assertTrue(pluginLogs().contains("ads-midie-plugin onExit"));
		assertFalse(activity.isFinishing());
	}

	private static List<String> pluginLogs() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ComponentPlugin")) {
			messages.add(item.msg);
		}
		return messages;
	}
}
