/*
 * Holds the product filter's option lists exactly as passed in, without copying them.
 */
package com.training.model.app.filter;

import java.util.List;

public class ProductFilter {
	private List<Category> categories;
	private List<Manufacturer> manufacturers;
	private List<Integer> prices;

	public ProductFilter(List<Category> categories, List<Manufacturer> manufacturers, List<Integer> prices) {
		this.categories = categories;
		this.manufacturers = manufacturers;
		this.prices = prices;
	}

	public List<Category> getCategories() {
		return this.categories;
	}

	public List<Manufacturer> getManufacturers() {
		return this.manufacturers;
	}

	public List<Integer> getPrices() {
		return this.prices;
	}

	/**
	 * The loop stops at the first price above minPrice, so the list must be sorted ascending. For
	 * example, [100, 200, 300] with minPrice 200 gives [300]. An empty list, or a minPrice at or
	 * above every price, gives an empty list. The result is a subList view backed by prices.
	 */
	public List<Integer> getSubPrices(int minPrice) {
		int i = 0;

		// skip all prices not above minPrice
		for (i = 0; (i < this.prices.size()) && (this.prices.get(i) <= minPrice); ++i);

		return this.prices.subList(i, this.prices.size());
	}
}
