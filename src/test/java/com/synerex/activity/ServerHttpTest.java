/*
 * Runs app features that talk HTTP to the stub server and checks both sides: what the app shows
 * and what the server recorded in its State. Tests that set State flags or lists first restore
 * them in finally, so later tests see the defaults. TestApp.waitFor with a 10 second limit covers
 * the background requests.
 */
package com.synerex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import com.melnotor.android.R;
import com.synerex.TestApp;
import com.synerex.data.Global;
import com.synerex.data.RemoteConfig;
import com.synerex.online.ProtocolClient;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.State;
import stubserver.StubServer;

/** The jobs the app does over HTTP, against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ServerHttpTest {
	/**
	 * JUnit makes a new instance for each test, so start runs once per test and its state is kept
	 * here.
	 */
	private final State state = StubServer.start().state;

	@Test
	public void remoteConfigAtStartNamesTheServerAndShowsItsMessage() {
		state.messageWeb = "{\"title\":\"News\",\"text\":\"<b>Hello</b>\"}";
		try {
			ChineseChessMainActivity act = TestApp.start();
			// Config loading finishes in the background; the wait ends when the flag reads 2.
			TestApp.waitFor(() -> RemoteConfig.isLoadConfigFinish == 2, 10000);
			assertEquals("localhost", RemoteConfig.server);
			assertEquals(StubServer.TCP_PORT, RemoteConfig.port);
			assertEquals("News", shadowOf(TestApp.dialog(null)).getTitle().toString());
			// The config is also cached in a file under the files directory.
			assertTrue(new File(act.getFilesDir(), "data/" + act.getPackageName() + "/config").exists());
		} finally {
			state.messageWeb = null;
		}
	}

	@Test
	public void registerAnAccountThenTheSameEmailIsRefusedAndNoReplyIsAnError() {
		ChineseChessMainActivity act = TestApp.start();
		// The nanoTime suffix gives an email the server has not seen, so the first registration
		// succeeds.
		String email = "reg" + System.nanoTime() + "@mail.example";
		act.onClickRegisterEmail(email, "secret", "Reg Name");
		assertEquals(LanguageController.getValue("_T_REGISTER_SUCCESS"), shadowOf(TestApp.dialog(null)).getMessage().toString());
		State.Account a = state.byEmail(email);
		// The server stores the hex form of the hashed password, not the plain one.
		assertEquals(Utils.bin2hex(Utils.hashPass("secret")), a.passwordHash);
		assertEquals("Reg Name", a.fullname);

		act.onClickRegisterEmail(email, "other", "Other");
		TestApp.waitToast(LanguageController.getValue("_T_REGISTER_EMAILINUSE"));
		// With httpDown set, the server gives no reply, and the app reports that as "Register
		// Error".
		state.httpDown = true;
		try {
			act.onClickRegisterEmail("down" + email, "secret", "Down");
			TestApp.waitToast("Register Error");
		} finally {
			state.httpDown = false;
		}
	}

	@Test
	public void gameTourDatabaseDownloadsToExternalStorage() throws Exception {
		ChineseChessMainActivity act = TestApp.start();
		act.findViewById(R.id.menu_gametour).performClick();
		TestApp.endAnimations(act);
		// Confirming the prompt starts the download; the wait ends once the file has data and the
		// latest dialog has closed.
		TestApp.dialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File db = new File(Environment.getExternalStorageDirectory(), "MelnoTor/ChineseChessDB.db");
		TestApp.waitFor(() -> db.length() > 0 && ShadowAlertDialog.getLatestAlertDialog() != null
				&& !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
		// The path is relative to the working directory; the downloaded file must equal the
		// bundled asset byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("../src/main/assets/databases/ChineseChessDB.db").toPath()),
				Files.readAllBytes(db.toPath()));
	}

	@Test
	public void notificationPopupOpensItsLinkAndCountsTheClick() {
		// The notifications list is changed only under the state's lock.
		synchronized (state) {
			state.notifications.add(ProtocolClient.row("NotificationId", "n1", "Description", "A new game", "Title", "Try it",
					"TryNowText", "Try now", "CancelText", "Later", "MaxClick", "3", "MaxImpression", "5",
					"URL", "http://store.example/game", "AppId", "game"));
		}
		try {
			ChineseChessMainActivity act = TestApp.start();
			AlertDialog d = TestApp.dialog(null);
			assertEquals("Try it", shadowOf(d).getTitle().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The positive button opens the link and reports the click to the server, and the
			// local counter for the id becomes 1.
			TestApp.waitFor(() -> state.notificationClicks.containsKey("n1"), 10000);
			assertEquals("http://store.example/game", shadowOf(act).getNextStartedActivity().getDataString());
			assertEquals(1, Utils.getSharedPreferences(Global.mainAct).getInt("n1", 0));
			synchronized (state) {
				state.notifications.clear(); // none from the server now: the popup comes from the cache
			}
			act = TestApp.start();
			// The second start still shows the popup, taken from the app's cache, and it opens the
			// same link.
			TestApp.dialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestApp.idle();
			assertEquals("http://store.example/game", shadowOf(act).getNextStartedActivity().getDataString());
		} finally {
			synchronized (state) {
				state.notifications.clear();
			}
		}
	}
}
