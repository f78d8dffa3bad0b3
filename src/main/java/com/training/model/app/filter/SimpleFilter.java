package com.training.model.app.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list filter: name is the value sent to the server (e.g. "filtr_male"), description the label
 * shown. Rubrics of the articles carry their sub-rubrics as sub-filters.
 */
public class SimpleFilter {
	private long id;
	private String name;
	private String description;
	// Empty, not null, for a filter without sub-filters: the filter panels test isEmpty().
	private List<SimpleFilter> subFilters = new ArrayList<>();

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<SimpleFilter> getSubFilters() {
		return this.subFilters;
	}

	public void setSubFilters(List<SimpleFilter> subFilters) {
		this.subFilters = subFilters;
	}
}
