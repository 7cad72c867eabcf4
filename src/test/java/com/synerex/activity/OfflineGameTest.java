/*
 * Plays offline games end to end. newGame writes preferences, clicks through New Game and Play,
 * and then builds PlayActivity from the intent Robolectric recorded. Moves go in through
 * TestApp.move and tap as row and column pairs, while waitFor advances the main looper as the
 * engine works. turn is -1 before any move. Other tests cover saving, loading from the list and
 * from a file intent, the autosave on leaving, and a set-up position played to mate.
 */
package com.synerex.activity;

import static com.synerex.TestApp.field;
import static com.synerex.TestApp.find;
import static com.synerex.TestApp.move;
import static com.synerex.TestApp.tap;
import static com.synerex.TestApp.turn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.TestApp;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.chess_engine.ChessController;
import com.synerex.chess_engine.MatchControlData;
import com.synerex.chess_engine.Move;
import com.synerex.chess_engine.Player;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.layout.PostureBoardView;
import com.synerex.layout.PostureLayout;

import java.io.File;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The offline games, from the menu through PlayActivity and its ChessBoard. */
@RunWith(RobolectricTestRunner.class)
public class OfflineGameTest {
	/** Runs the main looper, clock and animations included, until done holds. */
	static void waitFor(BooleanSupplier done) {
		// The limit is 30 seconds of wall-clock time, while each pass advances the looper's clock
		// by 100 ms; the short real sleep gives background threads time to post their results.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the app, opens New Game on a tab with the given settings, presses Play. */
	static PlayActivity newGame(int tab, String[] keys, Object... values) throws Exception {
		ChineseChessMainActivity act = TestApp.start();
		// Each value pairs with its key by index and is stored by its runtime type: an Integer as
		// int, a Boolean as boolean, and anything else cast to String.
		for (int i = 0; i < keys.length; i++) {
			if (values[i] instanceof Integer)
				Global.editor.putInt(keys[i], (Integer) values[i]);
			else if (values[i] instanceof Boolean)
				Global.editor.putBoolean(keys[i], (Boolean) values[i]);
			else
				Global.editor.putString(keys[i], (String) values[i]);
		}
		// The settings are committed before the menu opens, so New Game sees them.
		Global.editor.commit();
		act.findViewById(R.id.menu_playoffline).performClick();
		TestApp.idle();
		act.findViewById(tab).performClick();
		((View) field(field(act, "rlNewGameLayout"), "btnPlay")).performClick();
		Intent play = shadowOf(act).getNextStartedActivity();
		// Robolectric only records startActivity, so the PlayActivity is built from that intent
		// and run through its lifecycle here.
		PlayActivity p = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
		TestApp.idle();
		return p;
	}

	static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestApp.idle();
	}

	static void footer(PlayActivity p, int id) {
		p.findViewById(id).performClick();
		TestApp.idle();
	}

	static ChessBoard board(PlayActivity p) throws Exception {
		return (ChessBoard) field(p, "mChessBoard");
	}

	/**
	 * These are the preference keys for a two-player game: the two names and a move-first flag.
	 */
	static final String[] HOT_SEAT = { "Player1", "Player2", "vsHumMoveFirst" };

	@Test
	public void playTheComputerAtACustomLevel() throws Exception {
		PlayActivity p = newGame(R.id.newgame_btn_single, new String[] { "HumanVsCom", "vsComMoveFirst",
				"Difficulty_Level", "Custom_Com_Level", "Custom_Com_Time" }, "Me", false, 8, 2, 1);
		ChessBoard b = board(p);
		assertEquals(2, b.getChessController().getRedLevel());
		waitFor(() -> turn(b) == 0); // the computer, red, opens from the book (BOOK.DAT)
		Move first = b.getChessController().getHistory().getMove(0);
		// The opening is checked as from*100+to against a short list of book moves, not against
		// one fixed move.
		assertTrue(first.toString(), java.util.Arrays.asList(1922, 2522, 222, 3342, 120).contains(first.getFrom() * 100 + first.getTo()));
		move(b, 9, 1, 7, 2);
		waitFor(() -> turn(b) == 2); // and answers
		Move reply = b.getChessController().getHistory().getMove(2);
		// The reply is a red piece (codes up to 7), and the board shows that piece on its target
		// square.
		assertTrue(reply.getPiece() <= 7 && b.getgSetQuanCo()[reply.getToY()][reply.getToX()] == reply.getPiece());
		File f = new File(ChessCommon.dataPath, "com.sav"); // saved and loaded back, the computer keeps red
		MatchControlData loaded = new MatchControlData();
		assertTrue(ChessCommon.SaveGame(f, b) && ChessCommon.LoadGame(f, loaded));
		assertEquals(Player.PlayerType.COMPUTER, loaded.getChessController().getRedType());
	}

	@Test
	public void twoPlayersOnOneDevice() throws Exception {
		ChessBoard b = board(newGame(R.id.newgame_btn_multi, HOT_SEAT, "Ann", "Bob", true));
		assertEquals("Ann", b.getChessController().getRedName());
		tap(b, 0, 0);
		tap(b, 4, 0); // the chariot may not jump its soldier
		// One second of looper time passes and turn stays -1, so the refused move left no history.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(-1, turn(b));
		move(b, 2, 1, 2, 4);
		move(b, 9, 1, 7, 2);
		// After one move by each side, code 5 stands at row 2, column 4 and code 13 at row 7,
		// column 2.
		assertEquals(5, b.getgSetQuanCo()[2][4]);
		assertEquals(13, b.getgSetQuanCo()[7][2]);
	}

	@Test
	public void computerAgainstComputer() throws Exception {
		ChessBoard b = board(newGame(R.id.newgame_btn_com_vs_com, new String[] { "Difficulty_Level1", "Difficulty_Level2" }, 1, 3));
		waitFor(() -> turn(b) >= 3);
		// Even move indexes are red (piece codes up to 7) and odd ones are black, so the two
		// engines took turns.
		for (int i = 0; i <= 3; i++)
			assertEquals(i % 2 == 0, b.getChessController().getHistory().getMove(i).getPiece() <= 7);
	}

	@Test
	public void hintTakeBackAndRedo() throws Exception {
		PlayActivity p = newGame(R.id.newgame_btn_single, new String[] { "HumanVsCom", "vsComMoveFirst", "Difficulty_Level" }, "Me", true, 1);
		ChessBoard b = board(p);
		move(b, 2, 1, 2, 4);
		// isEffect turns false once the reply's animation has finished, and only then is the hint
		// asked for.
		waitFor(() -> turn(b) == 1 && !b.isEffect());
		footer(p, R.id.play_footer_hint);
		waitFor(() -> ((List<?>) field(b, "mListHint")).size() == 2);
		Point src = (Point) field(b, "src"), dst = (Point) field(b, "dst"); // (row, col)
		// The hint points hold the row in x and the column in y; IsLegalMove takes the column
		// first, and the piece on the from square must be red.
		assertTrue(ChessCore.IsLegalMove(b.getgSetQuanCo(), src.y, src.x, dst.y, dst.x) && b.getgSetQuanCo()[src.x][src.y] <= 7);
		footer(p, R.id.play_footer_undo); // takes back the computer's reply too
		assertEquals(-1, turn(b));
		assertArrayEquals(ChessCommon.getStartDesk(), b.getgSetQuanCo());
		// Redo restores the whole pair, back to turn 1.
		footer(p, R.id.play_footer_redo);
		assertEquals(1, turn(b));
		assertEquals(5, b.getgSetQuanCo()[2][4]);
	}

	@Test
	public void saveAGame() throws Exception {
		PlayActivity p = newGame(R.id.newgame_btn_multi, HOT_SEAT, "Ann", "Bob", true);
		move(board(p), 2, 1, 2, 4);
		footer(p, R.id.play_footer_save);
		((EditText) field(ShadowDialog.getLatestDialog(), "edtSave")).setText("mine");
		// The save dialog's name field is private; the file is saved as that name plus .sav under
		// the directory stored at savePath.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Save").performClick();
		TestApp.idle();
		File saved = new File(Global.setup.getString(ChessCommon.savePath, null), "mine.sav");
		MatchControlData loaded = new MatchControlData();
		assertTrue(ChessCommon.LoadGame(saved, loaded));
		assertEquals(5, loaded.getSetQuanCo()[2][4]);
	}

	@Test
	public void loadAGameFromTheListAndFromOutside() throws Exception {
		ChineseChessMainActivity act = TestApp.start();
		ChessController c = new ChessController(new Player("Ann", Player.PlayerType.HUMAN), new Player("Bob", Player.PlayerType.HUMAN), 7, 7, true, ChessController.HUMvsHUM, ChessCore.NORMAL);
		int[][] desk = ChessCommon.getStartDesk();
		// The history's one move and the same move applied to the desk keep the file consistent;
		// turn 0 after loading means black moves next.
		c.getHistory().addMove(new Move(5, 19, 22, 0));
		ChessCommon.move(1, 2, 4, 2, desk);
		File f = new File(ChessCommon.dataPath, "g.sav");
		assertTrue(ChessCommon.SaveGame(f, c, desk));
		act.findViewById(R.id.menu_loadgame).performClick();
		TestApp.idle();
		((View) find(act.getWindow().getDecorView(), TextView.class, "g.sav").getParent()).performClick();
		// Clicking the parent of the file's label selects that row, and Load then starts the play
		// intent.
		find(act.getWindow().getDecorView(), TextView.class, "Load").performClick();
		PlayActivity p = Robolectric.buildActivity(PlayActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		assertArrayEquals(desk, board(p).getgSetQuanCo());
		assertEquals(0, turn(board(p))); // black to move
		// The same file opened through a view intent with a file URI loads the same position, and
		// play continues with black's move.
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + f.getPath()));
		p = Robolectric.buildActivity(PlayActivity.class, open).setup().get();
		assertArrayEquals(desk, board(p).getgSetQuanCo());
		move(board(p), 9, 1, 7, 2);
	}

	@Test
	public void leaveAGameAutosaves() throws Exception {
		PlayActivity p = newGame(R.id.newgame_btn_multi, HOT_SEAT, "Ann", "Bob", true);
		move(board(p), 2, 1, 2, 4);
		// Back asks whether to leave; OK finishes the activity and writes "last game.sav" to the
		// data directory.
		p.onBackPressed();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(p.isFinishing());
		MatchControlData last = new MatchControlData();
		assertTrue(ChessCommon.LoadGame(new File(ChessCommon.dataPath, "last game.sav"), last));
		assertEquals(5, last.getSetQuanCo()[2][4]);
	}

	@Test
	public void setUpAPostureAndPlayIt() throws Exception {
		ChineseChessMainActivity act = TestApp.start();
		act.findViewById(R.id.menu_posture).performClick();
		PostureLayout posture = (PostureLayout) field(act, "rlPostureLayout");
		TestApp.endAnimations(act);
		clickDialog(DialogInterface.BUTTON_NEGATIVE); // red side
		find(posture, TextView.class, "Play").performClick(); // an empty board is refused
		TestApp.idle();
		assertEquals("This position is not valid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused position starts no activity.
		assertNull(shadowOf(act).getNextStartedActivity());
		PostureBoardView board = (PostureBoardView) field(posture, "Board");
		int[][] pieces = { { 1, 3, 0 }, { 8, 4, 9 }, { 4, 8, 8 }, { 4, 0, 5 } }; // type, col, row
		// add_Piece takes the type, column and row in that order.
		for (int[] x : pieces)
			board.add_Piece(x[0], x[1], x[2]);
		find(posture, TextView.class, "Play").performClick();
		PlayActivity p = Robolectric.buildActivity(PlayActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		ChessBoard b = board(p);
		TestApp.idle();
		// The game count is read before the mating move, so the test shows that exactly one result
		// is added when the game ends.
		int games = ChessCommon.loadGameStatistics().getMatchList().size();
		move(b, 5, 0, 9, 0); // mate
		assertTrue(b.isgGameFinished());
		assertTrue(b.getRedWin());
		assertEquals(games + 1, ChessCommon.loadGameStatistics().getMatchList().size()); // the result is recorded
	}
}
