/*
 * Sends one multipart/form-data POST over HttpURLConnection and returns the response body decoded
 * as UTF-8. Text parameters are written first and files after them, each part opened by the fixed
 * boundary, then a closing boundary ends the body. Any connection, timeout or server error
 * surfaces as IOException, and the connection is always disconnected in the finally block.
 */
package com.pingan.carselfservice.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 文件上传：以 multipart/form-data 方式 POST 文本参数和文件，返回服务器的应答内容。
 */
public class HttpFileUpTool
{
	private static final String BOUNDARY = "----CSSFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINEEND = "\r\n";
	private static final String CHARSET = "UTF-8";
	/**
	 * Connect timeout of 15 seconds and read timeout of 30 seconds, in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * @param url 上传地址
	 * @param params 文本参数
	 * @param files 文件，键为表单字段名
	 * @return 应答内容 (UTF-8)
	 * @throws IOException 连接、超时或服务器返回错误
	 */
	public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null)
			{
				for (Map.Entry<String, String> entry : params.entrySet())
				{
					StringBuilder sb = new StringBuilder();
					// Each part starts with "--" plus the boundary declared in the Content-Type
					// header; the server splits the body on this.
					sb.append("--").append(BOUNDARY).append(LINEEND);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINEEND);
					sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINEEND);
					sb.append(LINEEND);
					// A null value is sent as an empty field rather than the text "null".
					sb.append(entry.getValue() == null ? "" : entry.getValue()).append(LINEEND);
					out.write(sb.toString().getBytes(CHARSET));
				}
			}
			if (files != null)
			{
				for (Map.Entry<String, File> entry : files.entrySet())
				{
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(BOUNDARY).append(LINEEND);
					// The part's filename is the file's own name, not its path.
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"; filename=\"")
							.append(entry.getValue().getName()).append("\"").append(LINEEND);
					sb.append("Content-Type: application/octet-stream").append(LINEEND);
					sb.append(LINEEND);
					out.write(sb.toString().getBytes(CHARSET));
					// File bytes are streamed in 8 KB chunks, so a whole photo is never held in
					// memory.
					InputStream is = new FileInputStream(entry.getValue());
					try
					{
						byte[] buffer = new byte[8192];
						int len;
						while ((len = is.read(buffer)) != -1)
						{
							out.write(buffer, 0, len);
						}
					} finally
					{
						is.close();
					}
					// CRLF after the file data ends the part before the next boundary line.
					out.write(LINEEND.getBytes(CHARSET));
				}
			}
			// The closing delimiter is the boundary with a trailing "--"; without it the server
			// cannot tell the body is complete.
			out.write(("--" + BOUNDARY + "--" + LINEEND).getBytes(CHARSET));
			out.flush();
			out.close();

			// 服务器返回错误码时 getInputStream 抛出 IOException
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				body.write(buffer, 0, len);
			}
			in.close();
			// The whole response is buffered before decoding, so multi-byte characters are never
			// split across reads.
			return new String(body.toByteArray(), CHARSET);
		} finally
		{
			conn.disconnect();
		}
	}
}
