/*
 * Records an error mark as one JSON object holding time, category, code and game_id. It is written
 * through LogUtil to a file under the app's files directory in LOG_DIR.
 */
package cn.uc.paysdk.log;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.log.utils.LogUtil;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付SDK日志记录
 */
public class Logger {
	/** 日志目录，位于应用files目录下 */
	public static final String LOG_DIR = "UCPaySDK" + File.separator + "logs";

	/**
	 * 记录错误标记到mark日志文件
	 * @param category 分类
	 * @param code 错误码
	 * @param gameId 游戏ID
	 */
	public static void markError(String category, String code, String gameId) {
		try {
			JSONObject mark = new JSONObject();
			mark.put("time", LogUtil.formatDate(new Date()));
			mark.put("category", category);
			mark.put("code", code);
			mark.put("game_id", gameId);
			// Requires CommonVars.context to be set before this is called; the file name comes
			// from LogUtil.generateLogFileName(3).
			String path = CommonVars.context.getFilesDir() + File.separator + LOG_DIR
					+ File.separator + LogUtil.generateLogFileName(3);
			LogUtil.writeLog(path, mark.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
