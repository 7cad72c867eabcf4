/*
 * Drives the app's account flows (e-mail sign-in after a wrong password, Facebook sign-in with
 * friends, logout, profile edits and the update offer) under Robolectric against the stub server.
 * Each test first creates its accounts through ProtocolClient.account and then works the real
 * activity's views. signIn only taps through the login form, afterLogin blocks until the
 * after-login screen is in place, and loggedIn chains the two. The other online test classes reuse
 * these helpers statically. UI text is looked up through language keys, so the tests follow the
 * app's active language.
 */
package com.synerex.online;

import static com.synerex.TestApp.dialog;
import static com.synerex.TestApp.find;
import static com.synerex.TestApp.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.synerex.TestApp;
import com.synerex.activity.ChineseChessMainActivity;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.data.RemoteConfig;
import com.synerex.layout.MenuLayout;
import com.synerex.online.afterlogin.AfterLoginLayout;
import com.synerex.util.LanguageController;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;
import stubserver.StubServer;

/** The online account (sign-in by e-mail or Facebook, log-out, profile, update offer) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineAccountTest {
	/**
	 * ChessCore is reached only through static calls, so the session is closed after every test
	 * and the next test does not start already connected.
	 */
	@After
	public void disconnect() {
		ChessCore.Disconnect();
	}

	/**
	 * Resolves a language key through LanguageController, so finds and assertions match the text
	 * the app actually shows rather than fixed English strings.
	 */
	static String text(String key) {
		return LanguageController.getValue(key);
	}

	/** Opens the login screen, types e-mail and password and signs in. */
	static void signIn(ChineseChessMainActivity act, String email, String password) {
		// The Play Online menu button opens the login screen; idle() runs the queued UI work so
		// that getCurrentView returns that screen.
		act.findViewById(R.id.menu_playonline).performClick();
		TestApp.idle();
		View login = act.getVfContent().getCurrentView();
		// The e-mail field is found by the literal "Email", not by a language key, unlike the
		// password field and the button.
		find(login, EditText.class, "Email").setText(email);
		find(login, EditText.class, text("_T_ONLINE_REGISTERPASS")).setText(password);
		// The click only starts the sign-in and the result arrives asynchronously, so callers must
		// wait afterwards, with afterLogin or waitToast.
		find(login, Button.class, text("_T_ONLINE_SIGNIN")).performClick();
	}

	/** Waits for the after-login screen. */
	static AfterLoginLayout afterLogin(ChineseChessMainActivity act) {
		ViewFlipper vf = act.getVfContent();
		// Success means the flipper holds exactly two children and the second is an
		// AfterLoginLayout. logsOut later waits for the count to drop back to 1. This gives up
		// after 10000 ms.
		TestApp.waitFor(() -> vf.getChildCount() == 2 && vf.getChildAt(1) instanceof AfterLoginLayout, 10000);
		return (AfterLoginLayout) vf.getChildAt(1);
	}

	/** Starts the app and logs in as the account. */
	static ChineseChessMainActivity loggedIn(State.Account a, String password) {
		ChineseChessMainActivity act = TestApp.start();
		signIn(act, a.email, password);
		afterLogin(act);
		return act;
	}

	@Test
	public void logsInWithEmailAndPasswordAfterAWrongOne() {
		// The account's password is "secret", so the first attempt below with "guess" must fail.
		State.Account a = ProtocolClient.account("ann@mail.example", "secret", "Ann");
		ChineseChessMainActivity act = TestApp.start();
		signIn(act, a.email, "guess");
		// A wrong password shows only a toast, and the login screen stays current, as the next
		// check confirms.
		TestApp.waitToast(text("_T_LOGIN_WRONG"));
		View login = act.getVfContent().getCurrentView();
		assertTrue(login instanceof LoginLayout);
		// Only the password is retyped; the e-mail field keeps the value typed on the first
		// attempt.
		find(login, EditText.class, text("_T_ONLINE_REGISTERPASS")).setText("secret");
		find(login, Button.class, text("_T_ONLINE_SIGNIN")).performClick();
		afterLogin(act);
		// The client context in ChessCore shows that the session belongs to this account. For an
		// e-mail login its id string is the address, whereas in the Facebook test it is the
		// Facebook user id.
		assertEquals(a.userId, ChessCore.GetClientContextIUserID());
		assertEquals("ann@mail.example", ChessCore.GetClientContextSzId());
		// The after-login screen labels the account's score; a freshly created account reads 100
		// here.
		assertNotNull(find(act.getVfContent().getCurrentView(), TextView.class, text("_T_WAITOPPONENT_SCORE") + ": 100"));
	}

	@Test
	public void logsInWithFacebookAndBringsTheFriends() {
		// The Facebook identity and friend list are set as system properties before the app
		// starts. The friends value pairs an id and a name with a colon.
		System.setProperty("facebook.user.id", "4001");
		System.setProperty("facebook.user.name", "Cara Facebook");
		System.setProperty("facebook.friends", "4002:Dan Facebook");
		ChineseChessMainActivity act = TestApp.start();
		act.findViewById(R.id.menu_playonline).performClick();
		TestApp.idle();
		List<Button> buttons = findAll(act.getVfContent().getCurrentView(), Button.class, null);
		// The button is picked by position, so any button added after it on the login screen would
		// make this click land elsewhere.
		buttons.get(buttons.size() - 1).performClick(); // the Facebook button
		afterLogin(act);
		assertEquals(1, ChessCore.GetClientContextAccountType());
		assertEquals("4001", ChessCore.GetClientContextSzId());
		// Friends arrive after the login screen has changed, so the test waits for exactly one
		// entry before reading its name.
		TestApp.waitFor(() -> ChessCommon.alFriend.size() == 1, 10000);
		assertEquals("Dan Facebook", ChessCommon.alFriend.get(0).getFullname());
	}

	@Test
	public void logsOut() throws Exception {
		State.Account a = ProtocolClient.account("cid@mail.example", "secret", "Cid");
		ChineseChessMainActivity act = loggedIn(a, "secret");
		act.findViewById(R.id.afterlogin_logout).performClick();
		// Logging out asks for confirmation first; only the positive button goes on.
		dialog(text("_T_ONLINE_ASKLOGOUT")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> act.getVfContent().getChildCount() == 1, 10000);
		assertTrue(act.getVfContent().getCurrentView() instanceof MenuLayout);
		// A second client, logged in as another account, asks the server about the first user, so
		// the logout is checked from the server's side and not just from the UI.
		try (ProtocolClient other = new ProtocolClient()) {
			other.login(ProtocolClient.account("cid2@mail.example", "secret", "Cid2"));
			assertEquals("0", other.request("USER", a.userId)[11]); // state: offline
		}
	}

	@Test
	public void showsAndEditsTheProfile() {
		State.Account a = ProtocolClient.account("dee@mail.example", "secret", "Dee");
		// These fields are set on the server's account object before login, so the profile screen
		// loads them from there.
		a.nickname = "dee";
		a.statusText = "Hello";
		a.gender = "Female";
		ChineseChessMainActivity act = loggedIn(a, "secret");
		act.findViewById(R.id.afterlogin_btn_profile).performClick();
		TestApp.idle();
		View profile = act.getVfContent().getCurrentView();
		assertNotNull(find(profile, TextView.class, "dee@mail.example"));
		act.findViewById(R.id.profile_sp_gender).performClick();
		// The gender chooser opens as a dialog whose checked row must be the account's "Female",
		// at position 1.
		assertEquals(1, dialog(text("_T_ONLINE_PROFILEGENDER") + ": ").getListView().getCheckedItemPosition()); // the shown one
		// The fields are found by their current text, so these strings must equal the nickname and
		// status set on the account above.
		find(profile, EditText.class, "dee").setText("deedee");
		find(profile, EditText.class, "Hello").setText("Ready to play");
		act.findViewById(R.id.profile_btn_update).performClick();
		TestApp.waitToast(text("_T_UPDATE_PROFILE_SUCCESS"));
		// After the success toast, the server's account object itself holds the new values, and
		// ChessCore's cached nickname changes with them.
		assertEquals("deedee", a.nickname);
		assertEquals("Ready to play", a.statusText);
		assertEquals("deedee", ChessCore.GetClientContextNickName());
	}

	@Test
	public void newerVersionOffersTheUpdate() {
		State.Account a = ProtocolClient.account("eve@mail.example", "secret", "Eve");
		// StubServer.start() gives access to the server's shared state. The version is raised
		// before the app starts, so its configuration load sees a newer version.
		State state = StubServer.start().state;
		state.version = "9.0";
		try {
			ChineseChessMainActivity act = TestApp.start();
			// Sign-in starts only after the configuration load flag reaches 2, so the version
			// check has the server's version to compare with.
			TestApp.waitFor(() -> RemoteConfig.isLoadConfigFinish == 2, 10000);
			signIn(act, a.email, "secret");
			// The neutral button of the version dialog leads to the store, as the next started
			// activity shows.
			dialog(text("_T_CHECKVERSION")).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			TestApp.idle();
			Intent market = shadowOf(act).getNextStartedActivity();
			assertNotNull(market);
			// The started intent's data must be exactly RemoteConfig.market.
			assertEquals(RemoteConfig.market, market.getDataString());
		} finally {
			// Both the server's version and the static RemoteConfig field are reset even if an
			// assertion fails, so later tests in the same JVM do not get the update offer.
			state.version = null;
			RemoteConfig.version_application = Global.versionName; // as the stand-in reports it again
		}
	}
}
