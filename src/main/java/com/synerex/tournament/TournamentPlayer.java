/*
 * Carries one tournament player's user id and rate, both set by the constructor and replaceable
 * through plain getters and setters.
 */
package com.synerex.tournament;

public class TournamentPlayer {
	private int playerTournamentId;
	private int iUserId;
	private int rate;
	
	public TournamentPlayer(int iUserId, int rate) {
		super();
		this.iUserId = iUserId;
		this.rate = rate;
	}

	public int getiUserId() {
		return iUserId;
	}

	public void setiUserId(int iUserId) {
		this.iUserId = iUserId;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
	
}
