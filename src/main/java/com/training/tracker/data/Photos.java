package com.training.tracker.data;

import java.io.Serializable;

/**
 * A single photo of a gallery, with its likes and comments count and its author. Serializable, as
 * the photo screens keep their loaded lists in the saved state.
 */
public class Photos implements Serializable {

	private int id;
	private int aid;
	private String title;
	private String date;
	private int countComment;
	private int countLike;
	private int myLike;
	private String photo;
	private String userNickName;
	private String displayName;
	private boolean authorVip;
	private String photoFull;
	private String photoThumb;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The author's user id.
	 */
	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getCountComment() {
		return countComment;
	}

	public void setCountComment(int countComment) {
		this.countComment = countComment;
	}

	public int getCountLike() {
		return countLike;
	}

	public void setCountLike(int countLike) {
		this.countLike = countLike;
	}

	public void setMyLike(int myLike) {
		this.myLike = myLike;
	}

	public boolean isMyLike() {
		// Only the value 1 counts as liked.
		return myLike == 1;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isAuthorVip() {
		return authorVip;
	}

	public void setAuthorVip(boolean authorVip) {
		this.authorVip = authorVip;
	}

	/**
	 * The author's avatar.
	 */
	public void setPhotoFull(String photoFull) {
		this.photoFull = photoFull;
	}

	public String getPhotoThumb() {
		return photoThumb;
	}

	public void setPhotoThumb(String photoThumb) {
		this.photoThumb = photoThumb;
	}
}
