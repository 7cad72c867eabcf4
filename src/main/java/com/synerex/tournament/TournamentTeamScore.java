/*
 * Declares a class with no members; instances carry no state.
 */
package com.synerex.tournament;

public class TournamentTeamScore {
}
