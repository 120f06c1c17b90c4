package cn.uc.gamesdk.sa.iface;

import android.content.pm.PackageInfo;

import dalvik.system.DexClassLoader;

/**
 * 所有Module对外接口的基类
 */
public interface IModuleInfo {

    /**
     * 获取Module名称 0
     * 
     * @return 返回Module名称
     */
    String getPackageName();

    /**
     * 获取包版本号 1
     * 
     * @return 返回包版本号
     */
    int getPackageVersion();

    /**
     * 获取Module支持的功能列表 2
     * 
     * @return 返回Module支持的功能列表
     */
    String[] getFunctions();

    /**
     * 获取Module依赖的Module列表 3
     * 
     * @return 返回Module依赖的Module列表
     */
    String[] getDepends();

    /**
     * 获取Module包路径 4
     * 
     * @return 返回Module包路径
     */
    String getApkPath();

    /**
     * 获取PackageInfo 5
     * 
     * @return 返回PackageInfo
     */
    PackageInfo getPackageInfo();

    /**
     * 获取ClassLoader 6
     * 
     * @return 返回ClassLoader
     */
    DexClassLoader getClassLoader();

}
