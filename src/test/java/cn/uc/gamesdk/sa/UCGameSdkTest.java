/*
 * Robolectric tests of the game SDK entry point, driven through UCGameSdk.defaultSdk(). They cover
 * init (first from asset extraction, then from stored modules), init failure, the exit dialog and
 * lifecycle forwarding. Status codes given to the callback are collected into a list, so each test
 * can assert the exact order of answers.
 */
package cn.uc.gamesdk.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.iface.open.UCGameSDKStatusCode;
import cn.uc.gamesdk.sa.plugin.init.Dispatcher;

import com.talveto.component.MainActivity;
import com.talveto.component.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UCGameSdkTest {

	/**
	 * Collects every status code passed to recorder in arrival order. JUnit creates a new test
	 * instance for each test, so every test starts with an empty list.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private final UCCallbackListener<String> recorder = new UCCallbackListener<String>() {
		@Override
		public void callback(int statusCode, String data) {
			codes.add(statusCode);
		}
	};

	@After
	public void tearDown() throws Exception {
		// Stops the background UC init started from MainActivity so it cannot run into the next
		// test.
		TestSupport.stopUcInit();
	}

	@Test
	public void mainActivityInitialisesUcAfterTenSecondsAndAgainFromStoredModules() throws Exception {
		// setup() runs the activity through create, start and resume, which starts the delayed UC
		// init that awaitUcInit waits for.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.registerFreeSpace(activity);
		TestSupport.awaitUcInit();

		assertTrue(ucLogs().contains("UCGameSDKStatusCode.SUCCESS"));
		assertTrue(ucLogs().contains("支付初始化成功，可以调用支付接口了"));
		// Modules are stored in the app data directory, the parent of filesDir, under
		// ucgamesdk/modules. Here "pm" is the md5 record file read by Md5Records.
		File modules = new File(activity.getFilesDir().getParent(), "ucgamesdk/modules");
		assertTrue(Arrays.asList(modules.list()).containsAll(Arrays.asList("pm", "root.apk", "init.apk")));

		// This second init finds the modules already stored. The test expects it to answer exactly
		// one SUCCESS.
		UCGameSdk.defaultSdk().setCallback(0, recorder);
		UCGameSdk.defaultSdk().init(activity, new Bundle());
		assertEquals(Arrays.asList(UCGameSDKStatusCode.SUCCESS), codes);
	}

	@Test
	public void initFailsWhenModulesCannotBeStoredAndExitThenAnswersNoInit() throws Exception {
		// A plain file named ucgamesdk takes the place of the module directory, so storing fails.
		// The test expects INIT_FAIL from init, then NO_INIT from exit because init never
		// succeeded.
		Activity activity = Robolectric.setupActivity(Activity.class);
		// 模块存储目录被一个文件占住，插件无法抽取
		new File(activity.getFilesDir().getParent(), "ucgamesdk").createNewFile();
		UCGameSdk.defaultSdk().setCallback(0, recorder);
		UCGameSdk.defaultSdk().init(activity, new Bundle());
		UCGameSdk.defaultSdk().exit(activity, recorder);
		assertEquals(Arrays.asList(UCGameSDKStatusCode.INIT_FAIL, UCGameSDKStatusCode.NO_INIT), codes);
	}

	@Test
	public void exitDialogAnswersContinueAndExit() {
		Activity activity = initialisedActivity();
		// The negative button answers SDK_CONTINUE and keeps the SDK initialised, which lets the
		// second exit show the dialog again. The positive button answers SDK_EXIT.
		UCGameSdk.defaultSdk().exit(activity, recorder);
		clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		UCGameSdk.defaultSdk().exit(activity, recorder);
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		// 退出后SDK不再是初始化状态
		UCGameSdk.defaultSdk().exit(activity, recorder);
		assertEquals(Arrays.asList(UCGameSDKStatusCode.SDK_CONTINUE, UCGameSDKStatusCode.SDK_EXIT,
				UCGameSDKStatusCode.NO_INIT), codes);
	}

	@Test
	public void lifeCycleReachesTheModules() {
		Activity activity = initialisedActivity();
		UCGameSdk.defaultSdk().lifeCycle(activity, ActivityLifeCycle.LIFE_ON_RESUME);
		// The init module's Dispatcher records the name of the last lifecycle event it received,
		// which proves the call went through to the module.
		assertEquals("LIFE_ON_RESUME", Dispatcher.getInstance().getLifeCycleState());
		UCGameSdk.defaultSdk().lifeCycle(activity, ActivityLifeCycle.LIFE_ON_PAUSE);
		assertEquals("LIFE_ON_PAUSE", Dispatcher.getInstance().getLifeCycleState());
	}

	private Activity initialisedActivity() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		TestSupport.registerFreeSpace(activity);
		// The callback is cleared so the init result is not recorded and codes holds only the
		// answers of the test's own calls.
		UCGameSdk.defaultSdk().setCallback(0, null);
		UCGameSdk.defaultSdk().init(activity, new Bundle());
		return activity;
	}

	private static void clickLatestDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Runs the main-looper tasks posted by the click, so the callback has fired before the
		// caller checks codes.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the messages logged under the SDK's log tag, in logging order.
	 */
	private static List<String> ucLogs() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UC~~~~~~")) {
			messages.add(item.msg);
		}
		return messages;
	}
}
