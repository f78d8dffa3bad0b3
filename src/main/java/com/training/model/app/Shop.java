/*
 * Bean for one shop offering a product, filled through its setters and extended by ShopDetail. The
 * callback has a setter but no getter, so ShopDetail(Shop) cannot copy it and leaves it null.
 */
package com.training.model.app;

import java.io.Serializable;
import java.util.List;

/**
 * A shop offering a product. Serializable, as it travels in an Intent extra.
 */
public class Shop implements Serializable {
	private long id;
	private String logoUrl;
	private String name;
	/**
	 * Java serialization writes this list too, so a list implementation that is not Serializable
	 * makes writing the shop fail.
	 */
	private List<String> phones;
	private float rating;
	private String offerUrl;
	private String callback;
	/**
	 * Text as received; with the currency beside it, nothing here turns it into a number.
	 */
	private String price;
	private String currency;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLogoUrl() {
		return this.logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getPhones() {
		return this.phones;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	public float getRating() {
		return this.rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getOfferUrl() {
		return this.offerUrl;
	}

	public void setOfferUrl(String offerUrl) {
		this.offerUrl = offerUrl;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public String getPrice() {
		return this.price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCurrency() {
		return this.currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
