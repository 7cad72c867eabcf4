/*
 * Drives the main menu's offline screens under Robolectric. Each test starts the app with
 * TestApp.start, opens a screen by clicking a menu id, and checks what the content flipper then
 * shows. The static helpers search text across every window so popups are included, fill and
 * confirm dialogs, and wait for a screen's list to get its adapter before they tap or count rows.
 * Several tests call TestApp.start a second time to show that settings written in the first run
 * are still in effect after a restart.
 */
package com.synerex.activity;

import static com.synerex.TestApp.field;
import static com.synerex.TestApp.find;
import static com.synerex.TestApp.findAll;
import static com.synerex.TestApp.move;
import static com.synerex.activity.OfflineGameTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnotor.android.R;
import com.synerex.TestApp;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.chess_engine.ChessController;
import com.synerex.chess_engine.Player;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.layout.game_tour.WatchGameLayout;
import com.synerex.layout.game_tour.matchlist.MatchData;
import com.synerex.layout.problem.ProblemSolveLayout;
import com.synerex.popup.VsPopUp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The offline content: problems, game tour, settings, languages, statistics, More, exit. */
@RunWith(RobolectricTestRunner.class)
public class OfflineContentTest {
	/** The view showing text in any window (popups included), or null. */
	static View inWindows(String text) {
		// A dialog or popup is its own window root, so it is found only by walking every root;
		// find runs a second time to return the match without a local variable.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews())
			if (find(root, TextView.class, text) != null)
				return find(root, TextView.class, text);
		return null;
	}

	/** The window shown last (the newest popup). */
	static View lastWindow() {
		List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
		// The newest window is the last one in the list; if no window is open, get throws.
		return all.get(all.size() - 1);
	}

	/** Types into the dialog's text fields in order and presses OK. */
	static void answer(AlertDialog d, String... texts) {
		// The decor view holds the whole dialog, so the fields are found in layout order; text i
		// goes to the i-th EditText, and an extra text throws.
		View content = d.getWindow().getDecorView();
		for (int i = 0; i < texts.length; i++)
			findAll(content, EditText.class, null).get(i).setText(texts[i]);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the OK handler finish before the caller checks its
		// effect.
		TestApp.idle();
	}

	static View open(ChineseChessMainActivity act, int menu) {
		// After the click and the idle, the flipper's current child is the screen that the menu
		// entry switched to.
		act.findViewById(menu).performClick();
		TestApp.idle();
		return act.getVfContent().getCurrentView();
	}

	/** Waits for the screen's list to fill, then taps a row. */
	static void tapRow(View screen, int position) {
		ListView list = find(screen, ListView.class, null);
		// The adapter is set only once the screen's data is loaded, so an earlier tap would find
		// no adapter; the position also serves as the item id, and no row view is passed.
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, position, position);
		TestApp.idle();
	}

	static int rows(View screen) {
		ListView list = find(screen, ListView.class, null);
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter().getCount();
	}

	@Test
	public void solveAProblem() throws Exception {
		ChineseChessMainActivity act = TestApp.start();
		View problems = open(act, R.id.menu_problem);
		// Four problems are listed; row 0 opens a ProblemSolveLayout, and its title and task
		// appear in a popup window.
		assertEquals(4, rows(problems));
		tapRow(problems, 0);
		ChessBoard b = ((ProblemSolveLayout) act.getVfContent().getCurrentView()).getChessBoard();
		assertNotNull(inWindows("Two Chariots"));
		assertNotNull(inWindows("Red to move. Checkmate in 1 move."));
		int[][] q = b.getgSetQuanCo(); // the file's cells, last first, black and red codes swapped
		// These are spot checks of the loaded position; for example, code 4 at row 3, column 1 is
		// the piece that the next move sends to row 9.
		assertEquals(1, q[0][4]);
		assertEquals(8, q[9][5]);
		assertEquals(4, q[3][1]);
		assertEquals(14, q[6][8]);
		// move takes the from row, from column, to row and to column.
		move(b, 3, 1, 9, 1);
		waitFor(b::isgGameFinished);
		assertTrue(b.getRedWin());
		assertNotNull(inWindows("You win!\nWell played!"));
		// Solving the problem marks problem 0 as solved under a key built from its index.
		assertTrue(Global.setup.getBoolean("ProblemSolved0", false));
	}

	@Test
	public void browseSearchAndWatchAClassicGame() throws Exception {
		ChineseChessMainActivity act = TestApp.start();
		ViewGroup tour = (ViewGroup) open(act, R.id.menu_gametour);
		// The tour shows two top rows while the prompt to download the classic database is up;
		// dismissing the prompt keeps the local data.
		assertEquals(2, rows(tour));
		assertEquals("Download the classic games database?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The options button is reached as child 3 of the tour layout, so a change to that layout
		// moves it.
		tour.getChildAt(3).performClick(); // options
		lastWindow().findViewById(R.id.tour_popup_btn_search).performClick();
		// The search opens a text dialog; "zhou" lists two matches, and back returns to the tour
		// list.
		answer(ShadowAlertDialog.getLatestAlertDialog(), "zhou");
		View found = act.getVfContent().getCurrentView();
		assertEquals(2, rows(found));
		assertNotNull(find(found, TextView.class, "Zhou Jie"));
		act.onBackPressed();
		// Tour row 0 opens its events, event row 0 opens its three games, and game row 0 opens the
		// replay screen.
		tapRow(tour, 0);
		View events = act.getVfContent().getCurrentView();
		assertEquals(2, rows(events));
		tapRow(events, 0);
		View games = act.getVfContent().getCurrentView();
		assertEquals(3, rows(games));
		tapRow(games, 0);
		WatchGameLayout watch = (WatchGameLayout) act.getVfContent().getCurrentView();
		assertNotNull(find(watch, TextView.class, "Spring Cup 2011"));
		ChessBoard b = watch.getChessBoard();
		TextView result = find(watch, TextView.class, "Show");
		// The game's result stays hidden behind "Show" until it is tapped.
		result.performClick();
		assertEquals("1-0", result.getText().toString());
		((View) field(watch, "btnSpeed")).performClick();
		// Row 5 of the speed popup's list asks for a custom speed; entering 0 in both fields
		// stores a zero move delay, so the playback later runs without waits.
		find(lastWindow(), ListView.class, null).performItemClick(null, 5, 5); // custom
		answer(ShadowAlertDialog.getLatestAlertDialog(), "0", "0");
		assertEquals(0, Global.setup.getInt("Tour_Move_Delay", -1));
		act.findViewById(R.id.watch_game_btn_replay).performClick(); // pause
		((VsPopUp) field(watch, "vs")).getPopup().getContentView().performClick();
		// The versus popup closes when its content is tapped, and waitFor runs the looper until it
		// is hidden; the replay has not shown a move yet, so turn is -1.
		waitFor(() -> !((VsPopUp) field(watch, "vs")).getPopup().isShowing());
		assertEquals(-1, b.getChessController().getHistory().getTurn());
		act.findViewById(R.id.watch_game_btn_history).performClick();
		// The history row moves the board to that point; turn 2 is the index of the last move
		// shown, counting from 0.
		find(lastWindow(), ListView.class, null).performItemClick(null, 1, 1); // the second move pair
		assertEquals(2, b.getChessController().getHistory().getTurn());
		assertEquals(4, b.getgSetQuanCo()[0][7]); // the chariot took back on b0
		act.findViewById(R.id.watch_game_btn_hint).performClick();
		// Once the engine answers, the hint list holds two points, the from square and the to
		// square.
		waitFor(() -> ((List<?>) field(b, "mListHint")).size() == 2);
		// Resuming plays the rest of the game out with no delay; it ends after move index 13, with
		// a red-win popup and a surrender toast.
		act.findViewById(R.id.watch_game_btn_replay).performClick(); // play on
		waitFor(() -> inWindows("Game over\nRed wins!") != null);
		assertEquals(13, b.getChessController().getHistory().getTurn());
		assertEquals("Zhao Peng surrendered!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBrokenMoveTextKeepsTheMovesBeforeTheFault() {
		ChineseChessMainActivity act = TestApp.start();
		// black's first move leaves the board (column 9) and is dropped; "x" stops the reading
		String data = "1)\t7/7/4/7)\t9/0/6/2\n2)\t1/9/2/7)\tx/0/6/2\n";
		// Building the layout parses the move text at once; the parse error is reported as a
		// toast, and only the moves read before the error stay in the history.
		WatchGameLayout watch = new WatchGameLayout(act, Global.screenWidth, Global.screenHeight,
				new MatchData("A", "B", "", "1-0", data, 1), act);
		assertEquals("Match Data Error!", ShadowToast.getTextOfLatestToast());
		ChessController c = watch.getChessBoard().getChessController();
		// Two moves survive, and the second is a horse move with code 6; turn -1 leaves the board
		// at the start.
		assertEquals(2, c.getHistory().getSize());
		assertEquals(6, c.getHistory().getMove(1).getPiece()); // the horse b0-c2
		assertEquals(-1, c.getHistory().getTurn());
	}

	@Test
	public void changeSettingsKeptAfterRestart() {
		ChineseChessMainActivity act = TestApp.start();
		// The settings screen has three toggles, all on at first; clicking each one turns it off
		// and clears its Global flag at once.
		List<ToggleButton> toggles = findAll(open(act, R.id.menu_settings), ToggleButton.class, null);
		assertEquals(3, toggles.size());
		for (ToggleButton t : toggles) {
			assertTrue(t.isChecked());
			t.performClick();
		}
		assertFalse(Global.g_bEnableSound || Global.g_bEnableLegalMoves || Global.g_bEnableTrace);
		act = TestApp.start();
		assertFalse(Global.g_bEnableSound || Global.g_bEnableLegalMoves || Global.g_bEnableTrace);
		// After the second start, the flags are still off and the new settings screen shows every
		// toggle off.
		for (ToggleButton t : findAll(open(act, R.id.menu_settings), ToggleButton.class, null))
			assertFalse(t.isChecked());
	}

	static String label(ChineseChessMainActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void chooseALanguageKeptAfterRestart() {
		ChineseChessMainActivity act = TestApp.start();
		View settings = open(act, R.id.menu_settings);
		((View) find(settings, TextView.class, "English").getParent()).performClick();
		TestApp.idle();
		// Picking a language returns to the same settings view object, relabeled in place, and
		// relabels the main menu too; a fresh start keeps the choice.
		tapRow(act.getVfContent().getCurrentView(), 2); // Français
		assertSame(settings, act.getVfContent().getCurrentView());
		assertNotNull(find(settings, TextView.class, "Réglages"));
		assertNotNull(find(settings, TextView.class, "Français"));
		assertEquals("Problèmes", label(act, R.id.menu_problem));
		act = TestApp.start();
		assertEquals("Réglages", label(act, R.id.menu_settings));
	}

	static void recordGame(ChineseChessMainActivity act, String red, String black, boolean redWins) {
		// Records a finished game without playing it: an off-screen 90 by 100 board at the start
		// position with two human players, the winner set directly, and the result saved.
		ChessBoard b = new ChessBoard(act, 90, 100, null, ChessCommon.getStartDesk(), new ChessController(
				new Player(red, Player.PlayerType.HUMAN), new Player(black, Player.PlayerType.HUMAN), 7, 7, true, ChessController.HUMvsHUM, ChessCore.NORMAL), false);
		b.setRedWin(redWins);
		ChessCommon.saveGameResult(b);
	}

	static String row(TableRow r) {
		// Joins the texts of the row's TextViews in layout order, with single spaces between them.
		String s = "";
		for (TextView t : findAll(r, TextView.class, null))
			s += t.getText() + " ";
		return s.trim();
	}

	@Test
	public void viewStatistics() {
		ChineseChessMainActivity act = TestApp.start();
		// One pair plays three games in which red wins twice, then that pair's red player plays
		// black against a new opponent and loses, so that player has 4 games and the new opponent
		// has 1.
		recordGame(act, "Ann", "Bob", true);
		recordGame(act, "Ann", "Bob", true);
		recordGame(act, "Ann", "Bob", false);
		recordGame(act, "Cid", "Ann", true);
		View players = open(act, R.id.menu_statistics);
		ListView list = find(players, ListView.class, null);
		// Three players are listed; row 0 shows the player with 4 games and row 2 the player with
		// 1.
		assertEquals(3, list.getAdapter().getCount());
		assertNotNull(find(list.getAdapter().getView(0, null, list), TextView.class, "4 games"));
		assertNotNull(find(list.getAdapter().getView(2, null, list), TextView.class, "1 game"));
		tapRow(players, 0);
		View stats = act.getVfContent().getCurrentView();
		assertNotNull(find(stats, TextView.class, "Ann"));
		List<TableRow> rows = findAll(stats, TableRow.class, null);
		// The last two table rows hold opponent, wins and losses: 2 wins and 1 loss against the
		// first opponent, and 0 wins and 1 loss against the other.
		assertEquals("Bob 2 1", row(rows.get(rows.size() - 2)));
		assertEquals("Cid 0 1", row(rows.get(rows.size() - 1)));
	}

	@Test
	public void moreHelpAboutRateTellAFriendFeedback() throws Exception {
		ChineseChessMainActivity act = TestApp.start();
		View more = open(act, R.id.menu_more);
		// The rows of More, in order, are help (an asset page), about (the version), rate, tell a
		// friend and feedback; back returns to the same list view.
		tapRow(more, 0);
		WebView help = find(act.getVfContent().getCurrentView(), WebView.class, null);
		assertEquals("file:///android_asset/help.htm", shadowOf(help).getLastLoadedUrl());
		assertTrue(new String(act.getAssets().open("help.htm").readAllBytes(), "UTF-8").contains("Xiangqi"));
		act.onBackPressed();
		tapRow(more, 1);
		assertNotNull(find(act.getVfContent().getCurrentView(), TextView.class, "Version " + Global.versionName));
		act.onBackPressed();
		assertSame(more, act.getVfContent().getCurrentView());
		tapRow(more, 2);
		// Rate starts a view intent at the store page directly.
		Intent rate = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertTrue(rate.getDataString().startsWith("http://store.example/product_detail.php?product_id=4"));
		tapRow(more, 3);
		// Tell a friend and feedback go through a chooser, so the intent that does the work is
		// stored in the chooser's EXTRA_INTENT.
		Intent tell = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(tell.getStringExtra(Intent.EXTRA_TEXT).contains("http://store.example/"));
		tapRow(more, 4);
		Intent feedback = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "support@store.example" }, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void exitDialogLinksToTheStoreCancelStaysExitFinishes() {
		ChineseChessMainActivity act = TestApp.start();
		// Back on the main menu asks before quitting; the message ends in a clickable span that
		// opens a view intent.
		act.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		TextView text = find(exit.getWindow().getDecorView(), TextView.class,
				"Do you want to quit the game? If you like this game, please rate it. Tap here");
		((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
		assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
		// Cancel closes the dialog and leaves the activity running; a second back followed by OK
		// finishes it.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		assertFalse(exit.isShowing());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertTrue(act.isFinishing());
	}
}
