/*
 * Holds a posture as a board string, a history string and a description. The board is stored only
 * in string form: getBoard converts it to an int grid through ChessCommon on each call, and
 * setBoard converts a grid back into the string.
 */
package com.synerex.online.posture;

import com.synerex.data.ChessCommon;

public class PostureData {
	private String boardData;
	private String history;
	private String postureDes;

	public PostureData(String data, String history, String des) {
		this.boardData = data;
		this.history = history;
		this.postureDes = des;
	}

	public int[][] getBoard() {
		return ChessCommon.convertStringtoDesk(boardData);
	}
	public void setBoard(int[][] board) {
		this.boardData = ChessCommon.convertDesktoString(board);
	}

	public String getBoardData() {
		return boardData;
	}

	public void setBoardData(String boardData) {
		this.boardData = boardData;
	}

	public String getPostureDes() {
		return postureDes;
	}

	public void setPostureDes(String postureDes) {
		this.postureDes = postureDes;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

}
