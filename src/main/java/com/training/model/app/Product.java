/*
 * Mutable bean for one shop product, built through its setters and extended by ProductDetail for
 * the detail page. Kind, type and category names and the comment count can be set but have no
 * getters here, so readers of a Product get only the other fields.
 */
package com.training.model.app;

/**
 * A product of the nutrition shop as listed. Prices and values stay the strings the server sent.
 */
public class Product {
	private long id;
	private String imageThumb;
	private String name;
	private String shortDescription;
	private String manufacturerName;
	private String kindName;
	private String typeName;
	private String categoryName;
	/**
	 * Read together with valueType; both stay text, so any number or unit inside is left to
	 * whoever shows them.
	 */
	private String value;
	private String valueType;
	/**
	 * Both price bounds are strings, so nothing here compares them or makes sure the minimum is
	 * not above the maximum.
	 */
	private String minPrice;
	private String maxPrice;
	/**
	 * Stored as given; liking or unliking does not change it by itself, so a caller flipping
	 * myLike must set this count too.
	 */
	private int likeCount;
	private int commentCount;
	private boolean myLike;
	/**
	 * A float average, while myRating below is a whole number.
	 */
	private float rating;
	private int myRating;
	/**
	 * Separate from the price strings, which carry no currency of their own.
	 */
	private String currency;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImageThumb() {
		return this.imageThumb;
	}

	public void setImageThumb(String imageThumb) {
		this.imageThumb = imageThumb;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortDescription() {
		return this.shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getManufacturerName() {
		return this.manufacturerName;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	public void setKindName(String kindName) {
		this.kindName = kindName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValueType() {
		return this.valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getMinPrice() {
		return this.minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getMaxPrice() {
		return this.maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public int getLikeCount() {
		return this.likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * True when the product is in the user's favourites.
	 */
	public boolean isMyLike() {
		return this.myLike;
	}

	public void setMyLike(boolean myLike) {
		this.myLike = myLike;
	}

	public float getRating() {
		return this.rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	/**
	 * The user's own rating; 0 when not rated.
	 */
	public int getMyRating() {
		return this.myRating;
	}

	public void setMyRating(int myRating) {
		this.myRating = myRating;
	}

	public String getCurrency() {
		return this.currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
