package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.synerex.core.ChessCore;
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
import com.synerex.online.HighScoreLayout;
import com.synerex.online.LoginLayout;
import com.synerex.online.MessageCenterLayout;
import com.synerex.online.ProfilesLayout;
import com.synerex.online.RegisterLayout;
import com.synerex.online.WaitOpponentLayout;
import com.synerex.online.afterlogin.AfterLoginLayout;
import com.synerex.online.afterlogin.NewMatchPopup;
import com.synerex.popup.AddFriendPopup;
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
import com.synerex.util.DialogManager;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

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

	private ViewFlipper vfContent;

	private LoginLayout mLoginLayout;
	private RegisterLayout mRegisterLayout;
	private AfterLoginLayout mAfterLoginLayout;
	private ProfilesLayout mProfilesLayout;
	private MessageCenterLayout mMessageCenterLayout;
	private WaitOpponentLayout mWaitOpponnentLayout;
	private DialogManager dialogManager;
	private DataAsyncTask dataAsyncTask;
	private HighScoreLayout highScoreLayout;

	/** Account type of the current login; 0 for username & password. */
	private int accountType = 0;
	/** User name of the last login. */
	private String user = "";
	/** Hashed password of the last login. */
	private String pass = "";
	
	private void loginMDC(final String userName, final String password)
	{
		/**
		 * Setup
		 * 1- check version -> alertdialog
		 * 2- check user & pass is empty -> dialog
		 * 3- connect server -> progressDialog
		 */
		//Check the version
		if(RemoteConfig.version_application == null)
		{
			Toast.makeText(this, LanguageController.getValue("_T_UNABLEGETCONFIG"), Toast.LENGTH_LONG).show();
			return;
		}
		else if(RemoteConfig.version_application.compareTo(Global.versionName) > 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(LanguageController.getValue("_T_ONLINE_SIGNIN"));
			builder.setMessage(LanguageController.getValue("_T_CHECKVERSION"));
			// Set the update button click listener
			builder.setNeutralButton(LanguageController.getValue("_T_COMMON_BTN_UPDATE"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					updateFromServerMDC();
				}
			});
			builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
				}
			});
			// Create the alert dialog and show it
			builder.create().show();
			return;
		}
		
		//Check the user & pass
		if (userName.equals("") || password.equals("")) {
			dialogManager.createDialog(DialogManager.DIALOG.NOT_ENOUGH_INFO).show();
			return;
		}
		// Integer.valueOf throws NumberFormatException if the configured port is not numeric,
		// which would end this call on the UI thread.
		String ipServer = new String(RemoteConfig.server);
		int iPort = Integer.valueOf(RemoteConfig.port);

		// The server must be configured before the task starts, because ConnectServer in the
		// background uses this setting.
		ChessCore.ConfigServer(ipServer, iPort);
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(LanguageController.getValue("_T_ONLINE_LOGGINGIN") + "...");
		// The spinner cannot be dismissed by the user; only onPostExecute closes it, once the
		// connect and login attempt returns.
		progressDialog.setCancelable(false);

		AsyncTask<String, Void, Integer> logonAsyncTask = new AsyncTask<String, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected Integer doInBackground(String... params) {
				// Runs off the UI thread. Any nonzero status from connect or login ends with a
				// disconnect, so a failed attempt never leaves the socket open for the next try.
				int status = ChessCore.ConnectServer();
				if (status == 0) {
					status = ChessCore.LoginMDC(params[0], params[1]);
					// These fields are written from the background thread and keep the last
					// attempted credentials even when the login fails; user holds the name and
					// pass holds the hashed password passed in params.
					accountType = 0;
					user = params[0];
					pass = params[1];
					if (status != 0)
						ChessCore.Disconnect();
				} else {
					ChessCore.Disconnect();
				}

				return status;
			}

			@Override
			protected void onPostExecute(Integer result) {
				progressDialog.dismiss();
				if (result == 0) {
					showAfterLoginLayout();
				}
				// A result of 0 also reaches this check and falls through to showError(0) after
				// the layout is shown; 6 alone gets the wrong-login toast instead of showError.
				if (result == 6) {
					Toast.makeText(ChineseChessMainActivity.this, LanguageController.getValue("_T_LOGIN_WRONG"), Toast.LENGTH_SHORT).show();
				} else {
					showError(result);
				}

				super.onPostExecute(result);
			};
		};
		// the password is sent hashed
		logonAsyncTask.execute(userName, Utils.bin2hex(Utils.hashPass(password)));
	}

	@Override
	public void onClickRegisterButton() {
		// The register screen is created lazily and added to the flipper once; going back removes
		// it again, so each visit builds a fresh one.
		if (mRegisterLayout == null) {
			mRegisterLayout = new RegisterLayout(this, Global.screenWidth, Global.screenHeight, this);
			vfContent.addView(mRegisterLayout);
		}
		// Skips the animation and switch when the register screen is already shown, e.g. on a
		// repeated tap.
		if (vfContent.getCurrentView() != mRegisterLayout) 
		{
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(mRegisterLayout));
		}
	}

	@Override
	public void onClickRegisterEmail(String email, String password, String fullName) {
		dataAsyncTask = new DataAsyncTask(this, this, DataAsyncTask.COMMAND.REGISTER_EMAIL);
		dataAsyncTask.execute(email, password, fullName);
	}
	
	@Override
	public void onClickBackRegisterLayout() {
		// Order matters: the login screen is shown before the register view is removed, so the
		// flipper never displays a child that has been detached.
		if (mRegisterLayout != null) {
			AnimationManager.left2rightAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(mLoginLayout));
			vfContent.removeView(mRegisterLayout);
			mRegisterLayout = null;
		}
	}

	@Override
	public void onClickButtonLogOut() {
		dialogManager.createDialog(DialogManager.DIALOG.ASK_LOG_OUT).show();
	}

	@Override
	public void onClickButtonProfile() {
		// Profile and high score screens open only from the after-login screen; taps elsewhere are
		// ignored.
		if (vfContent.getCurrentView() == mAfterLoginLayout) {
			if (mProfilesLayout == null) {
				mProfilesLayout = new ProfilesLayout(this, Global.screenWidth, Global.screenHeight, ChessCore.getClientContext(), this);
				vfContent.addView(mProfilesLayout);
			}
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(mProfilesLayout));
		}
	}

	@Override
	public void onClickButtonHighScore() {
		if (vfContent.getCurrentView() == mAfterLoginLayout) {
			if (highScoreLayout == null) {
				highScoreLayout = new HighScoreLayout(this, Global.screenWidth, Global.screenHeight, this);
				vfContent.addView(highScoreLayout);
			}
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(highScoreLayout));
		}
	}

	@Override
	public void onClickButtonMessage() {
		if (mMessageCenterLayout == null) {
			mMessageCenterLayout = new MessageCenterLayout(this, Global.screenWidth, Global.screenHeight, this);
			vfContent.addView(mMessageCenterLayout);
		}
		// The message list is reloaded on every tap, even when the screen is already visible.
		if (vfContent.getCurrentView() != mMessageCenterLayout) {
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(mMessageCenterLayout));
		}
		
		dataAsyncTask = new DataAsyncTask(ChineseChessMainActivity.this, ChineseChessMainActivity.this, DataAsyncTask.COMMAND.GET_MESSAGE_CENTER_OBJECTS);
		dataAsyncTask.execute(ChessCore.GetClientContextIUserID());
	}
	
//----------------------------------- end on click menu------------------------------------------
	
	public final AdsManager adsManager = new AdsManager();
	
	@Override
	public void onClickAddFriend() {
		new AddFriendPopup(this, Global.screenWidth, Global.screenHeight, vfContent, 0).show();
	}
	
	@Override
	public void onClickAddMatch() {
		// No score left: offer a point for watching an ad
		if(ChessCore.GetClientContextScore() <= 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Chinese Chess Master");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage(LanguageController.getValue("_T_CLICK_ADS_SCORE"));
			builder.setCancelable(false);
			
			builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					increaseScoreByClickAds(ChessCore.GetClientContextIUserID(), 1);
					adsManager.showInterestial();
				}
			});
			
			builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
				}
			});

			// Create the alert dialog and show it
			builder.create().show();
		}
		else
		{
			// Sizes scale from a 480-wide design: on a 1080-wide screen this gives 990 by 180.
			new NewMatchPopup(this, Global.screenWidth * 440 / 480, Global.screenWidth * 80 / 480, this).show();
		}
	}

	//----------------------------------- end on click popup------------------------------------------
	public void handleAcceptedMatch(MatchInfo pMatch, Player pPlayer) {
		/** An opponent is accepted in my match. */
		if (mWaitOpponnentLayout != null)
			if (mWaitOpponnentLayout.getMatchId() == pMatch.getMatchId())
				mWaitOpponnentLayout.updateRoomInfo(pMatch);
	}
}
