// Stand-in for the Facebook Android SDK 3.x Session: signs in, with no login screen, as the one local user that the system property facebook.user.id gives.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	static final String USER_ID = "facebook.user.id";
	private static final String TOKEN = "token";
	private static final String SAVED_STATE = "com.facebook.Session.state";

	private static Session activeSession;

	private final SharedPreferences tokenCache;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state;

	// A user who signed in before and did not sign out has a cached token.
	public Session(Context context) {
		tokenCache = context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
		state = tokenCache.getBoolean(TOKEN, false) ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (allowLoginUI || session.state == SessionState.CREATED_TOKEN_LOADED) {
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	// Gives back the session that saveSession put in the bundle, or null when it holds none.
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		String saved = bundle.getString(SAVED_STATE);
		if (saved == null) {
			return null;
		}
		Session session = new Session(context);
		if (SessionState.valueOf(saved) != SessionState.OPENING) {
			session.state = SessionState.valueOf(saved);
		}
		if (callback != null) {
			session.addCallback(callback);
		}
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			bundle.putString(SAVED_STATE, session.state.name());
		}
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	// Opens a created session: OPENING at once, then, on the main thread, OPENED when a user is
	// set, else CLOSED_LOGIN_FAILED.
	public void openForRead(OpenRequest request) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
			return;
		}
		if (request != null && request.callback != null) {
			addCallback(request.callback);
		}
		setState(SessionState.OPENING, null);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING) {
					return;
				}
				String userId = System.getProperty(USER_ID, "");
				if (userId.isEmpty()) {
					setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("no Facebook user is set (" + USER_ID + ")"));
				} else {
					tokenCache.edit().putBoolean(TOKEN, true).commit();
					setState(SessionState.OPENED, null);
				}
			}
		});
	}

	public void closeAndClearTokenInformation() {
		tokenCache.edit().remove(TOKEN).commit();
		setState(SessionState.CLOSED, null);
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	// No login activity is ever started, so there is no result to take.
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}
}
