/*
 * Resolves and caches one dispatcher object per plugin, keyed by the plugin's package name. A
 * dispatcher is loaded through the plugin's own class loader as the class named by the package
 * plus ".Dispatcher", and obtained from its static getInstance method. getDispatcher and
 * getDispatchers create one on a miss under a lock on the cache map; the getCached variants only
 * look up and never load. clearCache empties the map, so the next resolve loads again.
 */
package cn.uc.gamesdk.sa.util;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.logs.ShellLog;
import cn.uc.gamesdk.sa.plugin.PluginInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取插件的分发对象Dispatcher<br>
 * */
public class DispatcherRegistry {
	private static Map<String, IDispatcher> dispatcherCache = new HashMap<String, IDispatcher>();

	/**
	 * 获取指定插件的插件分发对象Dispatcher实例<br>
	 * 
	 * @param pluginInfo
	 *            PluginInfo对象
	 * @return IDispatcher对象
	 * */
	public static IDispatcher getDispatcher(PluginInfo pluginInfo) {
		return resolveDispatcher(pluginInfo);
	}

	/**
	 * 获取指定插件列表中所有插件的插件分发对象Dispatcher的list
	 * @param pluginInfos
	 *            PluginInfo对象的collection
	 * */
	public static List<IDispatcher> getDispatchers(Collection<PluginInfo> pluginInfos) {
		List<IDispatcher> result = new ArrayList<IDispatcher>();
		for (PluginInfo pluginInfo : pluginInfos) {
			// Plugins whose dispatcher can't be loaded are skipped, so the list may be shorter
			// than the input while keeping its order.
			IDispatcher dispatcher = resolveDispatcher(pluginInfo);
			if (dispatcher != null) {
				result.add(dispatcher);
			}
		}
		return result;
	}

	/**
	 * 获取已存在的插件分发对象Dispatcher<br>
	 * 如果没有现有的需要后续使用 {@link DispatcherRegistry#getDispatcher(PluginInfo)} 创建
	 * */
	public static IDispatcher getCachedDispatcher(PluginInfo pluginInfo) {
		// Returns null when nothing has been resolved for this package yet, or after clearCache.
		return dispatcherCache.get(pluginInfo.getPackageName());
	}

	/**
	 * 获取已存在的插件分发对象Dispatcher的列表<br>
	 * 如果没有现有的需要后续使用 {@link DispatcherRegistry#getDispatcher(PluginInfo)} 创建
	 * */
	public static List<IDispatcher> getCachedDispatchers(
			Collection<PluginInfo> pluginInfos) {
		List<IDispatcher> result = new ArrayList<IDispatcher>();
		for (PluginInfo pluginInfo : pluginInfos) {
			String packageName = pluginInfo.getPackageName();
			IDispatcher dispatcher = dispatcherCache.get(packageName);
			if (dispatcher != null) {
				result.add(dispatcher);
			}
		}
		return result;
	}
	
	public static void clearCache(){
		synchronized(dispatcherCache){
			dispatcherCache.clear();
		}
	}

	/**
	 * 获取指定插件包名的插件分发对象Dispatcher实例<br>
	 * 如果没有会被创建
	 * */
	private static IDispatcher resolveDispatcher(PluginInfo pluginInfo) {
		String packageName = pluginInfo.getPackageName();
		// Lookup, load and put share one lock, so two concurrent resolves of the same package
		// don't both load it.
		synchronized (dispatcherCache) {
			IDispatcher dispatcher = dispatcherCache.get(packageName);
			if (dispatcher == null) {
				dispatcher = loadDispatcher(pluginInfo);
				// A null result is not cached, so a failed or mismatched load is tried again on
				// the next call.
				if (dispatcher != null) {
					dispatcherCache.put(packageName, dispatcher);
				}
			}
			return dispatcher;
		}
	}
	
	/**
	 * 加载指定插件配置的插件分发对象Dispatcher实例
	 * */
	private static IDispatcher loadDispatcher(PluginInfo pluginInfo) {
		IDispatcher ret = null;
		if (pluginInfo.getClassLoader() != null) {
			// For package com.example.plugin this is com.example.plugin.Dispatcher.
			String dispatcherName = pluginInfo.getPackageName() + ".Dispatcher";
			try {
				ClassLoader loader = pluginInfo.getClassLoader();
				Class<?> dispatcher = loader.loadClass(dispatcherName);
				Method method = dispatcher.getMethod("getInstance");
				// getInstance must be public, static and take no parameters; invoke(null) calls it
				// without a receiver.
				Object dispatchObj = method.invoke(null);
				// An object that doesn't implement IDispatcher is dropped and null is returned.
				if (dispatchObj instanceof IDispatcher) {
					ret = ((IDispatcher) dispatchObj);
				}
			} catch (Exception e) {
				// With checks enabled this throws before the log line runs; otherwise the error is
				// logged and null returned.
				Checks.reportError(e);
				ShellLog.errorWithCategory("DispatcherHelper", "getDispatcher", "INNER", "",
						e, 2);
			}
		}
		return ret;
	}
}
