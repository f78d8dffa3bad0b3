package com.training.tracker.data;

import java.io.Serializable;

/**
 * A row of the chats list: the partner and the last message. Serializable, as Chats keeps its
 * loaded list in the saved state.
 */
public class Chat implements Serializable {

	private int userId;
	private String login;
	private String photoFull;
	private String photoThumb;
	private boolean online;
	private String name;
	private String photo;
	private int countNew;
	private String date;
	private String text;
	private Message.Type type = Message.Type.MESSAGE;
	private boolean isVip;

	/**
	 * The partner's user id, which is also the chat's id.
	 */
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPhotoFull() {
		return photoFull;
	}

	public void setPhotoFull(String photoFull) {
		this.photoFull = photoFull;
	}

	public String getPhotoThumb() {
		return photoThumb;
	}

	public void setPhotoThumb(String photoThumb) {
		this.photoThumb = photoThumb;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * Unread messages.
	 */
	public int getCountNew() {
		return countNew;
	}

	public void setCountNew(int countNew) {
		this.countNew = countNew;
	}

	/**
	 * The last message's time, as the server sent it.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * The last message's text.
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The last message's type; MESSAGE unless the list says sticker.
	 */
	public Message.Type getType() {
		return type;
	}

	public void setType(Message.Type type) {
		this.type = type;
	}

	public boolean isVip() {
		return isVip;
	}

	public void setIsVip(boolean isVip) {
		this.isVip = isVip;
	}
}
