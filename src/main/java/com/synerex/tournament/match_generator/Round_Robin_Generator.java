/*
 * Declares an empty public class in the tournament match generator package.
 */
package com.synerex.tournament.match_generator;

public class Round_Robin_Generator {
}
