package cn.uc.gamesdk.sa.iface;

/**
 * 插件类加载器对插件提供的查询接口
 */
public interface IClassLoader {

	/**
	 * 根据功能函数查找分发器
	 */
	IDispatcher getDispatcher(String func);

	/**
	 * 根据包名查找插件信息
	 */
	IModuleInfo getModuleInfo(String packageName);
}
