/*
 * Reads module entries, a class name and an integer state, from XML: either a custom file in the
 * app's files directory or the bundled default resource. Both readers share readModules, which
 * picks up every start tag named module at any depth. Any error is printed and the entries read
 * before it are still returned, so a partly broken file yields a partial list rather than an
 * exception.
 */
package cw.cex.ui.ModuleManager;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.cwits.cex.module.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析功能模块列表：&lt;module name="类名" id="状态"/&gt;
 */
public class Analysis {

	/** 定制的模块列表文件（在应用的files目录下） */
	public static final String CUSTOM_MODULE_FILE = "custom_module.xml";

	/**
	 * 定制模块列表，没有定制文件时为空
	 */
	public List<ModuleInfo> getCustomModuleXml(Context context) {
		List<ModuleInfo> list = new ArrayList<ModuleInfo>();
		File file = new File(context.getFilesDir(), CUSTOM_MODULE_FILE);
		if (!file.exists()) {
			return list;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// A parse failure stops the scan here; the list keeps the entries added before it.
			readModules(parser, list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * 默认模块列表（res/xml/module_list.xml）
	 */
	public List<ModuleInfo> getModuleXml(Context context) {
		List<ModuleInfo> list = new ArrayList<ModuleInfo>();
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(R.xml.module_list);
			readModules(parser, list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (parser != null) {
				// An XmlResourceParser holds the resource open until closed, so it is closed even
				// after an error.
				parser.close();
			}
		}
		return list;
	}

	private void readModules(XmlPullParser parser, List<ModuleInfo> list) throws Exception {
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG && "module".equals(parser.getName())) {
				String name = parser.getAttributeValue(null, "name");
				// A missing id makes parseInt(null) throw, which ends the whole scan, not just
				// this entry; a missing name is stored as null.
				int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
				list.add(new ModuleInfo(name, id));
			}
		}
	}
}
