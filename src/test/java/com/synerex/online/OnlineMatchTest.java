/*
 * Covers what happens online before a game: listing matches and their info, creating a match with
 * a password, automatching as host and as guest, joining after a wrong password, watching a
 * running match, and invitations both ways. The other players are ProtocolClients on the stub
 * server, and the app's side goes through its real views and dialogs. matchList, listed and
 * matchAction find and tap a match in the after-login list. newMatch and createMatch drive the
 * creation popups, and join answers the join dialog. OnlineGameTest reuses createMatch,
 * joinMessage and join.
 */
package com.synerex.online;

import static com.synerex.TestApp.find;
import static com.synerex.TestApp.findAll;
import static com.synerex.online.OnlineAccountTest.loggedIn;
import static com.synerex.online.OnlineAccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.TestApp;
import com.synerex.activity.ChineseChessMainActivity;
import com.synerex.adapter.MatchListAdapter;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.MatchInfo;
import com.synerex.online.afterlogin.AfterLoginLayout;
import com.synerex.online.coup.core.CoUpCore;
import com.synerex.online.coup.play.PlayCoUpOnlineLayout;
import com.synerex.online.playonline.PlayOnlineLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/** Online matches before the game (the match list, creating, automatch, joining, watching, invitations); the other player is driven over the stand-in's protocol. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {
	/**
	 * Closes ChessCore's static session so each test starts without a connection.
	 */
	@After
	public void disconnect() {
		ChessCore.Disconnect();
	}

	/** The match list, once the after-login screen's first load has set its adapter. */
	static ListView matchList(ChineseChessMainActivity act) {
		// The match list is told apart from the screen's other ListViews by its MatchListAdapter.
		// If several qualify, the last one found is kept.
		ListView[] found = { null };
		TestApp.waitFor(() -> {
			for (ListView lv : findAll(act.getVfContent().getCurrentView(), ListView.class, null))
				if (lv.getAdapter() instanceof MatchListAdapter) found[0] = lv;
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	/** The position of the match of that id in the list, once it shows (after a refresh). */
	static int listed(ChineseChessMainActivity act, int matchId) {
		// When the match is missing, each poll presses Refresh, because the list loads once and
		// would otherwise not show a match created after login. If the id appears more than once,
		// the last position wins.
		int[] at = { -1 };
		TestApp.waitFor(() -> {
			ListView list = matchList(act);
			for (int i = 0; i < list.getCount(); i++)
				if (((MatchInfo) list.getAdapter().getItem(i)).getMatchId() == matchId) at[0] = i;
			if (at[0] < 0) act.findViewById(R.id.afterlogin_btn_refresh).performClick();
			return at[0] >= 0;
		}, 10000);
		return at[0];
	}

	/** Taps the listed match and then that action of its popup. */
	static void matchAction(ChineseChessMainActivity act, int matchId, String action) {
		ListView list = matchList(act);
		int i = listed(act, matchId);
		// The row's view is built from the adapter and passed to the click. The action is then
		// chosen by its text in the popup that the tap opens.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, action).performClick();
		TestApp.idle();
	}

	/** Opens the new-match popups: kind (Normal or Cờ Úp), then how (Auto or Public). */
	static void newMatch(ChineseChessMainActivity act, String kind, String how) {
		// Three taps in order: match options, then the kind, then the mode. Each choice is found
		// in whichever dialog is latest at that moment.
		act.findViewById(R.id.afterlogin_match_option).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, kind).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, how).performClick();
		TestApp.idle();
	}

	/** Creates a public match of that kind with that password ("": none) and waits in its room. */
	static WaitOpponentLayout createMatch(ChineseChessMainActivity act, String kind, String password) {
		newMatch(act, kind, text("_T_NEW_MATCH_POP_UP_PUBLIC"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The password field is always set, and "" leaves the match without a password.
		find(shadowOf(dialog).getView(), EditText.class, text("_T_ONLINE_REGISTERPASS")).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof WaitOpponentLayout, 10000);
		return (WaitOpponentLayout) act.getVfContent().getCurrentView();
	}

	/** The JSON message of a join request. */
	static String joinMessage(String nickname, String password) throws Exception {
		// The version sent is the fixed "1", not the app's version name.
		return new JSONObject().put("MessageNickName", nickname).put("MessageVersion", "1")
				.put("Match_Password", password).toString();
	}

	@Test
	public void listsMatchesAndShowsAMatchsInfo() throws Exception {
		State.Account a = ProtocolClient.account("abe@mail.example", "secret", "Abe");
		State.Account b = ProtocolClient.account("bea@mail.example", "secret", "Bea");
		try (ProtocolClient bea = new ProtocolClient().login(b)) {
			// The metadata says MatchType 0 and no password, so the app can join straight from the
			// list.
			int id = bea.create("Bea's room", ChessCore.NORMAL, ChessCore.MATCH_VISIBILITY_PUBLIC, "{\"MatchType\":0,\"Match_Password\":false}");
			ChineseChessMainActivity act = loggedIn(a, "secret");
			MatchInfo listedMatch = (MatchInfo) matchList(act).getAdapter().getItem(listed(act, id));
			assertEquals("Bea's room", listedMatch.getMatchName());
			// The listed match's first player must be the creator.
			assertEquals(b.userId, listedMatch.getAlPlayer().get(0).getUserId());
			matchAction(act, id, "View Match Info");
			View info = shadowOf(act.getApplication()).getLatestPopupWindow().getContentView();
			// The info popup fills in asynchronously, so the creator's name is awaited before its
			// score of 100 is checked.
			TestApp.waitFor(() -> find(info, TextView.class, "Bea") != null, 10000);
			assertNotNull(find(info, TextView.class, text("_T_WAITOPPONENT_SCORE") + ": 100"));
		}
	}

	@Test
	public void createsAMatchWithAPasswordAndStartsIt() throws Exception {
		State.Account a = ProtocolClient.account("cal@mail.example", "secret", "Cal");
		State.Account b = ProtocolClient.account("dot@mail.example", "secret", "Dot");
		ChineseChessMainActivity act = loggedIn(a, "secret");
		WaitOpponentLayout room = createMatch(act, text("_T_NEW_MATCH_POP_UP_NORMAL"), "pw");
		try (ProtocolClient dot = new ProtocolClient().login(b)) {
			// The app answers a wrong password with NOTJOINED and a fixed English message at index
			// 2; the right one gets JOINED with the joiner's id.
			dot.request("JOINING", a.userId, room.getMatchId(), 1, joinMessage("Dot", "guess"));
			assertEquals("Wrong match password!", dot.push("NOTJOINED")[2]);
			dot.request("JOINING", a.userId, room.getMatchId(), 1, joinMessage("Dot", "pw"));
			assertEquals(b.userId + "", dot.push("JOINED")[1]);
			TestApp.waitToast("Dot " + text("_T_ONLINE_JOINMATCH"));
			act.findViewById(R.id.wait_opponent_btn_start).performClick();
			TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof PlayOnlineLayout, 10000);
			assertEquals(room.getMatchId() + "", dot.push("STARTED")[1]);
			// The creator plays team 0.
			assertEquals(0, ((PlayOnlineLayout) act.getVfContent().getCurrentView()).getMatchTeam());
		}
	}

	@Test
	public void automatchesANormalGameAsItsHost() throws Exception {
		State.Account a = ProtocolClient.account("gil@mail.example", "secret", "Gil");
		State.Account b = ProtocolClient.account("hap@mail.example", "secret", "Hap");
		ChineseChessMainActivity act = loggedIn(a, "secret");
		newMatch(act, text("_T_NEW_MATCH_POP_UP_NORMAL"), text("_T_NEW_MATCH_POP_UP_AUTO"));
		assertTrue(act.getVfContent().getCurrentView() instanceof AutoMatchWaitingRoom);
		try (ProtocolClient hap = new ProtocolClient().login(b)) {
			// Hap enters the queue after the app, so the app is the host. Hap reads the proposal,
			// whose match id is at index 2, then accepts, and then reads two further AUTOMATCH
			// pushes whose first field is 2 and 4.
			hap.request("AUTO", ChessCore.NORMAL);
			String id = hap.push("AUTOMATCH")[2];
			hap.request("AUTOACCEPT");
			assertEquals("2", hap.push("AUTOMATCH")[1]); // the app accepted
			assertEquals("4", hap.push("AUTOMATCH")[1]);
			View room = act.getVfContent().getCurrentView();
			// The Play button becomes visible only once both sides are ready; pressing it sends
			// STARTED for the automatched id.
			TestApp.waitFor(() -> find(room, TextView.class, text("_T_COMMON_BTN_PLAY")).getVisibility() == View.VISIBLE, 10000);
			find(room, TextView.class, text("_T_COMMON_BTN_PLAY")).performClick();
			assertEquals(id, hap.push("STARTED")[1]);
			TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof PlayOnlineLayout, 10000);
			assertEquals(0, ((PlayOnlineLayout) act.getVfContent().getCurrentView()).getMatchTeam());
		}
	}

	@Test
	public void automatchesACoUpGameHostedByTheOther() throws Exception {
		State.Account a = ProtocolClient.account("ivy@mail.example", "secret", "Ivy");
		State.Account b = ProtocolClient.account("jay@mail.example", "secret", "Jay");
		ChineseChessMainActivity act = loggedIn(a, "secret");
		newMatch(act, "Cờ Úp", text("_T_NEW_MATCH_POP_UP_AUTO"));
		// Cancelling takes the app out of the queue and back to the after-login screen, so Jay is
		// first in the queue afterwards.
		find(act.getVfContent().getCurrentView(), TextView.class, text("_T_COMMON_BTN_CANCEL")).performClick();
		assertTrue(act.getVfContent().getCurrentView() instanceof AfterLoginLayout); // out of the queue
		try (ProtocolClient jay = new ProtocolClient().login(b)) {
			jay.request("AUTO", ChessCore.COUP); // first in the queue: the host
			newMatch(act, "Cờ Úp", text("_T_NEW_MATCH_POP_UP_AUTO"));
			String id = jay.push("AUTOMATCH")[2];
			jay.request("AUTOACCEPT");
			assertEquals("2", jay.push("AUTOMATCH")[1]);
			// Jay, as host, supplies the board through META, and the app must show exactly that
			// board and not play red.
			String board = ChessCommon.convertDesktoString(CoUpCore.intializeBoard());
			jay.request("META", id, new JSONObject().put("MatchType", 2).put("MatchBoard", board).toString());
			jay.request("START", id);
			TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof PlayCoUpOnlineLayout, 10000);
			PlayCoUpOnlineLayout game = (PlayCoUpOnlineLayout) act.getVfContent().getCurrentView();
			assertEquals(board, ChessCommon.convertDesktoString(game.getBoard().getgSetQuanCo()));
			assertFalse(game.getBoard().getChessController().isYouRed());
		}
	}

	/** Joins the listed match (typing the password, when it has one) and answers the host's question. */
	static void join(ChineseChessMainActivity act, int matchId, String password) {
		matchAction(act, matchId, text("_T_ONLINE_JOINMATCH"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The password field is filled only for a non-empty password; otherwise the dialog's
		// positive button alone goes on.
		if (!password.isEmpty())
			find(shadowOf(dialog).getView(), EditText.class, text("_T_ONLINE_REGISTERPASS")).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
	}

	@Test
	public void joinsAsAPlayerAfterAWrongPassword() throws Exception {
		State.Account a = ProtocolClient.account("kit@mail.example", "secret", "Kit");
		State.Account b = ProtocolClient.account("lex@mail.example", "secret", "Lex");
		try (ProtocolClient lex = new ProtocolClient().login(b)) {
			int id = lex.create("Lex's room", ChessCore.NORMAL, ChessCore.MATCH_VISIBILITY_PUBLIC, "{\"MatchType\":0,\"Match_Password\":true}");
			ChineseChessMainActivity act = loggedIn(a, "secret");
			join(act, id, "guess");
			// Field 3 of the JOINING push is the app's JSON join message.
			assertEquals("Kit", new JSONObject(lex.push("JOINING")[3]).getString("MessageNickName"));
			lex.request("NOTJOINED", a.userId, id);
			// A NOTJOINED reply makes the app show the wrong-password dialog; the test only waits
			// for it to appear.
			TestApp.dialog(text("_T_WRONG_MATCH_PASSWORD"));
			join(act, id, "pw");
			assertEquals("pw", new JSONObject(lex.push("JOINING")[3]).getString("Match_Password"));
			lex.request("JOINED", a.userId, id, 1);
			TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof WaitOpponentLayout, 10000);
			// An app that joins by invitation or from the list sits on team 1.
			assertEquals(1, ((WaitOpponentLayout) act.getVfContent().getCurrentView()).getMatchTeam());
			// A type 4 packet from the host removes the app, which leaves the match and returns to
			// the after-login screen.
			lex.request("DATA", a.userId, id, "{\"PACKET_TYPE\":4}"); // the host kicks the app out
			assertEquals(a.userId + "", lex.push("LEFT")[1]);
			TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof AfterLoginLayout, 10000);
		}
	}

	@Test
	public void watchesARunningMatch() throws Exception {
		State.Account a = ProtocolClient.account("mo@mail.example", "secret", "Mo");
		State.Account b = ProtocolClient.account("ned2@mail.example", "secret", "Ned");
		State.Account c = ProtocolClient.account("oz@mail.example", "secret", "Oz");
		try (ProtocolClient ned = new ProtocolClient().login(b); ProtocolClient oz = new ProtocolClient().login(c)) {
			// Ned creates the match, seats Oz and starts it, so the game is already running before
			// the app tries to join.
			int id = ned.create("Ned's room", ChessCore.NORMAL, ChessCore.MATCH_VISIBILITY_PUBLIC, "{\"MatchType\":0,\"Match_Password\":false}");
			ned.request("JOINED", c.userId, id, 1);
			ned.request("START", id);
			ChineseChessMainActivity act = loggedIn(a, "secret");
			join(act, id, ""); // "watch?" OK
			ned.push("JOINING");
			// Joining a running game seats the app as a viewer, which it reports with the
			// room-full toast.
			ned.request("JOINED", a.userId, id, 1); // the game runs: a viewer
			TestApp.waitToast(text("_T_ONLINE_ROOMFULL"));
			// The type 2 snapshot gives the viewer the start position and history, and the play
			// layout opens only after it.
			ned.request("DATA", a.userId, id, new JSONObject().put("PACKET_TYPE", 2)
					.put("MatchData", ChessCommon.convertDesktoString(ChessCommon.getStartDesk())).put("GameFinish", false)
					.put("RedTime", 0).put("BlackTime", 0).put("TimeResume", 0).put("History", "-1-").toString());
			TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof PlayOnlineLayout, 10000);
			ChessBoard board = ((PlayOnlineLayout) act.getVfContent().getCurrentView()).getBoard();
			ned.data(id, "{\"PACKET_TYPE\":0,\"FromX\":1,\"FromY\":2,\"ToX\":4,\"ToY\":2}"); // red cannon
			// Animations are ended on every poll, so the board's array holds the moved piece
			// before the check.
			TestApp.waitFor(() -> {
				TestApp.endAnimations(act);
				return board.getgSetQuanCo()[2][4] == 5;
			}, 10000);
		}
	}

	@Test
	public void invitesAFriendWhoRejectsThenAcceptsAnInvitation() throws Exception {
		State.Account a = ProtocolClient.account("pam@mail.example", "secret", "Pam");
		State.Account b = ProtocolClient.account("quy@mail.example", "secret", "Quy");
		// Befriending the accounts beforehand makes Quy show in the app's friend list.
		OnlineSocialTest.befriend(a, b);
		ChineseChessMainActivity act = loggedIn(a, "secret");
		try (ProtocolClient quy = new ProtocolClient().login(b)) {
			// the app invites Quy, who rejects
			act.findViewById(R.id.afterlogin_friend).performClick();
			// The friend's status must reach 1 before the invite, and the second ListView on the
			// screen is the friend list.
			TestApp.waitFor(() -> ChessCommon.alFriend.size() == 1 && ChessCommon.alFriend.get(0).getbStatus() == 1, 10000);
			ListView friends = findAll(act.getVfContent().getCurrentView(), ListView.class, null).get(1);
			friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
			find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text("_T_ONLINE_INVITEPLAY")).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The INVITE push carries the inviter's id at index 1, the match id at index 5 (used
			// in REJECT) and the match metadata at index 11.
			String[] invite = quy.push("INVITE");
			assertEquals(a.userId + "", invite[1]);
			assertEquals(0, new JSONObject(invite[11]).getInt("MatchType")); // the match's metadata
			quy.request("REJECT", a.userId, invite[5], "busy");
			TestApp.dialog("Quy " + text("_T_ONLINE_DIALOGREJECTMATCH") + "!");
			// After the rejection the app leaves its waiting room, so the next invitation can
			// reach it.
			act.findViewById(R.id.wait_opponent_btn_back).performClick();
			TestApp.waitFor(() -> !(act.getVfContent().getCurrentView() instanceof WaitOpponentLayout), 10000);
			// Quy invites the app, which rejects, then accepts
			int id = quy.create("Quy's room", ChessCore.NORMAL, ChessCore.MATCH_VISIBILITY_PRIVATE, "");
			quy.request("INVITE", a.userId, id, 1, "a game?");
			// Declining asks for a reason in a second dialog. Confirming it sends the busy text,
			// which Quy reads at index 2 of REJECTED.
			TestApp.dialog(text("_T_ONLINE_INVITEPLAY") + ": Quy").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			TestApp.idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the reason
			assertEquals(text("_T_ONLINE_BUSY"), quy.push("REJECTED")[2]);
			quy.request("INVITE", a.userId, id, 1, "a game?");
			// Accepting the second invitation sends ACCEPTED with the app's id and puts the app in
			// Quy's room.
			TestApp.dialog(text("_T_ONLINE_INVITEPLAY") + ": Quy").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(a.userId + "", quy.push("ACCEPTED")[1]);
			TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof WaitOpponentLayout, 10000);
			assertEquals(id, ((WaitOpponentLayout) act.getVfContent().getCurrentView()).getMatchId());
		}
	}
}
