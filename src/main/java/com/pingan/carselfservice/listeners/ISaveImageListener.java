package com.pingan.carselfservice.listeners;

/**
 * 图片保存监听
 * 
 * 
 */
public interface ISaveImageListener {

	/**
	 * Codes passed to saveError; 01 and 02 are octal literals equal to 1 and 2.
	 */
	public final static int ERROR_FILENOTFIND = 01; // 文件未找到异常
	public final static int ERROR_IOEXCEPTION = 02; // IO异常

	/**
	 * 保存完成触发
	 * 
	 * @param path
	 */
	public void saveFinish(String path);

	/**
	 * 保存发生错误
	 */
	public void saveError(int code);

}
