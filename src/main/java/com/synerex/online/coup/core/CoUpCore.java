/*
 * Keeps a board as a 10-row by 9-column int grid indexed [y][x], and hands legal-move lists,
 * computer move search, check tests and end-of-game tests to a native library. intializeBoard
 * fills the starting layout, then shuffles each side's non-king pieces among that side's own
 * starting cells and stores them negated. CoUpMove moves a piece and stores it as a positive
 * value. Sign therefore marks whether a piece has moved yet.
 */
package com.synerex.online.coup.core;

import android.graphics.Point;

import com.synerex.chess_engine.ChessBoard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class CoUpCore {
	static {
		// Runs in the static initializer, so the native methods below can be called once the class
		// is initialized.
		System.loadLibrary("coup-core");
	}

	public static int[][] intializeBoard() {
		int[][] g_setQuanCo = { { 4, 6, 3, 2, 1, 2, 3, 6, 4 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 5, 0, 0, 0, 0, 0, 5, 0 }, { 7, 0, 7, 0, 7, 0, 7, 0, 7 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 14, 0, 14, 0, 14, 0, 14, 0, 14 }, { 0, 12, 0, 0, 0, 0, 0, 12, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 11, 13, 10, 9, 8, 9, 10, 13, 11 } };
		Random r = new Random();
		ArrayList<Integer> rq = new ArrayList<Integer>(
				Arrays.asList(new Integer[] { -4, -6, -3, -2, -2, -3, -6, -4,
						-5, -5, -7, -7, -7, -7, -7 }));
		ArrayList<Integer> bq = new ArrayList<Integer>(
				Arrays.asList(new Integer[] { -11, -13, -10, -9, -9, -10, -13,
						-11, -12, -12, -14, -14, -14, -14, -14 }));
		int pos = 0;
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 10; j++) {
				// Values 2 to 7 are one side's non-king pieces; 1 and 8 fall outside both ranges,
				// so the kings keep their cells and stay positive.
				if (g_setQuanCo[j][i] > 1 && g_setQuanCo[j][i] < 8) {
					// rq holds 15 values, one for each matching cell (8 in row 0, 2 in row 2, 5 in
					// row 3), so a draw never meets an empty list; bq matches rows 9, 7 and 6 the
					// same way.
					pos = r.nextInt(rq.size());
					g_setQuanCo[j][i] = rq.get(pos);
					rq.remove(pos);
				} else if (g_setQuanCo[j][i] > 8 && g_setQuanCo[j][i] < 15) {
					pos = r.nextInt(bq.size());
					g_setQuanCo[j][i] = bq.get(pos);
					bq.remove(pos);
				}
			}
		return g_setQuanCo;
	}

	public static native int getAllLegalMoves(int[][] g_setQuanCo, int x, int y,
			ChessBoard validMoves);

	public static native void LetComputerThink(int[][] g_setQuanCo, int level,
			long maxTime, Point mStartPoint, Point mEndPoint);

	public static native void LetComputerThinkForHint(int[][] g_setQuanCo,
			int level, long maxTime, Point mStartPoint, Point mEndPoint);

	public static native boolean isCheck(int[][] g_setQuanCo, boolean isBlack);

	public static native boolean IsGameFinished(int[][] g_setQuanCo,
			ChessBoard validMoves, boolean isBlack);

	public static native boolean IsLegalMove(int[][] g_setQuanCo, int srcX,
			int srcY, int desX, int desY);

	public static void CoUpMove(int x1, int y1, int x2, int y2,
			int[][] g_setQuanCo) {
		// The destination is overwritten, which removes any piece already there, and abs turns a
		// negated piece positive.
		g_setQuanCo[y2][x2] = Math.abs(g_setQuanCo[y1][x1]);
		g_setQuanCo[y1][x1] = 0;
	}
}
