package com.synerex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;

import com.synerex.chess_engine.ChessBoard;
import com.synerex.chess_engine.ChessController;
import com.synerex.chess_engine.Move;
import com.synerex.data.ChessCommon;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules and the computer of chess-core, called as ChessBoard and History call them. */
@RunWith(RobolectricTestRunner.class)
public class ChessCoreTest {
	/** A board from (row, col, piece) triples. */
	public static int[][] board(int... rcp) {
		// Rows 0 to 9 and columns 0 to 8, with red's side in rows 0 to 4. Cells not named stay 0
		// (empty). A later triple on the same square overwrites an earlier one. A length that is
		// not a multiple of 3 throws.
		int[][] b = new int[10][9];
		for (int i = 0; i < rcp.length; i += 3)
			b[rcp[i]][rcp[i + 1]] = rcp[i + 2];
		return b;
	}

	/** IsLegalMove takes (col, row, col, row); this helper takes rows first. */
	static boolean legal(int[][] b, int r1, int c1, int r2, int c2) {
		// The engine takes columns first, so the arguments are swapped here. Points the computer
		// returns are (row, col), so they pass through as x, y unchanged.
		return ChessCore.IsLegalMove(b, c1, r1, c2, r2);
	}

	/** A ChessBoard with red or black to move that keeps what the engine reports as (col, row). */
	public static ChessBoard chessBoard(int[][] b, boolean redToMove, final List<Point> targets) {
		// ChessBoard needs a real Activity, which Robolectric builds here.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ChessController c = new ChessController();
		if (!redToMove)
			c.getHistory().addMove(new Move(7, 27, 36, 0));
		// targets may be null only where nothing calls addLegalPoint; otherwise the override below
		// throws.
		return new ChessBoard(act, 900, 1000, null, b, c, false) {
			@Override
			public void addLegalPoint(int[] xs, int[] ys) {
				// xs are columns and ys are rows, so these Points are (col, row), the reverse of
				// the computer's Points.
				for (int i = 0; i < xs.length; i++)
					targets.add(new Point(xs[i], ys[i]));
			}
		};
	}

	@Test
	public void eachPieceMovesByItsRules() {
		int[][] s = ChessCommon.getStartDesk();
		assertTrue(legal(s, 0, 0, 2, 0));
		assertFalse(legal(s, 0, 0, 3, 0)); // chariot onto its own soldier
		assertFalse(legal(s, 0, 0, 4, 0)); // nor through it
		assertTrue(legal(s, 0, 1, 2, 2));
		assertFalse(legal(s, 0, 1, 1, 3)); // horse leg blocked by the elephant
		assertTrue(legal(s, 0, 2, 2, 4));
		assertFalse(legal(s, 0, 2, 1, 3));
		assertTrue(legal(s, 0, 3, 1, 4));
		assertTrue(legal(s, 0, 4, 1, 4));
		assertFalse(legal(s, 0, 4, 2, 4));
		assertTrue(legal(s, 2, 1, 9, 1)); // cannon takes over a screen
		assertFalse(legal(s, 2, 1, 7, 1)); // not without one
		assertFalse(legal(s, 2, 1, 8, 1)); // nor moves over one
		assertTrue(legal(s, 2, 1, 2, 4));
		assertTrue(legal(s, 3, 0, 4, 0));
		assertFalse(legal(s, 3, 0, 3, 1)); // no sideways step before the river
		assertTrue(legal(s, 6, 0, 5, 0));
		assertFalse(legal(s, 6, 0, 7, 0));
		// Row 5 is past the river for red. So the red soldier at (5,0) may step sideways, and the
		// elephant at (4,2) may not cross to row 6.
		int[][] b = board(0, 4, 1, 9, 3, 8, 4, 4, 6, 5, 4, 7, 5, 0, 7, 2, 3, 2, 4, 2, 3, 0, 6, 3, 1, 5, 2);
		assertTrue(legal(b, 4, 4, 2, 5));
		assertFalse(legal(b, 4, 4, 6, 5)); // horse leg (5,4) blocked
		assertTrue(legal(b, 5, 0, 5, 1)); // a soldier over the river also steps sideways
		assertFalse(legal(b, 5, 0, 4, 0)); // never back
		assertFalse(legal(b, 2, 3, 3, 2)); // advisor stays in the palace
		assertFalse(legal(b, 4, 2, 6, 4)); // elephant stays on its side of the river
		assertFalse(legal(b, 0, 6, 2, 4)); // elephant eye (1,5) blocked
		assertTrue(legal(b, 0, 6, 2, 8));
		List<Point> targets = new ArrayList<Point>();
		// (1, 0) is column 1, row 0: the red horse. Its two targets come back as (col, row): (0,2)
		// and (2,2).
		assertEquals(2, ChessCore.getAllLegalMoves(s, 1, 0, chessBoard(s, true, targets)));
		assertTrue(targets.contains(new Point(0, 2)) && targets.contains(new Point(2, 2)));
	}

	@Test
	public void noMoveMayLeaveTheGeneralInCheckOrFacingTheOther() {
		// red chariot (3,4) pinned on the file by the black chariot (8,4)
		int[][] b = board(0, 4, 1, 3, 4, 4, 8, 4, 11, 9, 3, 8, 3, 0, 7);
		assertFalse(legal(b, 3, 4, 3, 0));
		assertTrue(legal(b, 3, 4, 5, 4));
		assertTrue(legal(b, 3, 4, 8, 4));
		List<Point> targets = new ArrayList<Point>();
		// Column 4, row 3 is the pinned chariot. It has 2 squares down to the general, plus 5 up
		// including the capture at row 8, giving 7.
		ChessCore.getAllLegalMoves(b, 4, 3, chessBoard(b, true, targets));
		assertEquals(7, targets.size()); // only along its file
		// With the chariot gone, the black chariot on file 4 checks the red general directly.
		b[3][4] = 0; // now red is in check: a soldier step does not answer it
		assertFalse(legal(b, 3, 0, 4, 0));
		assertTrue(legal(b, 0, 4, 0, 5));
		assertFalse(legal(b, 0, 4, 0, 3)); // the generals would face on file 3
		// The red horse at (5,4) is the only piece between the two generals on file 4.
		int[][] f = board(0, 4, 1, 9, 4, 8, 5, 4, 6);
		assertFalse(legal(f, 5, 4, 7, 5)); // the horse may not leave the file between the generals
		// isCheck: would the move check the other general?
		int[][] c = board(0, 3, 1, 9, 4, 8, 5, 0, 4);
		// isCheck takes (col, row). Moving the chariot from column 0 to column 4 on row 5 opens
		// file 4 onto the black general at (9,4).
		assertTrue(ChessCore.isCheck(c, 0, 5, 4, 5));
		assertFalse(ChessCore.isCheck(c, 0, 5, 1, 5));
	}

	@Test
	public void checkmateAndStalemateLoseForTheSideToMove() {
		ChessBoard cb = chessBoard(ChessCommon.getStartDesk(), true, null);
		assertFalse(ChessCore.IsGameFinished(ChessCommon.getStartDesk(), cb));
		// Black to move against red chariots on rows 9 and 8: every step of the black general
		// stays on an attacked row.
		int[][] mate = board(9, 4, 8, 9, 0, 4, 8, 0, 4, 0, 3, 1);
		cb = chessBoard(mate, false, null);
		assertTrue(ChessCore.IsGameFinished(mate, cb));
		assertTrue(cb.getRedWin());
		// stalemate: black is not in check but has no move
		int[][] stale = board(9, 4, 8, 8, 0, 4, 1, 5, 4, 0, 3, 1);
		assertTrue(ChessCore.IsGameFinished(stale, chessBoard(stale, false, null)));
		// With red to move, the same board is not finished.
		assertFalse(ChessCore.IsGameFinished(stale, chessBoard(stale, true, null)));
		int[][] redMated = board(0, 4, 1, 0, 0, 11, 1, 0, 11, 9, 3, 8);
		cb = chessBoard(redMated, true, null);
		// Set first, so that the assertion below shows IsGameFinished clears it when red loses.
		cb.setRedWin(true);
		assertTrue(ChessCore.IsGameFinished(redMated, cb));
		assertFalse(cb.getRedWin());
		Point from = new Point(), to = new Point();
		// With no legal move for red, both points come back as (-1, -1).
		ChessCore.LetComputerThink(redMated, 3, 1000, from, to);
		assertEquals(new Point(-1, -1), from);
		assertEquals(new Point(-1, -1), to);
	}

	@Test
	public void badPosturesAreRefused() {
		assertTrue(ChessCore.IsBoardValid(ChessCommon.getStartDesk(), true));
		int[][][] edits = { // row, col, piece: each set of edits makes one bad board
				{ { 1, 4, 1 } }, // two red generals
				{ { 0, 4, 0 }, { 1, 2, 1 } }, // general out of the palace
				{ { 0, 3, 0 }, { 1, 3, 2 } }, // advisor off its points
				{ { 0, 2, 0 }, { 5, 2, 3 } }, // elephant across the river
				{ { 3, 0, 0 }, { 2, 0, 7 } }, // soldier behind its start
				{ { 3, 0, 0 }, { 4, 1, 7 } }, // soldier on a file it can't reach
				{ { 5, 0, 4 } }, // a third chariot
				{ { 3, 4, 0 }, { 6, 4, 0 } }, // generals facing
				{ { 0, 0, 0 }, { 6, 4, 0 }, { 5, 4, 4 } }, // black, not to move, in check
				{ { 0, 0, 20 } } }; // no such piece
		for (int[][] e : edits) {
			// Each set of edits starts from a fresh start board, so exactly one fault is present
			// at a time.
			int[][] b = ChessCommon.getStartDesk();
			for (int[] x : e)
				b[x[0]][x[1]] = x[2];
			// The message names the set of edits whose board was wrongly accepted.
			assertFalse(java.util.Arrays.deepToString(e), ChessCore.IsBoardValid(b, true));
		}
		// A board of the wrong shape is refused with false, not an exception.
		assertFalse(ChessCore.IsBoardValid(new int[9][9], true));
	}

	@Test
	public void computerPlaysLegallyAndTakesAFreePiece() {
		// Red chariot (4,0), black horse (4,8) with nothing guarding it. The black general is
		// boxed in by its own advisors.
		int[][] b = board(0, 3, 1, 9, 4, 8, 9, 3, 9, 9, 5, 9, 8, 4, 9, 4, 0, 4, 4, 8, 13);
		Point from = new Point(), to = new Point();
		// In these tests LetComputerThink picks red's move and LetComputerThinkForHint picks
		// black's.
		ChessCore.LetComputerThink(b, 3, 3000, from, to);
		assertEquals(new Point(4, 0), from); // (row, col)
		assertEquals(new Point(4, 8), to);
		// The points are replaced in place by a different move of the same search.
		ChessCore.AvoidLoopMove(from, to); // another move of the same search
		assertFalse(from.equals(4, 0) && to.equals(4, 8));
		assertTrue(legal(b, from.x, from.y, to.x, to.y));
		int[][] s = ChessCommon.getStartDesk();
		ChessCore.LetComputerThinkForHint(s, 2, 2000, from, to);
		// From the start board the hint moves a black piece, so the piece code is 8 or more.
		assertTrue(s[from.x][from.y] >= 8 && legal(s, from.x, from.y, to.x, to.y));
	}

	@Test
	public void openingBookIsFollowedAndOptional() throws Exception {
		File book = File.createTempFile("book", ".dat");
		try (FileWriter w = new FileWriter(book)) {
			// Each move is a file letter plus a row digit. a3a4 is (3,0) to (4,0); i6i5 is (6,8)
			// to (5,8). The line gives red's move, then black's reply.
			w.write("# test\na3a4 i6i5\n");
		}
		int[][] s = ChessCommon.getStartDesk();
		Point from = new Point(), to = new Point();
		ChessCore.SetBookPath(book.getPath());
		ChessCore.LetComputerThink(s, 3, 2000, from, to);
		assertEquals(new Point(3, 0), from);
		assertEquals(new Point(4, 0), to);
		// Playing the book's first move by hand reaches the position where the book's reply
		// applies.
		s[3][0] = 0;
		s[4][0] = 7;
		ChessCore.LetComputerThinkForHint(s, 3, 2000, from, to);
		assertEquals(new Point(6, 8), from);
		assertEquals(new Point(5, 8), to);
		// A book file that does not exist must not stop the search; a legal move still comes back.
		ChessCore.SetBookPath(book.getPath() + ".none");
		ChessCore.LetComputerThinkForHint(s, 1, 1000, from, to);
		assertTrue(legal(s, from.x, from.y, to.x, to.y));
	}

	@Test
	public void quitGameStopsASearch() throws Exception {
		final Point from = new Point(), to = new Point();
		final int[][] board = ChessCommon.getStartDesk();
		// Removing the red chariot takes the position out of the book, so a real search starts.
		board[0][0] = 0; // out of any book
		Thread t = new Thread() {
			@Override
			public void run() {
				// Depth 40 with 60 s leaves only quitGame to end the search within the 20 s below.
				ChessCore.LetComputerThink(board, 40, 60000, from, to);
			}
		};
		t.start();
		long end = System.currentTimeMillis() + 20000; // quitGame stops only searches already running
		while (t.isAlive() && System.currentTimeMillis() < end) {
			// Calls repeat because a call made before the search has started has no effect.
			ChessCore.quitGame();
			t.join(100);
		}
		assertFalse(t.isAlive());
		// Even a stopped search leaves a legal move in the points.
		assertTrue(legal(board, from.x, from.y, to.x, to.y));
	}
}
