package com.synerex.online.coup.core;

import static com.synerex.core.ChessCoreTest.board;
import static com.synerex.core.ChessCoreTest.chessBoard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.synerex.chess_engine.ChessBoard;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Co Up rules of coup-core: face-down pieces (negative) move and check as their square's piece. */
@RunWith(RobolectricTestRunner.class)
public class CoUpCoreTest {
	static boolean legal(int[][] b, int r1, int c1, int r2, int c2) {
		return CoUpCore.IsLegalMove(b, c1, r1, c2, r2);
	}

	@Test
	public void faceDownPiecesMoveAsTheirSquareRevealedOnesAsThemselves() {
		int[][] s = ChessCommon.getStartDesk();
		s[0][0] = -6; // a horse face down on the chariot's square
		s[0][3] = -4; // a chariot on the advisor's
		s[3][0] = -4; // and on a soldier's
		assertTrue(legal(s, 0, 0, 2, 0));
		List<Point> targets = new ArrayList<Point>();
		CoUpCore.getAllLegalMoves(s, 0, 0, chessBoard(s, true, targets));
		assertEquals(2, targets.size()); // (col 0, rows 1 and 2), as a chariot
		assertTrue(legal(s, 0, 3, 1, 4));
		assertFalse(legal(s, 0, 3, 1, 2)); // face down it keeps the advisor's palace
		assertTrue(legal(s, 3, 0, 4, 0));
		assertFalse(legal(s, 3, 0, 5, 0));
		int[][] b = board(0, 4, 1, 9, 3, 8, 0, 0, 6, 2, 3, 2, 4, 2, 3);
		assertTrue(legal(b, 0, 0, 1, 2)); // revealed horse on the chariot's square
		assertFalse(legal(b, 0, 0, 2, 0));
		assertTrue(legal(b, 2, 3, 3, 2)); // a revealed advisor leaves the palace
		assertTrue(legal(b, 4, 2, 6, 4)); // a revealed elephant crosses the river
		assertFalse(ChessCore.IsLegalMove(b, 3, 2, 2, 3)); // not in a normal game
	}

	@Test
	public void faceDownPiecesCheckAsTheirSquare() {
		assertFalse(CoUpCore.isCheck(ChessCommon.getStartDesk(), true));
		assertFalse(CoUpCore.isCheck(ChessCommon.getStartDesk(), false));
		int[][] b = board(1, 4, 1, 9, 3, 8, 6, 4, -11); // a chariot face down on a soldier's square
		assertFalse(CoUpCore.isCheck(b, false));
		b[6][4] = 11;
		assertTrue(CoUpCore.isCheck(b, false));
		assertFalse(CoUpCore.isCheck(b, true));
		int[][] c = board(0, 3, 1, 9, 4, 8, 4, 4, 5, 6, 4, -14); // a cannon over a face-down screen
		assertTrue(CoUpCore.isCheck(c, true));
	}

	@Test
	public void gameEndsWhenTheSideToMoveHasNoMove() {
		// red (to move) is checked along row 0 and row 1 is covered; a face-down piece on the
		// cannon's square (2,7) can block at (0,7) as a cannon, though it is a soldier
		int[][] b = board(0, 3, 1, 0, 8, 11, 1, 0, 11, 9, 5, 8, 2, 7, -7, 0, 0, -7);
		ChessBoard cb = chessBoard(b, true, null);
		assertFalse(CoUpCore.IsGameFinished(b, cb, true));
		b[2][7] = 0;
		cb.setRedWin(true);
		assertTrue(CoUpCore.IsGameFinished(b, cb, true));
		assertFalse(cb.getRedWin());
		assertFalse(CoUpCore.IsGameFinished(b, cb, false)); // black to move has moves
		b[0][3] = 0; // a lost general
		cb.setRedWin(true);
		assertTrue(CoUpCore.IsGameFinished(b, cb, false));
		assertFalse(cb.getRedWin());
	}
}
