/*
 * Small synchronous file helpers that create an empty file, overwrite a file with bytes or a
 * string, and read a whole file back as bytes or UTF-8 text. Each stream is closed in a finally
 * block. IOExceptions propagate to the caller.
 */
package com.pingan.carselfservice.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * 文件工具类
 */
public class FileTool {
	public static boolean createFile(String path) throws IOException {
		boolean bResult = false;
		File file = new File(path);
		if (!file.exists()) {
			Log.d("writeFileData", "createNewFile " + path);
			bResult = file.createNewFile();
		}
		// Returns false both when the file already existed and when creation failed; true only for
		// a newly created file.
		return bResult;
	}
	
	public static void writeFileData(String path, String sb)throws IOException{
		// String.getBytes uses the platform default charset, while readFileSdcard decodes as
		// UTF-8.
		writeFileData(path, sb.getBytes());
	}

	public static void writeFileData(String path, byte[] sb)throws IOException{
		File file = new File(path);
		if (!file.exists()) {
			file.createNewFile();
			Log.d("writeFileData", "createNewFile " + path);
		}
		
	    // Opening without the append flag truncates, so any previous content is replaced by sb.
	    FileOutputStream output = new FileOutputStream(file);
	    try {
	    	output.write(sb);
	    } finally {
	    	output.close();
	    }
	}
	
	public static String readFileSdcard(String fileName) throws IOException {
		byte[] buffer = readFileSdcardByte(fileName);
		return EncodingUtils.getString(buffer, "UTF-8");
	}
	
	public static byte[] readFileSdcardByte(String fileName) throws IOException {
		Log.d("readFileSdcard", fileName);
		FileInputStream fin = new FileInputStream(fileName);
		byte[] buffer;
		try {
			// The buffer is sized from available() on the freshly opened stream and filled by a
			// single read() call.
			int length = fin.available();
			buffer = new byte[length];
			fin.read(buffer);
		} finally {
			fin.close();
		}
		return buffer;
	}
}
