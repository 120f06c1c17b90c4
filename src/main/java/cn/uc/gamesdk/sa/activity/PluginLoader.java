/*
 * Loads a plugin activity's code, resources and theme and hosts its implementation inside a host
 * activity. setParams must run first. It looks up the plugin module by class name and takes its
 * class loader. It then picks the matching ActivityInfo and theme, and builds an AssetManager over
 * the plugin APK, Resources over those assets and a Theme on top, in that order because each step
 * reads the field the one before it set. onCreate then creates the plugin class through that
 * loader and attaches it to the host, and the later lifecycle and key callbacks are forwarded only
 * once that instance exists. The getters let the host serve the plugin's loader, assets, resources
 * and theme.
 */
package cn.uc.gamesdk.sa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import cn.uc.gamesdk.sa.iface.IModuleInfo;
import cn.uc.gamesdk.sa.iface.activity.PluginImpl;
import cn.uc.gamesdk.sa.logs.LogKeys;
import cn.uc.gamesdk.sa.logs.ShellLog;
import cn.uc.gamesdk.sa.logs.ShellStat;
import cn.uc.gamesdk.sa.plugin.DispatcherHolder;
import cn.uc.gamesdk.sa.util.Checks;
import cn.uc.gamesdk.sa.util.MapEncoder;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PluginLoader {

	private static final String TAG = "ProxyImpl";
	private DexClassLoader pluginClassLoader;
	private Resources pluginResources;
	private AssetManager pluginAssets;
	private Resources.Theme pluginTheme;
	private PluginImpl pluginImpl; // 插件Activity的实现对象
	private String pluginClassName; // 插件Activity的类

	private Activity hostActivity;
	private IModuleInfo moduleInfo = null;
	/**
	 * Manifest entry of the hosted activity; set by parseActivityInfo and read by createTheme for
	 * its theme id.
	 */
	private ActivityInfo activityInfo;

	public PluginLoader(Activity activity) {
		hostActivity = activity;
	}

	public boolean setParams(String className) {
		this.pluginClassName = className;
		// Null here means no loaded module owns this class; all resource setup below is then
		// skipped and setParams reports failure.
		this.moduleInfo = DispatcherHolder.getInstance().findPluginByClassName(pluginClassName);
		if (moduleInfo != null) {
			this.pluginClassLoader = moduleInfo.getClassLoader();
			// Order matters: parseActivityInfo may fill pluginClassName and sets activityInfo,
			// createResources needs pluginAssets, and createTheme needs both pluginResources and
			// activityInfo.
			this.parseActivityInfo();
			createAssetManager();
			createResources();
			createTheme();
		}

		// Success needs only a module and a class loader; failures inside the asset, resource or
		// theme steps are logged but do not make this false.
		boolean loaded = isLoaded();
		if (!loaded) {
			StringBuilder sb = new StringBuilder();
			sb.append("Failed to parse plugin").append(", isNewProcess:").append(DispatcherHolder.isNewProcess(hostActivity))
					.append(", class:").append(className);
			String details = sb.toString();
			ShellLog.warn(TAG, "setParams", details);

			// Besides the local warning, the same details are sent as a statistics event, encoded
			// from this key map by MapEncoder.encodeWithPipe.
			Map<String, String> map = new HashMap<String, String>();
			map.put(LogKeys.MODULE_NAME_KEY, "ucgamesasdk_shell");
			map.put(LogKeys.CLASS_NAME_KEY, TAG);
			map.put(LogKeys.METHOD_NAME_KEY, "setParams");
			map.put(LogKeys.DETAILS_KEY, details);
			String message = MapEncoder.encodeWithPipe(map);
			ShellStat.reportStat(LogKeys.COMMON_ERROR_ASSIST_EVENT, message);
		}
		return loaded;
	}

	@SuppressLint("NewApi")
	public void onCreate(Bundle saveInstanceState) {
		try {
			// Must follow a successful setParams; the class is loaded through the plugin's own
			// loader, needs a public no-argument constructor and must implement PluginImpl.
			Class<?> pluginClass = getClassLoader().loadClass(pluginClassName);
			Constructor<?> constructor = pluginClass.getConstructor();
			pluginImpl = (PluginImpl) constructor.newInstance();
			pluginImpl.attach(hostActivity);
			pluginImpl.onCreate(saveInstanceState);
		} catch (Exception e) {
			// Any failure in loading, constructing, attaching or the plugin's own onCreate closes
			// the host activity instead of leaving it empty.
			ShellLog.errorWithCategory(TAG, "onCreate", "INNER", "", e, 2);
			hostActivity.finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without a created plugin the key is reported as unhandled, so ProxyActivity falls back
		// to default handling.
		if (pluginImpl == null) {
			return false;
		} else {
			return pluginImpl.onKeyDown(keyCode, event);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (pluginImpl == null) {
			return false;
		} else {
			return pluginImpl.onKeyUp(keyCode, event);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (pluginImpl != null) {
			// Plugin resources are moved to the new configuration before the plugin is told, so
			// lookups made in its callback already see the new values.
			DisplayMetrics dm = pluginResources.getDisplayMetrics();
			pluginResources.updateConfiguration(newConfig, dm);
			pluginImpl.onConfigurationChanged(newConfig);
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (pluginImpl != null) {
			return pluginImpl.dispatchKeyEvent(event);
		} else {
			return false;
		}
	}

	protected void onNewIntent(Intent intent) {
		if (pluginImpl != null) {
			pluginImpl.onNewIntent(intent);
		}

	}

	public void onDestroy() {
		if (pluginImpl != null) {
			pluginImpl.onDestroy();
		}
	}

	public void onResume() {
		if (pluginImpl != null) {
			pluginImpl.onResume();
		}
	}

	public void onPause() {
		if (pluginImpl != null) {
			pluginImpl.onPause();
		}
	}

	private boolean isLoaded() {
		return this.moduleInfo != null && this.pluginClassLoader != null;
	}

	/**
	 * Picks the manifest entry whose name equals pluginClassName, falling back to the first
	 * declared activity when no name was given. A theme of 0 means none was declared; it is then
	 * taken from the application, or else from the platform default: DeviceDefault from API 14 on
	 * and the classic Theme below that.
	 */
	private void parseActivityInfo() {
		try {
			PackageInfo packageInfo = this.moduleInfo.getPackageInfo();

			if (packageInfo.activities != null && packageInfo.activities.length > 0) {
				if (pluginClassName == null) {
					pluginClassName = packageInfo.activities[0].name;
				}
				// 查找application的Theme
				int defaultTheme = packageInfo.applicationInfo.theme;

				// 查找插件指定的Activity
				for (ActivityInfo info : packageInfo.activities) {
					// Every entry is scanned without breaking out, so if names repeat, the last
					// match wins.
					if (info.name.equals(pluginClassName)) {
						activityInfo = info;
						if (activityInfo.theme == 0) {
							if (defaultTheme != 0) {
								activityInfo.theme = defaultTheme;
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
									activityInfo.theme = android.R.style.Theme_DeviceDefault;
								} else {
									activityInfo.theme = android.R.style.Theme;
								}
							}
						}
					}
				}

			}
		} catch (Exception e) {
			// Errors reading the package info are only logged, so the assertion below may then
			// find activityInfo still null.
			ShellLog.errorWithCategory(TAG, "onCreate", "INNER", "", e, 2);
		}
		// The message asks the developer to make sure the class is declared in
		// AndroidManifest.xml.
		Checks.assertTrue(activityInfo != null, "请确保" + pluginClassName + "在AndroidManifest.xml上已经声明");
	}

	private void createAssetManager() {
		try {
			// A fresh AssetManager is created by reflection, and the plugin APK path is added
			// through a method looked up by name. Any failure is only logged, which can leave
			// pluginAssets null or without the APK.
			pluginAssets = AssetManager.class.newInstance();
			// 通过反射把插件apk加入资源路径
			Method addAssetPath = pluginAssets.getClass().getMethod("addAssetPaths", String[].class);
			addAssetPath.invoke(pluginAssets, (Object) new String[] { moduleInfo.getApkPath() });
		} catch (Exception e) {
			ShellLog.errorWithCategory(TAG, "createAssetManager", "INNER", "", e, 2);
		}
	}

	private void createResources() {
		try {
			Resources superRes = hostActivity.getApplicationContext().getResources();
			// Display metrics and configuration are copied from the application's resources, so
			// plugin lookups resolve for the same screen and configuration.
			pluginResources = new Resources(pluginAssets, superRes.getDisplayMetrics(), superRes.getConfiguration());
		} catch (Exception e) {
			ShellLog.errorWithCategory(TAG, "createResource", "INNER", "", e, 2);
		}
	}

	private void createTheme() {
		try {
			// The host's theme is switched first so the theme copied below already reflects it;
			// the plugin theme then applies the same style id again, with force true overriding
			// attributes already set.
			if (activityInfo.theme > 0) {
				hostActivity.setTheme(activityInfo.theme);
			}
			Resources.Theme superTheme = hostActivity.getTheme();
			pluginTheme = pluginResources.newTheme();
			pluginTheme.setTo(superTheme);
			pluginTheme.applyStyle(activityInfo.theme, true);
		} catch (Exception e) {
			ShellLog.errorWithCategory(TAG, "createTheme", "INNER", "", e, 2);
		}
	}

	public DexClassLoader getClassLoader() {
		return pluginClassLoader;
	}

	/**
	 * Each getter may return null when its setup step failed or has not run; ProxyActivity treats
	 * null as the cue to use its own.
	 */
	public Resources getResources() {
		return pluginResources;
	}

	public AssetManager getAssets() {
		return pluginAssets;
	}

	public Resources.Theme getTheme() {
		return pluginTheme;
	}

}
