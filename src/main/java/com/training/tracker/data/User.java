/*
 * Holds one user's profile for the user lists as a plain serializable bean. Each field is written
 * through its own setter with no checks or conversion, so the counts, weight, height and date stay
 * exactly the strings they were given, and the flags stay false until they are set.
 */
package com.training.tracker.data;

import java.io.Serializable;

/**
 * One row of the users lists (users, users_top, users_line). Serializable, as Users keeps its
 * loaded list in the saved state.
 */
public class User implements Serializable {

	/**
	 * A plain int, so a user whose id was never set reads as 0.
	 */
	private int id;
	private String name;
	private String country;
	private String city;
	private String sex;
	private String status;
	private String sport;
	private boolean online;
	private String photo;
	private boolean isVIP;
	private boolean isTop;
	/**
	 * Kilometres; -1 when unknown.
	 */
	private double distance = -1;
	/**
	 * The text fields from here on hold values as given: nothing here parses or trims them, and
	 * null is stored as null.
	 */
	private String comment;
	private String followersCount;
	private String followingCount;
	private String weight;
	private String height;
	private String about;
	private boolean isFollower;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean isVIP() {
		return isVIP;
	}

	/**
	 * The setter is setIsVIP while the getter is isVIP(); isTop follows the same pattern.
	 */
	public void setIsVIP(boolean isVIP) {
		this.isVIP = isVIP;
	}

	/**
	 * True for users that came from the top line rather than the list itself.
	 */
	public boolean isTop() {
		return isTop;
	}

	public void setIsTop(boolean isTop) {
		this.isTop = isTop;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * No range check: -1 brings back the unknown value, and any other double, negative ones
	 * included, is stored as given.
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}

	public void setFollowingCount(String followingCount) {
		this.followingCount = followingCount;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public void setIsFollower(boolean isFollower) {
		this.isFollower = isFollower;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
