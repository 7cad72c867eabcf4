package com.synerex.layout.game_tour.event;

/**
 * An event (tournament) of a game list in the game-tour database.
 */
public class Event {
	private final int eventId;
	private final String name;

	/**
	 * These hold the EventId and Name columns of the Event table and are fixed once built.
	 */
	public Event(int eventId, String name) {
		this.eventId = eventId;
		this.name = name;
	}

	public int getEventId() {
		return eventId;
	}

	public String getName() {
		return name;
	}
}
