/*
 * Holds one game row with every column final, plus one mutable display flag that starts false and
 * that changeShow flips; the flag is never written back to the read-only database.
 */
package com.synerex.layout.game_tour.matchlist;

/**
 * A recorded game of the game-tour database, and whether its result is shown in the list.
 */
public class MatchData {
	private final String redName;
	private final String blackName;
	private final String date;
	private final String result;
	private final String data;
	private final int eventId;
	private boolean show = false;

	public MatchData(String redName, String blackName, String date, String result, String data, int eventId) {
		this.redName = redName;
		this.blackName = blackName;
		this.date = date;
		this.result = result;
		this.data = data;
		this.eventId = eventId;
	}

	public String getRedName() {
		return redName;
	}

	public String getBlackName() {
		return blackName;
	}

	public String getDate() {
		return date;
	}

	public String getResult() {
		return result;
	}

	public String getData() {
		return data;
	}

	public int getEventId() {
		return eventId;
	}

	public boolean isShow() {
		return show;
	}

	/**
	 * Toggles rather than sets, so two calls restore the earlier state.
	 */
	public void changeShow() {
		show = !show;
	}
}
