package com.pingan.carselfservice.listeners;

/**
 * result is an Object, so implementors cast it to the type they expect.
 */
public interface IUploadFinishedListener {
	/**
	 * 上传完成监听
	 * 
	 * @param success
	 * @param result
	 */
	public void uploadFinished(boolean success, Object result);
}
