package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Friend;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.MessageCenterObject;
import com.synerex.delegate.DataDelegate;
import com.synerex.delegate.DialogDelegate;
import com.synerex.delegate.IChessHeader;
import com.synerex.delegate.IChessMatchPopUp;
import com.synerex.delegate.PlayOnlineDelegate;
import com.synerex.layout.MenuLayout;
import com.synerex.online.AutoMatchWaitingRoom;
import com.synerex.online.ConversationLayout;
import com.synerex.online.HighScoreLayout;
import com.synerex.online.LoginLayout;
import com.synerex.online.MessageCenterLayout;
import com.synerex.online.ProfilesLayout;
import com.synerex.online.RegisterLayout;
import com.synerex.online.WaitOpponentLayout;
import com.synerex.online.afterlogin.AfterLoginLayout;
import com.synerex.online.afterlogin.NewMatchPopup;
import com.synerex.online.coup.play.PlayCoUpOnlineLayout;
import com.synerex.online.playonline.PlayOnlineLayout;
import com.synerex.online.posture.CreatePostureLayout;
import com.synerex.online.posture.PostureOnlineLayout;
import com.synerex.popup.FriendActionPopUp;
import com.synerex.tournament.match.RegisterTournamentLayout;
import com.synerex.tournament.match.TournamentInfoLayout;
import com.synerex.tournament.match.TournamentLayout;
import com.synerex.tournament.match.TournamentPlayLayout;
import com.synerex.tournament.match.WaitingTournamentMatchLayout;
import com.synerex.tournament.match.matchlist.TournamentMatchListLayout;
import com.synerex.util.AnimationManager;
import com.synerex.util.DataAsyncTask;
import com.synerex.util.DialogManager;
import com.synerex.util.DialogManager.DIALOG;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements MenuLayout.IChessMenu,
		IChessHeader, DataDelegate, LoginLayout.IChessLogin, DialogDelegate,
		RegisterLayout.IChessRegister, AfterLoginLayout.IChessAfterLogin, FriendActionPopUp.IChessFriendPopUp,
		IChessMatchPopUp, ProfilesLayout.IChessProfile, MessageCenterLayout.IChessMessageCenter,
		ConversationLayout.ConversationDelegate, NewMatchPopup.NewMatchDelegate, WaitOpponentLayout.IChessWaitOpponent,
		PlayOnlineDelegate, AutoMatchWaitingRoom.AutoMatchDelegate, TournamentLayout.IChessTournament,
		RegisterTournamentLayout.IChessRegisterTournament, TournamentMatchListLayout.IChessTournamentMatchList,
		WaitingTournamentMatchLayout.IChessWaitingTournamentMatch, TournamentPlayLayout.IChessTournamentPlay,
		TournamentInfoLayout.IChessTournamentInfo {
	private MenuDrawer mMenuDrawer;

	private ViewFlipper vfContent;
	private DataAsyncTask dataAsyncTask;

	// Layouts
	private LoginLayout mLoginLayout;
	private AfterLoginLayout mAfterLoginLayout;
	private HighScoreLayout highScoreLayout;
	private PlayOnlineLayout mPlayOnlineLayout;
	private WaitOpponentLayout mWaitOpponnentLayout;
	private RegisterLayout mRegisterLayout;
	private CreatePostureLayout createPostureLayout;
	private MessageCenterLayout mMessageCenterLayout;
	private ConversationLayout mConversationLayout;
	private ProfilesLayout mProfilesLayout;
	private AutoMatchWaitingRoom autoMatchWaitingRoom;
	private PostureOnlineLayout postureOnlineLayout;
	private PlayCoUpOnlineLayout coUpOnlineLayOut;

	private DialogManager dialogManager;

	private SharedPreferences.Editor editor;

	@Override
	public void onclickPositiveButton(DIALOG type, final Object... params) {
		switch (type) {
		case REQUEST_ACCEPT_MATCH:
			// While an online game is showing, that match is closed before the new one is
			// accepted. If a leave was requested, the result is saved and the server is asked to
			// leave. With match role 0, red is first marked as not winning.
			if (vfContent.getCurrentView() == mPlayOnlineLayout) {
				if(mPlayOnlineLayout.isRequestLeave())
				{
					ChessCommon.saveGameResult(mPlayOnlineLayout.getBoard());
					// request leave match
					if (mPlayOnlineLayout.getMatchRole() == 0) {
						mPlayOnlineLayout.getBoard().setRedWin(false);
						mPlayOnlineLayout.setScore(true);
					}
					int errorCode = ChessCore.RequestLeaveMatch(mPlayOnlineLayout.getMatchInfo().getMatchId(), "No Reason");
					// A failed leave request only shows a toast; the screen is still torn down and
					// the accept is still sent.
					if (errorCode != 0) {
						Toast.makeText(
							ChineseChessMainActivity.this,
							"Request leave match error, please try again! Errorcode: ",
							Toast.LENGTH_LONG).show();
					}
				}
				mAfterLoginLayout.updateScore();
				mAfterLoginLayout.updateMatch();
				vfContent.removeView(mPlayOnlineLayout);
				mMenuDrawer.getMenuContainer().removeAllViews();
				mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
				mMenuDrawer.closeMenu(false);
				mPlayOnlineLayout = null;
			}
			int errorCode = ChessCore.RequestAcceptMatch((Integer) params[0],
				((MatchInfo) params[3]).getMatchId(), (Short) params[4]);
			// If the accept cannot be sent, return to the after-login screen instead of opening a
			// waiting room.
			if (errorCode != 0) {
				Toast.makeText(ChineseChessMainActivity.this,
					"Accept match request can not be sent!", Toast.LENGTH_SHORT)
					.show();
				AnimationManager
					.left2rightAnim(ChineseChessMainActivity.this.vfContent);
				vfContent
					.setDisplayedChild(vfContent.indexOfChild(mAfterLoginLayout));
				break;
			}
			mWaitOpponnentLayout = new WaitOpponentLayout(
				ChineseChessMainActivity.this, Global.screenWidth,
				Global.screenHeight, ChineseChessMainActivity.this,
				(MatchInfo) params[3], "");
			vfContent.addView(mWaitOpponnentLayout);
			// addView does not change the shown child, so the new waiting layout has to be
			// switched to explicitly.
			if (vfContent.getCurrentView() != mWaitOpponnentLayout) {
				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent
					.indexOfChild(mWaitOpponnentLayout));
			}
			break;
		case REQUEST_LOGOUT:
			// Account type 0 logs out through a DataAsyncTask, type 1 through onClickFBLogout. Any
			// other type does nothing.
			switch (ChessCore.GetClientContextAccountType()) {
			case 0:
				dataAsyncTask = new DataAsyncTask(ChineseChessMainActivity.this, ChineseChessMainActivity.this, DataAsyncTask.COMMAND.LOG_OUT);
				dataAsyncTask.execute();
				break;
			case 1:
                onClickFBLogout();
				break;
			}
			break;
		case REQUEST_SAVE_GAME_AND_EXIT:
			if (vfContent.getCurrentView() == mPlayOnlineLayout
				|| vfContent.getCurrentView() == postureOnlineLayout) {
				// Take the board from whichever online layout is currently shown.
				ChessBoard board = vfContent.getCurrentView() == mPlayOnlineLayout ? mPlayOnlineLayout
					.getBoard() : postureOnlineLayout.getBoard();
				// The toast appears only when SaveGame reports success; the exit goes ahead either
				// way.
				if (ChessCommon.SaveGame(new File(ChessCommon.dataPath
					+ "/last game.sav"), board)) {
					Toast.makeText(ChineseChessMainActivity.this,
						LanguageController.getValue("_T_SAVE_CURRENT_GAME"),	Toast.LENGTH_LONG).show();
				}
			}
			AnimationManager.left2rightAnim(vfContent);
			// Switch to child 0 before removing the rest, so the flipper never points at a removed
			// child. removeViews(1, count - 1) keeps only the first child; with a single child it
			// removes nothing.
			vfContent.setDisplayedChild(0);
			vfContent.removeViews(1, vfContent.getChildCount() - 1);
			// After the flipper is cleared, every layout reference is dropped, so later screens
			// are rebuilt from scratch.
			if (mAfterLoginLayout != null) {
				mAfterLoginLayout.destroy();
				mAfterLoginLayout = null;
			}
			mConversationLayout = null;
			mMessageCenterLayout = null;
			mProfilesLayout = null;
			// Any layout that opened the side menu also clears it, disables touch and closes it
			// without animation, so no menu from a finished game stays reachable.
			if (mPlayOnlineLayout != null) {
				mPlayOnlineLayout.finishMatch();
				vfContent.removeView(mPlayOnlineLayout);
				mMenuDrawer.getMenuContainer().removeAllViews();
				mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
				mMenuDrawer.closeMenu(false);
				mPlayOnlineLayout = null;
			}
			mRegisterLayout = null;
			mWaitOpponnentLayout = null;
			mLoginLayout = null;
			autoMatchWaitingRoom = null;
			highScoreLayout = null;
			createPostureLayout = null;
			if (postureOnlineLayout != null) {
				vfContent.removeView(postureOnlineLayout);
				mMenuDrawer.getMenuContainer().removeAllViews();
				mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
				mMenuDrawer.closeMenu(false);
				postureOnlineLayout = null;
			}
			if (coUpOnlineLayOut != null) {
				vfContent.removeView(coUpOnlineLayOut);
				mMenuDrawer.getMenuContainer().removeAllViews();
				mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
				mMenuDrawer.closeMenu(false);
				coUpOnlineLayOut = null;
			}
			break;
		case REQUEST_ACCEPT_FRIEND:
            dataAsyncTask = new DataAsyncTask(ChineseChessMainActivity.this,ChineseChessMainActivity.this, DataAsyncTask.COMMAND.REQUEST_ACCEPT_FRIEND);
            dataAsyncTask.execute(params[0], params[1], params[2], params[3]);
			break;
		case REPLY_FRIEND_REQUEST:
			AlertDialog replydlg = dialogManager.createDialog(
					DIALOG.REPLY_MESSAGE, params[0], params[1]);
			replydlg.show();
			break;
		case NETWORK_ERROR:
			// ActivityNotFoundException and other failures to open the Wi-Fi settings are only
			// logged.
			try {
				// GO TO SETTING TO FIX ERROR
				Intent dialogIntent = new Intent(
						android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(dialogIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onclickNegativeButton(DIALOG type, final Object... params) {
		switch (type) {
		case REQUEST_ACCEPT_MATCH:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(LanguageController
					.getValue("_T_COMMON_BTN_REJECT"));
			LinearLayout content = new LinearLayout(ChineseChessMainActivity.this);
			content.setOrientation(LinearLayout.VERTICAL);

			TextView tvMessage = new TextView(ChineseChessMainActivity.this);
			tvMessage.setText(LanguageController.getValue("_T_ONLINE_REASON")
					+ ": ");
			content.addView(tvMessage);

			final EditText edtInvite = new EditText(ChineseChessMainActivity.this);
			edtInvite.setText(LanguageController
					.getValue("_T_ONLINE_BUSY"));
			edtInvite.setSelectAllOnFocus(true);
			content.addView(edtInvite);

			builder.setView(content);

			builder.setPositiveButton(
					LanguageController.getValue("_T_COMMON_BTN_SEND"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (ChessCore.RequestRejectMatch(
									(Integer) params[0], edtInvite.getText()
											.toString(),
									((MatchInfo) params[3]).getMatchId(),
									(Short) params[4]) == 0) {
								Toast.makeText(
										ChineseChessMainActivity.this,
										LanguageController
												.getValue("_T_ONLINE_REJECTREQUESTSENT")
												+ "!", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(
										ChineseChessMainActivity.this,
										LanguageController
												.getValue("_T_ONLINE_REJECTREQUESTNOTSENT")
												+ "!", Toast.LENGTH_SHORT).show();
							}
						}
					});
			// The reason dialog cannot be dismissed by back, so it closes only through Send.
			builder.setCancelable(false);
			builder.create().show();
			break;
		case REQUEST_ACCEPT_FRIEND:
			// Friend requests are rejected straight away, using params[1] as a String and
			// params[3] as an Integer.
			if (ChessCore.RequestRejectFriend((String) params[1],
					(Integer) params[3]) == 0) {
				Toast.makeText(
						ChineseChessMainActivity.this,
						LanguageController
								.getValue("_T_ONLINE_REJECTREQUESTSENT") + "!",
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(
						ChineseChessMainActivity.this,
						LanguageController
								.getValue("_T_ONLINE_REJECTREQUESTNOTSENT") + "!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	@Override
	public void onclickNeutralButton(DIALOG type, Object... params) {

	}

	@Override
	public void onClickButtonInvitePlay(final Friend friend) {
		AlertDialog.Builder builder;
		if(friend.getbStatus()==0 || friend.getbStatus()==2){
			Toast.makeText(
					ChineseChessMainActivity.this,
					LanguageController.getValue("_T_ONLINE_FRIENDNOTONLINE")
					+ "!", Toast.LENGTH_SHORT).show();
		}else if(friend.getbStatus()==3){
			Toast.makeText(
					ChineseChessMainActivity.this,
					LanguageController.getValue("_T_ONLINE_FRIENDBUSY")
					+ "!", Toast.LENGTH_SHORT).show();
		}else{
			if(friend.getGameId() == ChessCore.GetClientContextGameID()){
				builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(friend.getNickname());
				final LinearLayout content = new LinearLayout(ChineseChessMainActivity.this);
				content.setOrientation(LinearLayout.VERTICAL);

				TextView tvMessage = new TextView(ChineseChessMainActivity.this);
				tvMessage.setText(LanguageController.getValue("_T_ONLINE_MESSAGE")
						+ ": ");
				content.addView(tvMessage);

				final EditText edtInvite = new EditText(ChineseChessMainActivity.this);
				// The message typed last time is reused as the default; the first time, the
				// nickname plus the invite text is used.
				edtInvite.setText(Global.setup.getString("DefaultInviteMessage", ChessCore.GetClientContextNickName() + " " +
						LanguageController.getValue("_T_ONLINE_INVITEMATCH") + "!"));
				edtInvite.setSelectAllOnFocus(true);
				content.addView(edtInvite);

				builder.setView(content);
				TextView tvMode = new TextView(ChineseChessMainActivity.this);
				tvMode.setText(LanguageController
						.getValue("_T_ONLINE_GAMEMODE")
						+ ":");
				content.addView(tvMode);

				final Spinner spChoose = new Spinner(ChineseChessMainActivity.this);

				List<String> list = new ArrayList<String>();

				list.add(LanguageController.getValue("_T_TIMELIMIT"));

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						ChineseChessMainActivity.this,
						android.R.layout.simple_spinner_item, list);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spChoose.setAdapter(dataAdapter);
				spChoose.setSelection(0);
				content.addView(spChoose);

				builder.setPositiveButton(
						LanguageController.getValue("_T_COMMON_BTN_OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface arg0,
									int arg1) {

								// The chosen mode and message are stored as defaults for the next
								// invite.
								Global.editor
									.putInt("DefaultOnlineMatchType", (int) spChoose
											.getSelectedItemPosition());
								Global.editor.putString("DefaultInviteMessage", edtInvite
										.getText().toString());
								Global.editor.commit();

								// The progress dialog cannot be cancelled; it is dismissed only in
								// onPostExecute.
								final ProgressDialog progressDialog = new ProgressDialog(ChineseChessMainActivity.this);
								progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressDialog.setMessage(LanguageController.getValue("_T_CREATE_MATCH_WAIT"));
								progressDialog.setCancelable(false);

								AsyncTask<Object, Void, Object> asyncTask = new AsyncTask<Object, Void, Object>() {

									@Override
									protected void onPreExecute() {
										progressDialog.show();
									}

									@Override
									protected Object doInBackground(
											Object... params) {
										// Runs off the UI thread. pMatch is filled by
										// RequestCreateMatch and is still returned when creation
										// fails.
										MatchInfo pMatch = new MatchInfo();
										int ret = ChessCore.RequestCreateMatch("Chinese Chess ", 0, "Team A", 2, pMatch);

										if (ret == 0) {
											JSONObject jsData = new JSONObject();
											try {
												jsData.put("MatchType",
														0);

												// Time limit depends on the chosen game mode
												switch (spChoose.getSelectedItemPosition()) {
												case 0: // Chinese Time Limit
													jsData.put("MatchTimeLimit",
															120);
													break;

												case 1: // Chinese Time Limit
													jsData.put("MatchTimeLimit",
															120);
													break;

												default:
													jsData.put("MatchTimeLimit",
															120);
													break;
												}
												jsData.put("MatchVersion",
														Global.versionName);

											} catch (JSONException e) {
												e.printStackTrace();
												// A JSON error is reported as a failed creation, the
												// same as a non-zero code from the server.
												ret = 1;
											}
										}

										// Result layout: [0] is the Integer return code (0 means
										// success), [1] is the MatchInfo.
										return new Object[] { ret, pMatch };
									}

									@Override
									protected void onPostExecute(
											Object result) {
										progressDialog.dismiss();
										Object[] res = (Object[]) result;
										int ret = (Integer)res[0];
										MatchInfo pMatch = (MatchInfo)res[1];

										if (ret == 0) {
											Toast.makeText(
													ChineseChessMainActivity.this,
													LanguageController
															.getValue("_T_ONLINE_MATCHCREATED")
															+ "!",
															Toast.LENGTH_SHORT).show();
											// An existing waiting layout is reused rather than
											// added to the flipper a second time.
											if (mWaitOpponnentLayout == null) {
												mWaitOpponnentLayout = new WaitOpponentLayout(
														ChineseChessMainActivity.this,
														Global.screenWidth,
														Global.screenHeight,
														ChineseChessMainActivity.this,
														pMatch, "");
												vfContent.addView(mWaitOpponnentLayout);
											}
											if (vfContent.getCurrentView() != mWaitOpponnentLayout) {
												AnimationManager.right2leftAnim(vfContent);
												vfContent.setDisplayedChild(vfContent
														.indexOfChild(mWaitOpponnentLayout));
											}
											// The invite is sent only after the match exists,
											// because it needs the new match id. It runs in its
											// own background task so the UI thread is not blocked.
											new AsyncTask<MatchInfo, Void, Integer>() {
												@Override
												protected Integer doInBackground(
														MatchInfo... params) {
													// invite friend here
													return ChessCore.RequestInviteFriend(friend.getUserId(), edtInvite.getText().toString(), params[0].getMatchId(), (short) 1);
												};

												protected void onPostExecute(
														Integer result) {
													if (result == 0) {
														Toast.makeText(
																ChineseChessMainActivity.this,
																LanguageController
																		.getValue("_T_ONLINE_INVITEREQUESTSENT")
																		+ "!",
																Toast.LENGTH_SHORT)
																.show();
													}else{
														Toast.makeText(
																ChineseChessMainActivity.this,
																LanguageController.getValue("_T_ONLINE_INVITEREQUESTNOTSENT") + "!", 
																Toast.LENGTH_SHORT).show();
													}
												};
											}.execute(pMatch);
										} else {
											Toast.makeText(
													ChineseChessMainActivity.this,
													LanguageController.getValue("_T_ONLINE_MATCHNOTCREATED")
															+ "!",
															Toast.LENGTH_SHORT).show();
										}
									}
								};
								asyncTask.execute();
							}
						});
				builder.setNegativeButton(
						LanguageController
								.getValue("_T_COMMON_BTN_CANCEL"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.create().show();
			}else{
				Toast.makeText(
						ChineseChessMainActivity.this,
						LanguageController.getValue("_T_ONLINE_FRIENDDIFFERENTGAME")
						+ "!", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	@Override
	public void onClickButtonFindMatch(Friend friend) {

	}

	@Override
	public void onClickButtonSendMessage(Friend friend) {
		// Opens the conversation with this friend through the message-center path, using "Hello"
		// and the current date as the preview entry.
		onclickItem(new MessageCenterObject(friend.getUserId(), friend
				.getSzAvatar(), friend.getFullname(), "Hello", Utils
				.getCurrentDate(), friend.getScore()));
	}

	@Override
	public void onClickButtonDeleteFriend(final Friend friend) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(LanguageController
				.getValue("_T_ONLINE_UNFRIEND"));
		builder.setMessage(LanguageController.getValue("_T_ONLINE_ASKDELETEFRIEND"));
		builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Unfriend
						if (ChessCore.RequestDeleteFriend(friend.getUserId()) == 0) {
							Toast.makeText(
									ChineseChessMainActivity.this,
									LanguageController
											.getValue("_T_ONLINE_DELETEFRIENDSUCCESS"),
									Toast.LENGTH_SHORT).show();
							// The loop stops right after remove(), so the for-each iterator is
							// never advanced over the changed list. Without the break, the next
							// iteration would throw ConcurrentModificationException. Only the
							// first friend with a matching user id is removed.
							for(Friend fr: ChessCommon.alFriend){
								if (fr.getUserId() == friend.getUserId()) {
									ChessCommon.alFriend.remove(fr);
									mAfterLoginLayout.refreshFriendAdp();
									break;
								}
							}
						} else {
							Toast.makeText(
									ChineseChessMainActivity.this,
									LanguageController
											.getValue("_T_ONLINE_DELETEFRIENDFAIL"),
									Toast.LENGTH_SHORT).show();

						}

					}
				});

		builder.setNegativeButton(
				LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}

}
