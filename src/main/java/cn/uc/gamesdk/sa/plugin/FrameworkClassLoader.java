/*
 * Parent of every plugin loader: when the usual parent-first lookup fails, findClass picks the
 * first plugin whose package name prefixes the class name and asks that plugin's loader for the
 * class, falling back to the app loader when no plugin matches.
 */
package cn.uc.gamesdk.sa.plugin;

import android.annotation.TargetApi;

import cn.uc.gamesdk.sa.util.Checks;

import java.util.Collection;

/**
 * 插件框架基础类加载器.
 *
 * <p>
 * 本插件体系要求每个插件独立定义唯一的包名，
 * 该类从插件持有者中根据class的包名找到相应的插件，</br>
 * 并将加载任务交给插件类加载器加载。
 * </p>
 */
public class FrameworkClassLoader extends ClassLoader {

  /**
   * 插件持有者.
   */
  private PluginHolder holder;

  /**
   * 构造一个插件框架基础类加载器.
   *
   * @param parent 父加载器
   * @param pluginsHolder 已有的插件持有者
   */
  public FrameworkClassLoader(ClassLoader parent, PluginHolder pluginsHolder) {
    super(parent);
    holder = pluginsHolder;
  }

  @Override
  @TargetApi(14)
  public Class<?> findClass(final String className)
          throws ClassNotFoundException {
    Class<?> ret = null;

    // Reads the holder's live plugin collection, which is null before plugins are built or after a
    // failed init.
    final Collection<PluginInfo> plugins = holder.getPlugins();
    if (plugins != null) {
      PluginInfo plugin = null;
      for (final PluginInfo p : plugins) {
        final String pluginPackage = p.getPackageName();
        if (className.startsWith(pluginPackage)) {
          plugin = p;
          break;
        }
      }

      if (plugin != null) {
        /* 将加载任务给插件 */
        ret = ((PluginClassLoader) plugin.getClassLoader()).findClass(className);
      }
    } else {
      Checks.assertTrue(false);
    }
    if (ret == null) {
      /*
       * 走到父加载器加载，顶级加载器会找到宿主应用的classes.dex中的类
       */
      ret = getParent().loadClass(className);
    }

    return ret;
  }

}
