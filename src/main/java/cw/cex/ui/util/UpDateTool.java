/*
 * Walks the XML events once, remembering the language attribute of the latest start tag and
 * storing the next text under it. The stream is closed in every case, and a parse error returns
 * whatever was read up to that point.
 */
package cw.cex.ui.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 解析新版本说明文件：&lt;description language="zh_CN"&gt;说明&lt;/description&gt;，按语言返回说明
 */
public class UpDateTool {

	public static HashMap<String, String> parse(InputStream in) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			String language = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					language = parser.getAttributeValue(null, "language");
				} else if (type == XmlPullParser.TEXT && language != null) {
					map.put(language, parser.getText().trim());
					// Reset so only the first text after a tagged start is kept; a repeated
					// language overwrites the earlier entry.
					language = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return map;
	}
}
