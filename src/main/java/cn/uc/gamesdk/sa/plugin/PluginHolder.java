/*
 * Contract through which the class loaders reach the loaded plugins, by package or by function
 * name.
 */
package cn.uc.gamesdk.sa.plugin;

import cn.uc.gamesdk.sa.iface.IDispatcher;

import java.util.Collection;

public interface PluginHolder {

  /**
   * 获取所有插件.
   */
  Collection<PluginInfo> getPlugins();

  /**
   * 根据功能函数，查找相应的分发器.
   */
  IDispatcher getDispatcher(String func);

  PluginInfo findPlugin(String packageName);

}
