/*
 * Wraps a plugin's PackageInfo as an IModuleInfo, adding the dependency and function lists read
 * from its application meta-data, the class loader set after loading, and a downloaded flag.
 * DispatcherHolder uses depends to choose what to load and functions to route commands.
 */
package cn.uc.gamesdk.sa.plugin;

import android.content.pm.PackageInfo;

import cn.uc.gamesdk.sa.iface.IModuleInfo;
import cn.uc.gamesdk.sa.util.StringUtil;

import dalvik.system.DexClassLoader;

/**
 * 插件信息.
 *
 */
public class PluginInfo implements IModuleInfo {

  /**
   * 获取插件依赖项的meta-data key.
   */
  private static final String DEPEND_KEY = "depend_packages";

  /**
   * 获取插件具备功能函数的meta-data key.
   */
  private static final String FUNCTIONS_KEY = "functions";

  /**
   * 包类加载器.
   */
  private DexClassLoader classLoader = null;

  /**
   * 依赖项.
   */
  private String[] depends = null;
  /**
   * 功能函数.
   */
  private String[] functions = null;

  /**
   * Set by DispatcherHolder from the apk path; decides which optimize directory and record file
   * DexStore uses.
   */
  private boolean downloaded;

  private String md5 = "";

  /**
   * 包信息.
   */
  private PackageInfo packageInfo;

  /**
   * 构造一个插件信息.
   *
   * @param pkgInfo 插件包信息
   */
  public PluginInfo(final PackageInfo pkgInfo) {
    packageInfo = pkgInfo;
    // Both meta-data keys are read with no default; splitting on commas turns "a,b" into two
    // names, and an empty value into one empty name.
    String dependsStr = pkgInfo.applicationInfo.metaData.getString(
            DEPEND_KEY).trim();
    // 去掉所有字符串前后的空格
    depends = StringUtil.trimAll(dependsStr.split(","));

    final String funcStr = pkgInfo.applicationInfo.metaData.getString(
            FUNCTIONS_KEY).trim();
    // 去掉所有字符串前后的空格
    functions = StringUtil.trimAll(funcStr.split(","));
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public String getMd5() {
    return md5;
  }

  public boolean isDownloaded() {
    return downloaded;
  }

  /**
   * 设置是否为下载的插件.
   */
  public void setDownloaded(boolean downloaded) {
    this.downloaded = downloaded;
  }

  /**
   * 设置类加载器.
   *
   * @param loader 类加载器
   */
  public void setClassLoader(final DexClassLoader loader) {
    classLoader = loader;
  }

  @Override
  public String[] getDepends() {
    return depends;
  }

  @Override
  public String[] getFunctions() {
    return functions;
  }

  @Override
  public String getPackageName() {
    return packageInfo.applicationInfo.packageName;
  }

  @Override
  public String getApkPath() {
    return packageInfo.applicationInfo.sourceDir;
  }

  @Override
  public int getPackageVersion() {
    return packageInfo.versionCode;
  }

  @Override
  public DexClassLoader getClassLoader() {
    return classLoader;
  }

  @Override
  public PackageInfo getPackageInfo() {
    return packageInfo;
  }

  /**
   * Exact, case-sensitive comparison against the names parsed in the constructor.
   */
  public boolean hasFunction(String func) {
    boolean ret = false;

    for (final String fun : functions) {
      if (func.equals(fun)) {
        ret = true;
        break;
      }
    }

    return ret;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(packageInfo.packageName);
    // Prints the raw meta-data string, not the parsed array.
    sb.append(", func:").append(packageInfo.applicationInfo.metaData.getString(FUNCTIONS_KEY));
    return sb.toString();
  }
}
