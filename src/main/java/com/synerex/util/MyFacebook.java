package com.synerex.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

/**
 * Facebook sharing. facebook_Current is what to do once a session opens: 0 log into the game
 * server, 1 publish the story kept in mess, name and des.
 */
public class MyFacebook {
	public static int facebook_Current = 0;
	public static String mess;
	public static String name;
	public static String des;

	/** Posts the story to the user's feed with the open session and toasts the outcome. */
	public static void publishStory(final Activity activity, String message, String name, String description) {
		// Back to 0, so that a session opening later is not taken as a request to publish again.
		facebook_Current = 0;
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			Toast.makeText(activity, "Facebook is not connected.", Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("name", name);
		params.putString("description", description);
		// The post links to the app's store page, built from the package name.
		params.putString("link", "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		new Request(session, "me/feed", params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// Only a response that carries a graph object counts as posted.
				Toast.makeText(activity, response.getGraphObject() != null ? "Posted to Facebook."
						: "Cannot post to Facebook!", Toast.LENGTH_SHORT).show();
			}
		}).executeAsync();
	}
}
