package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.synerex.chess_engine.ChessController;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;
import com.synerex.data.RemoteConfig;
import com.synerex.delegate.DataDelegate;
import com.synerex.delegate.DialogDelegate;
import com.synerex.delegate.IChessHeader;
import com.synerex.delegate.IChessMatchPopUp;
import com.synerex.delegate.PlayOnlineDelegate;
import com.synerex.layout.MenuLayout;
import com.synerex.layout.game_tour.WatchGameLayout;
import com.synerex.layout.problem.ProblemSolveLayout;
import com.synerex.online.AutoMatchWaitingRoom;
import com.synerex.online.ConversationLayout;
import com.synerex.online.LoginLayout;
import com.synerex.online.MessageCenterLayout;
import com.synerex.online.ProfilesLayout;
import com.synerex.online.RegisterLayout;
import com.synerex.online.WaitOpponentLayout;
import com.synerex.online.afterlogin.AfterLoginLayout;
import com.synerex.online.afterlogin.NewMatchPopup;
import com.synerex.online.coup.core.CoUpCore;
import com.synerex.online.coup.play.PlayCoUpOnlineLayout;
import com.synerex.online.playonline.PlayOnlineLayout;
import com.synerex.online.posture.PostureOnlineLayout;
import com.synerex.popup.FriendActionPopUp;
import com.synerex.tournament.match.RegisterTournamentLayout;
import com.synerex.tournament.match.TournamentInfoLayout;
import com.synerex.tournament.match.TournamentLayout;
import com.synerex.tournament.match.TournamentPlayLayout;
import com.synerex.tournament.match.WaitingTournamentMatchLayout;
import com.synerex.tournament.match.matchlist.TournamentMatchListLayout;
import com.synerex.util.AdsManager;
import com.synerex.util.AnimationManager;
import com.synerex.util.DataAsyncTask;
import com.synerex.util.LanguageController;
import com.synerex.util.MyFacebook;
import com.synerex.util.Utils;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.simonvt.menudrawer.MenuDrawer;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements MenuLayout.IChessMenu,
		IChessHeader, DataDelegate, LoginLayout.IChessLogin, DialogDelegate,
		RegisterLayout.IChessRegister, AfterLoginLayout.IChessAfterLogin,
		FriendActionPopUp.IChessFriendPopUp, IChessMatchPopUp,
		ProfilesLayout.IChessProfile, MessageCenterLayout.IChessMessageCenter,
		ConversationLayout.ConversationDelegate,
		NewMatchPopup.NewMatchDelegate, WaitOpponentLayout.IChessWaitOpponent, PlayOnlineDelegate,
		AutoMatchWaitingRoom.AutoMatchDelegate, TournamentLayout.IChessTournament,
		RegisterTournamentLayout.IChessRegisterTournament,
		TournamentMatchListLayout.IChessTournamentMatchList,
		WaitingTournamentMatchLayout.IChessWaitingTournamentMatch,
		TournamentPlayLayout.IChessTournamentPlay, TournamentInfoLayout.IChessTournamentInfo {

	public final AdsManager adsManager = new AdsManager();	
	private MenuDrawer mMenuDrawer;
	String tempMetaData = "";
	private LoginLayout mLoginLayout;
	private AfterLoginLayout mAfterLoginLayout;
	private AutoMatchWaitingRoom autoMatchWaitingRoom;
	private ViewFlipper vfContent;
	private int accountType = 0;
	private String user = "", pass = "";
	private DataAsyncTask dataAsyncTask;
	private ProgressDialog waitProgressDialog;

	private PlayCoUpOnlineLayout coUpOnlineLayOut;
	private PlayOnlineLayout mPlayOnlineLayout;
	private PostureOnlineLayout postureOnlineLayout;
	private WatchGameLayout watchGameLayout;
	private ProblemSolveLayout problemSolveLayout;
	
	@Override
	public int autoStartMatch(final int iMatchId) {
		int iRet = 0;
		if (ChessCore.CheckMatchLegal(iMatchId)) {
			final MatchInfo pMatch = ChessCore.GetMatchInfo(iMatchId);
			if (pMatch.getbMode() == 0) {
				
				new AsyncTask<Integer, Integer, Integer>() {

					@Override
					protected Integer doInBackground(Integer... params) {
						return ChessCore.StartMatch(params[0]);
					}

					@Override
					protected void onPostExecute(Integer result) {

						if (result == 0) {
							if (mPlayOnlineLayout == null) {
								mPlayOnlineLayout = new PlayOnlineLayout(
										ChineseChessMainActivity.this,
										Global.screenWidth, Global.screenHeight,
										ChineseChessMainActivity.this,
										iMatchId,
										true, 
										new ChessController(
												new com.synerex.chess_engine.Player("You Red",
														com.synerex.chess_engine.Player.PlayerType.HUMAN),
												new com.synerex.chess_engine.Player("Wifi Black",
														com.synerex.chess_engine.Player.PlayerType.WIFI),
												7,
												7,
												true, 4, 0),
										ChessCommon.getStartDesk(), false);
								vfContent.addView(mPlayOnlineLayout);

							}

							if (vfContent.getCurrentView() != mPlayOnlineLayout) {
								AnimationManager.right2leftAnim(vfContent);
								vfContent
										.setDisplayedChild(vfContent
												.indexOfChild(mPlayOnlineLayout));
								vfContent.removeView(autoMatchWaitingRoom);
								autoMatchWaitingRoom = null;
								
								RelativeLayout rlAds = adsManager.getRlAds();
								ViewGroup parentVG = (ViewGroup) rlAds
										.getParent();						
								if (rlAds.getParent() != null) {
									parentVG.removeView(rlAds);
								}
								mPlayOnlineLayout.addAds(rlAds);
								
								if(Global.keyState != 0){
									RemoteConfig.ads_count = 0;
									adsManager.showAds(true);
								}

							}
						} else {
							Toast.makeText(ChineseChessMainActivity.this,
									"Request start match fail!",
									Toast.LENGTH_SHORT).show();
						}

					}

				}.execute(iMatchId);

			} else if (pMatch.getbMode() == 1) {
				new AsyncTask<Integer, Integer, Integer>() {

					@Override
					protected Integer doInBackground(Integer... params) {
						JSONObject jsData = new JSONObject();
						try {
							jsData.put("MatchType", 2);
							jsData.put("MatchTimeLimit", 120);
							jsData.put("MatchVersion",
									Global.versionName);
							jsData.put("MatchBoard",
									ChessCommon
											.convertDesktoString(CoUpCore
													.intializeBoard()));
							jsData.put("Match_Password", false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ChessCore.setMatchMetaData(pMatch.getMatchId(),
								jsData.toString());
						pMatch.setMetaData(jsData.toString());
						return ChessCore.StartMatch(params[0]);

					}

					@Override
					protected void onPostExecute(Integer result) {
						
						ChessController m_chessController = new ChessController(
								new com.synerex.chess_engine.Player("You Red",
										com.synerex.chess_engine.Player.PlayerType.HUMAN),
								new com.synerex.chess_engine.Player("Wifi Black",
										com.synerex.chess_engine.Player.PlayerType.WIFI),
								7,
								7, true, 4, 1);

						int[][] intBoard = CoUpCore.intializeBoard();
						try {
							Log.e("pMatch MetaData", "Data: "+ pMatch.getMetaData());
							
							JSONObject js = new JSONObject(pMatch.getMetaData());
							intBoard = ChessCommon.convertStringtoDesk(js
									.getString("MatchBoard"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}


						coUpOnlineLayOut = new PlayCoUpOnlineLayout(
								ChineseChessMainActivity.this,
								Global.screenWidth, Global.screenHeight,
								pMatch.getMatchId(), true,
								m_chessController, intBoard, false,
								ChineseChessMainActivity.this);
						vfContent.addView(coUpOnlineLayOut);

						if (vfContent.getCurrentView() != coUpOnlineLayOut) {
							AnimationManager.right2leftAnim(vfContent);
							vfContent
									.setDisplayedChild(vfContent
											.indexOfChild(coUpOnlineLayOut));
							vfContent.removeView(autoMatchWaitingRoom);
							autoMatchWaitingRoom = null;
							
							RelativeLayout rlAds = adsManager.getRlAds();
							ViewGroup parentVG = (ViewGroup) rlAds
									.getParent();						
							if (rlAds.getParent() != null) {
								parentVG.removeView(rlAds);
							}
							coUpOnlineLayOut.addAds(rlAds);
							
							if(Global.keyState != 0){
								RemoteConfig.ads_count = 0;
								adsManager.showAds(true);
							}
						}

					}

				}.execute(iMatchId);

			}
		} else {
			Toast.makeText(this, "Not enough player!", 0).show();
		}
		return iRet;
	}

	@Override
	public void onClickBackWaitAuto(int matchType) {
		if (vfContent.getCurrentView() == autoMatchWaitingRoom) {
			AnimationManager.left2rightAnim(vfContent);
			vfContent.showPrevious();
			vfContent.removeView(autoMatchWaitingRoom);
			autoMatchWaitingRoom = null;
		}

	}

	private void joinMatch(final MatchInfo pMatch) {

		boolean isNeedPass = false;
		try {
			JSONObject js = new JSONObject(pMatch.getMetaData());
			isNeedPass = js.getBoolean("Match_Password");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		if (isNeedPass) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Chinese Chess Master");
			builder.setIcon(R.drawable.ic_launcher);
			LinearLayout content = new LinearLayout(this);
			content.setOrientation(LinearLayout.VERTICAL);
			builder.setView(content);
			TextView tvPass = new TextView(this);
			tvPass.setText(LanguageController.getValue("_T_PASSWORD") + ":");
			content.addView(tvPass);

			final EditText edtPass = new EditText(this);
			edtPass.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			edtPass.setHint(LanguageController.getValue("_T_ONLINE_REGISTERPASS"));
			Utils.setEditTextMaxLength(edtPass, 20);
			content.addView(edtPass);
			builder.setPositiveButton(
					LanguageController.getValue("_T_COMMON_BTN_OK"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							requestJoinMatch(pMatch, true,
									edtPass.getText().toString());
						}
					});

			builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
	
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			requestJoinMatch(pMatch, false, "");
		}
	}

	private void requestJoinMatch(final MatchInfo pMatch, boolean isNeedPass,
			String password) {
		tempMetaData = pMatch.getMetaData();
		int iUserId = 1;
		for (int i = 0; i < pMatch.getAlPlayer().size(); i++) {
			if (((Player) pMatch.getAlPlayer().get(i)).getMatchRole() == 0) {
				iUserId = ((Player) pMatch.getAlPlayer().get(i)).getUserId();
			}
		}
		String message = ChessCore.GetClientContextNickName();

		if (!pMatch.getMetaData().equals("")) {
			JSONObject jsMessage = new JSONObject();
			try {
				jsMessage.put("MessageNickName",
						ChessCore.GetClientContextNickName());
				jsMessage.put("MessageVersion",
						Global.versionName);
				if (isNeedPass) {
					jsMessage.put("Match_Password", password);
				}
				message = jsMessage.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		int iRet = ChessCore.RequestJoiningMatch(iUserId, pMatch.getMatchId(),
				(short) 1, message);
		if (iRet == 0) {
			if (waitProgressDialog == null) {
				waitProgressDialog = new ProgressDialog(this);
				waitProgressDialog.setMessage(LanguageController.getValue("_T_WAITRESPONSE"));
				waitProgressDialog.setCancelable(false);
			}

			waitProgressDialog.show();

			final Timer timer = new Timer("join");
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					ChineseChessMainActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (waitProgressDialog != null
									&& waitProgressDialog.isShowing()) {
								waitProgressDialog.dismiss();
								waitProgressDialog = null;
								Toast.makeText(ChineseChessMainActivity.this, LanguageController.getValue("_T_NORESPONSE"),
										Toast.LENGTH_SHORT).show();
								timer.cancel();
							}
						}
					});

				}
			}, 20000L);
		} else {
			Toast.makeText(
					this,
					LanguageController.getValue("_T_ONLINE_CANNOTJOINMATCH") + "!",
					Toast.LENGTH_SHORT).show();
		}
	}

	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (vfContent.getCurrentView() == mPlayOnlineLayout
					|| vfContent.getCurrentView() == problemSolveLayout
					|| vfContent.getCurrentView() == watchGameLayout
					|| vfContent.getCurrentView() == postureOnlineLayout) {
				mMenuDrawer.toggleMenu();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	private void updateFBView() {
		if (MyFacebook.facebook_Current == 0) {
			if (vfContent.getCurrentView() == mAfterLoginLayout
					|| vfContent.getCurrentView() == mLoginLayout) {

				if (RemoteConfig.version_application == null) {
					Toast.makeText(
							ChineseChessMainActivity.this,
							LanguageController.getValue("_T_UNABLEGETCONFIG"),
							Toast.LENGTH_LONG).show();
				} else {
					if (RemoteConfig.version_application
							.compareTo(Global.versionName) > 0) {
						android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setIcon(R.drawable.ic_launcher);
						builder.setTitle(LanguageController.getValue("_T_ONLINE_SIGNIN"));
						builder.setMessage(LanguageController.getValue("_T_CHECKVERSION"));

						builder.setNeutralButton(
								LanguageController.getValue("_T_COMMON_BTN_UPDATE"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										updateFromServerMDC();
									}
								});

						builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();

						return;
					}
					
				}
				final Session session = Session.getActiveSession();
				if (!session.isOpened()
						|| vfContent.getCurrentView() != mLoginLayout) {
					if (vfContent.getCurrentView() == mAfterLoginLayout) {
						dataAsyncTask = new DataAsyncTask(
								ChineseChessMainActivity.this,
								ChineseChessMainActivity.this, DataAsyncTask.COMMAND.LOG_OUT);
						dataAsyncTask.execute();
					}

				} else {
					final ProgressDialog progressDialog = new ProgressDialog(
							this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(LanguageController.getValue("_T_GETFBDATA"));
					progressDialog.setCancelable(false);
					progressDialog.show();

					// make request to the /me API
					Request.executeMeRequestAsync(session,
							new Request.GraphUserCallback() {

								// callback after Graph API response with user
								// object
								@Override
								public void onCompleted(GraphUser user,
										final Response response) {

									if (response != null
											&& response.getGraphObject() != null) {
										JSONObject graphResponse = response
												.getGraphObject()
												.getInnerJSONObject();
										try {
											final String facebookId = graphResponse
													.getString("id");
											final String facebookName = graphResponse
													.getString("name");
											String fb_server =new String( RemoteConfig.server);
											int	fb_port=Integer.valueOf(RemoteConfig.port);
											ChessCore.ConfigServer(fb_server, fb_port);
											new AsyncTask<Object, Void, Integer>() {

												@Override
												protected Integer doInBackground(
														Object... params) {

													int iRet = ChessCore
															.ConnectServer();
													if (iRet != 0) {
														ChessCore
																.Disconnect();
													}
													return iRet;
												}

												@Override
												protected void onPostExecute(
														Integer result) {
													progressDialog.dismiss();
													if (result == 0) {
														addFacebookFriendList(
																session,
																facebookId,
																facebookName);
													} else {
														showError(result);
													}

													Log.i("ChineseChessMainActivity", response.toString());
												}

											}.execute();

										} catch (JSONException e) {
											Toast.makeText(
													ChineseChessMainActivity.this,
													"Facebook data error!",
													Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}

									}
								}
							});

				}
			}
		} else if (MyFacebook.facebook_Current == 1) {
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				MyFacebook.publishStory(ChineseChessMainActivity.this,
						MyFacebook.mess, MyFacebook.name, MyFacebook.des);
			}
		}

	}

	private void addFacebookFriendList(Session session,
			final String facebookId, final String facebookName) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(LanguageController.getValue("_T_ADDFBFRIEND"));
		progressDialog.setCancelable(false);
		progressDialog.show();

		Request.executeMyFriendsRequestAsync(session,
				new Request.GraphUserListCallback() {

					@Override
					public void onCompleted(List<GraphUser> users,
							Response response) {
						if (users != null) {
							for (GraphUser user : users) {
								ChessCore.AddFacebookFriend(0, "Male", "", "",
										user.getId(), user.getName(),
										user.getName(), "Hello world", 0, 7.0F,
										"http://graph.facebook.com/"
												+ user.getId() + "/picture?type=large", 0, 200);
								Log.i("LoginFacebook", user.toString());
							}
						}
						progressDialog.dismiss();
						loginFacebook(facebookId, facebookName);

					}
				});

	}

	private void loginFacebook(String facebookId, String facebookName) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(LanguageController.getValue("_T_LOGINFB"));
		progressDialog.setCancelable(false);

		new AsyncTask<String, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected Integer doInBackground(String... params) {
				int iRet = ChessCore.LoginFacebook(params[0], params[1]);
				accountType = 1;
				user = params[0];
				pass = params[1];

				if (iRet != 0) {
					ChessCore.Disconnect();
				}
				return iRet;
			}

			@Override
			protected void onPostExecute(Integer result) {
				progressDialog.dismiss();
				if (result == 0) {
					showAfterLoginLayout();
				} else {
					MyFacebook.facebook_Current = 0;
					onClickFBLogout();
				}
				if (result == 6) {
					Toast.makeText(ChineseChessMainActivity.this,
							LanguageController.getValue("_T_LOGIN_WRONG"),
							Toast.LENGTH_SHORT).show();
				} else {
					showError(result);
				}
				super.onPostExecute(result);
			}

		}.execute(facebookId, facebookName);

	}

	@Override
	public void onStart() {
		super.onStart();

		Session.getActiveSession().addCallback(statusCallback);
		adsManager.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		Session.getActiveSession().removeCallback(statusCallback);
		adsManager.onStop();
	}

	public Session.StatusCallback statusCallback = new SessionStatusCallback();

}
