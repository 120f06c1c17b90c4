/*
 * Robolectric tests of the shell logger. Shell statistics and error logs are written as
 * backtick-separated records under ucgamesdk/logs in filesDir, while debug output goes to logcat.
 * Logging is enabled through a static switch that the tests turn off afterwards.
 */
package cn.uc.gamesdk.sa.logs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShellLogTest {

	@After
	public void tearDown() {
		// The enabled switch is static, so it is reset to keep later tests from logging.
		ShellLog.setEnabled(false);
	}

	@Test
	public void initFromStoredModulesWritesTheApkVerifyStat() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		UCGameSdk.defaultSdk().init(activity, new Bundle());
		// The second init loads the stored modules, and verifying them writes the apk-verify
		// success record to shellstat.
		UCGameSdk.defaultSdk().init(activity, new Bundle());

		String stats = FileUtil.readFileAsString(new File(activity.getFilesDir(), "ucgamesdk/logs/shellstat"));
		assertTrue(stats.contains("`sg_shell_apk_verify_succ``"));
		assertTrue(stats.contains("`VerifyCurrentPlugins"));
	}

	@Test
	public void debugPrintsItsPartsAndErrorKeepsItsStackInTheLogFile() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		UCGameSdk.defaultSdk().init(activity, new Bundle());
		ShellLog.setEnabled(true);

		ShellLog.debug("PayView", "open", "订单已创建");
		// debug logs under an empty tag and joins its three parts with newlines.
		ShadowLog.LogItem last = ShadowLog.getLogsForTag("").get(ShadowLog.getLogsForTag("").size() - 1);
		assertTrue(last.msg.equals("PayView\nopen\n订单已创建"));

		// The error record holds the class and method fields between backticks, then the message
		// directly followed by the exception's string form and its stack frames.
		ShellLog.errorWithCategory("PayView", "open", "INNER", "打开失败", new IllegalStateException("no window"), 2);
		String log = FileUtil.readFileAsString(new File(activity.getFilesDir(), "ucgamesdk/logs/shelllog"));
		assertTrue(log.contains("`PayView`open`"));
		assertTrue(log.contains("打开失败java.lang.IllegalStateException: no window"));
		assertTrue(log.contains("at cn.uc.gamesdk.sa.logs.ShellLogTest"));
	}
}
