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

import net.simonvt.menudrawer.MenuDrawer;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements MenuLayout.IChessMenu, IChessHeader,
	DataDelegate, LoginLayout.IChessLogin, DialogDelegate, RegisterLayout.IChessRegister,
	AfterLoginLayout.IChessAfterLogin, FriendActionPopUp.IChessFriendPopUp, IChessMatchPopUp,
	ProfilesLayout.IChessProfile, MessageCenterLayout.IChessMessageCenter, ConversationLayout.ConversationDelegate,
	NewMatchPopup.NewMatchDelegate, WaitOpponentLayout.IChessWaitOpponent, PlayOnlineDelegate,
	AutoMatchWaitingRoom.AutoMatchDelegate, TournamentLayout.IChessTournament,
	RegisterTournamentLayout.IChessRegisterTournament, TournamentMatchListLayout.IChessTournamentMatchList,
	WaitingTournamentMatchLayout.IChessWaitingTournamentMatch, TournamentPlayLayout.IChessTournamentPlay,
	TournamentInfoLayout.IChessTournamentInfo {
	
	private AutoMatchWaitingRoom autoMatchWaitingRoom;
	private AfterLoginLayout mAfterLoginLayout;
	private WaitOpponentLayout mWaitOpponnentLayout;
	private PlayOnlineLayout mPlayOnlineLayout;
	private PlayCoUpOnlineLayout coUpOnlineLayOut;
	private PostureOnlineLayout postureOnlineLayout;
	private TournamentPlayLayout tournamentPlayLayout = null;
	
	private ProgressDialog waitResumeDialog;
	private ProgressDialog reconnectDialog;

    private ViewFlipper vfContent;
    private MenuDrawer mMenuDrawer;
    private DialogManager dialogManager;
    public final AdsManager adsManager = new AdsManager();

    /**
     * The rejection is shown only while the wait layout is on screen; a rejection that arrives at
     * any other time is ignored.
     */
    public void handleRejectedMatch(final MatchInfo pMatch, final String szId, final String message) {
    	if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	    alert.setIcon(R.drawable.ic_launcher);
    	    alert.setTitle(szId + " " + LanguageController.getValue("_T_ONLINE_DIALOGREJECTMATCH") + "!");
    	    alert.setMessage(LanguageController.getValue("_T_ONLINE_REASON") + ": " + message);
    	    alert.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            alert.create().show();
    		
    		// The wait layout is told about the rejection after the alert is shown, so the alert
    		// appears even if that layout then changes screens.
    		mWaitOpponnentLayout.handleFriendRejectMatch(pMatch, szId, message);
    	}
    }
    
    /**
     * Routes one incoming match packet to whichever match layout is on screen, picked by
     * PACKET_TYPE. A packet for a layout that is not currently shown is dropped, and a malformed
     * JSON body is only logged.
     */
    @Override
    public void handleMatchData(MatchInfo pMatch, Player pPlayer, String data, int length) {
    	
    	JSONObject obj = null;
		try {
			obj = new JSONObject(data);
			Log.i("Handle match data", "Data: " + data);
			int packet_type = obj.getInt("PACKET_TYPE");
			switch (packet_type) {
			// Coordinates are passed to the visible board as sent; tournament play is checked
			// first and takes only moves, no undo, chat or draw packets.
			case 0: // move
				if (vfContent.getCurrentView() == tournamentPlayLayout) {
					Log.i("Handle Match Data", "Tournament Play Layout: make move!");
					tournamentPlayLayout.makeMove(obj.getInt("FromX"), obj.getInt("FromY"), obj.getInt("ToX"), obj.getInt("ToY"));
				} else if (vfContent.getCurrentView() == mPlayOnlineLayout){
					mPlayOnlineLayout.makeMove(obj.getInt("FromX"), obj.getInt("FromY"), obj.getInt("ToX"), obj.getInt("ToY"));
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					postureOnlineLayout.makeMove(obj.getInt("FromX"), obj.getInt("FromY"), obj.getInt("ToX"), obj.getInt("ToY"));
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.makeMove(obj.getInt("FromX"), obj.getInt("FromY"), obj.getInt("ToX"), obj.getInt("ToY"));
				}
				break;
			case 1: // undo request
				if (vfContent.getCurrentView() == mPlayOnlineLayout){
					mPlayOnlineLayout.processUndoRequest(pMatch, pPlayer, obj.getInt("UNDO_TYPE"));
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					postureOnlineLayout.processUndoRequest(pMatch, pPlayer, obj.getInt("UNDO_TYPE"));
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.processUndoRequest(pMatch, pPlayer, obj.getInt("UNDO_TYPE"));
				}
				break;
			// Builds a fresh controller and board from the full snapshot in the packet. It only
			// acts while the wait layout is shown, so a repeated start packet after the switch is
			// ignored.
			case 2: // start of a normal online match
				if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
					int g_setQuanCo[][] = ChessCommon.convertStringtoDesk(obj.getString("MatchData"));
					boolean g_gameFinished = obj.getBoolean("GameFinish");
					ChessController chessController = new ChessController(
							new com.synerex.chess_engine.Player("Wifi Red", com.synerex.chess_engine.Player.PlayerType.WIFI),
							new com.synerex.chess_engine.Player("Wifi Black", com.synerex.chess_engine.Player.PlayerType.WIFI),
							7, 7, true, 5, 0);
					// The saved clocks are set and the history is loaded into the controller
					// before the layout is built, so the board starts from the received state.
					chessController.setSaveTime(obj.getLong("RedTime"), obj.getLong("BlackTime"));
					ChessCommon.convertStringHistory(obj.getString("History"), chessController.getHistory());
					mPlayOnlineLayout = new PlayOnlineLayout(this, Global.screenWidth, Global.screenHeight, this,
							pMatch.getMatchId(), 
							false, chessController, g_setQuanCo,
							g_gameFinished);

					mPlayOnlineLayout.setTimeResume(obj.getLong("TimeResume"));
					vfContent.addView(mPlayOnlineLayout);
					// The new layout was only just added, so the flipper still shows the wait
					// layout; this check is what lets the switch, wait-layout removal and ad move
					// run once.
					if (vfContent.getCurrentView() != mPlayOnlineLayout) {
						AnimationManager.right2leftAnim(vfContent);
						vfContent.setDisplayedChild(vfContent.indexOfChild(mPlayOnlineLayout));
						vfContent.removeView(mWaitOpponnentLayout);
						mWaitOpponnentLayout = null;

						RelativeLayout rlAds = adsManager.getRlAds();
						// The ad container is a single shared view, so it must be detached from
						// its current parent before being added to the match layout, or addView
						// would fail for a child that already has a parent.
						ViewGroup parent = (ViewGroup) rlAds.getParent();
						if(rlAds.getParent() != null) {
							parent.removeView(rlAds);
						}
						mPlayOnlineLayout.addAds(rlAds);
						// Ads are shown only when keyState is non-zero; resetting ads_count to 0
						// restarts the ad counter at the start of each match.
						if (Global.keyState != 0) {
							RemoteConfig.ads_count = 0;
							adsManager.showAds(true);
						}
					}
				}
				break;
			case 3: // chat
				if(vfContent.getCurrentView() == mPlayOnlineLayout) {
					mPlayOnlineLayout.updateChat(obj.getInt("ID"), obj.getString("NICKNAME"), obj.getString("MESSAGE"));
				} else if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
					mWaitOpponnentLayout.updateChat(obj.getInt("ID"), obj.getString("NICKNAME"), obj.getString("MESSAGE"));
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					postureOnlineLayout.updateChat(obj.getInt("ID"), obj.getString("NICKNAME"), obj.getString("MESSAGE"));
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.updateChat(obj.getInt("ID"), obj.getString("NICKNAME"), obj.getString("MESSAGE"));
				}
				break;
			case 4: // kicked
				Toast.makeText(this, LanguageController.getValue("_T_ONLINE_BEINGKICK"), Toast.LENGTH_SHORT).show();
				/*
				 * Leave match when kicked out
				 */
				if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
					onClickBackWait(true);
				} else if (vfContent.getCurrentView() == mPlayOnlineLayout) {
					// Leaving succeeds only when RequestLeaveMatch returns 0; on any other result
					// the player stays on the match screen and sees a retry toast.
					if (0 == ChessCore.RequestLeaveMatch(mPlayOnlineLayout.getMatchInfo().getMatchId(), "No Reason")) {
						if (vfContent.getCurrentView() == mPlayOnlineLayout) {
							if (null != mPlayOnlineLayout){
								AnimationManager.left2rightAnim(vfContent);
								// showPrevious must run before removeView, because removing the
								// visible child first would change which view the flipper shows.
								vfContent.showPrevious();
								mAfterLoginLayout.updateScore();
								vfContent.removeView(mPlayOnlineLayout);
								// Clears and disables the in-match side menu so it cannot be
								// opened from the screen we return to.
								mMenuDrawer.getMenuContainer().removeAllViews();
								mMenuDrawer.setTouchMode(0);
								mMenuDrawer.closeMenu(false);
								mPlayOnlineLayout = null;
							}
						}
					} else {
						Toast.makeText(ChineseChessMainActivity.this, "Request leave match error, please try again!",
								Toast.LENGTH_LONG).show();
					}
					
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					if (0 == ChessCore.RequestLeaveMatch(postureOnlineLayout.getMatchInfo().getMatchId(), "No Reason")) {
						if (null != postureOnlineLayout){
								AnimationManager.left2rightAnim(vfContent);
								vfContent.showPrevious();
								mAfterLoginLayout.updateScore();
								vfContent.removeView(postureOnlineLayout);
								mMenuDrawer.getMenuContainer().removeAllViews();
								mMenuDrawer.setTouchMode(0);
								mMenuDrawer.closeMenu(false);
								postureOnlineLayout = null;
							}
						} else {
								Toast.makeText(ChineseChessMainActivity.this, "Request leave match error, please try again!",
									Toast.LENGTH_LONG).show();
						}
				}
				break;
			case 6: // player timeout
				if (vfContent.getCurrentView() == mPlayOnlineLayout){
					mPlayOnlineLayout.processPlayerTimeOut(pPlayer);
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					postureOnlineLayout.processPlayerTimeOut(pPlayer);
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.processPlayerTimeOut(pPlayer);
				}
				break;
			case 7: // draw request
				if (vfContent.getCurrentView() == mPlayOnlineLayout){
					mPlayOnlineLayout.processRequestDraw(pMatch, pPlayer, obj.getInt("DrawType"));
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					postureOnlineLayout.processRequestDraw(pMatch, pPlayer, obj.getInt("DrawType"));
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.processRequestDraw(pMatch, pPlayer, obj.getInt("DrawType"));
				}
				break;
			// Fills the already shown posture layout once the server data arrives. Board state,
			// clocks and history are loaded before display and startGame so the first frame is
			// correct.
			case 8: // posture match data after waiting
				if (vfContent.getCurrentView() == postureOnlineLayout) {
					postureOnlineLayout.getBoard().setgSetQuanCo(ChessCommon.convertStringtoDesk(obj.getString("MatchData")));
					postureOnlineLayout.getBoard().setgGameFinished(obj.getBoolean("GameFinish"));
					postureOnlineLayout.getBoard().getChessController().setSaveTime(obj.getLong("RedTime"), obj.getLong("BlackTime"));
					ChessCommon.convertStringHistory(obj.getString("History"), postureOnlineLayout.getBoard().getChessController().getHistory());
					// Team 0 is assigned to the red player id and team 1 to the black player id.
					ChessCore.setTeamForUser(pMatch.getMatchId(), obj.getInt("RedId"), 0);
					ChessCore.setTeamForUser(pMatch.getMatchId(), obj.getInt("BlackId"), 1);
					postureOnlineLayout.updateMatchInfo(pMatch.getMatchId(), true);
					postureOnlineLayout.getBoard().display();
					postureOnlineLayout.showWaitingData(false);
					postureOnlineLayout.getBoard().startGame();
					postureOnlineLayout.getPlayTimer().setStartTime(obj.getLong("RedTime"), obj.getLong("BlackTime"));
					postureOnlineLayout.setTimeResume(obj.getLong("TimeResume"));
					postureOnlineLayout.showRequestButtonCenter(true);
					postureOnlineLayout.onClickRequestSolve();
				}
				break;
			case 9: // posture action
				if (vfContent.getCurrentView() == postureOnlineLayout) {
					postureOnlineLayout.processPostureMessage(pMatch, pPlayer, data);
				}
				break;
			case 13: // resign request
				if (vfContent.getCurrentView() == mPlayOnlineLayout){
					mPlayOnlineLayout.processResignRequest(pMatch, pPlayer);
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					postureOnlineLayout.processResignRequest(pMatch, pPlayer);
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.processResignRequest(pMatch, pPlayer);
				}
				break;
			case 11: {
			}
				break;
			case 12: { // rematch
				if (vfContent.getCurrentView() == mPlayOnlineLayout) {
					mPlayOnlineLayout.processRematchMessage(pMatch, pPlayer, data);
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.processRematchMessage(pMatch, pPlayer, data);
				}
			}
				break;
			// Same flow as packet 2, except that the controller gets 1 as its last argument
			// instead of 0 and a co up layout is built.
			case 15: { // start of a co up online match
				if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
					int g_setQuanCo[][] = ChessCommon.convertStringtoDesk(obj.getString("MatchData"));
					boolean g_gameFinished = obj.getBoolean("GameFinish");
					ChessController chessController = new ChessController(
							new com.synerex.chess_engine.Player("Wifi Red", com.synerex.chess_engine.Player.PlayerType.WIFI),
							new com.synerex.chess_engine.Player("Wifi Black", com.synerex.chess_engine.Player.PlayerType.WIFI),
							7, 7, true, 5, 1);
					chessController.setSaveTime(obj.getLong("RedTime"), obj.getLong("BlackTime"));
					ChessCommon.convertStringHistory(obj.getString("History"), chessController.getHistory());
					coUpOnlineLayOut = new PlayCoUpOnlineLayout(this, Global.screenWidth, Global.screenHeight,
							pMatch.getMatchId(), false,
							chessController, g_setQuanCo, g_gameFinished, this);
					coUpOnlineLayOut.setTimeResume(obj.getLong("TimeResume"));
					
					vfContent.addView(coUpOnlineLayOut);
					if (vfContent.getCurrentView() != coUpOnlineLayOut) {
						AnimationManager.right2leftAnim(vfContent);
						vfContent.setDisplayedChild(vfContent.indexOfChild(coUpOnlineLayOut));
						vfContent.removeView(mWaitOpponnentLayout);
						mWaitOpponnentLayout = null;

						RelativeLayout rlAds = adsManager.getRlAds();
						ViewGroup parent = (ViewGroup) rlAds.getParent();
						if(rlAds.getParent() != null) {
							parent.removeView(rlAds);
						}
						coUpOnlineLayOut.addAds(rlAds);
						if (Global.keyState != 0) {
							RemoteConfig.ads_count = 0;
							adsManager.showAds(true);
						}
					}
				}
			}
				break;
			case 18: { // DATA_COUP_AUTO_WAIT
				if (vfContent.getCurrentView() == autoMatchWaitingRoom) {
					Log.i("Handle Match Data", "Receive DATA_COUP_AUTO_WAIT");
					// PACKET_TYPE is removed so that only the match fields are stored as offline
					// metadata for the auto-match room.
					obj.remove("PACKET_TYPE");
					ChessCore.setMatchMetaDataOffline(autoMatchWaitingRoom.getMatchId(), obj.toString());
				}
			}
				break;
			// Resume data closes both the resume and reconnect dialogs and cancels the resume
			// timer even when no match layout is showing, so neither dialog is left hanging.
			case 16: { // resume match data
				Log.i("Resume Match Data", obj.toString());
				if (waitResumeDialog != null) {
					waitResumeDialog.cancel();
					waitResumeDialog = null;
				}
				cancelWaitResumeTimer();
				if (reconnectDialog != null) {
					reconnectDialog.cancel();
					reconnectDialog = null;
				}
				if (vfContent.getCurrentView() == mPlayOnlineLayout) {
					mPlayOnlineLayout.processResumeMatchData(pPlayer, obj);
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.processResumeMatchData(pPlayer, obj);
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					postureOnlineLayout.processResumeMatchData(pPlayer, obj);
				}
			}
				break;
			case 17: { // player resumed the match
				if (vfContent.getCurrentView() == mPlayOnlineLayout) {
					mPlayOnlineLayout.processPlayerResumeMatch(pPlayer);
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.processPlayerResumeMatch(pPlayer);
				}
			}
				break;
			// Types 10 and 14 are ignored on purpose; 14 is the version reply sent below, so
			// skipping it stops two clients from answering each other forever.
			case 10:
			case 14:
				break;
			// Any other type, including one from a newer client, gets a type 14 reply that carries
			// this client's version name and echoes the raw packet back.
			default:
				// Unknown packet type: answer with the supported version
				JSONObject jsAnswer = new JSONObject();
				jsAnswer.put("PACKET_TYPE", 14);
				jsAnswer.put("SupportVersion", Global.versionName);
				jsAnswer.put("MessageNickName", data);
				
				ChessCore.SendMatchData(0, pMatch.getMatchId(), jsAnswer.toString());
				break;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    }
    
    /**
     * Accepts an invitation only while the user is not waiting for or playing a match. Otherwise
     * the invitation is rejected automatically off the main thread.
     */
    @Override
    public void handleInviteMatch(final int iUserId, final String szUserName, final String szMessage,
    		final MatchInfo pMatch, final short iTeamId) {
    	if (vfContent.getCurrentView() != mWaitOpponnentLayout
				&& vfContent.getCurrentView() != autoMatchWaitingRoom
    			&& vfContent.getCurrentView() != mPlayOnlineLayout
    			&& vfContent.getCurrentView() != postureOnlineLayout) {
    		// If the message cannot be parsed, type stays 0 and the invite dialog is still shown;
    		// invites of any other match type are dropped silently, with no reply sent.
    		int type = 0;
			try {
				JSONObject obj = new JSONObject(szMessage);
	            type = obj.getInt("MatchType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		if (type == 0) {
    			dialogManager
					.createDialog(DialogManager.DIALOG.HANDLE_INVITE_MATCH, iUserId,
							szUserName, szMessage, pMatch, iTeamId).show();
    		}
    	} else {
    		// Busy in a match or waiting room: reject the invitation
    		new AsyncTask<Object, Void, Integer>() {
				@Override
				protected Integer doInBackground(Object... params) {
					// The network call runs in doInBackground so the UI thread is not blocked; any
					// result other than 0 is only logged.
					return ChessCore.RequestRejectMatch(iUserId, LanguageController.getValue("_T_ONLINE_REJECTMATCHREASON") + "!",
							pMatch.getMatchId(), iTeamId);
				}
				
				@Override
				protected void onPostExecute(Integer result) {
					if (result != 0) {
						Log.i("Chinese Chess Master", "Reject invite match error!");
					}
					super.onPostExecute(result);
				}
			}.execute();
    	}
    }
}
