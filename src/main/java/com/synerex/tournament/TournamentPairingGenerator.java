/*
 * Declares a public class in the tournament package that has no fields or methods.
 */
package com.synerex.tournament;

public class TournamentPairingGenerator {
}
