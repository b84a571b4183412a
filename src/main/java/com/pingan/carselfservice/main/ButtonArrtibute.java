/*
 * Bundles a button's size and position points with its id and image resource.
 */
package com.pingan.carselfservice.main;

import android.graphics.Point;

public class ButtonArrtibute {
	Point mSize;
	Point mPos;
	int mId;
	int mImageRes;
	ButtonArrtibute(Point _size,Point _pos,int _id,int _imageRes){
		mSize = _size;
		mPos = _pos;
		mId = _id;
		mImageRes = _imageRes;		
	}
}
