/*
 * Uses LogUtil.ACTION_FILE_NAME_SUFFIX as the first line of its output and inherits all
 * formatting.
 */
package cn.uc.paysdk.log.impl;

import cn.uc.paysdk.log.LogFormatter;
import cn.uc.paysdk.log.utils.LogUtil;

/**
 * 统计日志格式化
 */
public class ActionLogFormatter extends LogFormatter {
	public ActionLogFormatter() {
		super(LogUtil.ACTION_FILE_NAME_SUFFIX);
	}
}
