/*
 * Robolectric tests of plugin loading. PluginLoader extracts module apks from an assets directory
 * into a store directory and checks them against the "pm" md5 record file. It replaces stored
 * modules that fail the check or are older than the assets, and merges downloaded modules whose
 * records match. The resulting state and package map are checked. DispatcherHolder is checked for
 * lookup by function name and by class name.
 */
package cn.uc.gamesdk.sa.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.uc.gamesdk.sa.util.FileCopier;
import cn.uc.gamesdk.sa.util.FileUtil;
import cn.uc.gamesdk.sa.util.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
	/**
	 * Package name of the init module, which also prefixes its class names.
	 */
	private static final String INIT = "cn.uc.gamesdk.sa.plugin.init";

	private Context context;
	private String store;
	private String download;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Store and download directories live under the test app's filesDir, kept apart from the
		// SDK's own ucgamesdk path.
		store = context.getFilesDir() + "/modules";
		download = context.getFilesDir() + "/modules_download";
	}

	private PluginLoader loader() {
		// The assets path holds the bundled module apks and their records.
		return new PluginLoader("ucgamesdk/modules", store, download);
	}

	/**
	 * Copies an asset apk to the cache dir so its md5 can be computed as a file and compared with
	 * the stored copy.
	 */
	private String assetMd5(String apk) throws Exception {
		File copy = new File(context.getCacheDir(), apk);
		new FileCopier().copyStream(context.getAssets().open("ucgamesdk/modules/" + apk), copy.getPath());
		return Md5Utils.computeMd5(copy);
	}

	@Test
	public void firstLoadExtractsAndMd5MismatchExtractsAgain() throws Exception {
		PluginLoader first = loader();
		// The first load extracts both bundled modules (root and init) into an empty store.
		Map<String, PackageInfo> packages = first.loadPackages(context, true, false);
		assertEquals(PluginLoader.STATE_EXTRACTED, first.getState());
		assertEquals(2, packages.size());

		PluginLoader second = loader();
		// The records match the stored files, so this load changes nothing and the state stays
		// idle.
		second.loadPackages(context, true, false);
		assertEquals(PluginLoader.STATE_IDLE, second.getState());

		// Appending a single byte changes init.apk's md5, so the next load sees a mismatch and
		// extracts the asset again, restoring its content.
		FileUtil.appendBytes(store + "/init.apk", new byte[] { 1 });
		PluginLoader third = loader();
		third.loadPackages(context, true, false);
		assertEquals(PluginLoader.STATE_EXTRACTED, third.getState());
		assertEquals(assetMd5("init.apk"), Md5Utils.computeMd5(new File(store, "init.apk")));
	}

	@Test
	public void newerVersionInAssetsReplacesStoredModule() throws Exception {
		// 已存储的初始化模块是低版本(versionCode 1)的包，md5记录正确
		new File(store).mkdirs();
		new FileCopier().copyStream(context.getAssets().open("ucgamesdk/modules/root.apk"), store + "/root.apk");
		new FileCopier().copyStream(getClass().getResourceAsStream("/init-v1.apk"), store + "/init.apk");
		// The record file uses one "name,md5" line per module, as read by Md5Records, so both
		// stored modules pass the md5 check.
		FileUtil.overwriteFile(store + "/pm", ("root.apk," + assetMd5("root.apk") + "\ninit.apk,"
				+ Md5Utils.computeMd5(new File(store, "init.apk")) + "\n").getBytes());

		PluginLoader loader = loader();
		// Even with matching records, the newer versionCode in the assets makes the loader extract
		// again.
		loader.loadPackages(context, true, false);
		assertEquals(PluginLoader.STATE_EXTRACTED, loader.getState());
		assertEquals(assetMd5("init.apk"), Md5Utils.computeMd5(new File(store, "init.apk")));
	}

	@Test
	public void downloadedModuleWithValidRecordIsMerged() throws Exception {
		loader().loadPackages(context, true, false);
		new File(download).mkdirs();
		// The downloaded init.apk is the lower-version build. With a valid record it still
		// replaces the stored copy, as the md5 check below shows.
		new FileCopier().copyStream(getClass().getResourceAsStream("/init-v1.apk"), download + "/init.apk");
		// 已存储的模块中没有的包(extra)移入存储目录
		new FileCopier().copyStream(getClass().getResourceAsStream("/extra.apk"), download + "/extra.apk");
		String md5 = Md5Utils.computeMd5(new File(download, "init.apk"));
		FileUtil.overwriteFile(download + "/pm", ("init.apk," + md5 + "\nextra.apk,"
				+ Md5Utils.computeMd5(new File(download, "extra.apk")) + "\n").getBytes());

		PluginLoader loader = loader();
		// The merge moves the downloaded files into the store and rewrites the store record.
		// Package sourceDir then points at the store, and the download directory is emptied.
		Map<String, PackageInfo> packages = loader.loadPackages(context, true, false);
		assertEquals(PluginLoader.STATE_MERGED_BY_MAIN, loader.getState());
		assertEquals(store + "/init.apk", packages.get(INIT).applicationInfo.sourceDir);
		assertEquals(store + "/extra.apk", packages.get("cn.uc.gamesdk.sa.plugin.extra").applicationInfo.sourceDir);
		assertTrue(new File(store, "extra.apk").exists());
		assertEquals(md5, Md5Utils.computeMd5(new File(store, "init.apk")));
		assertEquals(md5, Md5Records.read(new File(store, "pm")).get("init.apk"));
		assertEquals(0, new File(download).list().length);
	}

	@Test
	public void downloadedModuleWithWrongRecordIsDropped() throws Exception {
		loader().loadPackages(context, true, false);
		new File(download).mkdirs();
		new FileCopier().copyStream(getClass().getResourceAsStream("/init-v1.apk"), download + "/init.apk");
		// A record whose md5 cannot match the downloaded file makes the loader drop the download.
		// The stored asset copy is kept and the state stays idle.
		FileUtil.overwriteFile(download + "/pm", "init.apk,0000\n".getBytes());

		PluginLoader loader = loader();
		loader.loadPackages(context, true, false);
		assertEquals(PluginLoader.STATE_IDLE, loader.getState());
		assertEquals(assetMd5("init.apk"), Md5Utils.computeMd5(new File(store, "init.apk")));
		assertEquals(0, new File(download).list().length);
	}

	@Test
	public void noModulesInAssetsLoadsNothing() {
		// When the assets path holds no modules, loadPackages returns null rather than an empty
		// map.
		assertNull(new PluginLoader("nothing/here", store, download).loadPackages(context, true, false));
	}

	@Test
	public void dispatcherHolderFindsDispatcherByFunctionAndPluginByClassName() {
		DispatcherHolder holder = DispatcherHolder.getInstance();
		// init loads the modules and reports success before any lookups are made.
		assertTrue(holder.init(context));
		assertEquals(cn.uc.gamesdk.sa.plugin.init.Dispatcher.getInstance(), holder.getDispatcher("init"));
		// A function that no module registers gives no dispatcher.
		assertNull(holder.getDispatcher("login"));
		// A class name is matched to the plugin whose package contains it. Classes outside every
		// module give null.
		assertEquals(INIT, holder.findPluginByClassName(INIT + ".NoticeActivity").getPackageName());
		assertNull(holder.findPluginByClassName("com.example.Other"));
		assertNotNull(holder.findPluginByClassName(INIT + ".NoticeActivity").getClassLoader());
	}
}
