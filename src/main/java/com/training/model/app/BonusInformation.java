/*
 * Mutable holder for bonus display data, with no logic and no checks; each setter stores its
 * argument as given.
 */
package com.training.model.app;

public class BonusInformation {
	
	protected String mBonusDescription;
	protected String mBonusConditions;
	/**
	 * The score is kept as text, so any formatting is up to the code that sets it.
	 */
	protected String mScore;
	protected String mBonusImage;
	/**
	 * Stored without a range check.
	 */
	protected int mProgress;
	/**
	 * False until setShow(true) is called.
	 */
	protected boolean mShow;

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
	}

	public boolean isShow() {
		return mShow;
	}

	public void setShow(boolean show) {
		mShow = show;
	}
	
	public String getBonusDescription(){
		return mBonusDescription;
	}
	
	public void setBonusDescription(String description){
		mBonusDescription = description;
	}
	
	public String getBonusConditions(){
		return mBonusConditions;
	}
	
	public void setBonusConditions(String conditions){
		mBonusConditions = conditions;
	}

	public String getScore(){
		return mScore;
	}
	
	public void setScore(String score){
		mScore = score;
	}

	public String getBonusImage(){
		return mBonusImage;
	}
	
	public void setBonusImage(String image){
		mBonusImage = image;
	}
}
