package com.synerex.layout.game_tour.gamelist;

/**
 * A collection of events in the game-tour database.
 */
public class GameList {
	private final int listId;
	private final String name;

	/**
	 * These hold the ListId and Name columns of the GameList table and are fixed once built.
	 */
	public GameList(int listId, String name) {
		this.listId = listId;
		this.name = name;
	}

	public int getListId() {
		return listId;
	}

	public String getName() {
		return name;
	}
}
