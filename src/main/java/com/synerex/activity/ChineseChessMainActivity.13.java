package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.facebook.Session;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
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
import com.synerex.online.playonline.PlayOnlineLayout;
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
import com.synerex.util.MyFacebook;
import java.io.File;

import net.simonvt.menudrawer.MenuDrawer;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity
		implements MenuLayout.IChessMenu, IChessHeader, DataDelegate, LoginLayout.IChessLogin, DialogDelegate, RegisterLayout.IChessRegister,
					AfterLoginLayout.IChessAfterLogin, FriendActionPopUp.IChessFriendPopUp, IChessMatchPopUp, ProfilesLayout.IChessProfile, MessageCenterLayout.IChessMessageCenter,
					ConversationLayout.ConversationDelegate, NewMatchPopup.NewMatchDelegate, WaitOpponentLayout.IChessWaitOpponent, PlayOnlineDelegate,
					AutoMatchWaitingRoom.AutoMatchDelegate, TournamentLayout.IChessTournament, RegisterTournamentLayout.IChessRegisterTournament, TournamentMatchListLayout.IChessTournamentMatchList,
					WaitingTournamentMatchLayout.IChessWaitingTournamentMatch, TournamentPlayLayout.IChessTournamentPlay, TournamentInfoLayout.IChessTournamentInfo{
	private SharedPreferences.Editor editor ;
	private AfterLoginLayout mAfterLoginLayout;
	public final AdsManager adsManager = new AdsManager();
	private PlayOnlineLayout mPlayOnlineLayout;
	private ViewFlipper vfContent;
	private MenuDrawer mMenuDrawer;
	public Session.StatusCallback statusCallback = new 	SessionStatusCallback();
	@Override
	public void onClickButtonHomeOnline(final boolean isRequestLeave, final int matchTeam, final boolean askRematch) {
		// Returns at once unless the online play screen is the one showing, so no dialog opens
		// over any other screen.
		if (vfContent.getCurrentView() != mPlayOnlineLayout) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(LanguageController.getValue("_T_EXITDIALOG_CONFIRMATION"));
		builder.setIcon(R.drawable.ic_launcher);

		LinearLayout lnContent = new LinearLayout(this);
		lnContent.setOrientation(LinearLayout.VERTICAL);
		final CheckBox cbPostFB = new CheckBox(this);
		// The Facebook checkbox is offered only when the match is finished and the role is not 2;
		// in every other case the dialog is a plain message.
		final boolean disablePostFB = mPlayOnlineLayout.getMatchRole() != 2 && mPlayOnlineLayout.getBoard().isgGameFinished() ? false : true;
		if (!disablePostFB) {
			builder.setView(lnContent);
			TextView tvMessage = new TextView(this);
			tvMessage.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			// The lose warning is appended only for a player on team 0 or 1 whose game is not yet
			// finished. Any other team value, or a finished game, shows the bare question.
			tvMessage.setText(LanguageController.getValue("_T_EXITDIALOG_ASKLEAVEMATCH") + (matchTeam != 0 && matchTeam != 1 || mPlayOnlineLayout.getBoard().isgGameFinished() ? "" : " " + LanguageController.getValue("_T_ONLINE_GETLOSE")));
			lnContent.addView(tvMessage);

			cbPostFB.setText(LanguageController.getValue("_T_POST_GAME_FB"));
			cbPostFB.setChecked(Global.setup.getBoolean("PostFBorNot", false));
			lnContent.addView(cbPostFB);
		} else {
			// This branch does not check whether the game is finished, so a player on team 0 or 1
			// always sees the lose warning here.
			builder.setMessage(LanguageController.getValue("_T_EXITDIALOG_ASKLEAVEMATCH") + (matchTeam != 0 && matchTeam != 1 ? "" : " " + LanguageController.getValue("_T_ONLINE_GETLOSE")));
		}
		builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The layout can become null after the dialog is shown, because a successful leave
				// clears it.
				if (mPlayOnlineLayout != null) {
					new AsyncTask<Object, Void, Integer>() {
						
						@Override
						protected Integer doInBackground(Object... params) {
							int rtnResult = 0;
							// params[0] is the isRequestLeave flag passed to execute. When it is
							// false, nothing is sent and the result stays 0, so the screen is
							// closed locally as if the leave succeeded.
							boolean IsRequestLeavePlaying = (Boolean) params[0];
							if (IsRequestLeavePlaying) {
								// Leaving an unfinished game records it as a loss for the leaver:
								// team 0 sets red to lose and team 1 sets red to win. A finished
								// game keeps its existing result.
								if (mPlayOnlineLayout.getMatchTeam() == 0 && !mPlayOnlineLayout.getBoard().isgGameFinished()) {
									mPlayOnlineLayout.getBoard().setRedWin(false);
									mPlayOnlineLayout.setScore(true);
									ChessCommon.saveGameResult(mPlayOnlineLayout.getBoard());
								} else if (mPlayOnlineLayout.getMatchTeam() == 1 && !mPlayOnlineLayout.getBoard().isgGameFinished()) {
									mPlayOnlineLayout.getBoard().setRedWin(true);
									mPlayOnlineLayout.setScore(true);
									ChessCommon.saveGameResult(mPlayOnlineLayout.getBoard());
								}
								// Only role 0 stops the match on the server before the leave
								// request is sent.
								if(mPlayOnlineLayout.getMatchRole() == 0)
									ChessCore.StopMatch(mPlayOnlineLayout.getMatchId());
								rtnResult = ChessCore.RequestLeaveMatch(mPlayOnlineLayout.getMatchInfo().getMatchId(), "No Reason");
							}
							return rtnResult;
						}
						
						@Override
						protected void onPostExecute(Integer result) {
							// A result of 0 means the leave succeeded, or that no request was
							// made. Any other value keeps the player in the match and allows Home
							// to be pressed again.
							if (result == 0) {
								// The board is saved to "last game.sav" before the layout is torn
								// down below, because the layout is needed to read the board.
								File lastGame = new File(ChessCommon.dataPath + "/last game.sav");
								ChessCommon.SaveGame(lastGame, mPlayOnlineLayout.getBoard());
								
								if (!disablePostFB && cbPostFB.isChecked()) {
									int redScore = mPlayOnlineLayout.getRedScore();
									int blackScore = mPlayOnlineLayout.getBlackScore();
									String mess = "";
									// Language id 10 gets a message in Vietnamese. Every other
									// language gets English. The English win text also requires
									// team 0, while the Vietnamese branch checks only getRedWin.
									if (LanguageController.getLangId() != 10) {
										if (mPlayOnlineLayout.getBoard().getRedWin() && mPlayOnlineLayout.getMatchTeam() == 0) {
											mess = mPlayOnlineLayout.getBoard().getChessController().getRedName() + " won " + mPlayOnlineLayout.getBoard().getChessController().getBlackName() + " " + "- level " + ChessCommon.getLevel(blackScore) + " in Chinese Chess Master and get " + ChessCommon.getWinScore(redScore, blackScore) + " points.";
										} else {
											// getLoseScore is negated so that the text shows a
											// positive number of points lost.
											mess = mPlayOnlineLayout.getBoard().getChessController().getRedName() + " lost " + mPlayOnlineLayout.getBoard().getChessController().getBlackName() + " " + "- level " + ChessCommon.getLevel(blackScore) + " in Chinese Chess Master and lose " + (-ChessCommon.getLoseScore(redScore, blackScore)) + " points.";
										}
									} else {
										if (mPlayOnlineLayout.getBoard().getRedWin()) {
											mess = mPlayOnlineLayout.getBoard().getChessController().getRedName() + " vừa thắng " + mPlayOnlineLayout.getBoard().getChessController().getBlackName() + " " + "-cấp độ " + ChessCommon.getLevel(blackScore) + " trong Chinese Chess Master và được " + ChessCommon.getWinScore(redScore, blackScore) + " điểm.";
										} else {
											mess = mPlayOnlineLayout.getBoard().getChessController().getRedName() + " vừa thua " + mPlayOnlineLayout.getBoard().getChessController().getBlackName() + " " + "cấp độ " + ChessCommon.getLevel(blackScore) + " trong Chinese Chess Master và bị trừ " + (-ChessCommon.getLoseScore(redScore, blackScore)) + " điểm.";
										}
									}									
									if (!mess.equals("")) {
										String name = LanguageController.getLangId() == 10 ? "Cờ Tướng Online" : "Chinese Chess Master";
										String des = LanguageController.getLangId() == 10 ? "Phần mềm chơi cờ tướng online hoàn toàn miễn phí tốt nhất cho smartphone." : "The best free online Chinese Chess Application for smartphone.";
										Session session = Session.getActiveSession();
										if (session != null && session.isOpened()) {
											MyFacebook.publishStory(ChineseChessMainActivity.this, mess, name, des);
										} else {
											MyFacebook.facebook_Current = 1;
											MyFacebook.mess=mess;
											MyFacebook.name = name;
											MyFacebook.des = des;
											Session.OpenRequest openrequest;
											Session session1 = Session.getActiveSession();
											// A session that exists but is neither opened nor
											// closed is reused with openForRead. Otherwise a new
											// active session is opened, which may show the login
											// UI.
											if (session1 != null && !session1.isOpened() && !session1.isClosed()) {
												openrequest = new Session.OpenRequest(ChineseChessMainActivity.this).setCallback(statusCallback);
												session1.openForRead(openrequest);
											} else {
												Session.openActiveSession(ChineseChessMainActivity.this, true, statusCallback);
											}
										}
									}
								}
								
								// The checkbox state is saved whether or not a post was made, so
								// the next dialog starts with the same choice.
								Global.editor.putBoolean("PostFBorNot", cbPostFB.isChecked());
								Global.editor.commit();
								// The view is checked again because the screen may have changed
								// while the background request was running.
								if (vfContent.getCurrentView() == mPlayOnlineLayout && mPlayOnlineLayout != null) {
									AnimationManager.left2rightAnim(vfContent);
									vfContent.showPrevious();
									// Only players on team 0 or 1 have a score change. Other team
									// values are not updated.
									if (mPlayOnlineLayout.getMatchTeam() == 0 || mPlayOnlineLayout.getMatchTeam() == 1) { // player
										mAfterLoginLayout.updateScore();
									}
									mPlayOnlineLayout.finishMatch();
									// The order matters here: finishMatch runs while the layout is
									// still attached, then the view is removed, the drawer is
									// emptied and locked, and finally the field is cleared.
									vfContent.removeView(mPlayOnlineLayout);
									mMenuDrawer.getMenuContainer().removeAllViews();
									mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
									mMenuDrawer.closeMenu(false);
									mPlayOnlineLayout = null;
								}
								adsManager.showInterestial();							
							} else {
								mPlayOnlineLayout.updateHomeFlag(true);
								Toast.makeText(ChineseChessMainActivity.this, LanguageController.getValue("_T_ERROR_LEAVEMATCH"), Toast.LENGTH_LONG).show();
							}
							super.onPostExecute(result);
						}
					}.execute(isRequestLeave);
				}
			}
		});
		builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mPlayOnlineLayout.updateHomeFlag(true);
				Global.editor.putBoolean("PostFBorNot", cbPostFB.isChecked());
				Global.editor.commit();
			}
		});
		// A rematch button is added only for players on team 0 or 1. Any other team value gets a
		// waiting toast instead.
		if (askRematch) {
			if (mPlayOnlineLayout.getMatchTeam() != 0 && mPlayOnlineLayout.getMatchTeam() != 1) {
				Toast.makeText(this, LanguageController.getValue("_T_WAIT_REMATCH"), Toast.LENGTH_SHORT).show();
			} else {
				builder.setNeutralButton(LanguageController.getValue("_T_FOOTER_REMATCH"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					mPlayOnlineLayout.onClickButtonRematch();
					mPlayOnlineLayout.updateHomeFlag(true);
					Global.editor.putBoolean("PostFBorNot", cbPostFB.isChecked());
					Global.editor.commit();
				}
			});
			}
		}
		builder.create().show();
	}

	@Override
	public void onClickButtonTalkOnline() {
		
	}

	@Override
	public void onClickButtonHistoryOnline() {
		
	}

	@Override
	public void onClickButtonSettingOnline() {
		
	}
	@Override
	public int sendMatchData(int iUserId, int packetType, int matchId, Object... params) {
		int rtnResult = 0;
		JSONObject jobj = new JSONObject();
		switch (packetType) {
		case 0:
			// Type 0 is a move. The packet is built only when all five params have the expected
			// types, and it is sent only when params[4] is true. Otherwise the method returns 0.
			if (params[0] instanceof Integer && params[1] instanceof Integer && params[2] instanceof Integer && params[3] instanceof Integer && params[4] instanceof Boolean) {
				try {
					jobj.put("PACKET_TYPE", 0);
					jobj.put("FromX", (Integer) params[0]);
					jobj.put("FromY", (Integer) params[1]);
					jobj.put("ToX", (Integer) params[2]);
					jobj.put("ToY", (Integer) params[3]);
					
					if ((Boolean) params[4]) {
						rtnResult = ChessCore.SendMatchData(iUserId, matchId, jobj.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			
		case 1:
			try {
				jobj.put("PACKET_TYPE", 1);
				// For type 1, params[0] must be an Integer or the cast throws; a JSONException is
				// the only exception caught here.
				jobj.put("UNDO_TYPE", (Integer) params[0]);
				rtnResult = ChessCore.SendMatchData(iUserId, matchId, jobj.toString());
				if (rtnResult == 0) {
					// On a successful send, the board effect is turned on while the player waits
					// for the opponent's answer to the undo request.
					mPlayOnlineLayout.getBoard().setEffect(true);
					Toast.makeText(this, LanguageController.getValue("_T_ONLINE_UNDOWAIT"), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, LanguageController.getValue("_T_ONLINE_REQUESTNOTSENT") + "!", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		case 3:
			try {
				jobj.put("PACKET_TYPE", 3);
				// A chat packet carries the sender's own id and nickname from the client context,
				// in addition to the iUserId it is sent with.
				jobj.put("ID", ChessCore.GetClientContextIUserID());
				jobj.put("NICKNAME", ChessCore.GetClientContextNickName());
				jobj.put("MESSAGE", (String) params[0]);
				rtnResult = ChessCore.SendMatchData(iUserId, matchId, jobj.toString());
				if(rtnResult != 0){
					Toast.makeText(this, LanguageController.getValue("_T_ONLINE_MESSAGENOTSENT") + "!", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
			default: break;
		}
		return rtnResult;
	}
}
