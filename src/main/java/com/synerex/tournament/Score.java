package com.synerex.tournament;

public class Score {
}
