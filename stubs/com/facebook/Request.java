// Stand-in for the Facebook Android SDK 3.x Request: Graph requests answered locally: /me and /me/friends from the system properties facebook.user.id, facebook.user.name and facebook.friends ("id:name,id:name"), a post (me/feed) with a new post id.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private static int posts;

	private final boolean opened;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;

	// The parameters are not kept: the stand-in holds no feed.
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.opened = session != null && session.isOpened();
		this.graphPath = graphPath;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject me = response.getGraphObject();
				callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
			}
		}).executeAsync();
	}

	public static void executeMyFriendsRequestAsync(Session session, final GraphUserListCallback callback) {
		new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getGraphObject() != null) {
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					users = new ArrayList<GraphUser>();
					for (int i = 0; i < data.length(); i++) {
						users.add(new GraphUser(data.optJSONObject(i)));
					}
				}
				callback.onCompleted(users, response);
			}
		}).executeAsync();
	}

	// Answers on a background thread; the callback runs on the main thread.
	public void executeAsync() {
		new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... params) {
				return answer();
			}

			@Override
			protected void onPostExecute(Response response) {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// The signed-in user, the friends as {"data": [users]}, or a new post's id; no graph object
	// when the session is not open.
	private Response answer() {
		if (!opened) {
			return new Response(null);
		}
		String id = System.getProperty(Session.USER_ID, "");
		try {
			if (httpMethod == HttpMethod.POST) {
				synchronized (Request.class) {
					return new Response(new GraphObject(new JSONObject().put("id", id + "_" + ++posts)));
				}
			}
			if (graphPath.equals("me")) {
				return new Response(new GraphObject(user(id, System.getProperty("facebook.user.name", id))));
			}
			JSONArray data = new JSONArray();
			for (String friend : System.getProperty("facebook.friends", "").split(",")) {
				String[] idName = friend.trim().split(":", 2);
				if (!idName[0].isEmpty()) {
					data.put(user(idName[0], idName.length > 1 ? idName[1] : idName[0]));
				}
			}
			return new Response(new GraphObject(new JSONObject().put("data", data)));
		} catch (JSONException e) {
			return new Response(null);
		}
	}

	private static JSONObject user(String id, String name) throws JSONException {
		return new JSONObject().put("id", id).put("name", name);
	}
}
