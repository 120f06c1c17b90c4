/*
 * The constant names, such as "LIFE_ON_PAUSE", are the state strings that UCGameSdk.lifeCycle
 * sends to dispatchers.
 */
package cn.uc.gamesdk.sa.iface.open;

/**
 * 游戏Activity的生命周期状态，由游戏通过UCGameSdk.lifeCycle()通知SDK
 */
public enum ActivityLifeCycle {
	LIFE_ON_CREATE, LIFE_ON_RESUME, LIFE_ON_PAUSE, LIFE_ON_DESTROY
}
