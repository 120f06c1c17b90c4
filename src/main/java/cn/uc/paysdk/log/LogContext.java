/*
 * Holds logging state shared through statics. A single-thread executor runs network log tasks one
 * at a time in submission order, and a flag records the last upload result. getInstance returns
 * the one eagerly created instance.
 */
package cn.uc.paysdk.log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 日志上下文：日志组件共用的线程池和上传状态
 */
public class LogContext {
	/** 日志网络输出使用的线程池 */
	public static final Executor NETWORK_EXECUTOR = Executors.newSingleThreadExecutor();
	/** 最近一次日志上传是否成功 */
	public static boolean sIsUploadSuccess = false;

	private static final LogContext sInstance = new LogContext();

	public static LogContext getInstance() {
		return sInstance;
	}
}
