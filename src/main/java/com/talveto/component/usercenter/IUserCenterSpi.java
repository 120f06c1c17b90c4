package com.talveto.component.usercenter;

/**
 * 用户中心接口
 */
public interface IUserCenterSpi {
}
