/*
 * Uses LogUtil.ANR_FILE_NAME_SUFFIX as the first line of its output and inherits all formatting.
 */
package cn.uc.paysdk.log.impl;

import cn.uc.paysdk.log.LogFormatter;
import cn.uc.paysdk.log.utils.LogUtil;

/**
 * ANR日志格式化
 */
public class ANRLogFormatter extends LogFormatter {
	public ANRLogFormatter() {
		super(LogUtil.ANR_FILE_NAME_SUFFIX);
	}
}
