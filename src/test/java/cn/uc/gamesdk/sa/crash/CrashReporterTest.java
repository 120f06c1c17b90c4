/*
 * Robolectric tests of crash reporting. The tests check that a remote config flag decides whether
 * init creates the crash collector. With the flag on, game id, custom log lines and foreground
 * state end up in files under CRASH_LOG_FOLDER; with it off, nothing is written.
 */
package cn.uc.gamesdk.sa.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.util.ConfigKeys;
import cn.uc.gamesdk.sa.util.FileUtil;
import cn.uc.gamesdk.sa.util.RemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
	private Activity activity;

	@Before
	public void setUp() {
		// 上一个测试留下的CrashSDK实例随退出释放
		CrashReporter.onExit();
		activity = Robolectric.setupActivity(Activity.class);
		// RemoteConfig and the crash code read ConfigKeys.appContext, so it is set before any
		// config call or init.
		ConfigKeys.appContext = activity.getApplicationContext();
	}

	@Test
	public void collectorFlagOnCreatesCrashApiWithCustomLog() throws Exception {
		// A value of 1 under this key switches the collector on for the init that follows.
		RemoteConfig.put("cn.uc.gamesdk.stat.crash.collector", 1);
		UCGameSdk.defaultSdk().init(activity, new Bundle());
		// The resume event marks the game as in the foreground, which the log records as
		// "foreground: true".
		UCGameSdk.defaultSdk().lifeCycle(activity, ActivityLifeCycle.LIFE_ON_RESUME);
		CrashReporter.setGameId("123456");
		CrashReporter.addCustomLog("支付界面打开失败");
		CrashReporter.addCustomLog("第二条:支付取消");

		// Each custom log line produces its own file, so two lines give two files.
		File[] logs = new File(activity.getFilesDir(), CrashReporter.CRASH_LOG_FOLDER).listFiles();
		assertEquals(2, logs.length);
		// listFiles gives no ordering, so both files are joined before the text is searched.
		String log = FileUtil.readFileAsString(logs[0]) + FileUtil.readFileAsString(logs[1]);
		assertTrue(log.contains("支付界面打开失败"));
		assertTrue(log.contains("第二条:支付取消"));
		// The game id passed to setGameId appears in the log as its extra field.
		assertTrue(log.contains("extra: 123456"));
		assertTrue(log.contains("foreground: true"));
	}

	@Test
	public void collectorFlagOffCreatesNothing() {
		UCGameSdk.defaultSdk().init(activity, new Bundle());
		CrashReporter.setGameId("123456");
		CrashReporter.addCustomLog("支付界面打开失败");
		// With the flag unset, calls to setGameId and addCustomLog write nothing and not even the
		// folder is created.
		assertFalse(new File(activity.getFilesDir(), CrashReporter.CRASH_LOG_FOLDER).exists());
	}
}
