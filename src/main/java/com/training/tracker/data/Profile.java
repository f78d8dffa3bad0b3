/*
 * Carries one user's profile, set field by field through setters; nothing here loads or stores it.
 * Most getters return exactly what was set. getSex is the one derived value: it turns the Gender
 * constant back into the server's lowercase spelling. Until a setter is called, the defaults
 * stand: gender UNDEFINED, distance -1, every flag false, the counts and texts null, the score 0
 * and the three lists empty.
 */
package com.training.tracker.data;

import com.training.model.app.BonusInformation;

import java.util.ArrayList;
import java.util.Date;

/**
 * A user's profile as the profile call returns it: the signed-in user's own (kept in TempData and
 * ProfilePreferences) or another user's.
 */
public class Profile {

	/**
	 * Matched with valueOf of the upper-cased server value, and stored by name in
	 * ProfilePreferences.
	 */
	public enum Gender {
		MALE, FEMALE, UNDEFINED
	}

	private int id;
	private boolean online;
	private String photo;
	private String photoFull;
	private String name;
	/**
	 * The follower and following counts are kept as the text they were given, not as numbers.
	 */
	private String followersCount;
	private String followingCount;
	private boolean blocked;
	/**
	 * Starts as UNDEFINED, so a profile whose gender was never set gives "" from getSex.
	 */
	private Gender gender = Gender.UNDEFINED;
	private Date date;
	private Date vipFinish;
	private String country;
	private String city;
	private String height;
	private String weight;
	private String status;
	private String sport;
	private String about;
	/**
	 * The friend, VIP and follower flags start false until their setters change them.
	 */
	private boolean isFriend;
	private int score;
	private boolean isVip;
	private boolean isVipMsg;
	private boolean isFollower;
	/**
	 * Kilometres; -1 when unknown.
	 */
	private double distance = -1;
	/**
	 * The three lists start empty. Only profileGallery has a setter, and it replaces the list
	 * object itself.
	 */
	private ArrayList<MyLists> profileGallery = new ArrayList<MyLists>();
	private ArrayList<MyLists> gallery = new ArrayList<MyLists>();
	private ArrayList<String> before = new ArrayList<String>();
	/**
	 * Null until setBonusInformation is called.
	 */
	private BonusInformation bonusInformation;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getPhotoFull() {
		return photoFull;
	}

	public void setPhotoFull(String photoFull) {
		this.photoFull = photoFull;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}

	public String getFollowingCount() {
		return followingCount;
	}

	public void setFollowingCount(String followingCount) {
		this.followingCount = followingCount;
	}

	/**
	 * True when the signed-in user has put this user on the blacklist.
	 */
	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	/**
	 * The gender as the server spells it ("male", "female"), or "" when it is not known.
	 */
	public String getSex() {
		// Null is checked as well, since setGender accepts any value.
		if (gender == null || gender == Gender.UNDEFINED)
			return "";
		// Returns the constant's name in lower case, so FEMALE gives "female". This is the reverse
		// of the upper-cased valueOf match described on Gender.
		return gender.name().toLowerCase();
	}

	/**
	 * Date of birth.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getVipFinish() {
		return vipFinish;
	}

	public void setVipFinish(Date vipFinish) {
		this.vipFinish = vipFinish;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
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

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	/**
	 * The coin balance.
	 */
	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public boolean isVip() {
		return isVip;
	}

	public void setIsVip(boolean isVip) {
		this.isVip = isVip;
	}

	public boolean isVipMsg() {
		return isVipMsg;
	}

	public void setIsVipMsg(boolean isVipMsg) {
		this.isVipMsg = isVipMsg;
	}

	public boolean isFollower() {
		return isFollower;
	}

	public void setIsFollower(boolean isFollower) {
		this.isFollower = isFollower;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		// Any value is stored as given. Only -1 carries the unknown meaning described on the
		// field.
		this.distance = distance;
	}

	/**
	 * Never null: empty until the profile answer brings a gallery.
	 */
	public ArrayList<MyLists> getProfileGallery() {
		return profileGallery;
	}

	public void setProfileGallery(ArrayList<MyLists> profileGallery) {
		this.profileGallery = profileGallery;
	}

	/**
	 * Never null; nothing fills it.
	 */
	public ArrayList<MyLists> getGallery() {
		return gallery;
	}

	/**
	 * Never null; nothing fills it.
	 */
	public ArrayList<String> getBefore() {
		return before;
	}

	public BonusInformation getBonusInformation() {
		return bonusInformation;
	}

	public void setBonusInformation(BonusInformation bonusInformation) {
		this.bonusInformation = bonusInformation;
	}
}
