/*
 * Reads entry.xml with a pull parser and collects three things. From the entry element it takes
 * the version and the required free space. It keys each module's jar and entry class by module
 * name in document order, and maps each Commands constant to the module name that serves it. The
 * getters return the results after parser has run, and calling parser again adds to the same maps.
 */
package cn.uc.paysdk.dex;

import android.util.Xml;

import cn.uc.paysdk.face.Commands;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * entry.xml解析：
 * &lt;entry ve="版本" space="释放所需空间MB"&gt;
 *   &lt;module name="模块名" jar="jar包" class="入口类"/&gt;
 *   &lt;command name="命令名" module="模块名"/&gt;
 * &lt;/entry&gt;
 */
public class JarEntryParser {
	private String ve;
	/**
	 * Keeps the default of 2 when the entry element has no space attribute.
	 */
	private int minRequireSpace = 2;
	private HashMap<Commands, String> mapping = new HashMap<Commands, String>();
	private LinkedHashMap<String, DispatcherPath> moduleMap = new LinkedHashMap<String, DispatcherPath>();

	/** 模块的jar包和入口类 */
	public static class DispatcherPath {
		public String entryjar;
		public String entryClass;
	}

	public void parser(String path) throws IOException, XmlPullParserException {
		InputStream in = new FileInputStream(path);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Only start tags are examined; text and end events are skipped.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if ("entry".equals(tag)) {
					ve = parser.getAttributeValue(null, "ve");
					String space = parser.getAttributeValue(null, "space");
					if (space != null) {
						// A space value that is not a number throws NumberFormatException out of
						// parser.
						minRequireSpace = Integer.parseInt(space.trim());
					}
				} else if ("module".equals(tag)) {
					DispatcherPath dp = new DispatcherPath();
					dp.entryjar = parser.getAttributeValue(null, "jar");
					dp.entryClass = parser.getAttributeValue(null, "class");
					// A repeated module name replaces the earlier path but keeps its first
					// position in iteration order.
					moduleMap.put(parser.getAttributeValue(null, "name"), dp);
				} else if ("command".equals(tag)) {
					// valueOf throws for a command name that is absent or is not a Commands
					// constant, which ends the parse.
					mapping.put(Commands.valueOf(parser.getAttributeValue(null, "name")),
							parser.getAttributeValue(null, "module"));
				}
			}
		} finally {
			// Runs in finally, so the file is closed even when parsing throws.
			in.close();
		}
	}

	public String getVE() {
		return ve;
	}

	public HashMap<Commands, String> getMapping() {
		return mapping;
	}

	public LinkedHashMap<String, DispatcherPath> getModuleMap() {
		return moduleMap;
	}

	public int getMinRequireSpace() {
		return minRequireSpace;
	}
}
