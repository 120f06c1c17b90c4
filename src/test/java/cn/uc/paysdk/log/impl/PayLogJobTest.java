package cn.uc.paysdk.log.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.dns.UCDNSHelper;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.log.utils.LogUtil;
import cn.uc.paysdk.server.LocalPayServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayLogJobTest {
	private LocalPayServer server;
	private File logDir;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CommonVars.context = context;
		// Log files live under Logger.LOG_DIR in the files directory. Uploads go to
		// log.pay.example, which only the local server resolves, to 127.0.0.1.
		logDir = new File(context.getFilesDir(), Logger.LOG_DIR);
		Map<String, String> hosts = new HashMap<String, String>();
		hosts.put("log.pay.example", "127.0.0.1");
		server = new LocalPayServer(8080, hosts);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void logsAreWrittenReadCountedAndUploaded() throws Exception {
		String path = new File(logDir, LogUtil.generateLogFileName(1)).getPath();
		// Each writeLog call appends one entry, and readLog returns the entries in write order.
		assertTrue(LogUtil.writeLog(path, "{\"msg\":\"init\"}"));
		assertTrue(LogUtil.writeLog(path, "{\"msg\":\"pay\"}"));
		JSONArray logs = LogUtil.readLog(new FileInputStream(path));
		assertEquals("{\"msg\":\"pay\"}", logs.getString(1));
		assertEquals(2, LogUtil.getLogCount(path));

		// Fills the HTTP-DNS cache first, so the upload host has an address.
		assertEquals("127.0.0.1", UCDNSHelper.requestUCDNSForIP("log.pay.example"));
		assertTrue(LogUtil.uploadLogFile(path, true));
		assertEquals(1, server.getLogBatches().size());
		// A batch is the file's kind followed by each entry, one per line. A successful upload
		// deletes the file.
		assertEquals("sys\n{\"msg\":\"init\"}\n{\"msg\":\"pay\"}", server.getLogBatches().get(0));
		assertFalse(new File(path).exists());
		// 上次上传成功后，本次上传抛出异常(尚无context)时不删除日志文件
		LogUtil.writeLog(path, "{\"msg\":\"exit\"}");
		Context context = CommonVars.context;
		CommonVars.context = null;
		LogUtil.uploadLogFile(path, true);
		// Restored at once, because later steps and other tests read the static context.
		CommonVars.context = context;
		assertTrue(new File(path).exists());

		NetworkAppender appender = new NetworkAppender();
		// The formatter is set by hand before appendSync is called.
		appender.mFormatter = new ActionLogFormatter();
		// appendSync sends the single event at once, with the kind "stat" as its first line.
		appender.appendSync(LogContext.getInstance(), new LogEvent("{\"event\":\"pay_click\"}"));
		assertEquals("stat\n{\"event\":\"pay_click\"}", server.getLogBatches().get(1));

		// The mark is written to the log file named by generateLogFileName(3), with code and
		// game_id as JSON fields.
		Logger.markError("init", "init.module_no_space", "123");
		String mark = LogUtil.readLog(new FileInputStream(new File(logDir, LogUtil.generateLogFileName(3)))).getString(0);
		assertTrue(mark.contains("\"code\":\"init.module_no_space\""));
		assertTrue(mark.contains("\"game_id\":\"123\""));
	}

	@Test
	public void fileOfUnknownKindIsNotUploaded() throws Exception {
		// The kind prefix "debug" is not known, so the upload is refused: it returns false, keeps
		// the file and sends nothing.
		String path = new File(logDir, "debug_20260101_log").getPath();
		LogUtil.writeLog(path, "x");
		assertFalse(LogUtil.uploadLogFile(path, true));
		assertTrue(new File(path).exists());
		assertTrue(server.getLogBatches().isEmpty());
	}

	@Test
	public void logFileNamesCarryKindAndDate() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Names are kind_yyyyMMdd_log; 4 gives fatal and 5 gives anr.
		assertEquals("fatal_" + today + "_log", LogUtil.generateLogFileName(4));
		assertEquals("anr_" + today + "_log", LogUtil.generateLogFileName(5));
		// The uploading copy carries a 14-digit timestamp and "_upload" plus a number.
		assertTrue(LogUtil.generateUploadingLogFileName("stat_20260101_log").matches("stat_\\d{14}_log_upload\\d+"));

		assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20260101"), LogUtil.getDateFromFileName("sys_20260101_log"));
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20260101123000"),
				LogUtil.getDateFromFileName("sys_20260101123000_log_upload1"));
		// Only 8- or 14-digit dates parse. Any other shape gives null.
		assertNull(LogUtil.getDateFromFileName("sys_2026_log"));
		assertNull(LogUtil.getDateFromFileName("nolog"));
	}
}
