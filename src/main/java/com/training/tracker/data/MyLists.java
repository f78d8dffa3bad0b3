package com.training.tracker.data;

/**
 * An id with a name: an entry of the country, status and sport lists, a sex choice, or a profile
 * gallery photo (whose URL is kept as the name).
 */
public class MyLists {

	private int id;
	private String name;

	public MyLists(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
