package com.training.tracker.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An exercise (a row of the types table), passed between screens as a Parcelable.
 */
public class Exercise implements Parcelable {

	private int id;
	private String name;

	Exercise(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected Exercise(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
	}

	public static final Parcelable.Creator<Exercise> CREATOR = new Parcelable.Creator<Exercise>() {

		@Override
		public Exercise createFromParcel(Parcel source) {
			return new Exercise(source);
		}

		@Override
		public Exercise[] newArray(int size) {
			return new Exercise[size];
		}
	};
}
