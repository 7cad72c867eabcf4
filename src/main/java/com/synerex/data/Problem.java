package com.synerex.data;

import android.text.TextUtils;

import java.util.List;

/**
 * A chess problem (posture) read from an asset file: name, description, start position,
 * side to move and solution moves.
 */
public class Problem {

	private String[] postureName;
	private String[] postureDesc;
	private int[][] board;
	private int moveFirst;
	private List<Move_Info> moveList;

	public Problem(String[] postureName, String[] postureDesc, int[][] board,
			int moveFirst, List<Move_Info> moveList) {
		this.postureName = postureName;
		this.postureDesc = postureDesc;
		this.board = board;
		this.moveFirst = moveFirst;
		this.moveList = moveList;
	}

	/**
	 * The lines of the name as one text.
	 */
	public String getPostureName() {
		// The lines are joined with "\n", e.g. {"A", "B"} gives "A\nB" and an empty array gives
		// "".
		return TextUtils.join("\n", postureName);
	}

	/**
	 * The lines of the description as one text.
	 */
	public String getPostureDesc() {
		return TextUtils.join("\n", postureDesc);
	}

	/**
	 * This returns the array itself, so a caller's change alters this problem.
	 */
	public int[][] getBoard() {
		return board;
	}
}
