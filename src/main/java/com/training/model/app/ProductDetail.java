/*
 * Adds the detail-page fields to a Product; every field starts null and only the text fields can
 * be read back, while the image URLs, portion and portion count have setters only.
 */
package com.training.model.app;

import java.util.List;

/**
 * A product with the fields of its detail page.
 */
public class ProductDetail extends Product {
	private List<String> imageUrls;
	private String directions;
	private String ingredients;
	private String fullDescription;
	private String portion;
	private String portionCount;

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show
	 * through here.
	 */
	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public String getDirections() {
		return this.directions;
	}

	public void setDirections(String directions) {
		this.directions = directions;
	}

	public String getIngredients() {
		return this.ingredients;
	}

	public void setIngredients(String ingredients) {
		this.ingredients = ingredients;
	}

	public String getFullDescription() {
		return this.fullDescription;
	}

	public void setFullDescription(String fullDescription) {
		this.fullDescription = fullDescription;
	}

	public void setPortion(String portion) {
		this.portion = portion;
	}

	public void setPortionCount(String portionCount) {
		this.portionCount = portionCount;
	}
}
