/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.synerex.tournament.match.matchlist;

public class TournamentMatchInfoPopup {
}
