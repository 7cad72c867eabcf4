/*
 * Plays whole online games in which the opponent is a ProtocolClient speaking the stub server's
 * protocol: normal and Cờ Úp games, posture matches with bets, dropped connections on either side,
 * a session taken over elsewhere, and a tournament match. hostGame and hostPosture set up the
 * app's side and store the activity and the match id in the static fields act and matchId.
 * opponentMove, requestAccepted and clickRow then read those fields, so they must run after such a
 * setup. Opponent moves and requests go out as JSON through data(matchId, json), and data with
 * only a packet type reads the app's packet of that type. Scores are checked directly on the
 * server's State.Account objects.
 */
package com.synerex.online;

import static com.synerex.TestApp.find;
import static com.synerex.TestApp.findAll;
import static com.synerex.TestApp.move;
import static com.synerex.TestApp.turn;
import static com.synerex.TestApp.waitTurn;
import static com.synerex.online.OnlineAccountTest.loggedIn;
import static com.synerex.online.OnlineAccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.TestApp;
import com.synerex.activity.ChineseChessMainActivity;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.core.ChessCore;
import com.synerex.data.ChatObject;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.layout.PostureBoardView;
import com.synerex.online.afterlogin.AfterLoginLayout;
import com.synerex.online.coup.play.PlayCoUpOnlineLayout;
import com.synerex.online.playonline.PlayOnlineLayout;
import com.synerex.online.posture.PostureOnlineLayout;
import com.synerex.tournament.Tournament;
import com.synerex.tournament.match.TournamentLayout;
import com.synerex.tournament.match.TournamentPlayLayout;
import com.synerex.tournament.match.WaitingTournamentMatchLayout;
import com.synerex.tournament.match.matchlist.TournamentMatchListLayout;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;
import stubserver.TcpSide;

/** The online games (normal, Cờ Úp, postures, lost connections, tournaments); the opponent is driven over the stand-in's protocol. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
	/**
	 * Closes ChessCore's static session after each test, so no connection carries over to the next
	 * one.
	 */
	@After
	public void disconnect() {
		ChessCore.Disconnect();
	}

	/**
	 * These fields are static so that the helpers and lambdas of a test can share them. Each setup
	 * overwrites them, so they hold only the current test's activity and match.
	 */
	static ChineseChessMainActivity act;
	static int matchId;

	/** Logs the app in as a, creates a match (Cờ Úp or normal), lets the opponent (logged in as b) join, starts it. */
	static View hostGame(State.Account a, ProtocolClient opponent, State.Account b, boolean coUp) throws Exception {
		// The app logs in and creates a public match with no password. The opponent then asks to
		// join with team 1, reads its JOINED confirmation, and only after the app has pressed
		// Start and left the room does it read STARTED.
		act = loggedIn(a, "secret");
		WaitOpponentLayout room = OnlineMatchTest.createMatch(act, coUp ? "Cờ Úp" : text("_T_NEW_MATCH_POP_UP_NORMAL"), "");
		matchId = room.getMatchId();
		opponent.login(b).request("JOINING", a.userId, matchId, 1, OnlineMatchTest.joinMessage(b.nickname, ""));
		opponent.push("JOINED");
		act.findViewById(R.id.wait_opponent_btn_start).performClick();
		// The wait is for the room view to be replaced, not for a particular class, because normal
		// and Cờ Úp games open different play layouts.
		TestApp.waitFor(() -> act.getVfContent().getCurrentView() != room, 10000);
		opponent.push("STARTED");
		return act.getVfContent().getCurrentView();
	}

	/** The opponent plays (row, col) to (row, col); the app's board follows. */
	static void opponentMove(ProtocolClient opponent, ChessBoard b, int r1, int c1, int r2, int c2) throws Exception {
		// The turn is read before the packet is sent so that waitTurn can tell when the app has
		// applied the move. The packet uses X for the column and Y for the row, so (r1, c1)
		// becomes FromY and FromX.
		int t = turn(b);
		opponent.data(matchId, new JSONObject().put("PACKET_TYPE", 0).put("FromX", c1).put("FromY", r1).put("ToX", c2)
				.put("ToY", r2).toString());
		waitTurn(b, t);
	}

	@Test
	public void playsMovesBothWaysWithUndoAndChat() throws Exception {
		State.Account a = ProtocolClient.account("rob@mail.example", "secret", "Rob");
		State.Account b = ProtocolClient.account("sam@mail.example", "secret", "Sam");
		try (ProtocolClient sam = new ProtocolClient()) {
			ChessBoard board = ((PlayOnlineLayout) hostGame(a, sam, b, false)).getBoard();
			move(board, 2, 1, 2, 4); // red cannon to the middle
			// The app's own move packet (type 0) carries columns 1 to 4 on row 2, the same
			// coordinates as move() above.
			JSONObject sent = sam.data(0);
			assertEquals(1, sent.getInt("FromX"));
			assertEquals(4, sent.getInt("ToX"));
			opponentMove(sam, board, 9, 1, 7, 2); // black horse
			// The square reached holds 13, the value that the undo later restores at the starting
			// square (9, 1), so the piece moved unchanged.
			assertEquals(13, board.getgSetQuanCo()[7][2]);
			// the app asks to undo; the opponent accepts: both moves go back
			act.findViewById(R.id.playonline_btn_undo).performClick();
			// Undo goes out as packet type 1 with UNDO_TYPE 0, and the opponent's acceptance comes
			// back with UNDO_TYPE 1.
			assertEquals(0, sam.data(1).getInt("UNDO_TYPE"));
			sam.data(matchId, "{\"PACKET_TYPE\":1,\"UNDO_TYPE\":1}");
			// Accepting takes back both the opponent's move and the app's. The board is awaited
			// first, and then both starting squares are checked.
			TestApp.waitFor(() -> turn(board) == -1, 10000);
			assertEquals(5, board.getgSetQuanCo()[2][1]);
			assertEquals(13, board.getgSetQuanCo()[9][1]);
			// chat both ways
			act.findViewById(R.id.playonline_btn_chat).performClick();
			// The chat opens as a popup window rather than a view in the flipper, so it is taken
			// from the application's latest popup.
			View chat = shadowOf(act.getApplication()).getLatestPopupWindow().getContentView();
			find(chat, EditText.class, null).setText("good luck");
			find(chat, TextView.class, text("_T_COMMON_BTN_SEND")).performClick();
			// Chat messages travel as packet type 3, with the text under MESSAGE.
			assertEquals("good luck", sam.data(3).getString("MESSAGE"));
			sam.data(matchId, new JSONObject().put("PACKET_TYPE", 3).put("ID", b.userId).put("NICKNAME", "Sam")
					.put("MESSAGE", "you too").toString());
			ListView messages = find(chat, ListView.class, null);
			// The list holds the app's own message first and the reply second, so the count
			// reaches 2 and the reply sits at index 1.
			TestApp.waitFor(() -> messages.getCount() == 2, 10000);
			assertEquals("you too", ((ChatObject) messages.getAdapter().getItem(1)).getMessage());
		}
	}

	@Test
	public void refusesADrawWinsByResignRematchesAndLeavesWithTheScore() throws Exception {
		State.Account a = ProtocolClient.account("tia@mail.example", "secret", "Tia");
		State.Account b = ProtocolClient.account("uma@mail.example", "secret", "Uma");
		try (ProtocolClient uma = new ProtocolClient()) {
			PlayOnlineLayout game = (PlayOnlineLayout) hostGame(a, uma, b, false);
			// The opponent offers a draw with DrawType 0. Declining it in the dialog sends
			// DrawType 2 back.
			uma.data(matchId, "{\"PACKET_TYPE\":7,\"DrawType\":0}");
			TestApp.dialog(text("_T_FOOTER_REQUEST_DRAW")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertEquals(2, uma.data(7).getInt("DrawType"));
			uma.data(matchId, "{\"PACKET_TYPE\":13}"); // Uma resigns: the app, host and red, wins and scores
			TestApp.waitFor(() -> game.getBoard().isgGameFinished(), 10000);
			// Every account starts at 100, so the gain is the score minus 100. The resigning
			// opponent must drop below 100, and ChessCore's cached score must match the server's.
			int won = a.score - 100;
			assertTrue(won > 0 && b.score < 100);
			assertEquals(a.score, ChessCore.GetClientContextScore());
			PopupWindow congratulation = shadowOf(act.getApplication()).getLatestPopupWindow();
			// The congratulation popup shows the gain with a plus sign, for example ": +" followed
			// by the number computed above.
			assertNotNull(find(congratulation.getContentView(), TextView.class, ": +" + won));
			// both ask for a rematch (the app from the dialog that closing the popup opens)
			congratulation.dismiss();
			uma.data(matchId, "{\"PACKET_TYPE\":12,\"RematchRequestType\":4}");
			TestApp.dialog(text("_T_EXITDIALOG_CONFIRMATION")).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			assertEquals(3, uma.data(12).getInt("RematchRequestType"));
			assertFalse(game.getBoard().isgGameFinished());
			// the app leaves the new game: a loss
			act.findViewById(R.id.playonline_btn_home).performClick();
			TestApp.dialog(text("_T_EXITDIALOG_CONFIRMATION")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			uma.push("STOPPED");
			uma.push("LEFT");
			TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof AfterLoginLayout, 10000);
			// The loss takes points back, so the score falls below its value after the win.
			assertTrue(a.score < 100 + won);
			// The after-login screen's score label must show the server's current score for the
			// account.
			TestApp.waitFor(() -> find(act.getVfContent().getCurrentView(), TextView.class,
					text("_T_WAITOPPONENT_SCORE") + ": " + a.score) != null, 10000);
		}
	}

	@Test
	public void createsAndPlaysACoUpGame() throws Exception {
		State.Account a = ProtocolClient.account("val@mail.example", "secret", "Val");
		State.Account b = ProtocolClient.account("wes@mail.example", "secret", "Wes");
		try (ProtocolClient wes = new ProtocolClient()) {
			ChessBoard board = ((PlayCoUpOnlineLayout) hostGame(a, wes, b, true)).getBoard();
			// Field 2 of the GETMETA reply is the match's JSON metadata, and its MatchBoard must
			// equal the app's board written as a string.
			String created = new JSONObject(wes.request("GETMETA", matchId)[2]).getString("MatchBoard");
			assertEquals(created, ChessCommon.convertDesktoString(board.getgSetQuanCo())); // the shuffled board the match was made with
			assertTrue(board.getgSetQuanCo()[3][0] < 0); // face down
			move(board, 3, 0, 4, 0); // moves as the soldier of its square, and shows what it is
			// After the move the value on the reached square lies between 1 and 7, and after the
			// opponent's move its piece reads 8 or more, leaving its old square 0.
			assertTrue(board.getgSetQuanCo()[4][0] >= 1 && board.getgSetQuanCo()[4][0] <= 7);
			assertEquals(4, wes.data(0).getInt("ToY"));
			opponentMove(wes, board, 6, 0, 5, 0);
			assertTrue(board.getgSetQuanCo()[5][0] >= 8);
			assertEquals(0, board.getgSetQuanCo()[6][0]);
			try (ProtocolClient xan = new ProtocolClient().login(ProtocolClient.account("xan@mail.example", "secret", "Xan"))) {
				// A third account creates a private room and invites the app during the game. The
				// REJECTED push carries the refusal text at index 2.
				xan.request("INVITE", a.userId, xan.create("Xan's room", ChessCore.NORMAL, ChessCore.MATCH_VISIBILITY_PRIVATE, ""), 1, "a game?"); // refused while playing
				assertEquals(text("_T_ONLINE_REJECTMATCHREASON") + "!", xan.push("REJECTED")[2]);
			}
			act.findViewById(R.id.coup_online_btn_home).performClick();
			TestApp.dialog(text("_T_EXITDIALOG_CONFIRMATION")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			wes.push("STOPPED");
			// The LEFT push names the app's user id at index 1.
			assertEquals(a.userId + "", wes.push("LEFT")[1]);
			TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof AfterLoginLayout, 10000);
			assertTrue(a.score < 100); // leaving the game lost it
		}
	}

	/** Logs the app in as a and hosts a posture (kings, a red chariot to mate with); gives its setup board. */
	static PostureBoardView hostPosture(State.Account a) {
		// The problem entry in the new-match dialog opens the posture editor. Four pieces are
		// placed, and then the menu's play choice and its confirmation create the match. The setup
		// view is returned so that tests can compare its board with what the server receives.
		act = loggedIn(a, "secret");
		act.findViewById(R.id.afterlogin_match_option).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text("_T_NEW_MATCH_PROBLEM")).performClick();
		TestApp.idle();
		View create = act.getVfContent().getCurrentView();
		PostureBoardView setup = find(create, PostureBoardView.class, null);
		for (int[] p : new int[][] { { 1, 3, 0 }, { 8, 4, 9 }, { 4, 0, 5 }, { 4, 8, 8 } }) // type, col, row
			setup.add_Piece(p[0], p[1], p[2]);
		find(create, TextView.class, text("_T_ONLINE_WHATDOYOUWANT")).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.create_posture_popup_play).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof PostureOnlineLayout, 10000);
		return setup;
	}

	/** The player asks to play that side (1 red, 2 black) betting 10; the host accepts: gives the answer sent. */
	static JSONObject requestAccepted(ProtocolClient player, int id, int side) throws Exception {
		// The request is packet type 9 with side and bet. The popup is read only after the match
		// info lists two players, because until then it has no row to accept.
		player.data(id, "{\"PACKET_TYPE\":9,\"RequestPostureType\":" + side + ",\"RequestPostureBetScore\":10}");
		TestApp.waitFor(() -> ChessCore.GetMatchInfo(id).getAlPlayer().size() == 2, 10000);
		View requests = shadowOf(act.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = find(requests, ListView.class, null);
		// Row 0's view is built afresh from the adapter on each poll and for the click, so the
		// accept control is found on the row's current state.
		TestApp.waitFor(() -> find(list.getAdapter().getView(0, null, list), TextView.class, text("_T_COMMON_BTN_ACCEPT"))
				.getVisibility() == View.VISIBLE, 10000);
		find(list.getAdapter().getView(0, null, list), TextView.class, text("_T_COMMON_BTN_ACCEPT")).performClick();
		// Gives the app's own answer, the next packet of type 9 it sends.
		return player.data(9);
	}

	@Test
	public void hostsAPostureAndTakesARequestToSolveItWithABet() throws Exception {
		State.Account a = ProtocolClient.account("xia@mail.example", "secret", "Xia");
		State.Account b = ProtocolClient.account("yul@mail.example", "secret", "Yul");
		PostureBoardView setup = hostPosture(a);
		int id = ((PostureOnlineLayout) act.getVfContent().getCurrentView()).getMatchId();
		try (ProtocolClient yul = new ProtocolClient().login(b)) {
			// A posture match reports MatchType 1 in its metadata.
			assertEquals(1, new JSONObject(yul.request("GETMETA", id)[2]).getInt("MatchType"));
			// This join message sends the app's real version name, unlike
			// OnlineMatchTest.joinMessage, which sends "1".
			yul.request("JOINING", a.userId, id, 1, new JSONObject().put("MessageNickName", "Yul") // an app of this version
					.put("MessageVersion", Global.versionName).put("Match_Password", "").toString());
			// When a player joins, the host sends a type 8 snapshot whose MatchData equals the
			// board set up in the editor.
			JSONObject snapshot = yul.data(8);
			assertEquals(ChessCommon.convertDesktoString(setup.getBoard()), snapshot.getString("MatchData"));
			// Yul asks to play red, betting 10
			JSONObject accepted = requestAccepted(yul, id, 1);
			// A request to play side 1 is granted with RequestPostureType 3 and the bet as
			// PostureMatchScore; the black request below is granted with 4.
			assertEquals(3, accepted.getInt("RequestPostureType"));
			assertEquals(10, accepted.getInt("PostureMatchScore"));
			String[] teams = yul.push("MATCH");
			assertEquals("1", teams[10]); // the host (first player) plays black
			assertEquals("0", teams[16]); // Yul red
			// The chariot placed at column 0, row 5 moves to row 9 for the mate.
			yul.data(id, new JSONObject().put("PACKET_TYPE", 0).put("FromX", 0).put("FromY", 5).put("ToX", 0).put("ToY", 9).toString());
			// The bet of 10 moves from the loser to the winner: 100 + 10 for Yul and 100 - 10 for
			// the host.
			TestApp.waitFor(() -> b.score == 110 && a.score == 90, 10000); // Yul mates and wins the bet
		}
	}

	@Test
	public void hostsAPostureAndTakesARequestToPlayBlackWithABet() throws Exception {
		State.Account a = ProtocolClient.account("flo@mail.example", "secret", "Flo");
		State.Account b = ProtocolClient.account("gia@mail.example", "secret", "Gia");
		hostPosture(a);
		PostureOnlineLayout posture = (PostureOnlineLayout) act.getVfContent().getCurrentView();
		try (ProtocolClient gia = new ProtocolClient().login(b)) {
			gia.request("JOINING", a.userId, posture.getMatchId(), 1, new JSONObject().put("MessageNickName", "Gia")
					.put("MessageVersion", Global.versionName).put("Match_Password", "").toString());
			gia.data(8); // the host's snapshot: Gia has joined
			assertEquals(4, requestAccepted(gia, posture.getMatchId(), 2).getInt("RequestPostureType"));
			gia.push("MATCH");
			// Gia asked for black, so the host plays red and makes the same mating move itself.
			move(posture.getBoard(), 5, 0, 9, 0); // the host, red, mates
			TestApp.waitFor(() -> a.score == 110 && b.score == 90, 10000); // and wins the bet Gia took
		}
	}

	@Test
	public void joinsAPostureAndRequestsToSolveItWithABet() throws Exception {
		State.Account a = ProtocolClient.account("dan@mail.example", "secret", "Dan");
		State.Account b = ProtocolClient.account("eva@mail.example", "secret", "Eva");
		// The posture is built directly as 10 rows by 9 columns indexed [row][col], with three
		// pieces.
		int[][] posture = new int[10][9];
		posture[0][3] = 1;
		posture[9][4] = 8;
		posture[5][0] = 4;
		String board = ChessCommon.convertDesktoString(posture);
		try (ProtocolClient eva = new ProtocolClient().login(b)) {
			// Eva creates the posture match with metadata that carries the board, so the app
			// receives it when joining.
			matchId = eva.create("Eva's posture", ChessCore.NORMAL, ChessCore.MATCH_VISIBILITY_PUBLIC, new JSONObject().put("MatchType", 1).put("MatchBoard", board)
					.put("History", "-1-").put("MatchDes", "mate").put("MatchVersion", "1").put("Match_Password", false).toString());
			act = loggedIn(a, "secret");
			OnlineMatchTest.join(act, matchId, "");
			// Eva reads the app's join request and seats it with team 2.
			eva.push("JOINING");
			eva.request("JOINED", a.userId, matchId, 2);
			TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof PostureOnlineLayout, 10000);
			// The type 8 snapshot, with GameFinish true, is what makes the app open its request
			// popup.
			eva.request("DATA", a.userId, matchId, new JSONObject().put("PACKET_TYPE", 8).put("MatchData", board)
					.put("GameFinish", true).put("RedTime", 0).put("BlackTime", 0).put("TimeResume", 0).put("History", "-1-")
					.put("RedId", b.userId).put("BlackId", 0).toString());
			// the snapshot opens the request popup: red (the default side), bet 10 (the default)
			TestApp.waitFor(() -> shadowOf(act.getApplication()).getLatestPopupWindow() != null && find(shadowOf(
					act.getApplication()).getLatestPopupWindow().getContentView(), TextView.class, text("_T_REQUEST_SOLVE")) != null, 10000);
			View request = shadowOf(act.getApplication()).getLatestPopupWindow().getContentView();
			find(request, TextView.class, text("_T_COMMON_BTN_OK")).performClick();
			// The app's request carries the defaults: side 1 and a bet of 10.
			JSONObject asked = eva.data(9);
			assertEquals(1, asked.getInt("RequestPostureType"));
			assertEquals(10, asked.getInt("RequestPostureBetScore"));
			// The host grants the request with type 3, naming the app's user id, and the MATCH
			// push then starts play.
			eva.data(matchId, "{\"PACKET_TYPE\":9,\"RequestPostureType\":3,\"RequestPostureUserId\":" + a.userId
					+ ",\"PostureMatchNum\":1,\"PostureMatchScore\":10}");
			eva.push("MATCH"); // the app took red
			ChessBoard game = ((PostureOnlineLayout) act.getVfContent().getCurrentView()).getBoard();
			// The app's chariot moves from row 5 to row 8 in column 0, and its packet reports ToY
			// 8.
			move(game, 5, 0, 8, 0);
			assertEquals(8, eva.data(0).getInt("ToY"));
		}
	}

	@Test
	public void resumesTheGameAfterALostConnectionOnEitherSide() throws Exception {
		State.Account a = ProtocolClient.account("zed@mail.example", "secret", "Zed");
		State.Account b = ProtocolClient.account("ada@mail.example", "secret", "Ada");
		try (ProtocolClient ada = new ProtocolClient()) {
			ChessBoard board = ((PlayOnlineLayout) hostGame(a, ada, b, false)).getBoard();
			move(board, 2, 1, 2, 4);
			ada.data(0);
			// TcpSide.drop cuts the app's connection on the server side. The opponent then sees
			// two STATE pushes: the seat kept while the app is away, and the app back after
			// logging in again.
			TcpSide.drop(a.userId);
			assertEquals("0", ada.push("STATE")[14]); // the app's seat is kept, its state 0
			assertEquals("1", ada.push("STATE")[14]); // the app logged in again and resumed
			// The resumed app sends packet 17, and the opponent answers with a type 16 packet that
			// carries the current board and move history, which the app confirms with a toast.
			ada.data(17);
			ada.data(matchId, new JSONObject().put("PACKET_TYPE", 16).put("MatchData", ChessCommon.convertDesktoString(board.getgSetQuanCo()))
					.put("History", ChessCommon.convertHistoryString(board.getChessController().getHistory())).toString());
			TestApp.waitToast(text("_T_MATCH_RESUMED"));
			ada.request("PING", a.userId, matchId); // the app's library answers by itself
			assertEquals(a.userId + "", ada.push("PINGBACK")[1]);
			opponentMove(ada, board, 9, 1, 7, 2);
			move(board, 2, 4, 6, 4); // the cannon takes the middle soldier
			assertEquals(6, ada.data(0).getInt("ToY"));
			// now the opponent's connection drops: the app waits, and sends the game back when it resumes
			TcpSide.drop(b.userId);
			TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && findAll(ShadowDialog.getLatestDialog()
					.getWindow().getDecorView(), TextView.class, null).stream()
					.anyMatch(t -> t.getText().toString().startsWith("Ada " + text("_T_PLAYER_LOST_CONNECT"))), 10000);
			try (ProtocolClient back = new ProtocolClient()) {
				// The opponent returns on a new client, asks to resume and sends 17. The app must
				// answer with a type 16 packet whose board and history equal its own.
				back.login(b).request("RESUME", matchId);
				back.data(matchId, "{\"PACKET_TYPE\":17}");
				JSONObject resume = back.data(16);
				assertEquals(ChessCommon.convertDesktoString(board.getgSetQuanCo()), resume.getString("MatchData"));
				assertEquals(ChessCommon.convertHistoryString(board.getChessController().getHistory()), resume.getString("History"));
			}
		}
	}

	@Test
	public void endsTheSessionLoggedInElsewhereAndReopensTheTournamentsAfterSigningIn() throws Exception {
		State.Account a = ProtocolClient.account("hob@mail.example", "secret", "Hob");
		act = loggedIn(a, "secret");
		act.onClickButtonTournament();
		// Logging in as the same account on another client ends the app's session, which the app
		// reports in a disconnect dialog.
		new ProtocolClient().login(a).close(); // the same account logs in elsewhere
		TestApp.dialog(text("_T_ONLINE_SERVERDISCONNECT") + "!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> act.getVfContent().getChildCount() == 1, 10000); // back to the menu
		OnlineAccountTest.signIn(act, a.email, "secret");
		OnlineAccountTest.afterLogin(act);
		act.onClickButtonTournament();
		assertTrue(act.getVfContent().getCurrentView() instanceof TournamentLayout);
		// The tournament screen shows a loading dialog until its list arrives; the dialog closing
		// marks the load.
		TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000); // the list has loaded
	}

	@Test
	public void playsATournamentMatch() throws Exception {
		State.Account a = ProtocolClient.account("bo@mail.example", "secret", "Bo");
		State.Account b = ProtocolClient.account("cy@mail.example", "secret", "Cy");
		// The same id 43 serves as the tournament's id and as the tournament match's id.
		int id = 43;
		State state = StubServer.start().state;
		try (ProtocolClient cy = new ProtocolClient().login(b)) {
			// Cy's app, red, came first: it created the match and gave its id to the tournament
			matchId = cy.create("Tournament", ChessCore.NORMAL, 1, "");
			Map<String, Object> row = ProtocolClient.row("TournamentMatchId", id, "Result", "", "TournamentId", id,
					"MatchId", matchId, "MatchName", "Final", "RedUserId", b.userId, "BlackUserId", a.userId, "TimeStart", "",
					"TimeEnd", "", "Round", 1, "MatchData", "");
			// The rows are added under the state's lock, like every other change to the state in
			// this test.
			synchronized (state) {
				state.tournaments.add(ProtocolClient.row("Id", id, "Name", "Cup", "Description", "", "DescriptionLink", "",
						"RegisterLink", "", "State", 1, "GameId", 2));
				state.tournamentMatches.add(row);
			}
			act = loggedIn(a, "secret");
			act.onClickButtonTournament();
			clickRow(t -> ((Tournament) t).getId() == id);
			find(act.getVfContent().getCurrentView(), TextView.class, "Tournament Schedule").performClick();
			// The predicate removes the row from the server and returns true for the first item,
			// so the row is gone before the tap. The app's request then fails with a toast, and
			// the app stays on the list.
			clickRow(t -> { synchronized (state) { return state.tournamentMatches.remove(row); } }); // dropped by the tap
			TestApp.waitToast("Message: {\"Result\":\"Fail\"}");
			assertTrue(act.getVfContent().getCurrentView() instanceof TournamentMatchListLayout); // not the waiting screen
			synchronized (state) {
				state.tournamentMatches.add(row);
			}
			// With the row restored, the first row is tapped again, and this time the app joins
			// the match.
			clickRow(t -> true);
			String[] joining = cy.push("JOINING"); // the app joins Cy's match, as black
			assertEquals(matchId, ((WaitingTournamentMatchLayout) act.getVfContent().getCurrentView()).getMatchId());
			// The team the app asked for, taken from field 4 of its JOINING request, is echoed
			// back in the JOINED reply.
			assertEquals("1", cy.request("JOINED", a.userId, matchId, joining[4])[17]); // seated as a player
			cy.request("START", matchId);
			TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof TournamentPlayLayout, 10000);
			ChessBoard board = find(act.getVfContent().getCurrentView(), ChessBoard.class, null);
			opponentMove(cy, board, 2, 7, 2, 4);
			// The opponent's first move lands on row 2, column 4 with value 5.
			assertEquals(5, board.getgSetQuanCo()[2][4]);
			move(board, 9, 7, 7, 6);
			assertEquals(7, cy.data(0).getInt("FromX"));
			// the turns are timed: the countdown label (shown only in the last minute) leaves 120
			TestApp.waitFor(() -> find(act.getVfContent().getCurrentView(), TextView.class, "120") == null, 5000);
			opponentMove(cy, board, 2, 1, 3, 1);
			move(board, 7, 1, 7, 4);
			opponentMove(cy, board, 2, 4, 6, 4);
			move(board, 7, 4, 3, 4);
			opponentMove(cy, board, 3, 1, 3, 4); // two cannons mate: red has won this match
			// The server records the match result in the tournament row as "1-0".
			TestApp.waitFor(() -> { synchronized (state) { return "1-0".equals(row.get("Result")); } }, 10000);
		}
	}

	/** Clicks the first row of the shown list whose item passes the test, once the list has it. */
	static void clickRow(java.util.function.Predicate<Object> test) {
		// The item index is held in a one-element array so the lambda can set it. The scan stops
		// at the first match, and it skips while the adapter is still null.
		ListView list = find(act.getVfContent().getCurrentView(), ListView.class, null);
		int[] at = { -1 };
		TestApp.waitFor(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getCount() && at[0] < 0; i++)
				if (test.test(list.getAdapter().getItem(i))) at[0] = i;
			return at[0] >= 0;
		}, 10000);
		// The click passes no view, only the position, which is enough for the list's item
		// listener.
		list.performItemClick(null, at[0], 0);
		TestApp.idle();
	}
}
