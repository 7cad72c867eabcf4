/*
 * Drives the main activity through the top-player list, the point exchange and ad switch, and
 * tournament registration, all against the stub server's shared State. Each test first creates an
 * account directly in that State and logs the app in with OnlineAccountTest.loggedIn. It then
 * clicks views and waits for list rows, toasts, or changes to the account's fields on the server
 * side. After each test the app's connection is closed, so the next test logs in again from
 * scratch.
 */
package com.synerex.online;

import static com.synerex.TestApp.waitToast;
import static com.synerex.TestApp.find;
import static com.synerex.online.ProtocolClient.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.TestApp;
import com.synerex.activity.ChineseChessMainActivity;
import com.synerex.core.ChessCore;
import com.synerex.data.Global;
import com.synerex.data.ServerRankData;
import com.synerex.tournament.Tournament;
import com.synerex.util.LanguageController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;
import stubserver.StubServer;

/** The online jobs the app does over HTTP (top players, points, tournaments), logged in over TCP. */
@RunWith(RobolectricTestRunner.class)
public class OnlineHttpTest {
	/**
	 * The stub server's shared state. Every edit to it here is made inside a synchronized (state)
	 * block, the same way ProtocolClient.account locks it.
	 */
	private final State state = StubServer.start().state;

	@After
	public void disconnect() {
		ChessCore.Disconnect();
	}

	private static State.Account account(String name) {
		// The System.nanoTime suffix gives each call its own e-mail, so accounts from different
		// tests or runs never share one. The password "pw" must match the one each test passes to
		// loggedIn.
		return ProtocolClient.account(name + System.nanoTime() + "@mail.example", "pw", name);
	}

	/** The list view of the screen shown, once it has rows. */
	private static ListView list(ChineseChessMainActivity act) {
		// The first ListView of the screen now shown. Its adapter is filled asynchronously, so the
		// wait keeps callers that read item 0 from seeing an empty list.
		ListView lv = find(act.getVfContent().getCurrentView(), ListView.class, null);
		TestApp.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 10000);
		return lv;
	}

	/** Clicks the positive button of the next dialog that is not a progress spinner. */
	private static void confirm() {
		TestApp.dialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void topPlayersHighestFirst() {
		State.Account me = account("Top");
		// A score this high puts the account above every other account in the state, including the
		// score-100 accounts that ProtocolClient.account makes, so it must come first.
		me.score = 100000;
		ChineseChessMainActivity act = OnlineAccountTest.loggedIn(me, "pw");
		act.onClickButtonHighScore();
		ListView lv = list(act);
		ServerRankData first = (ServerRankData) lv.getAdapter().getItem(0);
		assertEquals(me.userId, first.getiUserId());
		assertEquals("Top", first.getNickName());
		// Each neighbouring pair is checked, so the whole list must be in non-increasing order of
		// score.
		for (int i = 1; i < lv.getAdapter().getCount(); i++)
			assertTrue(((ServerRankData) lv.getAdapter().getItem(i - 1)).getScore()
					>= ((ServerRankData) lv.getAdapter().getItem(i)).getScore());
	}

	@Test
	public void pointsBuyScoreAndSwitchAdsOffButTooFewAreRefused() {
		State.Account me = account("Points");
		// With a score of 0, trying to add a match offers the ad. The wait then polls the
		// server-side field until it shows the earned point.
		me.score = 0;
		ChineseChessMainActivity act = OnlineAccountTest.loggedIn(me, "pw");
		// no score left: watching an ad earns one
		act.onClickAddMatch();
		confirm();
		TestApp.waitFor(() -> me.score == 1, 10000);

		// GAID is filled in asynchronously. It is lower-cased before it is used as the
		// rewardPoints key.
		TestApp.waitFor(() -> !Global.GAID.isEmpty(), 10000);
		String gaid = Global.GAID.toLowerCase();
		synchronized (state) {
			state.rewardPoints.put(gaid, 5);
		}
		act.onClickButtonProfile();
		View profile = act.getVfContent().getCurrentView();
		// The profile shows the point balance in an EditText, so finding one with the text "5"
		// means the balance has loaded.
		TestApp.waitFor(() -> find(profile, EditText.class, "5") != null, 10000);
		find(profile, TextView.class, LanguageController.getValue("_T_ADS_EXCHANGE_TITLE")).performClick();
		// Five points are too few for the exchange, so the app shows this toast and asks for no
		// confirmation.
		waitToast("Not enough point!");

		synchronized (state) {
			state.rewardPoints.put(gaid, 60);
		}
		find(profile, TextView.class, LanguageController.getValue("_T_ADS_EXCHANGE_TITLE")).performClick();
		confirm();
		waitToast(LanguageController.getValue("_T_ADS_EXCHANGE_SUCCESS"));
		// 1 point from the ad plus 10 from the exchange gives 11.
		assertEquals(11, me.score);
		find(profile, TextView.class, LanguageController.getValue("_T_ADS_BTN_DISABLE")).performClick();
		confirm();
		waitToast(LanguageController.getValue("_T_ADS_DISABLE_SUCCESS"));
		assertTrue(Global.disableAds);
		TestApp.waitFor(() -> find(profile, EditText.class, "0") != null, 10000); // no points left, and no request left running
	}

	@Test
	public void tournamentListDetailsAndRegistration() {
		State.Account me = account("Player");
		// Other tests may add tournaments too, so this one is found by its id, not by its position
		// in the list.
		int id = 41;
		synchronized (state) {
			state.tournaments.add(row("Id", id, "Name", "Spring Cup", "Description", "d", "DescriptionLink",
					"http://games.example/cup.html", "RegisterLink", "http://games.example/reg.html", "State", 1, "GameId", 2));
		}
		ChineseChessMainActivity act = OnlineAccountTest.loggedIn(me, "pw");
		act.onClickButtonTournament();
		ListView lv = list(act);
		int i = 0;
		while (((Tournament) lv.getAdapter().getItem(i)).getId() != id) i++;
		lv.performItemClick(null, i, 0);
		View info = act.getVfContent().getCurrentView();
		// Registering takes two clicks: Register on the info view opens a view whose "Register
		// Tournament" sends the request.
		find(info, TextView.class, "Register").performClick();
		find(act.getVfContent().getCurrentView(), TextView.class, "Register Tournament").performClick();
		waitToast("Register Player For Tournament: {\"Result\":\"Success\"}");
		find(info, TextView.class, "Tournament Players").performClick();
		// The expected text stops at the user id, so only the start of the player list is checked.
		waitToast("Getting tournament player list: {\"Result\":\"Success\",\"Players\":[{\"UserId\":" + me.userId);
	}
}
