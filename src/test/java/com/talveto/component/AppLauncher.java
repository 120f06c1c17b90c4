package com.talveto.component;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * 启动器：在Robolectric中像设备一样启动MainActivity，打印插件日志，
 * 等待10秒后开始的UC初始化完成，再关闭Activity。
 * mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	/**
	 * Runs this class through JUnit so that exec:java gets a Robolectric environment. The exit
	 * code is 0 only when every test passes.
	 */
	public static void main(String[] args) {
		// Must be set before JUnitCore starts the Robolectric runner.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = new JUnitCore().run(AppLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		// Sends log output, plugin logs included, to stdout.
		ShadowLog.stream = System.out;
		// Without registered free space, UC initialisation fails its space check.
		TestSupport.registerFreeSpace(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// UC init starts on a delayed thread, so the activity is closed only after that thread
		// ends or times out.
		TestSupport.awaitUcInit();
		controller.pause().stop().destroy();
	}
}
