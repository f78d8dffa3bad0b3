package com.training.tracker.data;

import java.util.Date;

/**
 * One logged result of an exercise (a row of the entry table). Units: edIzmWeight 0 = kg,
 * 1 = pound; edIzmDistance 0 = km, 1 = miles. Id 0 marks an entry not yet stored.
 */
public class Entry {

	private int id;
	private int typeId;
	private Date date;
	/**
	 * Its number among the entries of the same exercise on the same day, from 1.
	 */
	private int daySeq;
	private float value;
	private String repeated = "";
	private String time;
	private String comment;
	private float distance;
	private int edIzmWeight;
	private int edIzmDistance;

	public Entry() {
	}

	public Entry(int typeId, int edIzmWeight, int edIzmDistance) {
		this.typeId = typeId;
		this.edIzmWeight = edIzmWeight;
		this.edIzmDistance = edIzmDistance;
	}

	public int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

	/**
	 * The exercise (types row) this entry belongs to.
	 */
	int getTypeId() {
		return typeId;
	}

	void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getDaySeq() {
		return daySeq;
	}

	void setDaySeq(int daySeq) {
		this.daySeq = daySeq;
	}

	/**
	 * The weight.
	 */
	public float getValue() {
		return value;
	}

	/**
	 * Null is taken as 0.
	 */
	public void setValue(Float value) {
		this.value = value == null ? 0 : value;
	}

	/**
	 * Never null; "" when not given.
	 */
	public String getRepeated() {
		return repeated;
	}

	public void setRepeated(String repeated) {
		this.repeated = repeated == null ? "" : repeated;
	}

	/**
	 * The duration as "HH:mm:ss", or null or "" when not given.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public float getDistance() {
		return distance;
	}

	/**
	 * Null is taken as 0.
	 */
	public void setDistance(Float distance) {
		this.distance = distance == null ? 0 : distance;
	}

	public int getEdIzmWeight() {
		return edIzmWeight;
	}

	void setEdIzmWeight(int edIzmWeight) {
		this.edIzmWeight = edIzmWeight;
	}

	public int getEdIzmDistence() {
		return edIzmDistance;
	}

	void setEdIzmDistance(int edIzmDistance) {
		this.edIzmDistance = edIzmDistance;
	}

	@Override
	public String toString() {
		return "Entry " + id + " of exercise " + typeId + " at " + date + ": " + value + " x "
				+ repeated + ", " + distance + ", " + time + " (" + comment + ")";
	}
}
