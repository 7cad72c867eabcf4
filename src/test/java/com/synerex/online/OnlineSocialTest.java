/*
 * Tests the app's friend list, friend requests in both directions, friend info and unfriending,
 * messages, and sharing. The app is logged in as one account. The other accounts are
 * ProtocolClient connections that send requests and read pushes from the stub server. Friendships
 * are seeded directly in the server state with befriend. Popups are found through Robolectric's
 * latest popup window, and dialogs by their title text through TestApp.dialog. After each test the
 * app's connection is closed.
 */
package com.synerex.online;

import static com.synerex.TestApp.dialog;
import static com.synerex.TestApp.find;
import static com.synerex.TestApp.findAll;
import static com.synerex.online.OnlineAccountTest.loggedIn;
import static com.synerex.online.OnlineAccountTest.text;
import static com.synerex.TestApp.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.TestApp;
import com.synerex.activity.ChineseChessMainActivity;
import com.synerex.adapter.FriendListAdapter;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Friend;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;

/** The online social side (friends, messages, sharing); the other players are driven over the stand-in's protocol. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSocialTest {
	@After
	public void disconnect() {
		ChessCore.Disconnect();
	}

	/**
	 * Adds each account to the other's friend list while holding the state lock, so both sides see
	 * the friendship.
	 */
	static void befriend(State.Account a, State.Account b) {
		synchronized (StubServer.start().state) {
			a.friends.add(b.userId);
			b.friends.add(a.userId);
		}
	}

	/** Logs the app in as a and shows the friend tab. */
	private static ChineseChessMainActivity friendTab(State.Account a) {
		// "secret" matches the password every test here gives to ProtocolClient.account. The idle
		// call runs the main looper so the friend tab is in place before the method returns.
		ChineseChessMainActivity act = loggedIn(a, "secret");
		act.findViewById(R.id.afterlogin_friend).performClick();
		TestApp.idle();
		return act;
	}

	private static boolean hasFriend(int userId) {
		// The loop runs over a copy, so the list can change while it is scanned without a
		// ConcurrentModificationException.
		for (Friend f : new ArrayList<>(ChessCommon.alFriend))
			if (f.getUserId() == userId) return true;
		return false;
	}

	private static ListView friendList(ChineseChessMainActivity act) {
		// The screen may hold several ListViews. Only the one backed by a FriendListAdapter
		// counts, and the method fails if there is none.
		for (ListView lv : findAll(act.getVfContent().getCurrentView(), ListView.class, null))
			if (lv.getAdapter() instanceof FriendListAdapter) return lv;
		throw new AssertionError("no friend list");
	}

	private static View popup(ChineseChessMainActivity act) {
		return shadowOf(act.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Clicks the send button of a compose popup (its plain buttons are Back, then Send). */
	private static void send(View popup) {
		List<Button> buttons = findAll(popup, Button.class, null);
		// The exact-class test drops subclasses of Button, such as check boxes, which leaves only
		// plain buttons for the index to count.
		buttons.removeIf(b -> b.getClass() != Button.class);
		buttons.get(1).performClick();
	}

	@Test
	public void friendListShowsLiveStatus() throws Exception {
		State.Account a = ProtocolClient.account("fay@mail.example", "secret", "Fay");
		State.Account b = ProtocolClient.account("gus@mail.example", "secret", "Gus");
		befriend(a, b);
		ChineseChessMainActivity act = friendTab(a);
		TestApp.waitFor(() -> friendList(act).getCount() == 1, 10000);
		// getView builds a new row from the adapter's current data. With Gus offline, the game
		// label is hidden.
		TextView game = find(friendList(act).getAdapter().getView(0, null, friendList(act)), TextView.class, "Game: Chinese Chess");
		assertEquals(View.GONE, game.getVisibility());
		// Gus logging in over TCP should set his status to 1 and show the label. The
		// try-with-resources block closes his socket afterwards.
		try (ProtocolClient gus = new ProtocolClient().login(b)) {
			TestApp.waitFor(() -> ((Friend) friendList(act).getAdapter().getItem(0)).getbStatus() == 1, 10000);
			game = find(friendList(act).getAdapter().getView(0, null, friendList(act)), TextView.class, "Game: Chinese Chess");
			assertEquals(View.VISIBLE, game.getVisibility());
		}
	}

	@Test
	public void addsAFriendAndAnswersRequests() throws Exception {
		State.Account a = ProtocolClient.account("hal@mail.example", "secret", "Hal");
		State.Account b = ProtocolClient.account("ida@mail.example", "secret", "Ida");
		State.Account c = ProtocolClient.account("jon@mail.example", "secret", "Jon");
		State.Account d = ProtocolClient.account("kim@mail.example", "secret", "Kim");
		ChineseChessMainActivity act = friendTab(a);
		// All three clients log in before anything is sent, so each one can receive its pushes.
		try (ProtocolClient ida = new ProtocolClient().login(b); ProtocolClient jon = new ProtocolClient().login(c);
				ProtocolClient kim = new ProtocolClient().login(d)) {
			// the app asks Ida, who accepts
			act.findViewById(R.id.afterlogin_friend_option).performClick();
			View popup = popup(act);
			find(popup, EditText.class, text("_T_ONLINE_EMAILFRIEND")).setText(b.email);
			find(popup, EditText.class, text("_T_ONLINE_TYPEMESSAGE")).setText("play with me");
			send(popup);
			waitToast(text("_T_ONLINE_FRIENDREQUESTSENT"));
			// Field 3 of the push carries the message. Fields 4 and 2 are passed back unchanged in
			// ACCEPTFRIEND.
			String[] request = ida.push("FRIENDREQ");
			assertEquals("play with me", request[3]);
			assertEquals("OK", ida.request("ACCEPTFRIEND", request[4], request[2])[0]);
			TestApp.waitFor(() -> hasFriend(b.userId), 10000);
			// Jon asks the app, which accepts
			jon.request("ADDFRIEND", 0, a.email, "hello Hal");
			// The request shows a dialog titled with the sender's e-mail, and its positive button
			// accepts. The FRIENDACCEPT push then carries the app user's id in field 1.
			dialog(text("_T_ONLINE_ADDFRIEND") + ": " + c.email).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestApp.waitFor(() -> hasFriend(c.userId), 10000);
			assertEquals(a.userId + "", jon.push("FRIENDACCEPT")[1]);
			// Kim asks the app, which rejects
			kim.request("ADDFRIEND", 0, a.email, "hello again");
			// The negative button rejects. The idle call lets the reply go out, and the
			// FRIENDREJECT push carries the app user's e-mail, not the id.
			dialog(text("_T_ONLINE_ADDFRIEND") + ": " + d.email).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			TestApp.idle();
			assertEquals(a.email, kim.push("FRIENDREJECT")[1]);
			assertFalse(hasFriend(d.userId));
		}
	}

	@Test
	public void showsAFriendsInfoAndUnfriends() {
		State.Account a = ProtocolClient.account("lee@mail.example", "secret", "Lee");
		State.Account b = ProtocolClient.account("max@mail.example", "secret", "Max");
		befriend(a, b);
		ChineseChessMainActivity act = friendTab(a);
		TestApp.waitFor(() -> friendList(act).getCount() == 1, 10000);
		ListView list = friendList(act);
		// Clicking a friend row opens a dialog of actions, which is taken as the latest dialog.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog actions = ShadowDialog.getLatestDialog();
		find(actions.getWindow().getDecorView(), TextView.class, text("_T_ONLINE_VIEWINFO")).performClick();
		assertNotNull(find(popup(act), TextView.class, b.email));
		// The actions dialog is opened again for the second choice.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		actions = ShadowDialog.getLatestDialog();
		find(actions.getWindow().getDecorView(), TextView.class, text("_T_ONLINE_UNFRIEND")).performClick();
		dialog(text("_T_ONLINE_ASKDELETEFRIEND")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(text("_T_ONLINE_DELETEFRIENDSUCCESS"));
		// The local list is already updated when the toast shows. The server-side list is polled,
		// since it may change later.
		assertFalse(hasFriend(b.userId));
		TestApp.waitFor(() -> !a.friends.contains(b.userId), 10000);
	}

	@Test
	public void sendsAndReceivesMessages() throws Exception {
		State.Account a = ProtocolClient.account("ned@mail.example", "secret", "Ned");
		State.Account b = ProtocolClient.account("ola@mail.example", "secret", "Ola");
		befriend(a, b);
		ChineseChessMainActivity act = friendTab(a);
		try (ProtocolClient ola = new ProtocolClient().login(b)) {
			// a message comes in; the app replies from its dialog
			ola.request("MSG", a.userId, "hello Ned 😀 chào");
			AlertDialog incoming = dialog(text("_T_ONLINE_MESSAGE") + ": hello Ned 😀 chào");
			incoming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestApp.idle();
			// The positive button of the incoming dialog opens a separate reply dialog, and the
			// text is typed into that one.
			AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(incoming, reply);
			find(shadowOf(reply).getView(), EditText.class, null).setText("hi Ola 👍");
			reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestApp.idle();
			// Field 14 of a MSG push holds the message text.
			assertEquals("hi Ola 👍", ola.push("MSG")[14]);
			// the message centre lists the conversation; a message composed there goes by e-mail
			act.findViewById(R.id.afterlogin_btn_chat).performClick();
			TestApp.waitFor(() -> findAll(act.getVfContent().getCurrentView(), ListView.class, null).get(0).getCount() == 1, 10000);
			List<Button> buttons = findAll(act.getVfContent().getCurrentView(), Button.class, null);
			// The compose button is the last Button on the message centre screen.
			buttons.get(buttons.size() - 1).performClick(); // compose
			View popup = popup(act);
			find(popup, EditText.class, text("_T_ONLINE_EMAILFRIEND")).setText(b.email);
			find(popup, EditText.class, text("_T_ONLINE_TYPEMESSAGE")).setText("good game");
			send(popup);
			waitToast(text("_T_ONLINE_MESSAGESENT") + "!");
			String[] message = ola.push("MSG");
			assertEquals(a.userId + "", message[1]);
			assertEquals("good game", message[14]);
			// the conversation shows the messages and sends
			ListView centre = findAll(act.getVfContent().getCurrentView(), ListView.class, null).get(0);
			centre.performItemClick(centre.getAdapter().getView(0, null, centre), 0, 0);
			// Three messages so far: the incoming one, the reply, and "good game". Sending "see
			// you" makes it four.
			TestApp.waitFor(() -> act.getVfContent().getCurrentView() instanceof ConversationLayout
					&& ((ConversationLayout) act.getVfContent().getCurrentView()).getArrConversations().size() == 3, 10000);
			View conversation = act.getVfContent().getCurrentView();
			find(conversation, EditText.class, text("_T_ONLINE_TYPEMESSAGE") + "...").setText("see you");
			find(conversation, TextView.class, text("_T_COMMON_BTN_SEND")).performClick();
			// The push can arrive before the conversation list is refreshed, so the count of four
			// is waited for separately.
			assertEquals("see you", ola.push("MSG")[14]);
			TestApp.waitFor(() -> ((ConversationLayout) conversation).getArrConversations().size() == 4, 10000);
		}
	}

	@Test
	public void sharesByEmailAndFacebook() {
		State.Account a = ProtocolClient.account("rae@mail.example", "secret", "Rae");
		System.setProperty("facebook.user.id", "5001");
		ChineseChessMainActivity act = friendTab(a);
		act.findViewById(R.id.afterlogin_btn_share).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Email").performClick();
		// The e-mail choice starts a chooser, which wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = shadowOf(act).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
		// The share dialog is opened again for the Facebook choice.
		act.findViewById(R.id.afterlogin_btn_share).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Facebook").performClick();
		waitToast("Posted to Facebook.");
	}
}
