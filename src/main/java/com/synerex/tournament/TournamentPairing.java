/*
 * Holds one pairing's team scores in a list that callers fill and read in place.
 */
package com.synerex.tournament;

import java.util.ArrayList;
import java.util.List;

public class TournamentPairing {
	private final List<TournamentTeamScore> teamScores = new ArrayList<TournamentTeamScore>();

	public List<TournamentTeamScore> getTeamScores() {
		return this.teamScores;
	}
}
