package cn.uc.paysdk.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.uc.paysdk.SdkListener;

import java.util.Map;

/**
 * 模块分发接口，每个模块的入口类实现该接口并提供静态方法 getInstance()
 */
public interface IDispatcher {

	/**
	 * 启动模块
	 * @param context 应用上下文
	 * @param version SDK版本
	 * @param listener 模块结果回调
	 * @param dispatchers 命令和分发器的映射
	 */
	void register(Context context, String version, SdkListener listener, Map<Commands, IDispatcher> dispatchers);

	/**
	 * 执行命令，结果经由register时的SdkListener回调
	 */
	void invoke(Commands command, Activity activity, Intent intent);
}
