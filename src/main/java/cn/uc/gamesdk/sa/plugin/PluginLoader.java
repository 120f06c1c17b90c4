/*
 * Keeps a set of plugin APKs in a store directory on disk, filled from an assets subdirectory and
 * updated from a download directory, and returns their parsed PackageInfo objects keyed by package
 * name. loadPackages is the entry point. When the store already holds plugins and assets has no
 * newer version, it checks downloaded APKs against the md5 record "pm" in the download directory.
 * It then copies them into the store or only adds them to the result, and checks the remaining
 * store APKs against the store's own "pm" record. Any other path, or a failed store check,
 * re-extracts everything from assets. The assets module list and both md5 records are cached in
 * fields, so mergeChanges depends on verifyDownloadedPlugins having filled downloadMd5s first.
 */
package cn.uc.gamesdk.sa.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import cn.uc.gamesdk.sa.logs.LogKeys;
import cn.uc.gamesdk.sa.logs.ShellLog;
import cn.uc.gamesdk.sa.logs.ShellStat;
import cn.uc.gamesdk.sa.util.Checks;
import cn.uc.gamesdk.sa.util.FileUtil;
import cn.uc.gamesdk.sa.util.Md5Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * apk文件加载器类，负责加载存储在文件系统上的apk形成PackageInfo对象，
 * 验证存储在文件系统上的apk文件是否可用，覆写可用的apk文件。
 */
public class PluginLoader {
	// 模块文件列表
	private static final String MODULES_LIST_FILE = "modules.list";
	// 存储本地插件签名文件
	private static final String MD5_FILE_NAME = "pm";
	
	// loadPackages()调用后的状态：抽取、未调用、本进程合并、其它进程合并
	public static final int STATE_EXTRACTED = 1;
	/**
	 * STATE_IDLE is the starting value; extractAndLoad sets STATE_EXTRACTED and loadPackages sets
	 * the two merged states, so after a merge followed by a failed store check the state ends as
	 * STATE_EXTRACTED.
	 */
	public static final int STATE_IDLE = 2;
	public static final int STATE_MERGED_BY_MAIN = 3;
	public static final int STATE_MERGED_BY_OTHER = 4;
	
	// loadPackages()调用后的状态
	private int state = STATE_IDLE;
	private String assetsPath; // 插件所在的assets子目录
	private String storePath;  // 插件的存储目录
	private String downloadPath; // 插件的更新下载目录
	// assets目录内插件的相关信息
	private Map<String, ModuleInfo> moduleInfos; 
	// downloadPath目录内插件的md5值
	private Map<String, String> downloadMd5s;
	// storePath目录内插件的md5值，按需读取
	private Map<String, String> currentMd5s;
	
	/**
	 * assetsPath plugin所在的assets的子目录 storePath 插件存储目录，文件系统上的目录
	 * */
	public PluginLoader(String assetPath, String storePath, String downloadPath) {
		this.assetsPath = assetPath;
		this.storePath = storePath;
		this.downloadPath = downloadPath;
		// Only assetsPath and storePath are asserted; downloadPath is not checked here.
		Checks.assertTrue((assetsPath != null && storePath != null));
	}

	/**
	 * 已存储了插件且assets中没有更新的版本时，合并下载目录中的更新并校验；
	 * 否则或校验失败时，从assets重新抽取插件。
	 * @param context context
	 * @param inHere 调用该方法的进程负责合并新的插件
	 * @param seenManyTimes 之前初始化失败次数是否过多
	 * @return Package对象列表
	 * */
	public Map<String, PackageInfo> loadPackages(Context context, boolean inHere, boolean seenManyTimes) {
		Map<String, PackageInfo> result = null;
		Map<String, PackageInfo> currentPackageInfos = null;
		boolean verified = false;
		// seenManyTimes skips straight to re-extraction, as does a store without a "pm" record.
		if (!seenManyTimes && hasStoredPlugins()) { // 已存储了插件
			result = scanPackages(context, storePath); // 原来存储的插件包，分析后的放到packageinfos里
			// A copy, so removing the downloaded package names below leaves result untouched.
			currentPackageInfos = new HashMap<String, PackageInfo>(result);
			if(!needsUpdate(context, result)) { // 不需要从assets更新，检查下载目录中的更新
				verified = true;
				if(verifyDownloadedPlugins(context)) {  // 下载的签名正确
					Map<String, PackageInfo> newpackageinfos = scanPackages(context, downloadPath);
					// Packages about to be replaced by downloads are dropped here, so
					// verifyCurrentPlugins only hashes store APKs that are not superseded.
					currentPackageInfos.keySet().removeAll(newpackageinfos.keySet());
					if(inHere) { // 本进程负责合并到插件目录
						// mergeChanges rewrites result in place, with sourceDir pointing into
						// storePath, and rewrites the store md5 record.
						mergeChanges(result, newpackageinfos);
						// Cleared only after the copy, because mergeChanges reads the APKs from
						// this directory.
						FileUtil.clearDirectory(downloadPath);
						state = STATE_MERGED_BY_MAIN;
					} else {
						state = STATE_MERGED_BY_OTHER;
						// Here the returned PackageInfos for downloaded packages still point into
						// downloadPath, and the download directory is left for the merging
						// process.
						result.putAll(newpackageinfos);
						
					}
				} else {
					// 验证下载插件的签名失败 删除下载文件夹
					FileUtil.clearDirectory(downloadPath);
				}
			}
		}

		// 需要从assets更新的，或者校验当前插件失败的，全部从assets重新抽取
		if (!verified || !verifyCurrentPlugins(currentPackageInfos)) {
			// Reached when re-extraction was chosen above, or when a stored APK's md5 does not
			// match. Since the check is short-circuited, currentPackageInfos is only read when
			// verified is true, so it is never null there. A failed download check alone does not
			// lead here.
			result = extractAndLoad(context);
		}
		
		// Null when extraction could not copy the assets APKs.
		return result;
	}
	
	/**
	 *检测是否需要从asset中同步插件，即将插件从assets拷贝到storePath所在目录
	 *基于插件的版本号来比较
	 *@param packageinfos 已存储的插件
	 */
	public boolean needsUpdate(Context context, Map<String, PackageInfo> packageinfos) {
		// Reads modules.list at most once per loader; later calls reuse moduleInfos.
		loadAssetModules(context);

		Set<Entry<String, ModuleInfo>> moduleEntries = moduleInfos.entrySet();
		for (Entry<String, ModuleInfo> moduleEntry : moduleEntries) {
			PackageInfo pi = packageinfos.get(moduleEntry.getKey());
			// Example: modules.list says version 12 and the stored APK is version 11, so the
			// result is true; a listed package with no stored APK also gives true. Stored packages
			// absent from the list are ignored.
			if (pi == null || moduleEntry.getValue().versionCode > pi.versionCode) {
				return true;
			} // 取不到旧版本 || 有新版本
		}

		return false;
	}

	/**
	 * @return 返回 state
	 */
	public int getState() {
		return state;
	}

	/**
	 *加载modules.list内容到内存中
	 *@param context
	 */
	private void loadAssetModules(Context context) {
		if (moduleInfos == null) {
			moduleInfos = readModuleList(context, assetsPath);
		}
	}

	/**
	 *拷贝assets插件到具体存储位置
	 *assetsPath插件在assets下相对目录，复制到storePath目录
	 */
	private boolean copyAssetApks(Context context, String assetsPath, String storePath) {
		// 从assets拷贝插件到具体存储位置
		AssetManager am = context.getAssets();
		String[] fileNames = null;
		try {
			// On IOException fileNames stays null and is handled by the check below.
			fileNames = am.list(assetsPath);
		} catch (IOException e) {
			Checks.logException(e);
			e.printStackTrace();
		}
		if (fileNames == null || fileNames.length == 0) { // 找不到所在assets目录或包没有assets
			Log.w("UCGameSDK", "请确保apk包内包含assets/ucgamesdk目录，该目录是包含在UCGameSaSdk.jar文件中，很可能是打包时发生错误");
			Checks.assertTrue(false, "No assets in " + assetsPath);
			return false;
		}

		boolean copied = true;
		FileUtil.makeDirs(storePath);
		for (String fn : fileNames) {
			// Only ".apk" and ".APK" suffixes are copied; other files, including modules.list,
			// stay in assets.
			if (fn.endsWith(".apk") || fn.endsWith(".APK")) {
				// 拷贝插件
				copied = copyAssetFile(am, assetsPath + File.separator + fn, storePath + File.separator + fn);
				// Stops at the first failed copy, so later APKs are not attempted.
				if (!copied) {
					break;
				}
			}
		}

		if (!copied) { // 加载失败
			// On failure the store path is passed to FileUtil.deleteFile, so a partly copied store
			// is not kept.
			FileUtil.deleteFile(storePath);
		}
		return copied;
	}

	/**
	 * 
	 * @param am AssetManager
	 * @param assetFilePath Asset路径文件路径
	 * @param destFilePath 目标文件路径
	 * @return 成功 true
	 */
	private boolean copyAssetFile(AssetManager am, String assetFilePath, String destFilePath) {
		boolean ret = false;
		FileOutputStream out = null;
		InputStream in = null;
		try {
			// 将Asset内的插件拷贝到存储目录
			byte[] buffer = new byte[4096];
			int size;
			in = am.open(assetFilePath);
			// The false flag truncates any existing file at this path instead of appending.
			out = new FileOutputStream(new File(destFilePath), false);
			// read returns -1 at end of stream, which ends the loop.
			while ((size = in.read(buffer)) > 0) {
				out.write(buffer, 0, size);
			}
			ret = true;
		} catch (IOException e) {
			ShellLog.debug("", "", assetFilePath + ", " + destFilePath);
			Checks.logException(e);
		} finally {
			FileUtil.closeQuietly(out);
			FileUtil.closeQuietly(in);
		}
		
		return ret;
	}

	/**
	 *
	 *@param context
	 *@param assetsPath assets下的插件目录
	 * @return 返回packageName对应的模块信息(版本号、md5)
	 */
	private Map<String, ModuleInfo> readModuleList(Context context, String assetsPath) {
		// 分析assets下的模块信息文件(modules.list)
		Map<String, ModuleInfo> moduleInfos = new HashMap<String, ModuleInfo>();
		AssetManager am = context.getAssets();
		BufferedReader br = null;
		try {
			InputStream is = am.open(assetsPath + File.separator + MODULES_LIST_FILE);
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				// Each line is expected as "packageName,versionCode,md5"; extra fields are ignored
				// and shorter lines are skipped.
				String[] parts = line.split(",");
				if (parts.length >= 3) {
					// Example: "pkg,12,abc" maps pkg to version 12 and md5 "abc". A non-numeric
					// version throws, and the catch below ends reading and keeps the entries
					// already parsed.
					moduleInfos.put(parts[0], new ModuleInfo(Integer.valueOf(parts[1]), parts[2]));
				}
			}
		} catch (Exception e) {
			// A missing modules.list yields an empty map, so needsUpdate then returns false.
			Checks.logException(e);
		} finally {
			FileUtil.closeQuietly(br);
		}

		return moduleInfos;
	}

	/**
	 *插件存储目录下是否有"存储"的插件(插件签名文件存在且目录内文件数至少2个)
	 *@return true 有
	 */
	private boolean hasStoredPlugins() {
		boolean exist = false;
		File dir = new File(storePath);
		if (dir.exists() && FileUtil.exists(storePath + File.separator + MD5_FILE_NAME)) {
			String[] plugins = dir.list();
			// The count includes the "pm" file itself, so at least one other entry is needed;
			// entries are not checked to be APKs.
			if (plugins != null && plugins.length >= 2) {
				exist = true;
			}
		}

		return exist;
	}

	/**
	 *解析插件包信息
	 *@param context
	 *@param pluginsPath 插件路径
	 *@return 插件packageNam和对应的PackageInfo信息
	 */
	private Map<String, PackageInfo> scanPackages(Context context, String pluginsPath) {
		File pluginPath = new File(pluginsPath);
		String[] mods = pluginPath.list();
		Map<String, PackageInfo> packageMap = new HashMap<String, PackageInfo>();
		if (mods != null) {
			PackageInfo pInfo;
			PackageManager pm = context.getPackageManager();
			for (String fn : mods) {
				if (fn.endsWith(".apk") || fn.endsWith(".APK")) {
					fn = pluginsPath + File.separator + fn;
					try {
						// getPackageArchiveInfo returns null for a file it cannot parse; the
						// NullPointerException on the next line is caught and that file is
						// skipped.
						pInfo = pm.getPackageArchiveInfo(fn, PackageManager.GET_META_DATA
								| PackageManager.GET_ACTIVITIES);
						// Records the real file path, which verifyCurrentPlugins, mergeChanges and
						// extractAndLoad read later.
						pInfo.applicationInfo.sourceDir = fn;
						// Two APKs with the same package name keep only whichever is listed last.
						packageMap.put(pInfo.packageName, pInfo);
					} catch (Exception e) {
						e.printStackTrace();
						Checks.logException(e);
					}
				}
			}
		}
		
		return packageMap;
	}

	/**
	 * Holds one modules.list entry: its versionCode is compared with stored APKs in needsUpdate,
	 * and its md5 is written to the store record by extractAndLoad.
	 */
	class ModuleInfo {
		public int versionCode;
		public String md5;

		ModuleInfo(int versionCode, String md5) {
			this.versionCode = versionCode;
			this.md5 = md5;
		}
	}

	/**
	 *拷贝assets内插件到本地存储，并记录插件清单文件，
	 *插件md签名文件，插件packegeinfo入Map列表 
	 *@param context
	 */
	private Map<String, PackageInfo> extractAndLoad(Context context) {
		Map<String, PackageInfo> result = null;
		// If copying fails, result stays null and state is not changed.
		if (!copyAssetApks(context, assetsPath, storePath)) { // 拷贝assets内离线插件到存储目录
			Checks.assertTrue(false);
		} else { // 拷贝成功，记录插件MD5到签名文件
			state = STATE_EXTRACTED;
			loadAssetModules(context);
			// Stale downloads are discarded, since they were checked against the plugins just
			// overwritten.
			FileUtil.clearDirectory(downloadPath);
			result = scanPackages(context, storePath); // 原来存储的插件包

			// 加载assets内离线插件的签名信息
			loadAssetModules(context);
			Map<String, String> fileMd5 = new HashMap<String, String>();
			Set<Entry<String, ModuleInfo>> moduleEntries = moduleInfos.entrySet();
			for (Entry<String, ModuleInfo> moduleEntry : moduleEntries) {
				String packageName = moduleEntry.getKey(); // 取packageName值
				PackageInfo pi = result.get(packageName);
				// Every package in modules.list must have a scanned APK in the store, since its
				// sourceDir is read here. The record is keyed by file name because verifyFiles
				// looks entries up by file name.
				fileMd5.put(new File(pi.applicationInfo.sourceDir).getName(), moduleEntry
						.getValue().md5); // 文件名 -> 文件md5
			}
			// Writing this record is what lets hasStoredPlugins return true on the next load.
			this.writeMd5File(fileMd5, this.storePath + File.separator + MD5_FILE_NAME);
		}
		
		return result;
	}

	/**
	 * 以文件名:"md5值"集合，记录到本地MD5文件中
	 * @param source 文件名:md5集合
	 * @param pluginMd5FilePath 要将source记录到什么的路径文件中
	 */
	private void writeMd5File(Map<String, String> source, String pluginMd5FilePath) {
		Set<Entry<String, String>> itemSet = source.entrySet();
		String content = "";
		for (Entry<String, String> item : itemSet) {
			// Example: an entry a.apk to X adds the line "a.apk,X"; an empty map writes an empty
			// file.
			content += item.getKey() + "," + item.getValue();
			content += "\n";
		}

		FileUtil.overwriteFile(pluginMd5FilePath, content.getBytes());
	}

	/**
	 * 校验下载目录中的插件。
	 * @return 成功 true;
	 */
	private boolean verifyDownloadedPlugins(Context context) {
		String md5FileFullPath = downloadPath + File.separator + MD5_FILE_NAME;
		File md5File = new File(md5FileFullPath);
		boolean result;
		// No record means failure, and loadPackages then clears the download directory.
		if (!md5File.exists()) {
			result = false;
		} else {
			// Fills downloadMd5s, which mergeChanges later reads to record the md5s of copied
			// files.
			downloadMd5s = Md5Records.read(md5File);
			File[] downloadedFiles = new File(downloadPath).listFiles();
			// The listing includes the "pm" file, which verifyFiles skips because it is not an
			// APK.
			result = verifyFiles(downloadedFiles, downloadMd5s);
			ShellStat.reportStat(result?LogKeys.APK_VERIFY_SUCCESS_EVENT:LogKeys.APK_VERIFY_FAILED_EVENT, "VerifyDownloadPlugins");
		}
		
	    return result;
	}

	/**
	 * 加载当前插件目录的PluginMd5信息
	 */
	private void loadCurrentMd5s() {
		// Read once per loader; mergeChanges then updates this in-memory copy before rewriting the
		// file.
		if (currentMd5s == null) {
			File pluginMd5File = new File(storePath + File.separator + MD5_FILE_NAME);
			currentMd5s = Md5Records.read(pluginMd5File);
		}
	}
	
	/**
	 * 校验当前安装的插件。
	 * @param plugins 当前插件信息列表
	 * @return 成功 true;
	 */
	private boolean verifyCurrentPlugins(Map<String, PackageInfo>  plugins) {
		Collection<PackageInfo> pluginPackages = plugins.values();
		File[] files = new File[plugins.size()];
		int i = 0;
		for (PackageInfo pkg : pluginPackages) {
			files[i++] = new File(pkg.applicationInfo.sourceDir);
		}
		this.loadCurrentMd5s();
		// An empty plugins map gives an empty array, which verifyFiles accepts as a pass.
		boolean result = verifyFiles(files, currentMd5s);
		ShellStat.reportStat(result?LogKeys.APK_VERIFY_SUCCESS_EVENT:LogKeys.APK_VERIFY_FAILED_EVENT, "VerifyCurrentPlugins");
		return result;
	}
	
	/**
	 * 比较传入的文件与文件对应的md5值
	 * 		插件与record对应的文件名:md5
	 * @param files 要验证的文件集合
	 * @param record 文件集合对应的md5
	 * @return 都验证正确 true;
	 */
	private boolean verifyFiles(File[] files, Map<String, String> record) {
		boolean result = true;
		if (files == null) {
			// A null array passes, the same as an empty one.
			return true;
		}
		for (File file : files) {
			String fn = file.getName();
			// Only APK files are hashed; record entries with no matching file are not checked.
			if (fn.endsWith(".apk") || fn.endsWith(".APK")) {
				String md5 = Md5Utils.computeMd5(file);

				String r = record.get(fn);
				// The assertion fires before the normal false return below.
				Checks.assertTrue(r != null);
				if (r == null) {
					result = false;
					break;
				} else if (!r.equals(md5)) {
					result = false;
					break;
				}
			}
		}
		 
		return result;
		
	}
	
	/**
	 * 合并downPackageInfos和targetMap
	 *		插件包名pName在需更新的插件包集合downPackageInfos中
	 *		且 pName在原来目录的包集合targetMap中时
	 *		将downPackageInfos中的对应packageName=原来targetMap对应packageName
	 *		即可实现覆盖安装
	 *		写新的md5到记录文件
	 * @param targetMap 原来的插件集合
	 * @param downPackageInfos 需要下载得到的更新插件集合
	 * @return 被替换的原来的插件集合
	 */
	private Map<String, PackageInfo> mergeChanges(Map<String, PackageInfo> targetMap, Map<String, PackageInfo> downPackageInfos) {
		Map<String, PackageInfo> changedMap = new HashMap<String, PackageInfo>();
		String srcPath;
		String destPath;
		String md5FileFullPath;
		PackageInfo oldinfo = null;
		PackageInfo newinfo = null;
		String packageName;
		
		loadCurrentMd5s();
		Set<Entry<String, PackageInfo>> newInfoEntries = downPackageInfos.entrySet();
		for (Entry<String, PackageInfo> newInfoEntry : newInfoEntries) {
			packageName = newInfoEntry.getKey();
			newinfo = newInfoEntry.getValue();

			srcPath = newinfo.applicationInfo.sourceDir; // 下载目录中的APK

			destPath = storePath;
			oldinfo = targetMap.get(packageName);
			// A new package is copied into the store under its download file name.
			if (oldinfo == null) { // 如果本地没有相同package name的apk
				destPath += File.separator + new File(newinfo.applicationInfo.sourceDir).getName();
				newinfo.applicationInfo.sourceDir = destPath;
				targetMap.put(packageName, newinfo);
			} else { 
				// 有相同package name的apk，直接覆盖
				destPath = oldinfo.applicationInfo.sourceDir;
				newinfo.applicationInfo.sourceDir = destPath;
				targetMap.put(packageName, newinfo);
				changedMap.put(packageName, oldinfo);
			}

			FileUtil.copyFile(srcPath, destPath); 

			String packageFileName = new File(destPath).getName();
			// Example: a download "b2.apk" replacing stored "b.apk" is copied onto b.apk, and
			// currentMd5s["b.apk"] takes downloadMd5s["b2.apk"].
			currentMd5s.put(packageFileName, downloadMd5s.get(new File(srcPath).getName()));
		}
		md5FileFullPath = storePath + File.separator + MD5_FILE_NAME;
		// Rewrites the whole record, including entries for packages that were not changed.
		writeMd5File(currentMd5s, md5FileFullPath);
		// Holds the old PackageInfo of each package whose file was overwritten; new packages are
		// not included.
		return changedMap;
	}
}
