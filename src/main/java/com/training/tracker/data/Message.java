package com.training.tracker.data;

/**
 * A private message as the message history answer gives it. Its Type is shared by the chat list.
 */
public class Message {

	public enum Type {
		MESSAGE, STICKER
	}

	private int _id;
	private int from;
	private int to;
	private String content;
	private String data;
	private Type type;
	/**
	 * 0 = sent, 1 = read.
	 */
	private int status;
	private String time;

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * The sender's user id.
	 */
	public void setFrom(int from) {
		this.from = from;
	}

	/**
	 * The recipient's user id.
	 */
	public void setTo(int to) {
		this.to = to;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Null when the server sent a type this version does not know.
	 */
	public void setType(Type type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
