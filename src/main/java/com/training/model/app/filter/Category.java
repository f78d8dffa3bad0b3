/*
 * Adds a list of CategoryKind entries to FilterEntity; the list is stored by reference and stays
 * null until it is set.
 */
package com.training.model.app.filter;

import java.util.List;

public class Category extends FilterEntity {
	private List<CategoryKind> kinds;

	public List<CategoryKind> getKinds() {
		return this.kinds;
	}

	public void setKinds(List<CategoryKind> kinds) {
		this.kinds = kinds;
	}
}
