/*
 * Dex class loader for one plugin package that also answers the SDK's IClassLoader queries by
 * passing them to the plugin holder it is given.
 */
package cn.uc.gamesdk.sa.plugin;

import cn.uc.gamesdk.sa.iface.IClassLoader;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.IModuleInfo;

import dalvik.system.DexClassLoader;

/**
 * 插件的ClassLoader.
 *
 */
public class PluginClassLoader extends DexClassLoader implements IClassLoader {

  /**
   * 插件持有者.
   */
  private PluginHolder holder;

  /**
   * 构造.
   *
   * @param dexPath
   *            插件的包路径;
   * @param optimizedDirectory
   *            dex优化目录，可null;
   * @param libraryPath
   *            本地库路径，可null;
   * @param parent
   *            父加载器;
   */
  public PluginClassLoader(String dexPath, String optimizedDirectory,
      String libraryPath, ClassLoader parent) {
    super(dexPath, optimizedDirectory, libraryPath, parent);
  }

  /**
   * 设置插件容器.
   */
  public void setPluginHolder(final PluginHolder pluginHolder) {
    holder = pluginHolder;
  }

  /**
   * Overridden to make findClass public, so FrameworkClassLoader and DispatcherHolder can load a
   * class from this plugin's dex directly, without parent delegation.
   */
  @Override
  public Class<?> findClass(final String className)
      throws ClassNotFoundException {
    return super.findClass(className);
  }

  @Override
  public IDispatcher getDispatcher(String func) {
    // holder is set only by setPluginHolder, so both lookups need that call first.
    return holder.getDispatcher(func);
  }

  @Override
  public IModuleInfo getModuleInfo(String packageName) {
    return holder.findPlugin(packageName);
  }

}
