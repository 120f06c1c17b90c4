/*
 * Uses LogUtil.FATAL_FILE_NAME_SUFFIX as the first line of its output and inherits all formatting.
 */
package cn.uc.paysdk.log.impl;

import cn.uc.paysdk.log.LogFormatter;
import cn.uc.paysdk.log.utils.LogUtil;

/**
 * 崩溃日志格式化
 */
public class FatalLogFormatter extends LogFormatter {
	public FatalLogFormatter() {
		super(LogUtil.FATAL_FILE_NAME_SUFFIX);
	}
}
