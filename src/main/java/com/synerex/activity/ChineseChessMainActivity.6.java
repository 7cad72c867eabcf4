package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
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
import com.synerex.online.AutoMatchWaitingRoom;
import com.synerex.online.ConversationLayout;
import com.synerex.online.LoginLayout;
import com.synerex.online.MessageCenterLayout;
import com.synerex.online.ProfilesLayout;
import com.synerex.online.RegisterLayout;
import com.synerex.online.WaitOpponentLayout;
import com.synerex.online.afterlogin.AfterLoginLayout;
import com.synerex.online.afterlogin.NewMatchPopup;
import com.synerex.online.coup.play.PlayCoUpOnlineLayout;
import com.synerex.online.playonline.PlayOnlineLayout;
import com.synerex.online.posture.PostureData;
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
import com.synerex.util.LanguageController;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements MenuLayout.IChessMenu,
		IChessHeader, DataDelegate, LoginLayout.IChessLogin, DialogDelegate,
		RegisterLayout.IChessRegister, AfterLoginLayout.IChessAfterLogin,
		FriendActionPopUp.IChessFriendPopUp, IChessMatchPopUp,
		ProfilesLayout.IChessProfile,
		MessageCenterLayout.IChessMessageCenter,
		ConversationLayout.ConversationDelegate,
		NewMatchPopup.NewMatchDelegate, WaitOpponentLayout.IChessWaitOpponent,
		PlayOnlineDelegate, AutoMatchWaitingRoom.AutoMatchDelegate,
		TournamentLayout.IChessTournament,
		RegisterTournamentLayout.IChessRegisterTournament,
		TournamentMatchListLayout.IChessTournamentMatchList,
		WaitingTournamentMatchLayout.IChessWaitingTournamentMatch,
		TournamentPlayLayout.IChessTournamentPlay,
		TournamentInfoLayout.IChessTournamentInfo {

	public final AdsManager adsManager = new AdsManager();

	private ProgressDialog waitProgressDialog;

	private WaitOpponentLayout mWaitOpponnentLayout;
	private PlayOnlineLayout mPlayOnlineLayout;

	private PostureOnlineLayout postureOnlineLayout;
	private PlayCoUpOnlineLayout coUpOnlineLayOut;
	// mac dinh
	String tempMetaData = "";

	/* Play tournament */

	private WaitingTournamentMatchLayout waitingTournamentMatchLayout = null;

	private ViewFlipper vfContent;

	public void handleJoiningMatch(final int iUserId, final MatchInfo pMatch,
			final String szNickName, final String szMessage,
			final short iTeamId) {
		String password = "";
		if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
			password = mWaitOpponnentLayout.getPassword();
		} else if (vfContent.getCurrentView() == mPlayOnlineLayout) {
			password = mPlayOnlineLayout.getPassword();
		} else if (vfContent.getCurrentView() == postureOnlineLayout) {
			password = postureOnlineLayout.getPassword();
		} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
			password = coUpOnlineLayOut.getPassword();
		}

		// A room password applies only when the visible screen is one of the four online layouts
		// and it returned a non-empty value; otherwise every joiner is accepted.
		if (password != null && !password.equalsIgnoreCase("")) {
			String playerPass = "";
			try {
				JSONObject jsData = new JSONObject(szMessage);
				playerPass = jsData.getString("Match_Password");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// If the message is not JSON or has no "Match_Password", playerPass stays empty and
			// never equals a non-empty room password, so such a joiner is always refused.
			if (!playerPass.equals(password)) {
				// A refused joiner is reported back with RequestNotJoinedMatch; the network call
				// runs off the UI thread and its result is ignored.
				new AsyncTask<Object, Integer, Integer>() {

					@Override
					protected Integer doInBackground(Object... arg0) {
						return ChessCore.RequestNotJoinedMatch(iUserId,
								pMatch.getMatchId(), iTeamId);
					}

					@Override
					protected void onPostExecute(Integer ret) {
						super.onPostExecute(ret);
					}

				}.execute();
				return;
			}
		}
		// The password gate above only returns early on a mismatch, so from here on the joiner
		// either gave the right password or the room has none.
		if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
			// Mode 0 shows the whole raw message when it has no "MessageNickName", while mode 1
			// falls back to szNickName; any other mode does nothing here.
			if (pMatch.getbMode() == 0) {
				new AsyncTask<Object, Integer, Integer>() {

					@Override
					protected Integer doInBackground(Object... arg0) {
						return ChessCore.RequestJoinedMatch(iUserId,
								pMatch.getMatchId(), iTeamId, szNickName);
					}

					@Override
					protected void onPostExecute(Integer ret) {
						if (ret == 0) {
							String nickName = szMessage;
							try {
								JSONObject jsObj = new JSONObject(szMessage);
								nickName = jsObj.getString("MessageNickName");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Toast.makeText(
									ChineseChessMainActivity.this,
									nickName
											+ " "
											+ LanguageController
													.getValue("_T_ONLINE_JOINMATCH"),
									Toast.LENGTH_SHORT).show();
							mWaitOpponnentLayout.updateRoomInfo(pMatch);
							Global.PlaySound_Move(R.raw.notify,
									ChineseChessMainActivity.this);
						}

						super.onPostExecute(ret);
					}

				}.execute();
			} else if (pMatch.getbMode() == 1) {
				String name = szNickName;
				try {
					JSONObject jsMessage = new JSONObject(szMessage);
					// The version is read only to check the key exists: when it is missing the
					// exception skips the nickname read too, and szNickName is shown instead.
					jsMessage.getString("MessageVersion");
					name = jsMessage.getString("MessageNickName");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				final String nickName = name;
				new AsyncTask<Object, Integer, Integer>() {

					@Override
					protected Integer doInBackground(Object... arg0) {
						return ChessCore.RequestJoinedMatch(iUserId,
								pMatch.getMatchId(), iTeamId, szNickName);
					}

					@Override
					protected void onPostExecute(Integer ret) {
						if (ret == 0) {
							Toast.makeText(
									ChineseChessMainActivity.this,
									nickName
											+ " "
											+ LanguageController
													.getValue("_T_ONLINE_JOINMATCH"),
									Toast.LENGTH_SHORT).show();
							mWaitOpponnentLayout.updateRoomInfo(pMatch);
							Global.PlaySound_Move(R.raw.notify,
									ChineseChessMainActivity.this);
						}

						super.onPostExecute(ret);
					}

				}.execute();
			}
		} else if (vfContent.getCurrentView() == mPlayOnlineLayout) {
			/**
			 * PlayOnlineLayout
			 */
			new AsyncTask<Object, Integer, Integer>() {

				@Override
				protected Integer doInBackground(Object... params) {
					// The joiner in an online game is always registered as team 2, whatever
					// iTeamId was passed in.
					return ChessCore.RequestJoinedMatch(iUserId,
							pMatch.getMatchId(), (short) 2, szNickName);
				}

				@Override
				protected void onPostExecute(Integer ret) {
					if (ret == 0) {
						mPlayOnlineLayout.updateMatchInfo(pMatch.getMatchId(),
								2);
						new AsyncTask<Object, Integer, Integer>() {

							@Override
							protected Integer doInBackground(Object... params) {
								// wait until the board animation has finished
								while (mPlayOnlineLayout.getBoard().isEffect()) {
									try {
										Thread.sleep(100, 0);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								Integer ret;
								try {
									JSONObject jsonData = new JSONObject();
									// Packet type 2 carries a full board snapshot for the plain
									// online game; the joiner needs board, finish flag, both
									// clocks, resume time and move history to catch up.
									jsonData.put("PACKET_TYPE", 2);
									jsonData.put(
											"MatchData",
											ChessCommon
													.convertDesktoString(mPlayOnlineLayout
															.getBoard()
															.getgSetQuanCo()));
									jsonData.put("GameFinish",
											mPlayOnlineLayout.getBoard()
													.isgGameFinished());
									jsonData.put("RedTime",
											mPlayOnlineLayout.getPlayTimer()
													.getRedTime());
									jsonData.put("BlackTime",
											mPlayOnlineLayout.getPlayTimer()
													.getBlackTime());
									jsonData.put("TimeResume",
											mPlayOnlineLayout.getTimeResume());
									jsonData.put(
											"History",
											ChessCommon
													.convertHistoryString(mPlayOnlineLayout
															.getBoard()
															.getChessController()
															.getHistory()));
									String matchData = jsonData.toString();
									ret = ChessCore.SendMatchData(iUserId,
											pMatch.getMatchId(), matchData);
								} catch (JSONException e) {
									e.printStackTrace();
									// A JSON failure is mapped to 1 so it takes the same non-zero
									// path as a failed send and no join toast appears.
									ret = 1;
								}
								return ret;
							}

							@Override
							protected void onPostExecute(
									final Integer ret) {
								// onPostExecute already runs on the UI thread, so this extra post
								// only delays the toast until the queue reaches it.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (ret == 0) {
											String nickName = szMessage;
											try {
												JSONObject jsObj = new JSONObject(
														szMessage);
												nickName = jsObj
														.getString("MessageNickName");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Toast.makeText(
													ChineseChessMainActivity.this,
													nickName
															+ " "
															+ LanguageController
																	.getValue("_T_ONLINE_JOINMATCH"),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
								super.onPostExecute(ret);
							}

						}.execute();
					}
				}

			}.execute();
		} else if (vfContent.getCurrentView() == postureOnlineLayout) {
			// If the message lacks "MessageVersion", the joiner's version falls back to this app's
			// own version, so addPlayerVersion always gets a value.
			String apiVersion = Global.versionName;
			String name = szNickName;
			try {
				JSONObject jsMessage = new JSONObject(szMessage);
				apiVersion = jsMessage.getString("MessageVersion");
				name = jsMessage.getString("MessageNickName");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			final String nickName = name;
			final String playerVersion = apiVersion;
			new AsyncTask<Object, Integer, Integer>() {

				@Override
				protected Integer doInBackground(Object... params) {
					return ChessCore.RequestJoinedMatch(iUserId,
							pMatch.getMatchId(), (short) 2, szNickName);
				}

				@Override
				protected void onPostExecute(Integer ret) {
					if (ret == 0) {
						postureOnlineLayout.updateMatchInfo(
								pMatch.getMatchId(), true);
						postureOnlineLayout.addPlayerVersion(iUserId,
								playerVersion);
						new AsyncTask<Object, Integer, Integer>() {

							@Override
							protected Integer doInBackground(Object... params) {
								// wait until the board animation has finished
								while (postureOnlineLayout.getBoard()
										.isEffect()) {
									try {
										Thread.sleep(100, 0);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								Integer ret;
								try {
									JSONObject jsonData = new JSONObject();
									// Packet type 8 is the posture-mode snapshot; unlike types 2
									// and 15 it also names the user on team 0 as RedId and team 1
									// as BlackId.
									jsonData.put("PACKET_TYPE", 8);
									jsonData.put(
											"MatchData",
											ChessCommon
													.convertDesktoString(postureOnlineLayout
															.getBoard()
															.getgSetQuanCo()));
									jsonData.put("GameFinish",
											postureOnlineLayout.getBoard()
													.isgGameFinished());
									jsonData.put("RedTime",
											postureOnlineLayout
													.getPlayTimer()
													.getRedTime());
									jsonData.put("BlackTime",
											postureOnlineLayout
													.getPlayTimer()
													.getBlackTime());
									jsonData.put("TimeResume",
											postureOnlineLayout
													.getTimeResume());
									jsonData.put(
											"History",
											ChessCommon.convertHistoryString(postureOnlineLayout
													.getBoard()
													.getChessController()
													.getHistory()));
									jsonData.put("RedId", ChessCore
											.findUserIdByTeam(
													pMatch.getMatchId(), 0));
									jsonData.put("BlackId", ChessCore
											.findUserIdByTeam(
													pMatch.getMatchId(), 1));
									String matchData = jsonData.toString();
									ret = ChessCore.SendMatchData(iUserId,
											pMatch.getMatchId(), matchData);
									// The joiner is marked in the request list only after the
									// snapshot was sent, so a failed send leaves the list
									// unchanged.
									if (ret == 0)
										postureOnlineLayout
												.updatePlayerJoinForRequestList(iUserId);
								} catch (JSONException e) {
									e.printStackTrace();
									ret = 1;
								}
								return ret;
							}

							@Override
							protected void onPostExecute(
									final Integer ret) {
								if (ret == 0) {
									Toast.makeText(
											ChineseChessMainActivity.this,
											nickName
													+ " "
													+ LanguageController
															.getValue("_T_ONLINE_JOINMATCH"),
											Toast.LENGTH_SHORT).show();
								}
								super.onPostExecute(ret);
							}

						}.execute();
					}
				}

			}.execute();
		} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
			String name = szNickName;
			try {
				JSONObject jsMessage = new JSONObject(szMessage);
				jsMessage.getString("MessageVersion");
				name = jsMessage.getString("MessageNickName");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			final String nickName = name;
			new AsyncTask<Object, Integer, Integer>() {

				@Override
				protected Integer doInBackground(Object... params) {
					return ChessCore.RequestJoinedMatch(iUserId,
							pMatch.getMatchId(), (short) 2, szNickName);
				}

				@Override
				protected void onPostExecute(Integer ret) {
					if (ret == 0) {
						coUpOnlineLayOut.updateMatchInfo(pMatch.getMatchId(),
								2);
						new AsyncTask<Object, Integer, Integer>() {

							@Override
							protected Integer doInBackground(Object... params) {
								// wait until the board animation has finished
								while (coUpOnlineLayOut.getBoard().isEffect()) {
									try {
										Thread.sleep(100, 0);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								Integer ret;
								try {
									JSONObject jsonData = new JSONObject();
									// Packet type 15 is the snapshot for the co-up layout; it
									// carries the same fields as type 2.
									jsonData.put("PACKET_TYPE", 15);
									jsonData.put(
											"MatchData",
											ChessCommon
													.convertDesktoString(coUpOnlineLayOut
															.getBoard()
															.getgSetQuanCo()));
									jsonData.put("GameFinish",
											coUpOnlineLayOut.getBoard()
													.isgGameFinished());
									jsonData.put("RedTime",
											coUpOnlineLayOut.getPlayTimer()
													.getRedTime());
									jsonData.put("BlackTime",
											coUpOnlineLayOut.getPlayTimer()
													.getBlackTime());
									jsonData.put("TimeResume",
											coUpOnlineLayOut.getTimeResume());
									jsonData.put(
											"History",
											ChessCommon
													.convertHistoryString(coUpOnlineLayOut
															.getBoard()
															.getChessController()
															.getHistory()));
									String jsData = jsonData.toString();
									ret = ChessCore.SendMatchData(iUserId,
											pMatch.getMatchId(), jsData);
								} catch (JSONException e) {
									e.printStackTrace();
									ret = 1;
								}

								return ret;
							}

							@Override
							protected void onPostExecute(
									final Integer ret) {
								if (ret == 0) {
									Toast.makeText(
											ChineseChessMainActivity.this,
											nickName
													+ " "
													+ LanguageController
															.getValue("_T_ONLINE_JOINMATCH"),
											Toast.LENGTH_SHORT).show();
								}
								super.onPostExecute(ret);
							}

						}.execute();
					}
				}

			}.execute();
		}
		// This check runs after the branches above and does not depend on them, so a tournament
		// waiting room still gets the event when no online layout is showing.
		if (vfContent.getCurrentView() == waitingTournamentMatchLayout) {
			waitingTournamentMatchLayout.handleJoiningMatch(iUserId, pMatch,
					szNickName, szMessage, iTeamId);
		}

	}

	/**
	 * Called when a player has joined a match; the local user enters the screen for the match
	 * type, while anyone else only refreshes the visible screen.
	 */
	public void handleJoinedMatch(final MatchInfo pMatch, Player pPlayer) {
		if (vfContent.getCurrentView() == waitingTournamentMatchLayout) {
			waitingTournamentMatchLayout.handleJoinedMatch(pMatch, pPlayer);
		} else {

			// The wait dialog is dropped as soon as any join answer arrives, before the joining
			// player is known to be the local user.
			if (waitProgressDialog != null && waitProgressDialog.isShowing()) {
				waitProgressDialog.dismiss();
				waitProgressDialog = null;
			}
			if (pPlayer.getUserId() == ChessCore.GetClientContextIUserID()) {
				// sua lai meta data
				pMatch.setMetaData(tempMetaData);
				ChessCore.setMatchMetaDataOffline(pMatch.getMatchId(),
						tempMetaData);
				// kiem tra neu la ban ghi thi vaof vvan ghi
				// neu la ban co thuong thi vao phong cho choi
				// neu la ban co thuong va ghi ban lam 2 nhieu nguoi tham gia
				// thi vao phong nay
				if (pMatch.getMetaData().equals("")
						|| pMatch.getMatchType() == 0) {
					// The waiting room is built and added to the flipper only once; later joins
					// reuse it, so the match passed to its constructor is the first one seen.
					if (mWaitOpponnentLayout == null) {
						mWaitOpponnentLayout = new WaitOpponentLayout(this,
								Global.screenWidth, Global.screenHeight, this,
								pMatch, "");
						mWaitOpponnentLayout.setMatchTeam(pPlayer
								.getTeamId());
						vfContent.addView(mWaitOpponnentLayout);
						// A team id other than 0 or 1 means both sides are taken and the user can
						// only watch, so a room-full notice is shown.
						if (pPlayer.getTeamId() != 0
								&& pPlayer.getTeamId() != 1)
							Toast.makeText(
									this,
									LanguageController
											.getValue("_T_ONLINE_ROOMFULL"),
									Toast.LENGTH_SHORT).show();
					}
					if (vfContent.getCurrentView() != mWaitOpponnentLayout) {
						AnimationManager.right2leftAnim(vfContent);
						vfContent.setDisplayedChild(vfContent
								.indexOfChild(mWaitOpponnentLayout));
					}

				} else {
					if (pMatch.getMatchType() == 1) {
						PostureData postureData = new PostureData("", "",
								"");
						String matchPlayerVersion = Global.versionName;
						try {
							JSONObject jsData = new JSONObject(
									pMatch.getMetaData());
							postureData = new PostureData(jsData
									.getString("MatchBoard"), jsData
									.getString("History"), jsData
									.getString("MatchDes"));
							matchPlayerVersion = jsData
									.getString("MatchVersion");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A new posture layout is built and added on every join of this type, and
						// the earlier one stays in the flipper.
						postureOnlineLayout = new PostureOnlineLayout(this,
								Global.screenWidth, Global.screenHeight,
								pMatch.getMatchId(), postureData, this);
						postureOnlineLayout
								.setPlayerMasterVersion(matchPlayerVersion);
						postureOnlineLayout.showWaitingData(true);
						vfContent.addView(postureOnlineLayout);
						if (vfContent.getCurrentView() != postureOnlineLayout) {
							AnimationManager.right2leftAnim(vfContent);
							vfContent.setDisplayedChild(vfContent
									.indexOfChild(postureOnlineLayout));
							// The ad view can have only one parent, so it is detached from any
							// earlier layout before being added to the posture screen.
							RelativeLayout rlAds = adsManager.getRlAds();
							ViewGroup temp = (ViewGroup) rlAds.getParent();
							if (rlAds.getParent() != null)
								temp.removeView(rlAds);
							postureOnlineLayout.addAds(rlAds);
							// With a non-zero key state the ad counter is reset and an ad is shown
							// at once.
							if (Global.keyState != 0) {
								RemoteConfig.ads_count = 0;
								adsManager.showAds(true);
							}
						}
					} else if (pMatch.getMatchType() == 2) {
						if (mWaitOpponnentLayout == null) {
							mWaitOpponnentLayout = new WaitOpponentLayout(this,
									Global.screenWidth, Global.screenHeight,
									this, pMatch, pMatch.getMetaData());
							mWaitOpponnentLayout.setMatchTeam(pPlayer
									.getTeamId());

							vfContent.addView(mWaitOpponnentLayout);
							if (pPlayer.getTeamId() != 0
									&& pPlayer.getTeamId() != 1)
								Toast.makeText(
										this,
										LanguageController
												.getValue("_T_ONLINE_ROOMFULL"),
										Toast.LENGTH_SHORT).show();
						}
						if (vfContent.getCurrentView() != mWaitOpponnentLayout) {
							AnimationManager.right2leftAnim(vfContent);
							vfContent
									.setDisplayedChild(vfContent
											.indexOfChild(mWaitOpponnentLayout));
						}
					} else {
						Toast.makeText(this,
								"Unknown match type, please update to newest version!",
								Toast.LENGTH_SHORT).show();
					}

				}

			} else {
				// neu match nay cua nguoi khac thi update lai room info
				if (vfContent.getCurrentView() == mWaitOpponnentLayout)
					mWaitOpponnentLayout.updateRoomInfo(pMatch);
				else if (vfContent.getCurrentView() == mPlayOnlineLayout)
					mPlayOnlineLayout.updateMatchInfo(pMatch.getMatchId(),
							2);
				else if (vfContent.getCurrentView() == postureOnlineLayout)
					postureOnlineLayout.updateMatchInfo(pMatch.getMatchId(),
							true);
				else if (vfContent.getCurrentView() == coUpOnlineLayOut)
					coUpOnlineLayOut.updateMatchInfo(pMatch.getMatchId(),
							2);
				Toast.makeText(
						this,
						pPlayer.getRealNickName()
								+ " "
								+ LanguageController
										.getValue("_T_ONLINE_JOINMATCH"),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
