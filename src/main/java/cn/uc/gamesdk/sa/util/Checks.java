/*
 * Central assertion and error-reporting helpers whose strictness hinges on the static enabled
 * flag, false until setEnabled(true). While it is off, assertTrue, reportError and the Object form
 * of assertStrict do nothing, whereas throwError and the String forms of assertStrict always
 * throw.
 */
package cn.uc.gamesdk.sa.util;

import android.util.Log;

/**
 * 错误处理<br>
 * 
 * error辅助用的工具类
 * */
public class Checks {
	public static void setEnabled(boolean e) {
		enabled = e;
	}
	
	/**
	 * @see Checks#assertTrue(boolean, Object)
	 * */
	public static void assertTrue(boolean condition) {
		// The empty string literal selects the String overload.
		assertTrue(condition, "");
	}

	/**
	 * @see Checks#assertTrue(boolean, Object)
	 * */
	public static void assertTrue(boolean condition, String message) {
		if (!condition && enabled) {
			throw new AssertionError(message);
		}
	}
	
	/**
	 * 若enabled为true，条件不满足时抛出异常，否则是无害调用<br>
	 * 在适当的地方进行assert调用
	 * */
	public static void assertTrue(boolean condition, Object message) {
		if (!condition && enabled) {
			throw new AssertionError(message.toString());
		}
	}
	
	/**
	 * 若enabled为true，抛出异常，否则是无害的调用<br>
	 * 用于在sdk核心位置捕获到异常时进行汇报
	 * */
	public static void reportError(Throwable e) {
		if (enabled) {
			// Wraps the root cause rather than e itself, so wrappers such as
			// InvocationTargetException drop out of the reported chain.
			throw new RuntimeException(rootCause(e));
		}
	}
	
	/**
	 * 条件检查，条件不满足则一定抛出异常
	 * @see Checks#assertStrict(boolean, String)
	 * */
	public static void assertStrict(boolean condition) {
		assertStrict(condition, "");
	}
	
	/**
	 * 条件检查，条件不满足则一定抛出异常
	 * */
	public static void assertStrict(boolean condition, String message) {
		if (!condition) {
			throw new AssertionError(message);
		}
	}
	
	/**
	 * 若enabled为true，条件不满足时抛出异常
	 * */
	public static void assertStrict(boolean condition, Object message) {
		if (!condition && enabled) {
            throw new AssertionError(message.toString());
        }
	}

	/**
	 * 总是报错，用于致命且不可预见的错误<br>
	 * 推荐使用 {@link #reportError(Throwable)}，<br>
	 * 后者会根据是否设置enabled的true、false改变抛出异常的行为
	 */
	public static void throwError(Throwable e) {
		throw new RuntimeException(
				rootCause(e));
	}

	/**
	 * 取得异常的根源<br>
	 * 
	 * @param e
	 *            异常
	 * @return 异常根源
	 */
	private static Throwable rootCause(Throwable e) {
		// Follows getCause until it is null or points to itself; for A caused by B caused by C
		// this returns C.
		while (e.getCause() != null && e != e.getCause()) {
			e = e.getCause();
		}
		return e;
	}

	/**
	 * 记录异常，不改变程序流程
	 * */
	public static void logException(Exception e) {
		// Only logs at warning level under the tag Checks, then returns.
		Log.w("Checks", LogTextUtil.stackTraceToString(e));
	}

	/**
	 * 有意忽略的异常
	 * */
	public static void ignore(Throwable t) {
	}

	/**
	 * 是否为开启assert状态
	 * */
	private static boolean enabled = false;
}
