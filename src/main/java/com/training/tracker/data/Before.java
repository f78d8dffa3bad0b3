/*
 * A Parcelable holder for a post: title, date, comment and like counts, a list of photo string
 * arrays, an author id and names. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so a change to one needs the same change to the other. The myLike and
 * isVip ints are exposed as booleans that are true only for the value 1.
 */
package com.training.tracker.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.training.TrainingApplication;

import java.util.ArrayList;
import java.util.Date;

public class Before implements Parcelable {

	private int id;
	private String title;
	private Date date;
	private int count_comment;
	private int count_like;
	private int myLike;
	/**
	 * Starts empty so addPhoto works on a default-built object; the Parcel constructor replaces it
	 * with the list it reads.
	 */
	private ArrayList<String[]> photo = new ArrayList<String[]>();
	private int aid;
	private String userNickname;
	private String displayName;
	private String photoFull;
	private String photoThump;
	private int isVip;

	public Before() {

	}

	public Before(Parcel in) {
		this.id = in.readInt();
		this.title = in.readString();
		// The date travels as epoch milliseconds, so writeToParcel needs date to be set; a null
		// date throws when parceling.
		this.date = new Date(in.readLong());
		this.count_comment = in.readInt();
		this.count_like = in.readInt();
		this.myLike = in.readInt();
		// Reads back the String[] entries written by writeList, using the application's class
		// loader.
		this.photo = in.readArrayList(TrainingApplication.class
				.getClassLoader());
		this.aid = in.readInt();
		this.userNickname = in.readString();
		this.displayName = in.readString();
		this.photoFull = in.readString();
		this.photoThump = in.readString();
		this.isVip = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeLong(this.date.getTime());
		dest.writeInt(this.count_comment);
		dest.writeInt(count_like);
		dest.writeInt(myLike);
		dest.writeList(this.photo);
		dest.writeInt(this.aid);
		dest.writeString(this.userNickname);
		dest.writeString(this.displayName);
		dest.writeString(this.photoFull);
		dest.writeString(this.photoThump);
		dest.writeInt(this.isVip);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild Before objects and arrays from a
	 * Parcel.
	 */
	public static Parcelable.Creator<Before> CREATOR = new Parcelable.Creator<Before>() {

		@Override
		public Before[] newArray(int size) {
			return new Before[size];
		}

		@Override
		public Before createFromParcel(Parcel source) {
			return new Before(source);
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int iId) {
		this.id = iId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String sTitle) {
		this.title = sTitle;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date dDate) {
		this.date = dDate;
	}

	public int getCountComment() {
		return count_comment;
	}

	public void setCountComment(int count_comment) {
		this.count_comment = count_comment;
	}

	public int getCountLike() {
		return count_like;
	}

	public void setCountLike(int count_like) {
		this.count_like = count_like;
	}

	public void addPhoto(String[] photo) {
		this.photo.add(photo);
	}

	public ArrayList<String[]> getPhoto() {
		return photo;
	}

	public void setPhoto(ArrayList<String[]> photo) {
		this.photo = photo;
	}

	/**
	 * Stored as an int; isMyLike counts only 1 as liked, so 0 or any other value means not liked.
	 */
	public void setMyLike(int myLike) {
		this.myLike = myLike;
	}

	public boolean isMyLike() {
		return myLike == 1;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhotoFull() {
		return photoFull;
	}

	public void setPhotoFull(String photoFull) {
		this.photoFull = photoFull;
	}

	public String getPhotoThump() {
		return photoThump;
	}

	public void setPhotoThump(String photoThump) {
		this.photoThump = photoThump;
	}

	/**
	 * Stored as an int; isVip is true only when the value is 1.
	 */
	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public boolean isVip() {
		return isVip == 1;
	}

}
