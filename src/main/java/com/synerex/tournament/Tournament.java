/*
 * Plain bean with the implicit no-argument constructor: all seven fields start at Java defaults, 0
 * for the ints and null for the Strings, until setters fill them, so readers must expect null for
 * any text or link never set.
 */
package com.synerex.tournament;

/**
 * An online tournament as the tournament server lists it.
 */
public class Tournament {
	private int id;
	private String name;
	private String description;
	private String descriptionLink;
	private String registerLink;
	/**
	 * A raw int; this class attaches no meaning or range check to it.
	 */
	private int state;
	private int gameId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescriptionLink() {
		return descriptionLink;
	}

	public void setDescriptionLink(String descriptionLink) {
		this.descriptionLink = descriptionLink;
	}

	public String getRegisterLink() {
		return registerLink;
	}

	public void setRegisterLink(String registerLink) {
		this.registerLink = registerLink;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
}
