/*
 * Sends HTTP(S) requests and returns response bodies as strings, logging each URL and result.
 * sendHttpRequest fills '##' placeholders in a URL template and passes the URL to
 * httpGetByURLConn, which retries sendGetByURLConn. sendHttpsReq posts a form over
 * HttpsURLConnection. The two HttpClient methods send a GET or a POST and return null unless the
 * status is 200. One shared instance holds the timing fields that sendHttpRequest writes around
 * each GET.
 */
package com.pingan.carselfservice.netto;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpTool {
	private static final String TAG = "HttpTool";
	private static HttpTool httpTool = null;
	private static final boolean SERVERDB_LOGFLAG = true;
	
	private HttpTool(){
		
	}
	
	public static HttpTool getInstance(){
        if(httpTool == null){
        	httpTool = new HttpTool();
        }
        return httpTool;
	}
	
	/**
	 * Milliseconds recorded just before and just after each GET in sendHttpRequest; only their
	 * difference is logged.
	 */
	private long db_beforetime = 0;
	private long db_aftertime = 0;
	/**
	 * Each arg is URL-encoded and replaces the next '##' in order. For example, template
	 * 'q?a=##&b=##' with {"x y","z"} becomes 'q?a=x+y&b=z'. Leftover placeholders stay as '##',
	 * and surplus args change nothing. Returns null only when every attempt got response code -1,
	 * and an empty string after an I/O error.
	 */
	public String sendHttpRequest(String url , String[] args){
		String rqUrl = url;
		if(args != null && args.length != 0){
			String repstr = null;
			for(int i = 0; i < args.length; i++)
			{
				try {
					repstr = URLEncoder.encode(args[i], "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(repstr == null){
					repstr = "";
				}
				// URL-encoded text holds no '$' or '\', so replaceFirst inserts it literally even
				// though it treats the replacement as a regex replacement string.
				rqUrl = rqUrl.replaceFirst("##", repstr);
			}
		}
		
		if(SERVERDB_LOGFLAG){
			db_beforetime = getCurTimeAsLong();
		}
		
		Log.d(TAG ,  rqUrl);
		
		String retStr = httpGetByURLConn(rqUrl);

		if(SERVERDB_LOGFLAG){
			db_aftertime = getCurTimeAsLong();
		}
		
		Log.d(TAG , retStr + "");
		if(SERVERDB_LOGFLAG){
			Log.d(TAG , "time is : " + (db_aftertime - db_beforetime));
		}

		return retStr;
		
	}

	/**
	 * Reads the whole body line by line and ends every line with '\n', whatever the server sent.
	 * Returns null only for response code -1. An IOException is logged and returns whatever was
	 * read so far, usually an empty string, and the retry loop does not treat that as a failure.
	 */
	private String sendGetByURLConn(String url) {
		StringBuffer result = new StringBuffer();
		BufferedReader in = null;
		HttpURLConnection conn = null;
		try {
			URL realUrl = new URL(url);
			conn = (HttpURLConnection) realUrl.openConnection();
			conn.addRequestProperty("User-Agent", "J2me/MIDP2.0");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.connect();

			// HttpURLConnection reports -1 when the reply is not valid HTTP. Returning null here
			// is the signal that makes httpGetByURLConn retry.
			if(conn.getResponseCode() == -1){
				if(conn != null)
				conn.disconnect();
				if(in != null)
				in.close();
				return null;
			}
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line;

			while ((line = in.readLine()) != null) {
				result.append(line + "\n");
			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "发送GET请求出现异常！" + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result.toString();
	}

	/**
	 * Makes up to four attempts: the first call, then a retry with no pause at i = 0 and retries
	 * after a 300 ms pause at i = 1 and 2. It stops as soon as a result is non-null. An interrupt
	 * during the sleep ends retrying and returns the current null.
	 */
	private String httpGetByURLConn(String url) {
		String retStr = sendGetByURLConn(url);
		try {
			for (int i = 0; i < 3 && retStr == null; i ++) {
				/* sleep 0.3 s */
				if(i != 0){
					Thread.sleep(300);
				}
				/* 重新访问 */
				retStr = sendGetByURLConn(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}
	
	public long getCurTimeAsLong(){
		Calendar calendar = new GregorianCalendar();
		Date date = calendar.getTime();
		Long clv = date.getTime();
		return clv;
	}
	
	public String sendHttpsReq(String url , HashMap<String, String> params){
	
		String parastr = ""; 
		if(params != null){
            Iterator<Map.Entry<String, String>> iter =params.entrySet().iterator();   
            while(iter.hasNext()){  
                Map.Entry<String, String> entryobj = iter.next();  
                String key = entryobj.getKey(); 
                String value = entryobj.getValue(); 
                if(iter.hasNext()){
                	parastr += key +"="+value+"&";
                }else{
                	parastr += key +"="+value;
                }
                
            }  
		}else{
			parastr = "sf=android";
		}


		Log.d(TAG , url);
		Log.d(TAG , parastr);
    	StringBuffer stb = new StringBuffer();
    	HttpsURLConnection urlCon = null;
    	OutputStream outStream = null;
    	BufferedReader in = null;
		try {
		    // 通过请求地址http地址创建URL对象
		    byte[] entitydata = parastr.getBytes(); 
		    URL url2 = new URL(url);
		    
		    //创建一个HTTP连接   
		    urlCon = (HttpsURLConnection)url2.openConnection();
		    urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		    // Content-Length is taken from entitydata, the exact bytes written, which getBytes()
		    // produced in the platform default charset.
		    urlCon.setRequestProperty("Content-Length", String.valueOf(entitydata.length)); 
		    urlCon.setRequestMethod("POST");
		    //将doOutput属性设为ture  
		    urlCon.setDoOutput(true);
		    urlCon.setDoInput(true);
		    urlCon.connect();
		    outStream = urlCon.getOutputStream();
		    outStream.write(entitydata);
		    outStream.flush();
		    outStream.close();

		    in = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				stb.append(line + "\n");
				Log.d(TAG, "" + line);
			}
		    
			in.close();
		} catch (Exception e) {
		    // 打印错误信息
		    e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlCon != null) {
				urlCon.disconnect();
			}
		}
		return stb.toString();

	}
	
	/**
	 * Returns the body decoded as UTF-8 only for status 200. Any other status, HttpException or
	 * IOException gives null, and the connection is released on both paths.
	 */
	public String sendHttpsGetByHttpClient(String url){
    	HttpClient http = new HttpClient();
		String uri = url;
		
		GetMethod get = new GetMethod(uri);
	
		String rets = null;
		int retcode;
		Log.d(TAG,"sendHttpsGetByHttpClient url:" + url);
		try {

			http.executeMethod(get);

			retcode = get.getStatusCode();
			if(retcode != 200){
				get.releaseConnection();
				return null;
			}
			rets = new String(get.getResponseBody(),"UTF-8");
			
			Log.d(TAG,"sendHttpsGetByHttpClient getStatusCode:" + retcode);
			Log.d(TAG,"sendHttpsGetByHttpClient getResponseBody:" + rets);
			
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		get.releaseConnection();
		
		return rets;
	}
	
	/**
	 * Works like sendHttpsGetByHttpClient but as a POST. Non-null params become the form body,
	 * null params send no body, and only status 200 returns a non-null UTF-8 string. The finally
	 * block releases the connection on every path.
	 */
	public String sendHttpPostByHttpClient(String url , NameValuePair[] params){
    	HttpClient http = new HttpClient();
		String uri = url;
		
		PostMethod post = new PostMethod(uri);
		String rets = null;
		int retcode;
		Log.d(TAG,"sendHttpsGetByHttpClient url:" + url);
		
		if(params != null && params.length > 0){
			for(int i = 0; i < params.length; i++){
				Log.d(TAG , "params -> " + params[i].getName() + " : " + params[i].getValue());
			}
		}else{
			Log.d(TAG , "sendHttpsGetByHttpClient params is null");
		}
		
		try {
			if(params != null){
				post.setRequestBody(params);
			}
			http.executeMethod(post);
			retcode = post.getStatusCode();
			if(retcode != 200){
				post.releaseConnection();
				Log.d(TAG,"sendHttpPostByHttpClient retcode:" + retcode);
				return null;
			}
			
			rets = new String(post.getResponseBody(),"UTF-8");
			Log.d(TAG,"sendHttpPostByHttpClient getStatusCode:" + retcode);
			Log.d(TAG,"sendHttpPostByHttpClient getResponseBody:" + rets);
            
			
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(post != null)post.releaseConnection();
		}
		
		return rets;
	}
}
