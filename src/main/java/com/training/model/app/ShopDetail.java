package com.training.model.app;

import java.util.ArrayList;

/**
 * A shop with the fields of its detail page.
 */
public class ShopDetail extends Shop {
	private String delivery;
	private String deliveryType;
	private String payType;
	private String address;
	private String workingTime;
	private String shopUrl;
	private String description;

	public ShopDetail() {
	}

	/**
	 * Starts from the shop's list fields (the detail fields stay null until loaded). The phone
	 * list is copied, so the two do not share it.
	 */
	public ShopDetail(Shop shop) {
		setId(shop.getId());
		setLogoUrl(shop.getLogoUrl());
		setName(shop.getName());
		setPhones(shop.getPhones() == null ? null : new ArrayList<>(shop.getPhones()));
		setRating(shop.getRating());
		setOfferUrl(shop.getOfferUrl());
		setPrice(shop.getPrice());
		setCurrency(shop.getCurrency());
	}

	public String getDelivery() {
		return this.delivery;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	public String getDeliveryType() {
		return this.deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public String getPayType() {
		return this.payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWorkingTime() {
		return this.workingTime;
	}

	public void setWorkingTime(String workingTime) {
		this.workingTime = workingTime;
	}

	public String getShopUrl() {
		return this.shopUrl;
	}

	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
