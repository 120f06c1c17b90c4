package cn.uc.gamesdk.sa.iface;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

/**
 * 插件的分发器，每个插件由其 &lt;包名&gt;.Dispatcher 对外提供功能
 */
public interface IDispatcher {

	/**
	 * 执行命令
	 * 
	 * @param command 命令（功能函数名）
	 * @param params 参数，可null
	 * @param activity 当前Activity，可null
	 * @param listener 结果回调，可null
	 */
	void invoke(String command, Bundle params, Activity activity, UCCallbackListener<String> listener);
}
