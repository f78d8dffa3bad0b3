package com.training.model.app.filter;

import java.util.List;

/**
 * Adds only the types list to FilterEntity. The list is null until set.
 */
public class CategoryKind extends FilterEntity {
	private List<CategoryType> types;

	public List<CategoryType> getTypes() {
		return this.types;
	}

	public void setTypes(List<CategoryType> types) {
		this.types = types;
	}
}
