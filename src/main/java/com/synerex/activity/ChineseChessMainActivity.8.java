package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;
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
import com.synerex.util.CustomTimer;
import com.synerex.util.DataAsyncTask;
import com.synerex.util.DialogManager;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements MenuLayout.IChessMenu,
		IChessHeader, DataDelegate, LoginLayout.IChessLogin, DialogDelegate,
		RegisterLayout.IChessRegister, AfterLoginLayout.IChessAfterLogin, FriendActionPopUp.IChessFriendPopUp,
		IChessMatchPopUp, ProfilesLayout.IChessProfile, MessageCenterLayout.IChessMessageCenter, ConversationLayout.ConversationDelegate, NewMatchPopup.NewMatchDelegate, WaitOpponentLayout.IChessWaitOpponent, PlayOnlineDelegate, AutoMatchWaitingRoom.AutoMatchDelegate, TournamentLayout.IChessTournament, RegisterTournamentLayout.IChessRegisterTournament, TournamentMatchListLayout.IChessTournamentMatchList, WaitingTournamentMatchLayout.IChessWaitingTournamentMatch, TournamentPlayLayout.IChessTournamentPlay, TournamentInfoLayout.IChessTournamentInfo
		{
	//reconnection
	private int accountType = 0;
	private String user = "";
	private String pass = "";
	
	/**
	 * Runs when the connection drops during a live match. It clears any earlier resume wait, shows
	 * a blocking reconnect dialog, then reconnects and logs in again in the background before
	 * asking the server to resume.
	 */
	private void resumeMatch()
	{
		cancelWaitResumeTimer();
		
		if(waitResumeDialog != null)
		{
			waitResumeDialog.cancel();
			waitResumeDialog = null;
		}
		
		// The dialog is built once and reused; only its message is reset on each call.
		if (reconnectDialog == null)
		{
			reconnectDialog = new ProgressDialog(this);
			reconnectDialog
					.setTitle(LanguageController
							.getValue("_T_RESUME_LOST_INTERNET"));
			reconnectDialog.setIcon(R.drawable.ic_launcher);
			reconnectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the player cannot leave the board while the reconnect is still
			// running.
			reconnectDialog.setCancelable(false);
		}
		
		reconnectDialog.setMessage(LanguageController.getValue("_T_RESUME_RECONNECT_INTERNET"));
		reconnectDialog.show();
		
		// Stays 0 when the current view is none of the three online boards, and that 0 is what the
		// resume request sends.
		int iMatchID = 0;
		
		// Each board's time limit is stopped so the clock does not run out while the connection is
		// down.
		if(vfContent.getCurrentView() == mPlayOnlineLayout)
		{
			iMatchID = mPlayOnlineLayout.getMatchId();
			mPlayOnlineLayout.cancelTimeLimit();
		}
		else if(vfContent.getCurrentView() == postureOnlineLayout)
		{
			iMatchID = postureOnlineLayout.getMatchId();
			postureOnlineLayout.cancelTimeLimit();
		}
		else if(vfContent.getCurrentView() == coUpOnlineLayOut)
		{
			iMatchID = coUpOnlineLayOut.getMatchId();
			coUpOnlineLayOut.cancelTimeLimit();
		}
		
		// Polls for the connection, logs in again and asks the server to resume the match
		AsyncTask<Integer, Void, Integer> task = new AsyncTask<Integer, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Integer... params)
			{
				// Polls up to 101 times, 500 ms apart, so the retry window is about 50 seconds; if
				// no connection appears in that time the task returns 1 and the error dialog is
				// shown.
				for(int i = 0; i <= 100; i ++)
				{						
					try
					{
						Thread.sleep(500);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					if(Utils.checkInternetConnection(ChineseChessMainActivity.this))
					{
						if(accountType == 0)
						{
							int loginResult = ChessCore.ConnectServer();
							
							// Login is attempted only on a fresh connection; a failed connect is
							// followed by Disconnect so the next poll starts from a clean state.
							if (loginResult == 0)
							{
								loginResult = ChessCore.LoginMDC(user, pass);
							}
							else
							{
								ChessCore.Disconnect();
							}
							
							Log.i("Relogin MDC", "User: " + user);
							
							// A nonzero code from either ConnectServer or the login is passed out
							// unchanged, so onPostExecute treats any failure step the same way.
							if(loginResult != 0)
							{
								return loginResult;
							}
						}
						else if(accountType == 1)
						{
							int loginResult = ChessCore.ConnectServer();
							
							if (loginResult == 0)
							{
								loginResult = ChessCore.LoginFacebook(user, pass);
							}
							else
							{
								ChessCore.Disconnect();
							}
							
							Log.i("Relogin Facebook", "User: " + user);
							
							if(loginResult != 0)
							{
								return loginResult;
							}
						}
						
						// Reached only once a connection check succeeds and, for account types 0
						// and 1, the relogin returned 0; any other account type goes straight to
						// the resume request.
						return ChessCore.resumeMatch(params[0]);
					}
				}
				
				return 1;
			}
			
			@Override
			protected void onPostExecute(Integer result)
			{				
				if(result == 0)
				{
					waitPlayerResponseResumeMatch();
				}
				else
				{
					dialogManager.createDialog(DialogManager.DIALOG.SERVER_CONNECTION_ERROR).show();
				}
				
				// Closed after either outcome so the spinner never stays up.
				if(reconnectDialog != null)
				{
					reconnectDialog.cancel();
				}
			}
		};
		
		task.execute(iMatchID);
	}
	
	private ProgressDialog waitResumeDialog = null;
	private CustomTimer waitResumeTimer = null;
	
	/**
	 * Waits up to 30 seconds for the opponent to answer the resume, while telling the opponent
	 * that a resume is wanted.
	 */
	private void waitPlayerResponseResumeMatch()
	{
		if(reconnectDialog != null)
		{
			reconnectDialog.cancel();
		}
		
		if(waitResumeDialog == null)
		{
			waitResumeDialog = new ProgressDialog(this);
			waitResumeDialog.setTitle("Chinese Chess Master");
			waitResumeDialog.setIcon(R.drawable.ic_launcher);
			waitResumeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitResumeDialog.setMessage(LanguageController.getValue("_T_RESUMING_MATCH"));
			waitResumeDialog.setCancelable(false);
		}
		
		waitResumeDialog.show();
		
		// Clears any earlier countdown so only one timer drives the dialog.
		cancelWaitResumeTimer();
		
		// Counts down 30 seconds while waiting for the opponent to accept the resume
		waitResumeTimer = new CustomTimer(0, 1000, "Wait Resume")
		{
			
			@Override
			public void onUpdateTimer(Timer timer, long totalTime)
			{
				// totalTime counts up in 1000 ms steps; at 30000 the wait is abandoned and the
				// connection error dialog is shown.
				if(totalTime >= 30000)
				{
					waitResumeDialog.cancel();
					cancelWaitResumeTimer();
					
					runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							Toast.makeText(ChineseChessMainActivity.this, LanguageController.getValue("_T_NOT_RESUME_MATCH"), Toast.LENGTH_SHORT).show();
							dialogManager.createDialog(DialogManager.DIALOG.SERVER_CONNECTION_ERROR).show();
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							// Checked again because the timeout branch may have cancelled the
							// dialog before this runnable runs.
							if(waitResumeDialog != null)
							{
								// The countdown shows whole seconds left, for example totalTime
								// 12000 gives 30 - 12 = 18.
								waitResumeDialog.setMessage(LanguageController.getValue("_T_RESUMING_MATCH") + ": " + (30 - (int) (totalTime / 1000)));
							}
						}
					});
				}
			}
		};
		
		waitResumeTimer.start();
		
		AsyncTask<Integer, Void, Integer> requestResumeTask = new AsyncTask<Integer, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Integer... params)
			{
				JSONObject jsData = new JSONObject();
				
				try
				{
					// Packet type 17 marks this match data as a resume request to the opponent.
					jsData.put("PACKET_TYPE", 17);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				// Read again on the background thread, so it reflects whichever board is showing
				// when the task runs; the posture board is not checked here, so it sends 0.
				int iMatchID = 0;
				
				if(vfContent.getCurrentView() == mPlayOnlineLayout)
				{
					iMatchID = mPlayOnlineLayout.getMatchId();
				}
				else if(vfContent.getCurrentView() == coUpOnlineLayOut)
				{
					iMatchID = coUpOnlineLayOut.getMatchId();
				}
				
				// The first argument is 0 and the payload is the JSON text built above.
				return ChessCore.SendMatchData(0, iMatchID, jsData.toString());
			}
			
			@Override
			protected void onPostExecute(Integer result)
			{					
				if(result == 0)
				{
					Log.i("Request resume match", "Success!");
				}
				else
				{
					Log.i("Request resume match", "Fail!");
				}
			}
		};
		
		requestResumeTask.execute();
	}
	
	/**
	 * Safe to call repeatedly; the field is nulled so a later start makes a new timer.
	 */
	private void cancelWaitResumeTimer()
	{
		if(waitResumeTimer != null)
		{
			waitResumeTimer.cancel();
			waitResumeTimer = null;
		}
	}
	
	private ViewFlipper vfContent;
	private ProgressDialog reconnectDialog;
	private AfterLoginLayout mAfterLoginLayout;
	private WaitOpponentLayout mWaitOpponnentLayout;
	private PlayOnlineLayout mPlayOnlineLayout;
	private PostureOnlineLayout postureOnlineLayout;
	private PlayCoUpOnlineLayout coUpOnlineLayOut;
	private AutoMatchWaitingRoom autoMatchWaitingRoom;
	private LoginLayout mLoginLayout;
	private WaitingTournamentMatchLayout waitingTournamentMatchLayout = null;

	private DataAsyncTask dataAsyncTask;

	// Dialog Manager
	private DialogManager dialogManager;

	@Override
	public void handleError(int iErrorCode) {
		// Codes 2, 3, 4, 6 and 7 only show a toast; codes 1 and 5 raise dialogs.
		switch (iErrorCode) {
		case 2:
			Toast.makeText(this, "DNS Error!", Toast.LENGTH_SHORT).show();
			break;
		case 1: {
			// No dialog is shown on the login screen or while the activity is finishing.
			if (vfContent.getCurrentView() != mLoginLayout
					&& !this.isFinishing()) {
				
				// A resume is tried only on a normal or co-up online board whose game is still
				// running and whose team is 0 or 1; every other case gets the plain connection
				// error.
				if((vfContent.getCurrentView() == mPlayOnlineLayout && !mPlayOnlineLayout.getBoard().isgGameFinished() && (mPlayOnlineLayout.getMatchTeam() == 0 || mPlayOnlineLayout.getMatchTeam() == 1)) || (vfContent.getCurrentView() == coUpOnlineLayOut && !coUpOnlineLayOut.getBoard().isgGameFinished() && (coUpOnlineLayOut.getMatchTeam() == 0 || coUpOnlineLayOut.getMatchTeam() == 1)))
				{
					resumeMatch();
				}
				else
				{
					dialogManager
						.createDialog(DialogManager.DIALOG.SERVER_CONNECTION_ERROR).show();
				}
				
			}
			break;
		}
		// The disconnect dialog is held back on the login screen and while finishing, the same as
		// code 1.
		case 5: {
			if (vfContent.getCurrentView() != mLoginLayout
					&& !this.isFinishing()) {
				dialogManager
						.createDialog(DialogManager.DIALOG.SERVER_DISCONNECTED).show();
			}
			break;
		}
		case 6:
			Toast.makeText(this, "Wrong password or email!",
					Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Toast.makeText(this, "Timed out!", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(this, "Data is corrupted!", Toast.LENGTH_SHORT)
					.show();
			break;
		case 4:
			Toast.makeText(this, "Param is invalid!", Toast.LENGTH_SHORT)
					.show();
		default:
			break;
		}
	}

	public void handleLeaveMatch(MatchInfo pMatch, Player player,
			String matchType) {
		// The tournament waiting room is told first; the chain below then handles the other
		// screens.
		if (vfContent.getCurrentView() == waitingTournamentMatchLayout) {
			waitingTournamentMatchLayout.handleLeaveMatch(pMatch, player, matchType);
		}
		
		if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
			mWaitOpponnentLayout.updatePlayerLeave(player);
			// Match role 0 is the host, and a host leaving gets its own message.
			if (player.getMatchRole() == 0) {
				Toast.makeText(
						ChineseChessMainActivity.this,
						LanguageController.getValue("_T_ONLINE_HOSTLEFT") + "!",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						ChineseChessMainActivity.this,
						player.getRealNickName()
								+ " "
								+ LanguageController
										.getValue("_T_ONLINE_LEFTMATCH"),
						Toast.LENGTH_SHORT).show();
			}
		} else if (vfContent.getCurrentView() == mPlayOnlineLayout) {
			mPlayOnlineLayout.updatePlayerLeave(player);
		} else if(vfContent.getCurrentView() == postureOnlineLayout) {
			postureOnlineLayout.updatePlayerLeave(player);
		} else if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
			mWaitOpponnentLayout.updatePlayerLeave(player);
			if (player.getMatchRole() == 0) {
				Toast.makeText(
						ChineseChessMainActivity.this,
						LanguageController.getValue("_T_ONLINE_HOSTLEFT") + "!",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						ChineseChessMainActivity.this,
						player.getRealNickName()
								+ " "
								+ LanguageController
										.getValue("_T_ONLINE_LEFTMATCH"),
						Toast.LENGTH_SHORT).show();
			}
		} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
			coUpOnlineLayOut.updatePlayerLeave(player);
		}else {
			Toast.makeText(
					ChineseChessMainActivity.this,
					player.getRealNickName()
							+ " "
							+ LanguageController
									.getValue("_T_ONLINE_LEFTMATCH"),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void handleFriendReject(String aFriendUserName, int playerAvatar) {
		dialogManager.createDialog(DialogManager.DIALOG.HANDLE_FRIEND_REJECT, aFriendUserName, playerAvatar).show();
	}

	/**
	 * The friend is added to the local list only if its user id is not already in
	 * ChessCommon.alFriend, so a repeated accept does not load the same friend twice.
	 */
	@Override
	public void handleFriendAccept(int aFriendUserID,
			String aFriendUserName) {
		boolean exists = false;
		
		for(int i = 0; i < ChessCommon.alFriend.size(); i ++)
		{
			if (ChessCommon.alFriend.get(i).getUserId() == aFriendUserID)
			{
				exists = true;
				break;
			}
		}
		
		if(!exists)
		{
			dataAsyncTask = new DataAsyncTask(this, this,
					DataAsyncTask.COMMAND.UPDATE_NEW_FRIEND);
			dataAsyncTask.execute(aFriendUserID);
		}
		
		// The full dialog is shown only on the after-login screen; anywhere else a short toast is
		// used.
		if (vfContent.getCurrentView() == mAfterLoginLayout) {
			dialogManager.createDialog(DialogManager.DIALOG.HANDLE_FRIEND_ACCEPT,
				aFriendUserID, aFriendUserName).show();
		} else {
			Toast.makeText(
					ChineseChessMainActivity.this,
					aFriendUserName
							+ " "
							+ LanguageController
									.getValue("_T_ONLINE_DIALOGACCEPTFRIEND")
							+ "!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When the auto-match waiting room is not on screen, states 0, 1, 2 and 4 are rejected at the
	 * server, while states 3 and 5 are ignored.
	 */
	@Override
	public void handleAutoMatch(MatchInfo pAutoMatch, int iState) {
		switch (iState) {
		case 0:
			if (vfContent.getCurrentView() == autoMatchWaitingRoom) {
				autoMatchWaitingRoom.updateRoomInfo(pAutoMatch, iState);
			} else {
				ChessCore.RejectAutoMatch();
			}
			break;
		case 1:
			if (vfContent.getCurrentView() == autoMatchWaitingRoom) {
				autoMatchWaitingRoom.updateRoomInfo(pAutoMatch, iState);
			} else {
				ChessCore.RejectAutoMatch();
			}
			break;
		case 2:
			if (vfContent.getCurrentView() == autoMatchWaitingRoom) {
				autoMatchWaitingRoom.updateRoomInfo(pAutoMatch, iState);
			} else {
				ChessCore.RejectAutoMatch();
			}
			break;
		case 3:
			if (vfContent.getCurrentView() == autoMatchWaitingRoom) {
				autoMatchWaitingRoom.updateRoomInfo(pAutoMatch, iState);
			}
			break;
		case 4:
			if (vfContent.getCurrentView() == autoMatchWaitingRoom) {
				autoMatchWaitingRoom.updateRoomInfo(pAutoMatch, iState);
			} else {
				ChessCore.RejectAutoMatch();
			}
			break;
		case 5:
			if (vfContent.getCurrentView() == autoMatchWaitingRoom) {
				autoMatchWaitingRoom.updateRoomInfo(pAutoMatch, iState);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleFriendRequest(int aUserID, String aFriendID,
			String aPlayerName, int aPlayerAvatar) {
		dialogManager.createDialog(DialogManager.DIALOG.HANDLE_FRIEND_REQUEST, aUserID, aFriendID, aPlayerName, aPlayerAvatar).show();
		
	}
	
	

}
