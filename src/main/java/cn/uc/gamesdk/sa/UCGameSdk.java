/*
 * Serves as the game-facing entry point through a lazily created singleton. init loads plugins
 * through DispatcherHolder, hands initialization to the dispatcher for "init", and starts crash
 * reporting and, when available, the pay SDK launcher. The initialized flag gates exit, and exit
 * shows a confirm dialog that on confirm tears down pay, crash reporting and plugins. Listeners
 * must be given to setCallback before init, because init reads them when it runs. lifeCycle passes
 * the foreground state to CrashReporter and sends the state name to every loaded dispatcher.
 */
package cn.uc.gamesdk.sa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.uc.gamesdk.sa.crash.CrashReporter;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.SDKConst;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.iface.open.UCGameSDKStatusCode;
import cn.uc.gamesdk.sa.launcher.PaySdkLauncher;
import cn.uc.gamesdk.sa.logs.ShellLog;
import cn.uc.gamesdk.sa.plugin.DispatcherHolder;
import cn.uc.gamesdk.sa.util.ConfigKeys;

import java.io.File;
import java.util.List;

/**
 * UC游戏SDK对外接口：初始化、生命周期、退出
 */
public class UCGameSdk {
	private static final String TAG = "UCGameSdk";
	private static final String SDK_VERSION = "1.0.0";
	/**
	 * Relative to the app's files directory; init joins the two paths.
	 */
	private static final String LOG_DIR = "ucgamesdk" + File.separator + "logs";

	/**
	 * Created on the first defaultSdk call; the method is synchronized, so concurrent first calls
	 * still create only one instance.
	 */
	private static UCGameSdk sdk = null;

	private UCCallbackListener<String> initListener;
	private Object payInitListener;
	private PaySdkLauncher payLauncher;
	/**
	 * Becomes true only when the init dispatcher reports SUCCESS. A failed or missing plugin load,
	 * a later non-success callback, or a confirmed exit sets it back to false.
	 */
	private boolean initialized = false;

	public static synchronized UCGameSdk defaultSdk() {
		if (sdk == null) {
			sdk = new UCGameSdk();
		}
		return sdk;
	}

	/**
	 * 设置回调，见 {@link SDKConst#SDK_INIT_LISTENER}、{@link SDKConst#PAY_INIT_LISTENER}
	 */
	@SuppressWarnings("unchecked")
	public void setCallback(int type, Object listener) {
		// Unknown type codes are ignored, and setting the same type again replaces the earlier
		// listener.
		if (type == SDKConst.SDK_INIT_LISTENER) {
			initListener = (UCCallbackListener<String>) listener;
		} else if (type == SDKConst.PAY_INIT_LISTENER) {
			payInitListener = listener;
		}
	}

	/**
	 * 初始化：加载插件，交由具有init功能的插件初始化，并启动崩溃收集和支付SDK
	 */
	public void init(Activity activity, Bundle params) {
		Context ctx = activity.getApplicationContext();
		// Written to ConfigKeys static fields before any plugin loads, so a second init call
		// overwrites them.
		ConfigKeys.appContext = ctx;
		ConfigKeys.sdkConfig = params;
		ShellLog.setLogDir(ctx.getFilesDir() + File.separator + LOG_DIR);
		CrashReporter.init(ctx, SDK_VERSION, null);

		IDispatcher dispatcher = null;
		try {
			// An init() returning false, no "init" dispatcher, or a thrown exception all leave
			// dispatcher null and lead to INIT_FAIL below.
			if (DispatcherHolder.getInstance().init(ctx)) {
				dispatcher = DispatcherHolder.getInstance().getDispatcher("init");
			}
		} catch (Exception e) {
			ShellLog.errorWithCategory(TAG, "init", "INNER", "插件加载失败", e, 2);
		}
		if (dispatcher == null) {
			initialized = false;
			answerInit(UCGameSDKStatusCode.INIT_FAIL, "插件加载失败");
		} else {
			// The result arrives through this callback, and initialized changes only when it runs,
			// not when invoke returns.
			dispatcher.invoke("init", params, activity, new UCCallbackListener<String>() {
				@Override
				public void callback(int statusCode, String data) {
					initialized = statusCode == UCGameSDKStatusCode.SUCCESS;
					answerInit(statusCode, data);
				}
			});
		}

		// The pay launcher is built and started whether or not plugin init succeeded, and it gets
		// payInitListener as set at this moment.
		payLauncher = new PaySdkLauncher(params);
		if (payLauncher.isAvailable()) {
			payLauncher.init(activity, params, payInitListener);
		}
	}

	/**
	 * 游戏Activity生命周期通知
	 */
	public void lifeCycle(Activity activity, ActivityLifeCycle state) {
		if (state == ActivityLifeCycle.LIFE_ON_RESUME) {
			CrashReporter.setForeground(true);
		} else if (state == ActivityLifeCycle.LIFE_ON_PAUSE) {
			CrashReporter.setForeground(false);
		}

		// A null list means nothing is loaded. Otherwise every dispatcher gets the same Bundle,
		// for example state "LIFE_ON_RESUME".
		List<IDispatcher> dispatchers = DispatcherHolder.getInstance().getDispatchers();
		if (dispatchers != null) {
			Bundle params = new Bundle();
			params.putString("state", state.name());
			for (IDispatcher dispatcher : dispatchers) {
				dispatcher.invoke("lifecycle", params, activity, null);
			}
		}
	}

	/**
	 * 退出：弹出退出确认框，退出游戏回调SDK_EXIT，继续游戏回调SDK_CONTINUE；未初始化时回调NO_INIT
	 */
	public void exit(Activity activity, final UCCallbackListener<String> listener) {
		// Before a successful init the listener gets NO_INIT at once and no dialog is shown.
		if (!initialized) {
			listener.callback(UCGameSDKStatusCode.NO_INIT, "未初始化");
			return;
		}
		final Activity host = activity;
		new AlertDialog.Builder(activity)
				.setMessage("确定要退出游戏吗？")
				.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Shutdown runs in this order: pay launcher, crash reporter, then plugins.
						// Clearing initialized before the callback makes any further exit call
						// answer NO_INIT.
						if (payLauncher != null && payLauncher.isAvailable()) {
							payLauncher.exit(host);
						}
						CrashReporter.onExit();
						DispatcherHolder.getInstance().destroy();
						initialized = false;
						listener.callback(UCGameSDKStatusCode.SDK_EXIT, "退出游戏");
					}
				})
				.setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing to continue only notifies the listener and leaves every state
						// unchanged.
						listener.callback(UCGameSDKStatusCode.SDK_CONTINUE, "继续游戏");
					}
				})
				.show();
	}

	/**
	 * Every init result is logged; with no init listener set, logging is all that happens.
	 */
	private void answerInit(int statusCode, String data) {
		ShellLog.debug(TAG, "init", "初始化结果:" + statusCode);
		if (initListener != null) {
			initListener.callback(statusCode, data);
		}
	}
}
