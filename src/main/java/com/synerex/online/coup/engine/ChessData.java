/*
 * Holds one game's state: the 10 by 9 board grid, a controller and a finished flag. The default
 * constructor copies the fixed starting layout, all positive, cell by cell into a new grid. The
 * other constructor and the setters store the array reference they are given, so the caller and
 * this object then share one grid.
 */
package com.synerex.online.coup.engine;

import com.synerex.chess_engine.ChessController;

public class ChessData {
	/**
	 * Indexed [row][column], with 10 rows of 9 cells, the same shape CoUpCore uses.
	 */
	public int g_setQuanCo[][] = new int[10][9];

	public ChessController mChessController;

	public boolean g_gameFinished = false;

	public ChessData() {
		int chess_desk[][] = { { 4, 6, 3, 2, 1, 2, 3, 6, 4 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 5, 0, 0, 0, 0, 0, 5, 0 },
				{ 7, 0, 7, 0, 7, 0, 7, 0, 7 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 14, 0, 14, 0, 14, 0, 14, 0, 14 },
				{ 0, 12, 0, 0, 0, 0, 0, 12, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 11, 13, 10, 9, 8, 9, 10, 13, 11 } };

		// Copies element by element, so later changes to this grid never touch chess_desk.
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 10; j++)
				g_setQuanCo[j][i] = chess_desk[j][i];

		g_gameFinished = false;
	}

	public ChessData(int g_setQuanCo[][], ChessController mChessController,
			boolean g_gameFinished) {
		// Assigning the array keeps the caller's reference, so moves made through either side show
		// in both.
		this.g_setQuanCo = g_setQuanCo;
		this.mChessController = mChessController;
		this.g_gameFinished = g_gameFinished;
	}

	public int[][] getG_setQuanCo() {
		return g_setQuanCo;
	}

	public void setG_setQuanCo(int g_setQuanCo[][]) {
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
