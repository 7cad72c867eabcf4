package com.synerex.data;

import java.util.ArrayList;

/**
 * Offline game statistics: the player names and one MatchResult per red/black pair of them.
 */
public class Statistics {

	private ArrayList<String> playerList = new ArrayList<String>();
	private ArrayList<MatchResult> matchList = new ArrayList<MatchResult>();

	public Statistics() {
	}

	public ArrayList<String> getPlayerList() {
		return playerList;
	}

	public ArrayList<MatchResult> getMatchList() {
		return matchList;
	}

	public void addMatch(MatchResult match) {
		matchList.add(match);
	}

	/**
	 * Adds the names that are new to the player list, then counts the game for the pair.
	 */
	public void addNewResult(String redName, String blackName, boolean isRedWin) {
		// getPlayerIndex adds unknown names, so both indexes always exist in playerList.
		int red = getPlayerIndex(redName);
		int black = getPlayerIndex(blackName);
		// A pair is found through MatchResult.equals on the red and black index. A game with the
		// colours swapped depends on that method.
		for (MatchResult match : matchList) {
			if (match.equals(red, black)) {
				match.addResult(isRedWin);
				return;
			}
		}
		// The first game of a pair starts a new result.
		matchList.add(new MatchResult(red, black, isRedWin));
	}

	/**
	 * The number of games of each player, in the order of the player list.
	 */
	public ArrayList<Integer> getGameNumber() {
		// For example, players A, B and C with 3 games A-B and 2 games B-C give [3, 5, 2].
		ArrayList<Integer> gameNumber = new ArrayList<Integer>();
		for (int i = 0; i < playerList.size(); i++) {
			int games = 0;
			for (MatchResult match : matchList) {
				// A player against himself sits in one MatchResult, so those games count once.
				if (match.getRed_Index() == i || match.getBlack_Index() == i)
					games += match.getMatchNumber();
			}
			gameNumber.add(games);
		}
		return gameNumber;
	}

	/**
	 * One row per opponent of the player: the player is the red index, the opponent the black
	 * one, and win/lose count from the player's side whichever colour he played.
	 */
	public ArrayList<MatchResult> getPlayerVs(int index) {
		ArrayList<MatchResult> result = new ArrayList<MatchResult>();
		for (MatchResult match : matchList) {
			int opponent, win, lose;
			if (match.getRed_Index() == index) {
				opponent = match.getBlack_Index();
				win = match.getWin();
				lose = match.getLose();
			} else if (match.getBlack_Index() == index) {
				opponent = match.getRed_Index();
				win = match.getLose();
				lose = match.getWin();
			} else {
				continue;
			}
			// Results of A-B and B-A merge into one row per opponent.
			MatchResult row = null;
			for (MatchResult r : result) {
				if (r.equals(index, opponent)) {
					row = r;
					break;
				}
			}
			if (row == null) {
				// Counts start at 0 and add up over both colours. For example, 2 wins and 1 loss
				// as red plus red's 0 wins and 3 losses as black give 5 wins and 1 loss.
				row = new MatchResult(index, opponent, 0, 0, 0);
				result.add(row);
			}
			row.setWin(row.getWin() + win);
			row.setLose(row.getLose() + lose);
			// Draws are the same from both sides, so they need no swap.
			row.setDraw(row.getDraw() + match.getDraw());
		}
		return result;
	}

	private int getPlayerIndex(String name) {
		// Names compare with equals, so case matters. A null name is kept as a player too.
		int index = playerList.indexOf(name);
		if (index < 0) {
			playerList.add(name);
			index = playerList.size() - 1;
		}
		return index;
	}
}
