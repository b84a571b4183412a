/*
 * Reads the default user's eid from UsersConfig.xml in the app's private CWCEX directory. getEid
 * reads the file as text through FileTool, turns it into UTF-8 bytes and passes the stream to
 * getEIdByXML. That method parses the stream with DOM and takes the root element's
 * default_username attribute. Failures are printed and swallowed, so callers get an empty string
 * or null instead of an exception.
 */
package com.pingan.carselfservice.global;

import android.content.Context;
import android.util.Log;

import com.pingan.carselfservice.util.FileTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class MyCarUtil {

	private static final String TAG = "MyCarUtil";

	public static String getEid(Context context) {
		// Empty by default, so a failed file read returns "" instead of null.
		String eid = "";
		File mConfigDir = context.getDir("CWCEX", Context.MODE_PRIVATE);
		if (mConfigDir != null) {
			File userxml = new File(mConfigDir.getAbsolutePath() + "/" + "UsersConfig.xml");
			if (userxml != null) {
				String resXml = null;
				try {
					resXml = FileTool.readFileSdcard(userxml.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (resXml != null) {
					InputStream is;
					try {
						is = new ByteArrayInputStream(resXml.getBytes("UTF-8"));
						// Becomes null if getEIdByXML fails to parse, so getEid can return null as
						// well as "".
						eid = getEIdByXML(is);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			Log.w(TAG, "=========eid:" + eid);
		}
		return eid;
	}

	/**
	 * get User eid by xml config file
	 * 
	 * @param inStream
	 * @return
	 */
	public static String getEIdByXML(InputStream inStream) {
		String new_eid = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inStream);
			// DOM getAttribute gives an empty string when the attribute is absent; only a builder
			// or parse failure leaves null.
			new_eid = doc.getDocumentElement().getAttribute("default_username");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new_eid;
	}

}
