/*
 * Bundles a board as a 10x9 array of PieceType codes indexed [row][column], a ChessController, and
 * a finished flag. The default constructor fills the starting position, with the red codes 1-7 on
 * rows 0-3 and the black codes 8-14 on rows 6-9. It leaves the controller null.
 */
package com.synerex.chess_engine;

public class ChessData {
	public int[][] g_setQuanCo = new int[10][9];
	public ChessController mChessController;
	public boolean g_gameFinished = false;

	public ChessData() {
		int[][] chess_desk = { { 4, 6, 3, 2, 1, 2, 3, 6, 4 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 5, 0, 0, 0, 0, 0, 5, 0 },
				{ 7, 0, 7, 0, 7, 0, 7, 0, 7 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 14, 0, 14, 0, 14, 0, 14, 0, 14 },
				{ 0, 12, 0, 0, 0, 0, 0, 12, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 11, 13, 10, 9, 8, 9, 10, 13, 11 } };

		// The loop copies each cell into the field's own array instead of pointing the field at
		// the local table. The outer loop runs over the 9 columns and the inner loop over the 10
		// rows.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 10; j++) {
				g_setQuanCo[j][i] = chess_desk[j][i];
			}
		}
		g_gameFinished = false;
	}

	public ChessData(int[][] g_setQuanCo, ChessController mChessController, boolean gameFinished) {
		// Stores the caller's array itself, so later changes made through either reference are
		// seen by both.
		this.g_setQuanCo = g_setQuanCo;
		this.mChessController = mChessController;
		g_gameFinished = false;
		this.g_gameFinished = gameFinished;
	}

	public int[][] getG_setQuanCo() {
		return g_setQuanCo;
	}

	public void setG_setQuanCo(int[][] g_setQuanCo) {
		this.g_setQuanCo = g_setQuanCo;
	}

	public ChessController getmChessController() {
		return mChessController;
	}

	public void setmChessController(ChessController mChessController) {
		this.mChessController = mChessController;
	}

	public boolean isG_gameFinished() {
		return g_gameFinished;
	}

	public void setG_gameFinished(boolean g_gameFinished) {
		this.g_gameFinished = g_gameFinished;
	}
}
