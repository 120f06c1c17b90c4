/*
 * Keeps an MD5 record for each plugin's optimized dex file and checks those files against it
 * before plugins are loaded. Built-in and downloaded plugins are kept apart: each group has its
 * own output directory with a record file named pm, and isDownloaded decides which group a plugin
 * belongs to. verifyDexFiles reads both records once, then deletes any existing dex that has no
 * record or whose hash has changed. saveDexRecords later rewrites the records in the background
 * from the dex files present after loading.
 */
package cn.uc.gamesdk.sa.plugin;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import cn.uc.gamesdk.sa.logs.LogKeys;
import cn.uc.gamesdk.sa.logs.ShellStat;
import cn.uc.gamesdk.sa.util.Checks;
import cn.uc.gamesdk.sa.util.FileUtil;
import cn.uc.gamesdk.sa.util.Md5Utils;

/**
 * 记录并校验插件的dex文件;<BR/>
 *
 */
public class DexStore {

  private static final String STORE_FILE_NAME = "pm";

  /**
   * 内建插件的md5.
   */
  private Map<String, String> modulesMd5s;

  /**
   * 下载插件的md5.
   */
  private Map<String, String> downloadMd5s;

  /**
   * 内建插件dex输出目录.
   */
  private String modulesOptimizeDir;
  /**
   * 下载插件dex输出目录.
   */
  private String downloadOptimizeDir;

  /**
   * 构造.
   *
   * @param modulesOptimizePath 内建插件dex输出目录
   * @param downloadOptimizePath 下载插件dex输出目录
   */
  public DexStore(String modulesOptimizePath, String downloadOptimizePath) {
    // Paths are later joined with File.separator, so a trailing separator would double it; the
    // assertion rejects that.
    modulesOptimizeDir = modulesOptimizePath;
    downloadOptimizeDir = downloadOptimizePath;
    Checks.assertTrue(!modulesOptimizePath.endsWith(File.separator)
            && !downloadOptimizePath.endsWith(File.separator));
  }

  public void verifyDexFiles(Map<String, PluginInfo> pluginsInfo) {
    loadMd5Records();
    boolean allSucc = true;

    final Collection<PluginInfo> plugins = pluginsInfo.values();
    for (final PluginInfo plugin : plugins) {
      final String dexPath = getDexPath(plugin);
      final File dexFile = new File(dexPath);
      // A dex that does not exist yet is skipped, since there is nothing to compare.
      if (dexFile.exists()) {
        final Map<String, String> mapStored = plugin.isDownloaded() ? downloadMd5s
                : modulesMd5s;
        if (mapStored != null) {
          final String md5Stored = mapStored.get(dexFile.getName());
          boolean fileSucc = true;
          // An unrecorded dex is deleted but does not count as a failure; only a recorded hash
          // that differs from the current one clears allSucc and reports the file name.
          if (md5Stored != null) {
            final String md5Now = Md5Utils.computeMd5(dexFile);
            fileSucc = md5Stored.equals(md5Now);
            if (fileSucc) {
              continue;
            }
          }

          dexFile.delete();
          if (!fileSucc) {
            allSucc = false;
            ShellStat.reportStat(LogKeys.DEX_VERIFY_FAILED_EVENT, dexFile.getName());
          }
        }
      }
    }

    // The success event is also sent when nothing was checked, for example when no dex file
    // existed yet.
    if (allSucc) {
      ShellStat.reportEvent(LogKeys.DEX_VERIFY_SUCCESS_EVENT);
    }
  }

  public void clearOptimizeDirs() {
    FileUtil.clearDirectory(modulesOptimizeDir);
    FileUtil.clearDirectory(downloadOptimizeDir);
  }

  public void saveDexRecords(final Map<String, PluginInfo> pluginsInfo) {
    // Hashing and writing run on a new thread, so this method returns before the record files are
    // written.
    new Thread(new Runnable() {

      @Override
      public void run() {
        final Collection<PluginInfo> plugins = pluginsInfo.values();

        String modulesContent = "";
        String downloadsContent = "";
        for (final PluginInfo plugin : plugins) {
          final File dexFile = new File(getDexPath(plugin));

          // Each record line is the dex file name, a comma, then its hash, ending in a newline.
          final String line = dexFile.getName() + ","
                  + Md5Utils.computeMd5(dexFile) + "\n";
          if (plugin.isDownloaded()) {
            downloadsContent += line;
          } else {
            modulesContent += line;
          }
        }

        // An empty group writes nothing, so an earlier pm file in that directory stays as it was.
        if (!modulesContent.isEmpty()) {
          FileUtil.overwriteFile(modulesOptimizeDir + File.separator
                  + STORE_FILE_NAME, modulesContent.getBytes());
        }
        if (!downloadsContent.isEmpty()) {
          FileUtil.overwriteFile(downloadOptimizeDir + File.separator
                  + STORE_FILE_NAME, downloadsContent.getBytes());
        }
      }
    }).start();
  }

  private String getDexPath(final PluginInfo plugin) {
    final String apkPath = plugin.getApkPath();
    String dexFileName = new File(apkPath).getName();
    // For an apk path ending in foo.apk this yields foo.dex under the matching optimize directory;
    // replace changes every .apk in the name.
    dexFileName = dexFileName.replace(".apk", ".dex");

    final String rootPath = plugin.isDownloaded() ? downloadOptimizeDir
            : modulesOptimizeDir;
    return rootPath + File.separator + dexFileName;
  }

  /**
   * 获取dex的md5记录.
   */
  private void loadMd5Records() {
    // Each map is read only while still null, so records read once are reused by later calls on
    // this instance.
    if (modulesMd5s == null) {
      final String path = modulesOptimizeDir + File.separator
              + STORE_FILE_NAME;
      modulesMd5s = Md5Records.read(new File(path));
    }

    if (downloadMd5s == null) {
      final String path = downloadOptimizeDir + File.separator
              + STORE_FILE_NAME;
      downloadMd5s = Md5Records.read(new File(path));
    }
  }
}
