/*
 * Holds one article, set field by field through setters and read back through plain getters;
 * nothing here fetches or formats anything. The date is kept as the text it was given, and the
 * like flag is an int that is read only through isMyLike. Because the class is Serializable, all
 * of these fields are written out with it when a list of posts is saved.
 */
package com.training.tracker.data;

import java.io.Serializable;

/**
 * An article of the articles tab. Serializable, as Posts keeps its loaded list in the saved state.
 */
public class Post implements Serializable {

	private int id;
	private String title;
	private String postImage;
	private String postUrl;
	private String date;
	private String content;
	private int countComment;
	/**
	 * This field has no getter of its own, so callers see it only through isMyLike.
	 */
	private int myLike;
	private int countLike;
	private int views;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPostImage() {
		return postImage;
	}

	public void setPostImage(String postImage) {
		this.postImage = postImage;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * HTML.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCountComment() {
		return countComment;
	}

	public void setCountComment(int countComment) {
		this.countComment = countComment;
	}

	public void setMyLike(int myLike) {
		this.myLike = myLike;
	}

	public boolean isMyLike() {
		// Only the value 1 counts as liked.
		return myLike == 1;
	}

	public int getCountLike() {
		return countLike;
	}

	public void setCountLike(int countLike) {
		this.countLike = countLike;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}
}
