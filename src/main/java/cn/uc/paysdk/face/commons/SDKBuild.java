/*
 * Holds the SDK version string as one shared constant.
 */
package cn.uc.paysdk.face.commons;

/**
 * 版本号定义 
 * VERSION 形如：主版本号+"."+小版本号+"."+内部版本号
 */
public interface SDKBuild {
	public static final String VERSION = "4.8.1";
}
