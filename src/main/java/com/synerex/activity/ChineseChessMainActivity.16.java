package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ViewFlipper;
import com.facebook.Session;
import com.facebook.SessionState;
import com.synerex.data.Global;
import com.synerex.data.Notification;
import com.synerex.delegate.DataDelegate;
import com.synerex.delegate.DialogDelegate;
import com.synerex.delegate.IChessHeader;
import com.synerex.delegate.IChessMatchPopUp;
import com.synerex.delegate.PlayOnlineDelegate;
import com.synerex.layout.MenuLayout;
import com.synerex.online.AutoMatchWaitingRoom;
import com.synerex.online.ConversationLayout;
import com.synerex.online.LoginLayout;
import com.synerex.online.MessageCenterLayout;
import com.synerex.online.ProfilesLayout;
import com.synerex.online.RegisterLayout;
import com.synerex.online.WaitOpponentLayout;
import com.synerex.online.afterlogin.AfterLoginLayout;
import com.synerex.online.afterlogin.NewMatchPopup;
import com.synerex.popup.FriendActionPopUp;
import com.synerex.tournament.Tournament;
import com.synerex.tournament.match.RegisterTournamentLayout;
import com.synerex.tournament.match.TournamentInfoLayout;
import com.synerex.tournament.match.TournamentLayout;
import com.synerex.tournament.match.TournamentPlayLayout;
import com.synerex.tournament.match.WaitingTournamentMatchLayout;
import com.synerex.tournament.match.matchlist.TournamentMatchListLayout;
import com.synerex.util.AnimationManager;
import com.synerex.util.NotificationManager;
import com.synerex.util.Utils;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements MenuLayout.IChessMenu, IChessHeader, DataDelegate,
		LoginLayout.IChessLogin, DialogDelegate, RegisterLayout.IChessRegister, AfterLoginLayout.IChessAfterLogin,
		FriendActionPopUp.IChessFriendPopUp, IChessMatchPopUp, ProfilesLayout.IChessProfile,
		MessageCenterLayout.IChessMessageCenter, ConversationLayout.ConversationDelegate,
		NewMatchPopup.NewMatchDelegate, WaitOpponentLayout.IChessWaitOpponent, PlayOnlineDelegate,
		AutoMatchWaitingRoom.AutoMatchDelegate, TournamentLayout.IChessTournament,
		RegisterTournamentLayout.IChessRegisterTournament, TournamentMatchListLayout.IChessTournamentMatchList,
		WaitingTournamentMatchLayout.IChessWaitingTournamentMatch, TournamentPlayLayout.IChessTournamentPlay,
		TournamentInfoLayout.IChessTournamentInfo {

	private final String tag = ChineseChessMainActivity.class.getSimpleName();

	private ViewFlipper vfContent;
	private TournamentInfoLayout tournamentInfoLayout = null;
	private RegisterTournamentLayout registerTournamentLayout = null;
	private TournamentMatchListLayout tournamentMatchListLayout = null;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	/**
	 * Loads notifications off the UI thread: first from NotificationManager, then from the on-disk
	 * cache when that yields null or an empty list. onPostExecute shows one at random and rewrites
	 * the cache.
	 */
	private class getListNotificationsTask extends AsyncTask<Void, Void, ArrayList<Notification>> {

		@Override
		protected ArrayList<Notification> doInBackground(Void... params) {
			ArrayList<Notification> arrNotifications = NotificationManager.getListNotifications();
			if (arrNotifications == null || arrNotifications.size() < 1) {
				// Fall back to the notifications cached on disk
				BufferedReader br = null;
				try {
					// Only the first line is read, because the cache is written as a single JSON
					// array with no line breaks.
					br = new BufferedReader(new FileReader(new File(getFilesDir().getPath() + "/data/" + getPackageName() + "/" + "notifications")));

					String json = br.readLine();
					JSONArray jArr = new JSONArray(json);

					arrNotifications = new ArrayList<Notification>();
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject jobj = jArr.getJSONObject(i);

						// The URL field is always passed as an empty string, since the cache
						// stores a literal placeholder rather than the real URL.
						Notification notification = new Notification(jobj.getString("NotificationId"), jobj.getString("Description"),

						jobj.getString("Title"), jobj.getString("TryNowText"), jobj.getString("CancelText"),

						jobj.getString("MaxClick"), jobj.getString("MaxImpression"), jobj.getString("URL"), "",
								jobj.getString("AppId"));

						arrNotifications.add(notification);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return arrNotifications;
		}

		@Override
		protected void onPostExecute(ArrayList<Notification> result) {
			// A null or empty result changes nothing, so the previous Global.arrNotifications and
			// the counters are kept.
			if (result != null && result.size() > 0) {
				Global.arrNotifications = result;

				// A rate of 0 means none has been drawn yet. A new one is picked between the
				// configured min and max and saved, so it survives restarts.
				if (Global.freeAdsRate == 0 && Global.config != null) {
					int maxFreeAdsRate = Global.config.getFreeAdsRate();
					int minFreeAdsRate = Global.config.getMinFreeAdsRate();
					Global.freeAdsRate = Utils.getRandomNumber(minFreeAdsRate, maxFreeAdsRate, new Random());
					editor.putInt("FreeAdsRate", Global.freeAdsRate);
					editor.commit();
				}

				// The popup is only considered once the app has been opened at least freeAdsRate
				// times. Whether or not a dialog shows, both counters then reset to 0, which
				// forces a fresh rate to be drawn next time.
				if (Global.numberOpenApp >= Global.freeAdsRate) {

					// The upper bound is size - 1 so the draw stays a valid index. This assumes
					// getRandomNumber includes both ends.
					int randomNotification = Utils.getRandomNumber(0, result.size() - 1, new Random());

					// && binds tighter than ||, so this reads as (config present and ads == 1) or
					// no config at all.
					if (Global.config != null && Global.config.getAds() == 1 || Global.config == null) {
						Notification notification = result.get(randomNotification);
						// The per-notification count is keyed by its ID. A notification is
						// suppressed once that count reaches MaxClick, and MaxClick must parse as
						// an int or this throws.
						int count = sharedPreferences.getInt(notification.getkNotification_ID(), 0);
						// isFinishing() keeps the dialog from being shown on an activity that is
						// going away.
						if (count < Integer.parseInt(notification.getkNotification_MaxClick()) && Global.keyState != 0 && !isFinishing()) {
							AlertDialog alert = NotificationManager.createDialog(ChineseChessMainActivity.this, notification);
							alert.show();
						}
					}
					Global.numberOpenApp = 0;
					Global.freeAdsRate = 0;
					editor.putInt("number_open_app", 0);
					editor.putInt("FreeAdsRate", 0);
					editor.commit();
				}

				// Cache the notifications on disk
				BufferedWriter br = null;
				try {
					File file = new File(getFilesDir().getPath() + "/data/" + getPackageName() + "/" + "notifications");
					// This only creates the file. It does not create the parent data/<package>
					// directories, so the FileWriter below can fail if they are absent, and that
					// failure is caught and logged.
					if (!file.exists()) {
						Log.i(tag, "File notifications chua ton tai");

						boolean bRet = file.createNewFile();
						if (bRet) {
							Log.i(tag, "Tao file thanh cong!!!");
						} else {
							Log.i(tag, "Tao file khong thanh cong!!!");
						}
					}

					JSONArray jArr = new JSONArray();
					for (int i = 0; i < result.size(); i++) {
						Notification notification = result.get(i);

						JSONObject jobj = new JSONObject();
						jobj.put("NotificationId", notification.getkNotification_ID());
						jobj.put("Description", notification.getkNotification_Description());
						jobj.put("Title", notification.getkNotification_Title());
						jobj.put("TryNowText", notification.getkNotification_TryNowText());
						jobj.put("CancelText", notification.getkNotification_CancelText());
						// The literal "URL" is stored, not the notification's URL. Reads from the
						// cache ignore this field anyway.
						jobj.put("URL", "URL");
						jobj.put("MaxImpression", notification.getkNotifcation_MaxImpression());
						jobj.put("MaxClick", notification.getkNotification_MaxClick());
						jobj.put("AppId", notification.getkNotification_AppId());
						jArr.put(i, jobj);
					}

					String json = jArr.toString();
					br = new BufferedWriter(new FileWriter(file));
					br.write(json);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the device ID in the background. It is persisted only when non-empty, so a failed
	 * fetch does not overwrite the saved value.
	 */
	private class getUDIDTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return NotificationManager.getUDID();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Global.udid is set even when the result is null or empty. Only the stored preference
			// is guarded.
			Global.udid = result;

			if (result != null && !result.equalsIgnoreCase("")) {
				Global.udid = result;
				editor.putString("udid", Global.udid);
				editor.commit();
			}
		}
	}

	/**
	 * Returns to the previous page and discards the info layout, so the next visit builds it
	 * afresh.
	 */
	@Override
	public void onClickBackTournamentInfo() {
		if (tournamentInfoLayout != null) {
			AnimationManager.left2rightAnim(vfContent);
			vfContent.showPrevious();

			vfContent.removeView(tournamentInfoLayout);
			tournamentInfoLayout = null;
		}
	}

	@Override
	public void onClickTournamentMatchList(Tournament tournament) {
		// The layout is built once and reused. A later call with a different tournament still
		// shows the first one.
		if (tournamentMatchListLayout == null) {
			tournamentMatchListLayout = new TournamentMatchListLayout(this, tournament, this);
			vfContent.addView(tournamentMatchListLayout);
		}
		if (vfContent.getCurrentView() != tournamentMatchListLayout) {
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(tournamentMatchListLayout));
		}
	}

	@Override
	public void onRegisterTournament(Tournament tournament) {
		// Same reuse rule as the match list: only the first tournament passed in is used.
		if (registerTournamentLayout == null) {
			registerTournamentLayout = new RegisterTournamentLayout(this, tournament, this);
			vfContent.addView(registerTournamentLayout);
		}
		if (vfContent.getCurrentView() != registerTournamentLayout) {
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(registerTournamentLayout));
		}
	}

	/**
	 * Every Facebook session state change, errors included, just refreshes the Facebook-related
	 * views.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateFBView();
		}
	}
}
