package cn.uc.paysdk.dex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.VersionUtil;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.log.utils.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DexLoaderTest {
	private Context context;
	private File jars;

	/**
	 * DexLoader holds its state statically. destroy() makes each test load the modules as if in a
	 * fresh process.
	 */
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		CommonVars.context = context;
		jars = new File(context.getFilesDir(), "UCPaySDK/jars");
		DexLoader.destroy();
	}

	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void entryXmlOlderThanSdkIsReleasedAgain() throws Exception {
		// Registers 1024 free and available blocks for the files directory, so the space check
		// passes.
		ShadowStatFs.registerStats(context.getFilesDir(), 1024, 1024, 1024);
		// This entry.xml claims version 4.0.0. After loading, the file reports 4.8.1 and ucpay.jar
		// exists, so the older copy was replaced.
		write(new File(jars, "entry.xml"), "<entry ve=\"4.0.0\"><module name=\"old\" jar=\"old.jar\" class=\"x.Old\"/></entry>");

		assertNotNull(DexLoader.getInstance().creator());
		assertNotNull(DexLoader.getInstance().getDispatcher(Commands.PAY));
		JarEntryParser parser = new JarEntryParser();
		parser.parser(new File(jars, "entry.xml").getPath());
		assertEquals("4.8.1", parser.getVE());
		assertTrue(new File(jars, "ucpay.jar").exists());
	}

	@Test
	public void tooLittleSpaceGivesNoDispatchersAndMarksTheError() throws Exception {
		// Zero free and available blocks: loading fails, no dispatcher is returned, and an
		// init.module_no_space mark goes to the log file named by generateLogFileName(3).
		ShadowStatFs.registerStats(context.getFilesDir(), 1024, 0, 0);

		assertNull(DexLoader.getInstance().creator());
		assertNull(DexLoader.getInstance().getDispatcher(Commands.PAY));
		String mark = LogUtil.readLog(new java.io.FileInputStream(new File(context.getFilesDir(),
				"UCPaySDK/logs/" + LogUtil.generateLogFileName(3)))).getString(0);
		assertTrue(mark.contains("init.module_no_space"));
	}

	@Test
	public void entryParserReadsVersionSpaceModulesAndCommands() throws Exception {
		File xml = write(new File(context.getCacheDir(), "entry.xml"), "<entry ve=\"4.9\" space=\"5\">"
				+ "<module name=\"a\" jar=\"a.jar\" class=\"p.A\"/><module name=\"b\" jar=\"b.jar\" class=\"p.B\"/>"
				+ "<command name=\"PAY\" module=\"b\"/></entry>");
		JarEntryParser parser = new JarEntryParser();
		parser.parser(xml.getPath());
		assertEquals("4.9", parser.getVE());
		assertEquals(5, parser.getMinRequireSpace());
		// The key set is compared as a string, so the map must iterate a before b.
		assertEquals("[a, b]", parser.getModuleMap().keySet().toString());
		assertEquals("b.jar", parser.getModuleMap().get("b").entryjar);
		assertEquals("p.A", parser.getModuleMap().get("a").entryClass);
		assertEquals("b", parser.getMapping().get(Commands.PAY));

		JarEntryParser noSpace = new JarEntryParser();
		// Rewrites the same file. With no space attribute, the minimum required space is 2.
		noSpace.parser(write(xml, "<entry ve=\"1\"/>").getPath());
		assertEquals(2, noSpace.getMinRequireSpace());
	}

	@Test
	public void versionCompareComparesDottedNumbers() {
		// Missing parts count as zero, so "4.8" equals "4.8.0". Parts compare as numbers, so
		// "4.10" is above "4.9".
		assertEquals(0, VersionUtil.versionCompare("4.8.1", "4.8.1"));
		assertEquals(0, VersionUtil.versionCompare("4.8", "4.8.0"));
		assertTrue(VersionUtil.versionCompare("4.7.9", "4.8.1") < 0);
		assertTrue(VersionUtil.versionCompare("4.10", "4.9") > 0);
	}
}
