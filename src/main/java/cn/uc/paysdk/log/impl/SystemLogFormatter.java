/*
 * Uses LogUtil.SYS_FILE_NAME_SUFFIX as the first line of its output and inherits all formatting.
 */
package cn.uc.paysdk.log.impl;

import cn.uc.paysdk.log.LogFormatter;
import cn.uc.paysdk.log.utils.LogUtil;

/**
 * 系统日志格式化
 */
public class SystemLogFormatter extends LogFormatter {
	public SystemLogFormatter() {
		super(LogUtil.SYS_FILE_NAME_SUFFIX);
	}
}
