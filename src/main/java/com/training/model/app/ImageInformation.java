/*
 * Holds an image's pixel size and two ratios derived from it. The constructor and each setter
 * recompute the ratios, so they always match the current size.
 */
package com.training.model.app;

import java.io.Serializable;

public class ImageInformation implements Serializable {

	protected int mWidth;
	protected int mHeight;
	protected float mNormalizeWidth;
	protected float mNormalizeHeight;
	
	public ImageInformation(int width,int height){
		mWidth = width;
		mHeight = height;
		normalize();
	}

	public int getWidth(){
		return mWidth;
	}
	
	public void setWidth(int width){
		mWidth = width;
		normalize();
	}
	
	public int getHeight(){
		return mHeight;
	}
	
	public void setHeight(int height){
		mHeight = height;
		normalize();
	}
	
	public float getNormalizeWidth(){
		return mNormalizeWidth;
	}
	
	public float getNormalizeHeight(){
		return mNormalizeHeight;
	}
	
	/**
	 * Divides both sides by the shorter one. For example, 800x600 gives 600 as the divisor, so the
	 * ratios are 1.333 and 1.0. For positive sizes the shorter side is always 1. A zero side gives
	 * NaN or Infinity, because float division does not throw.
	 */
	protected void normalize(){
		float normalize = Math.min(mWidth,mHeight);
		mNormalizeWidth = (float)mWidth / normalize;
		mNormalizeHeight = (float)mHeight / normalize;
	}
}
