/*
 * Shared stat constants: crash-collector package name, default and active states, and default
 * level.
 */
package cn.uc.gamesdk.sa.util;

public class StatConstants {
	public static final String CRASH_COLLECTOR_PACKAGE="cn.uc.gamesdk.stat.crash.collector";
	
	public static final int STATE_DEFAULT=0;
	/** 生效的状态 **/
	public static final int STATE_ACTIVE = 1;
	
	public static final int LEVEL_DEFAULT = 0;
}
