/*
 * Robolectric tests of the shared helpers: response-state parsing, map encoding, date formatting
 * with milliseconds, RemoteConfig counters, file utilities, and the Checks assertion switch.
 */
package cn.uc.gamesdk.sa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.uc.gamesdk.sa.iface.protocol.model.ResponseData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

	@Test
	public void responseDataParsesStateAndSuccess() throws Exception {
		ResponseData data = new ResponseData() {
		};
		// parseFrom succeeds when a "state" object is present, and code 1 counts as success with
		// msg as the message.
		assertTrue(data.parseFrom(new JSONObject("{\"state\":{\"code\":1,\"msg\":\"ok\"}}")));
		assertTrue(data.success());
		assertEquals("ok", data.message());
		assertTrue(data.parseFrom(new JSONObject("{\"state\":{\"code\":98}}")));
		assertFalse(data.success());
		// Without a "state" object parsing fails.
		assertFalse(new ResponseData() {
		}.parseFrom(new JSONObject("{\"data\":{}}")));
	}

	@Test
	public void mapEncoderJoinsPairs() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("a", "1");
		map.put("b", null);
		// Pairs are kept in map order. A null value is written as empty text, "=" or ":" joins key
		// and value, and a backtick or "|" separates pairs.
		assertEquals("a=1`b=", MapEncoder.encodeWithBacktick(map));
		assertEquals("a:1|b:", MapEncoder.encodeWithPipe(map));
		assertEquals("k:v", MapEncoder.encodePair("k", "v"));
		assertEquals("", MapEncoder.encodeWithPipe(new LinkedHashMap<String, String>()));
	}

	@Test
	public void dateFormatterPadsMillis() {
		// The date is 7 ms past a whole second. "fff" pads the milliseconds to three digits
		// (".007"), while "f" gives one (".7").
		Date date = new Date(1234567890007L);
		assertTrue(DateFormatter.format("ss.fff", date).toString().endsWith(".007"));
		assertTrue(DateFormatter.format("ss.f", date).toString().endsWith(".7"));
	}

	@Test
	public void remoteConfigIncrementsOnlyPresentKeysWhenAsked() {
		// RemoteConfig needs an app context before any call.
		ConfigKeys.appContext = RuntimeEnvironment.getApplication();
		// incrementIfPresent does nothing for a missing key, while increment creates the key at 1,
		// so the later incrementIfPresent reaches 2.
		RemoteConfig.incrementIfPresent("times");
		assertFalse(RemoteConfig.contains("times"));
		RemoteConfig.increment("times");
		RemoteConfig.incrementIfPresent("times");
		assertEquals(2, RemoteConfig.get("times", 0));
		RemoteConfig.remove("times");
		// After remove, get falls back to the given default.
		assertEquals(-1, RemoteConfig.get("times", -1));
	}

	@Test
	public void fileHelpersCopyClearAndDelete() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "helpers");
		FileUtil.makeDirs(dir + "/sub");
		assertTrue(FileUtil.overwriteFile(dir + "/sub/a.txt", "first".getBytes()));
		assertTrue(FileUtil.appendBytes(dir + "/sub/a.txt", "+more".getBytes()));
		assertTrue(FileUtil.overwriteFile(dir + "/sub/b.txt", "b".getBytes()));
		// copyFile copies a.txt holding "first" plus the appended "+more", so the copy reads
		// "first+more".
		assertTrue(FileUtil.copyFile(dir + "/sub/a.txt", dir + "/c.txt"));
		assertEquals("first+more", FileUtil.readFileAsString(new File(dir, "c.txt")));
		// Copying a missing source reports false.
		assertFalse(new FileCopier().copyFile(dir + "/missing", dir + "/d.txt"));

		// clearDirectory empties the directory but keeps it, whereas deleteFile removes the
		// directory itself.
		FileUtil.clearDirectory(dir.getPath());
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);
		FileUtil.deleteFile(dir.getPath());
		assertFalse(FileUtil.exists(dir.getPath()));
	}

	@Test
	public void checksThrowOnlyWhenEnabledExceptStrict() {
		// With checks disabled, assertTrue only passes silently, while assertStrict throws anyway.
		Checks.assertTrue(false, "quiet");
		try {
			Checks.assertStrict(false);
			fail();
		} catch (AssertionError expected) {
		}
		Checks.setEnabled(true);
		try {
			Checks.assertTrue(false, "loud");
			fail();
		} catch (AssertionError expected) {
			assertEquals("loud", expected.getMessage());
		} finally {
			// The switch is static, so it is turned off again even when an assertion fails.
			Checks.setEnabled(false);
		}
	}
}
