package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.synerex.chess_engine.ChessController;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.ConversationObject;
import com.synerex.data.Friend;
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
import com.synerex.util.DialogManager;
import com.synerex.util.LanguageController;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements
		MenuLayout.IChessMenu, IChessHeader, DataDelegate, LoginLayout.IChessLogin, DialogDelegate,
		RegisterLayout.IChessRegister, AfterLoginLayout.IChessAfterLogin, FriendActionPopUp.IChessFriendPopUp, IChessMatchPopUp,
		ProfilesLayout.IChessProfile, MessageCenterLayout.IChessMessageCenter, ConversationLayout.ConversationDelegate,
		NewMatchPopup.NewMatchDelegate, WaitOpponentLayout.IChessWaitOpponent, PlayOnlineDelegate,AutoMatchWaitingRoom.AutoMatchDelegate,TournamentLayout.IChessTournament,RegisterTournamentLayout.IChessRegisterTournament,TournamentMatchListLayout.IChessTournamentMatchList,WaitingTournamentMatchLayout.IChessWaitingTournamentMatch,TournamentPlayLayout.IChessTournamentPlay,TournamentInfoLayout.IChessTournamentInfo
{
	public final AdsManager adsManager = new AdsManager();
	private final String tag = ChineseChessMainActivity.class.getSimpleName();

	private ProgressDialog waitProgressDialog;
	private ViewFlipper vfContent;
	private DialogManager dialogManager;
	private PlayOnlineLayout mPlayOnlineLayout;
	private PostureOnlineLayout postureOnlineLayout;
	private PlayCoUpOnlineLayout coUpOnlineLayOut;
	private AfterLoginLayout mAfterLoginLayout;
	private ConversationLayout mConversationLayout;
    private WaitOpponentLayout mWaitOpponnentLayout;
    private AutoMatchWaitingRoom autoMatchWaitingRoom;
    private WaitingTournamentMatchLayout waitingTournamentMatchLayout =null;
    private TournamentPlayLayout tournamentPlayLayout=null;
	/**
	 * Switches the flipper from a waiting screen to the matching game screen. Only the current
	 * view decides the branch, so a start-match event that arrives while another screen is shown
	 * is ignored.
	 */
	public void handleStartMatch(final MatchInfo pMatch) {
		if(vfContent.getCurrentView()==waitingTournamentMatchLayout){
			if(tournamentPlayLayout==null){
				// The tournament play screen is built once and reused. It takes its match info
				// from the waiting layout, so it has to be created before that layout is removed
				// and nulled further down.
				tournamentPlayLayout=new TournamentPlayLayout(this, waitingTournamentMatchLayout.getTournamentMatchInfo(),this);
				vfContent.addView(tournamentPlayLayout);
			}
			// The waiting layout is removed only after the new child is displayed. Removing it
			// first would leave the flipper showing a different child and make the indexOfChild
			// lookup the only thing selecting the screen.
			if(vfContent.getCurrentView()!=tournamentPlayLayout){
				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent.indexOfChild(tournamentPlayLayout));
				vfContent.removeView(waitingTournamentMatchLayout);
				waitingTournamentMatchLayout=null;
			}
		}else if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
		// Mode 0 starts from the standard opening desk. Mode 1 reads its desk from the match
		// metadata. Any other mode leaves the waiting screen in place.
		if (pMatch.getbMode() == 0) {
				ChessController mChessController = new ChessController();
				// Team 1 makes the local user Black, with the turn flag false. Team 0 makes the
				// user Red, with the flag true. Any other team makes both sides WIFI with a
				// different level argument (5 instead of 4), so the device only watches the match.
				if (mWaitOpponnentLayout.getMatchTeam() == 1) {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("You Black",
							com.synerex.chess_engine.Player.PlayerType.HUMAN), 7, 7, false, 4, 0);
					
				} else if (mWaitOpponnentLayout.getMatchTeam() == 0) {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("You Red",
							com.synerex.chess_engine.Player.PlayerType.HUMAN), new com.synerex.chess_engine.Player("Wifi Black",
							com.synerex.chess_engine.Player.PlayerType.WIFI), 7, 7, true,4, 0);
					
				} else {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("Wifi Black",
							com.synerex.chess_engine.Player.PlayerType.WIFI), 7, 7, true, 5, 0);
					
				}
				mPlayOnlineLayout = new PlayOnlineLayout(this, Global.screenWidth,
						Global.screenHeight, this,pMatch.getMatchId(), true, mChessController,
						ChessCommon.getStartDesk(), false);
				// A new play layout is added on every start. The previous mPlayOnlineLayout
				// reference is overwritten, but the view itself is not removed here.
				vfContent.addView(mPlayOnlineLayout);
				if (vfContent.getCurrentView() != mPlayOnlineLayout) {
					AnimationManager.right2leftAnim(vfContent);
					vfContent.setDisplayedChild(vfContent
							.indexOfChild(mPlayOnlineLayout));
					vfContent.removeView(mWaitOpponnentLayout);
					mWaitOpponnentLayout = null;
					// The shared ad view can have only one parent. It must be detached from its
					// current parent before it is handed to the new game screen, or addView on
					// that screen throws.
					RelativeLayout rlAds = adsManager.getRlAds();
					ViewGroup parent = (ViewGroup) rlAds.getParent();
					if (rlAds.getParent() != null) {
						parent.removeView(rlAds);
					}
					mPlayOnlineLayout.addAds(rlAds);
					// Resetting ads_count before showAds makes the ad counter start from zero for
					// each new match. When keyState is 0, ads are not shown.
					if (Global.keyState != 0) {
						RemoteConfig.ads_count = 0;
						adsManager.showAds(true);
					}
				}
		} else if (pMatch.getbMode() == 1) {
				ChessController mChessController = new ChessController();
				if (mWaitOpponnentLayout.getMatchTeam() == 1) {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("You Black",
							com.synerex.chess_engine.Player.PlayerType.HUMAN), 7, 7, false, 4, 1);
				} else if (mWaitOpponnentLayout.getMatchTeam() == 0) {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("You Red",
							com.synerex.chess_engine.Player.PlayerType.HUMAN), new com.synerex.chess_engine.Player("Wifi Black",
							com.synerex.chess_engine.Player.PlayerType.WIFI), 7, 7, true, 4, 1);
				} else {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("Wifi Black",
							com.synerex.chess_engine.Player.PlayerType.WIFI), 7, 7, true, 5, 1);
				}
				// If the metadata is missing or MatchBoard cannot be parsed, the JSONException is
				// swallowed and the game falls back to the standard start desk.
				int[][] desk = ChessCommon.getStartDesk();
				try {
					// In this branch the metadata comes from the wait layout, so it is read before
					// that layout is removed and nulled.
					JSONObject jsDesk = new JSONObject(mWaitOpponnentLayout.getMetaData());
					desk = ChessCommon.convertStringtoDesk(jsDesk.getString("MatchBoard"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				coUpOnlineLayOut = new PlayCoUpOnlineLayout(this, Global.screenWidth,
						Global.screenHeight, pMatch.getMatchId(), true,
						mChessController, desk, false,this);
				vfContent.addView(coUpOnlineLayOut);
				if (vfContent.getCurrentView() != coUpOnlineLayOut) {
					AnimationManager.right2leftAnim(vfContent);
					vfContent.setDisplayedChild(vfContent
							.indexOfChild(coUpOnlineLayOut));
					vfContent.removeView(mWaitOpponnentLayout);
					mWaitOpponnentLayout = null;
					RelativeLayout rlAds = adsManager.getRlAds();
					ViewGroup parent = (ViewGroup) rlAds.getParent();
					if (rlAds.getParent() != null) {
						parent.removeView(rlAds);
					}
					coUpOnlineLayOut.addAds(rlAds);
					if (Global.keyState != 0) {
						RemoteConfig.ads_count = 0;
						adsManager.showAds(true);
					}
				}
			} 
		}else if (vfContent.getCurrentView() == autoMatchWaitingRoom) {
			if (pMatch.getbMode() == 0) {
				ChessController mChessController = new ChessController();
				// Here role 1 and every unlisted role give the same setup: the user plays Black
				// and the opponent is Red. Only role -1 makes both sides WIFI.
				if (autoMatchWaitingRoom.getMatchRole() == 1) {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("You Black",
							com.synerex.chess_engine.Player.PlayerType.HUMAN), 7, 7, false, 4, 0);
				} else if (autoMatchWaitingRoom.getMatchRole() == -1) {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("Wifi Black",
							com.synerex.chess_engine.Player.PlayerType.WIFI), 7, 7, true, 5, 0);
				} else {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("You Black",
							com.synerex.chess_engine.Player.PlayerType.HUMAN), 7, 7, false, 4, 0);
				}
				mPlayOnlineLayout = new PlayOnlineLayout(this, Global.screenWidth,
						Global.screenHeight, this,pMatch.getMatchId(), true, mChessController,
						ChessCommon.getStartDesk(), false);
				vfContent.addView(mPlayOnlineLayout);
				if (vfContent.getCurrentView() != mPlayOnlineLayout) {
					AnimationManager.right2leftAnim(vfContent);
					vfContent.setDisplayedChild(vfContent
							.indexOfChild(mPlayOnlineLayout));
					vfContent.removeView(autoMatchWaitingRoom);
					autoMatchWaitingRoom = null;
					RelativeLayout rlAds = adsManager.getRlAds();
					ViewGroup parent = (ViewGroup) rlAds.getParent();
					if (rlAds.getParent() != null) {
						parent.removeView(rlAds);
					}
					mPlayOnlineLayout.addAds(rlAds);
					if (Global.keyState != 0) {
						RemoteConfig.ads_count = 0;
						adsManager.showAds(true);
					}
				}
			}else if (pMatch.getbMode() == 1) {
				//get data
				new AsyncTask<MatchInfo, Void, Integer>() {
					@Override
					protected Integer doInBackground(MatchInfo... params) {
						return ChessCore.getMatchMetaData(pMatch, pMatch.getMatchId());
					}
					@Override
					protected void onPostExecute(Integer result) {
						// In this path the user is always Black, whatever role
						// autoMatchWaitingRoom reports.
						ChessController mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
								com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("You Black",
								com.synerex.chess_engine.Player.PlayerType.HUMAN), 7, 7, false, 4, 1);
						int[][] desk = ChessCommon.getStartDesk();
						Log.e(tag, "pMatch Get Meta Data: "+pMatch.getMetaData());
						try {
							JSONObject jsDesk = new JSONObject(pMatch.getMetaData());
							desk = ChessCommon.convertStringtoDesk(jsDesk.getString("MatchBoard"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						coUpOnlineLayOut = new PlayCoUpOnlineLayout(ChineseChessMainActivity.this, Global.screenWidth,
								Global.screenHeight, pMatch.getMatchId(), true,
								mChessController, desk, false,ChineseChessMainActivity.this);
						vfContent.addView(coUpOnlineLayOut);
						if (vfContent.getCurrentView() != coUpOnlineLayOut) {
							AnimationManager.right2leftAnim(vfContent);
							vfContent.setDisplayedChild(vfContent.indexOfChild(coUpOnlineLayOut));
							// By the time this runs, the user may have left the waiting room. In
							// that case the current-view check above still passes, and removeView
							// is called with whatever autoMatchWaitingRoom now refers to.
							vfContent.removeView(autoMatchWaitingRoom);
							autoMatchWaitingRoom = null;
							RelativeLayout rlAds = adsManager.getRlAds();
							ViewGroup parent = (ViewGroup) rlAds.getParent();
							if (rlAds.getParent() != null) {
								parent.removeView(rlAds);
							}
							coUpOnlineLayOut.addAds(rlAds);
							if (Global.keyState != 0) {
								RemoteConfig.ads_count = 0;
								adsManager.showAds(true);
							}
						}
					}
				}.execute();
			}
		}
	}

	/**
	 * A message from the friend whose conversation is open is appended to that list right away.
	 * Every other message, including one from a different friend, raises a dialog instead.
	 */
	@Override
	public void handleFriendMessage(String szFrom, String szTime,
			String szMessage, int type, int iSender) {
		if ((vfContent.getCurrentView() == mConversationLayout)
				&& (mConversationLayout.getFriendId() == iSender)) {
			ConversationObject obj = new ConversationObject();
			obj.setSenderId(iSender);
			// The friend id is set to the local user, because the stored object records the
			// message from the receiver's side.
			obj.setFriendId(ChessCore.GetClientContextIUserID());
			obj.setText(szMessage);
			obj.setTime(szTime);
			mConversationLayout.getArrConversations().add(obj);
			mConversationLayout.getConversationAdapter()
					.notifyDataSetChanged();
		} else {
			dialogManager.createDialog(DialogManager.DIALOG.HANDLE_FRIEND_MESSAGE, szFrom,
					szTime, szMessage, type, iSender).show();
		}
	}
	
	@Override
	public void handleFriendStatusChanged(Friend pFriend) {
		if (mAfterLoginLayout != null) {
			for (int i = 0; i < ChessCommon.alFriend.size(); i++) {
				if (ChessCommon.alFriend.get(i).getUserId() == pFriend.getUserId()) {
					if (pFriend != null) {
						ChessCommon.alFriend.get(i).update(pFriend);
						mAfterLoginLayout.refreshFriendAdp();
					}
					break;
				}
			}
		}
	}

	@Override
	public void handlePlayerState(MatchInfo pMatch, Player pPlayer) {
		if (vfContent.getCurrentView() == mPlayOnlineLayout
				&& mPlayOnlineLayout.getMatchId() == pMatch.getMatchId()) {
			mPlayOnlineLayout.updatePlayerDisconnect(pPlayer);
		} else if (vfContent.getCurrentView() == postureOnlineLayout) {
			postureOnlineLayout.updatePlayerDisconnect(pMatch,pPlayer);
		} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
			coUpOnlineLayOut.updatePlayerDisconnect(pPlayer);
		}
	}

	@Override
	public void handleNotJoinedMatch(final int iUserId, final String szId,
			final String szMessage) {
		// The toast is shown for every failed join. The extra dialog appears only for the exact
		// server text "Wrong match password!", compared case-insensitively, so a change in that
		// server wording silently drops the dialog.
		Toast.makeText(this, "Cannot join this match!", Toast.LENGTH_SHORT)
				.show();
		// The wait dialog is cleared so that a later join attempt can create a new one.
		if (waitProgressDialog != null && waitProgressDialog.isShowing()) {
			waitProgressDialog.dismiss();
			waitProgressDialog = null;
		}
		if (szMessage.equalsIgnoreCase("Wrong match password!")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("Host reject match");
			builder.setMessage(LanguageController
					.getValue("_T_WRONG_MATCH_PASSWORD"));
			builder.setPositiveButton(
					LanguageController.getValue("_T_COMMON_BTN_OK"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.create().show();
		}
	}


	@Override
	public void handlerStopMatch(MatchInfo pMatch) {
		if (vfContent.getCurrentView() == mPlayOnlineLayout) {
			mPlayOnlineLayout.handleStopMatch(pMatch);
		}else if(vfContent.getCurrentView() == postureOnlineLayout) {
			postureOnlineLayout.handleStopMatch(pMatch);
		}
	}


	@Override
	public void handlerPingBack(int iUserId, int iMatchId) {
		if (vfContent.getCurrentView() == mPlayOnlineLayout) {
			mPlayOnlineLayout.handlePingCallBack(iUserId, iMatchId);
		} else if (vfContent.getCurrentView() == postureOnlineLayout) {
			postureOnlineLayout.handlePingCallBack(iUserId, iMatchId);
		} else if(vfContent.getCurrentView() == coUpOnlineLayOut) {
			coUpOnlineLayOut.handlePingCallBack(iUserId, iMatchId);
		}
	}

}
