package com.synerex.data;

/**
 * A team (seat group) of a match: 0 red, 1 black, 2 viewer.
 */
public class Team {

	/**
	 * The id is not range-checked; any int is stored.
	 */
	private int id;
	private String name;

	public Team(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
