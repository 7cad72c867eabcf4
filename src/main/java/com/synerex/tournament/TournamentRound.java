/*
 * Holds a round's pairings in a list that callers fill and read in place.
 */
package com.synerex.tournament;

import java.util.ArrayList;
import java.util.List;

public class TournamentRound {
	private final List<TournamentPairing> pairings = new ArrayList<TournamentPairing>();

	public List<TournamentPairing> getPairings() {
		return this.pairings;
	}
}
