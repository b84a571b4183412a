/*
 * Declares a single callback for removing the picture at an index.
 */
package com.pingan.carselfservice.listeners;

public interface IRemovePictrueListener {

	/**
	 * 删除图片监听
	 * 
	 * @param index
	 */
	public void removePicture(int index);


}
