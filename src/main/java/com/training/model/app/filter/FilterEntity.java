package com.training.model.app.filter;

/**
 * One choice of the products filter: an id sent to the server and the name shown.
 */
public class FilterEntity {
	private long id;
	private String name;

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
}
