package com.training.tracker.data;

/**
 * A training program (a row of the programs table); its days are the dayoftrainer rows whose
 * id_program is this id.
 */
public class Program {

	private int id;
	private String name;

	Program(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Program " + name + " (" + id + ")";
	}
}
