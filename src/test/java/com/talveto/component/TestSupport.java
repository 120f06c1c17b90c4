package com.talveto.component;

import android.content.Context;

import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 测试辅助：设备的可用空间，UCPlugin延迟10秒的初始化线程
 */
public class TestSupport {

	/** Robolectric的数据分区报告0可用块：为files目录登记1GB可用空间 */
	public static void registerFreeSpace(Context context) {
		// 262144 blocks of 4096 bytes make up the 1 GB.
		ShadowStatFs.registerStats(context.getFilesDir(), 262144, 262144, 262144);
	}

	/** 等待UCPlugin.init()启动的初始化线程结束 */
	public static void awaitUcInit() throws InterruptedException {
		for (Thread thread : ucInitThreads()) {
			// Each thread gets at most 30 s. join returns quietly on timeout, so a hung init
			// thread does not fail the caller.
			thread.join(30000);
		}
	}

	/** 中止UCPlugin.init()启动的初始化线程（不做UC初始化） */
	public static void stopUcInit() throws InterruptedException {
		for (Thread thread : ucInitThreads()) {
			// The interrupt cuts short the 10-second wait. The thread is then given up to 5 s to
			// end.
			thread.interrupt();
			thread.join(5000);
		}
	}

	/**
	 * A snapshot at call time, so threads started afterwards are not found.
	 */
	private static List<Thread> ucInitThreads() {
		List<Thread> threads = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : entry.getValue()) {
				// A thread counts if any frame is in a nested or anonymous class of UCPlugin. The
				// break adds it only once.
				if (frame.getClassName().startsWith("com.talveto.component.plugin.uc.UCPlugin$")) {
					threads.add(entry.getKey());
					break;
				}
			}
		}
		return threads;
	}
}
