/*
 * Hosts every screen of the game in one ViewFlipper and receives the callbacks of all of them, so
 * menu taps, login, friend and message actions, online and tournament matches, dialogs and server
 * events all pass through here. A screen is built on first use, appended to vfContent and shown
 * with a slide; leaving it removes the view and clears its field, and almost every handler picks
 * its branch by comparing vfContent.getCurrentView() with those fields. Slow work runs in
 * AsyncTasks or in DataAsyncTask, whose results return on the UI thread through oncompleteData,
 * while incoming match packets are decoded in handleMatchData by PACKET_TYPE. The login account
 * type, user and hashed password, the reconnect and resume dialogs and the resume timer are kept
 * in fields so a dropped connection can log in again and resume a live match.
 */
package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.melnotor.android.R;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.chess_engine.ChessController;
import com.synerex.chess_engine.History;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Constants;
import com.synerex.data.ConversationObject;
import com.synerex.data.Friend;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.MessageCenterObject;
import com.synerex.data.Notification;
import com.synerex.data.Player;
import com.synerex.data.Problem;
import com.synerex.data.RemoteConfig;
import com.synerex.data.Statistics;
import com.synerex.database.DBManager;
import com.synerex.delegate.DataDelegate;
import com.synerex.delegate.DialogDelegate;
import com.synerex.delegate.IAsyncTask;
import com.synerex.delegate.IChessHeader;
import com.synerex.delegate.IChessMatchPopUp;
import com.synerex.delegate.PlayOnlineDelegate;
import com.synerex.layout.LanguageLayout;
import com.synerex.layout.LoadGameLayout;
import com.synerex.layout.MenuLayout;
import com.synerex.layout.PlayerListLayout;
import com.synerex.layout.PostureLayout;
import com.synerex.layout.SettingLayout;
import com.synerex.layout.StatisticsLayout;
import com.synerex.layout.game_tour.WatchGameLayout;
import com.synerex.layout.game_tour.event.Event;
import com.synerex.layout.game_tour.event.EventLayout;
import com.synerex.layout.game_tour.gamelist.GameList;
import com.synerex.layout.game_tour.gamelist.GameTourLayout;
import com.synerex.layout.game_tour.matchlist.MatchData;
import com.synerex.layout.game_tour.matchlist.MatchListLayout;
import com.synerex.layout.more.AboutLayout;
import com.synerex.layout.more.HelpLayout;
import com.synerex.layout.more.MoreLayout;
import com.synerex.layout.newgame.DifficultLayout;
import com.synerex.layout.newgame.NewGame_Layout;
import com.synerex.layout.problem.ProblemLayout;
import com.synerex.layout.problem.ProblemSolveLayout;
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
import com.synerex.online.coup.core.CoUpCore;
import com.synerex.online.coup.play.PlayCoUpOnlineLayout;
import com.synerex.online.playonline.PlayOnlineLayout;
import com.synerex.online.posture.CreatePostureLayout;
import com.synerex.online.posture.PostureData;
import com.synerex.online.posture.PostureOnlineLayout;
import com.synerex.popup.AddFriendPopup;
import com.synerex.popup.FriendActionPopUp;
import com.synerex.popup.MatchInfoPopup;
import com.synerex.popup.SendMessage;
import com.synerex.tournament.Tournament;
import com.synerex.tournament.match.RegisterTournamentLayout;
import com.synerex.tournament.match.TournamentInfoLayout;
import com.synerex.tournament.match.TournamentLayout;
import com.synerex.tournament.match.TournamentMatchInfo;
import com.synerex.tournament.match.TournamentPlayLayout;
import com.synerex.tournament.match.WaitingTournamentMatchLayout;
import com.synerex.tournament.match.matchlist.TournamentMatchListLayout;
import com.synerex.util.AdsManager;
import com.synerex.util.AnimationManager;
import com.synerex.util.CustomTimer;
import com.synerex.util.DataAsyncTask;
import com.synerex.util.DialogManager;
import com.synerex.util.DialogManager.DIALOG;
import com.synerex.util.FileConnectManager;
import com.synerex.util.GameCenterConnectionManager;
import com.synerex.util.LanguageController;
import com.synerex.util.MyFacebook;
import com.synerex.util.NotificationManager;
import com.synerex.util.Utils;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Single host activity. Each screen is a layout child of vfContent, and the screen fields are
 * non-null only while that screen is attached.
 *
 * Hosts every screen as a child of one ViewFlipper and acts as the callback target for each of
 * them. Navigation decisions depend on which child is currently displayed.
 *
 * Main screen of the app. It implements every layout and popup callback, so each screen reports
 * back here. Screens are pushed onto and popped off the single ViewFlipper vfContent, and child 0
 * is the screen the app returns to on logout or when leaving login.
 */
@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements MenuLayout.IChessMenu, IChessHeader, DataDelegate, LoginLayout.IChessLogin,
		DialogDelegate, RegisterLayout.IChessRegister, AfterLoginLayout.IChessAfterLogin, FriendActionPopUp.IChessFriendPopUp,IChessMatchPopUp, ProfilesLayout.IChessProfile,MessageCenterLayout.IChessMessageCenter,
		ConversationLayout.ConversationDelegate,NewMatchPopup.NewMatchDelegate,WaitOpponentLayout.IChessWaitOpponent, PlayOnlineDelegate, AutoMatchWaitingRoom.AutoMatchDelegate,
		TournamentLayout.IChessTournament,RegisterTournamentLayout.IChessRegisterTournament,TournamentMatchListLayout.IChessTournamentMatchList,WaitingTournamentMatchLayout.IChessWaitingTournamentMatch,
		TournamentPlayLayout.IChessTournamentPlay,TournamentInfoLayout.IChessTournamentInfo
{
	// refreshes the Facebook views whenever the session state changes
	private class SessionStatusCallback implements Session.StatusCallback
	{
		/**
		 * Ignores its session, state and exception arguments, so every status change, failures
		 * included, ends in one updateFBView call. That method reads MyFacebook.facebook_Current
		 * to tell a pending login from a pending story post, so the flag must be set before any
		 * open request that reports here.
		 */
		@Override
		public void call( Session session, SessionState state, Exception exception )
		{
			ChineseChessMainActivity.this.updateFBView();
		}
	}

	/**
	 * Open handlers reuse a screen whose field is still set and only switch to it, so its inputs
	 * and scroll position survive until a back path clears the field; a cleared field makes the
	 * next open build a new instance.
	 */
	private AboutLayout aboutLayout;
	/**
	 * Live co up match screen, built by handleStartMatch, onStartGame, autoStartMatch or packet 15
	 * and cleared by onClickBack or the server-disconnect reset.
	 */
	private PlayCoUpOnlineLayout coUpOnlineLayOut;
	/**
	 * Board setup screen for an online posture match; it is removed and cleared once the match it
	 * describes has been created on the server.
	 */
	private CreatePostureLayout createPostureLayout;
	/**
	 * Holds only the most recently started DataAsyncTask; each new command overwrites it, and its
	 * result comes back through oncompleteData keyed by the command the task was built with.
	 */
	private DataAsyncTask dataAsyncTask;
	/**
	 * Builds the shared dialogs by DIALOG type; their button presses return to
	 * onclickPositiveButton and onclickNegativeButton with the same params the dialog was created
	 * with.
	 */
	private DialogManager dialogManager;
	private DifficultLayout difficultLayout;
	/**
	 * Editor for the preferences read into sharedPreferences; it stores the product key, app open
	 * count, public key, notification rate and UDID, and each batch of puts is followed by a
	 * commit.
	 */
	private SharedPreferences.Editor editor;
	private EventLayout eventLayout;
	/**
	 * Game-tour list; leaving it is the one back path that closes the database.
	 */
	private GameTourLayout gameTourLayout;
	private HelpLayout helpLayout;
	private HighScoreLayout highScoreLayout;
	private LanguageLayout languageLayout;
	// Nguoi choi tren mang dang nhap
	private AfterLoginLayout mAfterLoginLayout;
	private ConversationLayout mConversationLayout;
	private LoginLayout mLoginLayout;
	/**
	 * Drawer attached in setupUI behind the content at the bottom; game screens fill its menu
	 * container, and every exit from such a screen clears the container, switches touch off and
	 * closes it.
	 */
	private MenuDrawer mMenuDrawer;
	private MessageCenterLayout mMessageCenterLayout;
	/**
	 * Normal online match screen; server events reach it only while it is the displayed child.
	 */
	private PlayOnlineLayout mPlayOnlineLayout;
	private ProfilesLayout mProfilesLayout;
	private RegisterLayout mRegisterLayout;
	private MatchListLayout matchListLayout;
	private PostureOnlineLayout postureOnlineLayout;
	private ProblemSolveLayout problemSolveLayout;
	/**
	 * Spinner shown by resumeMatch while it waits for a network; packet 16 and the end of the
	 * resume task cancel it.
	 */
	private ProgressDialog reconnectDialog;
	private LoadGameLayout rlLoadGameLayout;
	private MenuLayout rlMenuLayout;
	private MoreLayout rlMore;
	private NewGame_Layout rlNewGameLayout;
	private PlayerListLayout rlPlayerListLayout;
	private PostureLayout rlPostureLayout;
	private ProblemLayout rlProblemLayout;
	private SettingLayout rlSettingLayout;
	private StatisticsLayout rlStaticsLayout;
	/**
	 * Read at startup for the product key and, in the notification task, for each notification's
	 * click count.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Root of the screen stack. Child 0 is always the main menu added in setupUI; back paths
	 * either jump to a known child or call showPrevious, which relies on the opener being the
	 * child just before the popped one.
	 */
	private ViewFlipper vfContent;
	/**
	 * Shown by requestJoinMatch while the host answers; handleJoinedMatch, handleNotJoinedMatch
	 * and a 20-second timer each dismiss it and set it back to null, so whichever fires first wins
	 * and the others find it gone.
	 */
	private ProgressDialog waitProgressDialog;
	/**
	 * Countdown shown while the other player is asked to resume; packet 16 or the end of the
	 * 30-second wait cancels it.
	 */
	private ProgressDialog waitResumeDialog;
	/**
	 * Drives the countdown in waitResumeDialog; cancelWaitResumeTimer stops and clears it before a
	 * new timer is made, so at most one runs.
	 */
	private CustomTimer waitResumeTimer;
	private WatchGameLayout watchGameLayout;
	/**
	 * Public so screens can reach the shared ad view; start, stop, pause, resume and destroy of
	 * this activity are all forwarded to it.
	 */
	public final AdsManager adsManager = new AdsManager();
	private final String tag = ChineseChessMainActivity.class.getSimpleName();
	/**
	 * Metadata of the match last passed to requestJoinMatch; when the joined player is the local
	 * user, handleJoinedMatch writes it back into the MatchInfo and the core's local copy before
	 * choosing a screen from it.
	 */
	String tempMetaData = "";
	/** Account type of the current login; 0 for username & password. */
	private int accountType = 0;
	/** User name of the last login. */
	private String user = "";
	/** Hashed password of the last login. */
	private String pass = "";
	/**
	 * One instance shared by every open request and by the add and remove calls in onStart and
	 * onStop, so removal finds the very callback that was added.
	 */
	public Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Waiting room for a match this client created, accepted or joined; it is removed and cleared
	 * when the play screen for that match replaces it.
	 */
	private WaitOpponentLayout mWaitOpponnentLayout;
	/**
	 * Waiting room for a server auto match; replaced by a play screen in handleStartMatch or
	 * autoStartMatch.
	 */
	private AutoMatchWaitingRoom autoMatchWaitingRoom;
	private TournamentLayout tournamentLayout = null;
	private TournamentInfoLayout tournamentInfoLayout = null;

	/**
	 * Tournament screens are pushed on top of one another and popped with showPrevious, so each
	 * returns to the screen that opened it.
	 */
	private RegisterTournamentLayout registerTournamentLayout = null;
	private TournamentMatchListLayout tournamentMatchListLayout = null;
	private WaitingTournamentMatchLayout waitingTournamentMatchLayout = null;
	/**
	 * Play screen for a tournament match; packet 0 moves reach it, and leaving it cancels its move
	 * clock.
	 */
	private TournamentPlayLayout tournamentPlayLayout = null;
	
	

	/**
	 * Pops the displayed screen by testing it against each screen field in turn; the first match
	 * wins, and a screen with no branch leaves this call without effect. Each branch sets the
	 * slide-back animation, shows its return target, removes the popped view and clears the field,
	 * and game screens also reset the menu drawer.
	 */
	@Override
	public void onClickBack() 
	{
		// The offline screens opened from the main menu all return straight to child 0 rather than
		// to the previous child.
		if( vfContent.getCurrentView() == rlProblemLayout )
		{
			if( rlProblemLayout != null )
			{
				// The animation is set first because the flipper applies its current in and out
				// animations at the moment the displayed child changes.
				AnimationManager.left2rightAnim( vfContent );
				
				vfContent.setDisplayedChild(0);
				
				// The view is removed only after another child is displayed, and the field is then
				// cleared so the next tap on the menu entry builds a fresh screen.
				vfContent.removeView( rlProblemLayout );
				
				rlProblemLayout = null;
			}
		}
		else if( vfContent.getCurrentView() == rlPostureLayout )
		{
			if( rlPostureLayout != null )
			{
				AnimationManager.left2rightAnim( vfContent );
				
				vfContent.setDisplayedChild(0);
				
				vfContent.removeView( rlPostureLayout );
				
				rlPostureLayout = null;
			}
		}			
		else if( vfContent.getCurrentView() == rlNewGameLayout )
		{
			if( rlNewGameLayout != null )
			{
				AnimationManager.left2rightAnim( vfContent );
				
				vfContent.setDisplayedChild(0);
				
				vfContent.removeView( rlNewGameLayout );
				
				rlNewGameLayout = null;
			}	
		}
		else if( vfContent.getCurrentView() == rlLoadGameLayout )
		{
			if( rlLoadGameLayout != null )
			{
				AnimationManager.left2rightAnim( vfContent );
				
				vfContent.setDisplayedChild(0);
				
				vfContent.removeView( rlLoadGameLayout );
				
				rlLoadGameLayout = null;
			}			
		}
		else if( vfContent.getCurrentView() == rlSettingLayout )
		{
			if( rlSettingLayout != null )
			{
				AnimationManager.left2rightAnim( vfContent );
				
				vfContent.setDisplayedChild(0);
				
				vfContent.removeView( rlSettingLayout );
				
				rlSettingLayout = null;
			}	
		}
		else if( vfContent.getCurrentView() == rlPlayerListLayout )
		{
			if( rlPlayerListLayout != null )
			{
				AnimationManager.left2rightAnim( vfContent );
				
				vfContent.setDisplayedChild(0);
				
				vfContent.removeView( rlPlayerListLayout );
				
				rlPlayerListLayout = null;
			}	
		}
		else if( vfContent.getCurrentView() == rlMore )
		{
			// Help and About are opened from this screen; their branches below return to it while
			// it is still attached.
			AnimationManager.left2rightAnim( vfContent );
			
			vfContent.setDisplayedChild(0);
			
			vfContent.removeView( rlMore );
			
			rlMore = null;
			
		}
		else if( vfContent.getCurrentView() == helpLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// indexOfChild is read before the help view is removed, and the More screen sits
			// before it, so the index stays valid after the removal; with no More screen the menu
			// is shown.
			vfContent.setDisplayedChild( (rlMore!=null) ? vfContent.indexOfChild( rlMore ) : 0 );
			
			vfContent.removeView( helpLayout );
			
			helpLayout = null;
		}
		else if( vfContent.getCurrentView() == aboutLayout )
		{
			AnimationManager.left2rightAnim( vfContent );

			vfContent.setDisplayedChild( (aboutLayout!=null) ? vfContent.indexOfChild( rlMore ) : 0 );
			
			vfContent.removeView( aboutLayout );
			
			aboutLayout = null;
		}
		else if( vfContent.getCurrentView() == rlStaticsLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// Statistics is opened from the player list, so it returns there while that list is
			// attached and to the menu otherwise.
			vfContent.setDisplayedChild( (rlPlayerListLayout!=null) ? vfContent.indexOfChild( rlPlayerListLayout ) : 0 );
			
			vfContent.removeView( rlStaticsLayout );
			
			rlStaticsLayout = null;
		}
		else if( vfContent.getCurrentView() == problemSolveLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// The solve screen returns to the problem list when it is still attached, else to the
			// menu.
			vfContent.setDisplayedChild( (rlProblemLayout!=null) ? vfContent.indexOfChild( rlProblemLayout ) : 0 );
			
			vfContent.removeView( problemSolveLayout );
			
			
			// The board is torn down and the match finished after the view leaves the flipper but
			// before the field is cleared, since both calls need the layout instance.
			problemSolveLayout.getChessBoard().onDestroy();
			problemSolveLayout.finishMatch();
			problemSolveLayout  = null;
			
			// Whatever the solve screen put in the drawer's menu container is cleared, touch is
			// switched off and the drawer is closed without animation.
			mMenuDrawer.getMenuContainer().removeAllViews();
			mMenuDrawer.setTouchMode( MenuDrawer.TOUCH_MODE_NONE );
			mMenuDrawer.closeMenu( false );
		}
		else if( vfContent.getCurrentView() == languageLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// The language picker returns to settings, or to the menu if settings is gone.
			vfContent.setDisplayedChild( (rlSettingLayout!=null) ? vfContent.indexOfChild( rlSettingLayout ) : 0 );
			
			vfContent.removeView( languageLayout );
			
			languageLayout = null;
		}
		else if( vfContent.getCurrentView() == difficultLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// The difficulty screen returns to the new-game screen, or to the menu if it is gone.
			vfContent.setDisplayedChild( (rlNewGameLayout!=null) ? vfContent.indexOfChild( rlNewGameLayout ) : 0 );
			
			vfContent.removeView( difficultLayout );
			
			difficultLayout = null;
		}
		else if( vfContent.getCurrentView() == highScoreLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// High scores are opened only from the after-login screen, so the return target is
			// that screen with no fallback.
			vfContent.setDisplayedChild( vfContent.indexOfChild( mAfterLoginLayout ) );
			
			vfContent.removeView( highScoreLayout );
			
			highScoreLayout = null;
		}		
		else if( vfContent.getCurrentView() == gameTourLayout )
		{
			// Closes the database before leaving the game-tour screen; no other back branch does
			// this.
			DBManager.closeDB();
			
			AnimationManager.left2rightAnim( vfContent );
			
			vfContent.setDisplayedChild( 0 );
			
			vfContent.removeView( gameTourLayout );
			
			gameTourLayout = null;
		}
		else if( vfContent.getCurrentView() == eventLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// Event, match-list and watch screens are pushed in that order after the tour screen,
			// so showPrevious lands on the screen that opened the popped one.
			vfContent.showPrevious();
			
			vfContent.removeView( eventLayout );
			
			eventLayout = null;	
		}
		else if( vfContent.getCurrentView() == matchListLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			vfContent.showPrevious();
			
			vfContent.removeView( matchListLayout );
			
			matchListLayout = null;
		}
		else if( vfContent.getCurrentView() == watchGameLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			vfContent.showPrevious();
			
			vfContent.removeView( watchGameLayout );
			
			//reset menu drawer
			mMenuDrawer.getMenuContainer().removeAllViews();
			mMenuDrawer.setTouchMode( MenuDrawer.TOUCH_MODE_NONE );
			mMenuDrawer.closeMenu( false );
			
			// onDestroyLayout runs after the view is removed and the drawer reset; the field is
			// cleared last so the call still has its instance.
			watchGameLayout.onDestroyLayout();
			watchGameLayout = null;
		}
		else if( vfContent.getCurrentView() == createPostureLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			vfContent.showPrevious();
			
			vfContent.removeView( createPostureLayout );
			
			createPostureLayout = null;
		}
		else if( vfContent.getCurrentView() == postureOnlineLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			vfContent.showPrevious();
			
			vfContent.removeView( postureOnlineLayout );
			
			//reset menu drawer
			mMenuDrawer.getMenuContainer().removeAllViews();
			mMenuDrawer.setTouchMode( MenuDrawer.TOUCH_MODE_NONE );
			mMenuDrawer.closeMenu( false );
			
			
			//@ update score before finishing the match
			if( postureOnlineLayout.getMatchTeam() == 0 || postureOnlineLayout.getMatchTeam() == 1 )
			{
				// Only the two playing teams, 0 and 1, refresh the after-login score; any other
				// team value skips the refresh.
				mAfterLoginLayout.updateScore();
			}
			// finishMatch runs after the view has left the flipper, then the field is cleared.
			postureOnlineLayout.finishMatch();
			postureOnlineLayout = null;
		}	
		else if(vfContent.getCurrentView() == mWaitOpponnentLayout)
		{
			// The waiting room needs a server leave request, so it goes to onClickBackWait with
			// the request flag set; that method pops the screen only when the server accepts.
			onClickBackWait(true);
		}
		else if( vfContent.getCurrentView() == coUpOnlineLayOut  )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			vfContent.showPrevious();
			
			//@ update score before finishing the match
			if( coUpOnlineLayOut.getMatchTeam() == 0 || coUpOnlineLayOut.getMatchTeam() == 1 )
			{
				mAfterLoginLayout.updateScore();
			}
			// Here finishMatch runs while the view is still a flipper child and removal follows
			// it, the opposite order to the posture branch.
			coUpOnlineLayOut.finishMatch();
					
			vfContent.removeView( coUpOnlineLayOut );
			
			//reset menu drawer
			mMenuDrawer.getMenuContainer().removeAllViews();
			mMenuDrawer.setTouchMode( MenuDrawer.TOUCH_MODE_NONE );
			mMenuDrawer.closeMenu( false );
			
			coUpOnlineLayOut = null;
			
			
			
		}
		else if( vfContent.getCurrentView() == tournamentLayout  )
		{
			// Tournament list, registration and match list all pop with showPrevious back to
			// whatever screen opened them.
			AnimationManager.left2rightAnim( vfContent );
			vfContent.showPrevious();
			vfContent.removeView( tournamentLayout );
			
			tournamentLayout = null;
		}
		else if( vfContent.getCurrentView() == registerTournamentLayout  )
		{
			AnimationManager.left2rightAnim( vfContent );
			vfContent.showPrevious();
			vfContent.removeView( registerTournamentLayout );
			
			registerTournamentLayout = null;
		}
		else if( vfContent.getCurrentView() == tournamentMatchListLayout  )
		{
			AnimationManager.left2rightAnim( vfContent );
			vfContent.showPrevious();
			vfContent.removeView( tournamentMatchListLayout );
			
			tournamentMatchListLayout = null;
		}
		else if( vfContent.getCurrentView() == waitingTournamentMatchLayout  )
		{
			// Leaving a waiting tournament match needs a server request, so the pop is left to
			// onClickBackWaitingTournamentMatchLayout.
			onClickBackWaitingTournamentMatchLayout();
		}
		else if( vfContent.getCurrentView() == tournamentPlayLayout  )
		{
			AnimationManager.left2rightAnim( vfContent );
			vfContent.showPrevious();
			vfContent.removeView( tournamentPlayLayout );
			// The move clock is cancelled on the instance after it leaves the flipper and before
			// the field is cleared.
			tournamentPlayLayout.cancelTimeLimit();
			
			tournamentPlayLayout = null;
			
			//reset menu drawer
			mMenuDrawer.getMenuContainer().removeAllViews();
			mMenuDrawer.setTouchMode( MenuDrawer.TOUCH_MODE_NONE );
			mMenuDrawer.closeMenu( false );
		}
		else if( vfContent.getCurrentView() == tournamentInfoLayout  )
		{
			// The info screen pops through its own back handler, which checks its field for null
			// first.
			onClickBackTournamentInfo();
		}
	}

	/**
	 * Startup runs in a fixed order: globals are set before anything reads screen size or package
	 * name, the opening book and database are copied before the engine or database is used, the
	 * product key decides keyState, the screens exist before any callback can touch vfContent, and
	 * only then do the config load, UDID fetch, notification fetch and Facebook session setup
	 * begin.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// set fullscreen mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		 
		// Published before initGlobalValue so code outside this class can reach the running
		// activity through Global.
		Global.mainAct = this;
		

		Global.initGlobalValue(ChineseChessMainActivity.this);

		// An app folder on external storage is made when missing; the mkdir result is not checked.
		File gameDirectory = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/MelnoTor");

		if (!gameDirectory.exists()) {
			gameDirectory.mkdir();
		}

		// Engine files live in internal storage; saved games such as 'last game.sav' are written
		// under this path later.
		ChessCommon.dataPath = getFilesDir().getAbsolutePath();

		// Copy file
		CopyBookFromAssetsToInternalStorage();
		// Each copy is skipped when its target file already exists, so files already on the device
		// are kept as they are.
		CopyDatabaseFromAssetToInternalStorage();

		// Init module
		dialogManager = new DialogManager(ChineseChessMainActivity.this,this);

		/**lay gia tri key_product de kiem tra key*/
		
		sharedPreferences = Utils
				.getSharedPreferences(ChineseChessMainActivity.this);
		// Global.editor is used elsewhere for settings; this editor and sharedPreferences are the
		// activity's own handles from Utils.
		editor = Utils.getEditor(ChineseChessMainActivity.this);
		// A stored key that passes Utils.parseCertification gives keyState 0, and a missing or
		// failing key gives 2. Every showAds(true) call in this class is guarded by keyState != 0,
		// so the key decides whether ads are forced on.
		Global.keyProduct = sharedPreferences.getString("key_product",
				null);

		if (Global.keyProduct != null) {
			if (Utils.parseCertification(ChineseChessMainActivity.this,Global.keyProduct)) {
				Global.keyState = 0;
			} else {
				Global.keyState = 2;
			}
		} else {
			// Chua nap product key
			Global.keyState = 2;
		}

		// The open count is bumped and saved on every launch; the notification task compares it
		// with freeAdsRate and resets both to 0 once a notification turn comes.
		Global.numberOpenApp++;

		editor.putInt("number_open_app", Global.numberOpenApp);
		editor.commit();

		// Init Ad
		adsManager.onCreate(savedInstanceState, ChineseChessMainActivity.this);

		// setupUI must run before the config task and the session setup, whose callbacks reach
		// updateFBView and the screens through vfContent.
		setupUI();

		// Load config
		RemoteConfig.isLoadConfigFinish = 0; // Chua load xong
		// With a connection the remote config is fetched by DataAsyncTask and the flag is set to 1
		// at once; oncompleteData case 1 later sets 2, and onClickButtonLogin waits while it is 1.
		// Without one, the cached config file is read and the flag stays 0, so a later login
		// fetches the config itself.
		if (Utils.checkInternetConnection(ChineseChessMainActivity.this)) {
			dataAsyncTask = new DataAsyncTask(
					ChineseChessMainActivity.this,
					ChineseChessMainActivity.this,
					DataAsyncTask.COMMAND.LOAD_CONFIG_REMOTE);
			// execute returns at once; the config arrives later through oncompleteData on the UI
			// thread.
			dataAsyncTask.execute();
			RemoteConfig.isLoadConfigFinish = 1; //Load xong luon
		} else {
			// The cached config is read from files/data/<package>/config; when it reads back, the
			// ad manager is told the config is ready, but the flag stays 0.
			boolean isLoadSucsess = Utils.readConfigFromFile(getFilesDir().getPath() + "/data/"
					+ Global.packageName + "/" + "config");
			RemoteConfig.isLoadConfigFinish = 0; //ko load xong
			if (isLoadSucsess) {
				adsManager.onFinishLoadRemoteConfig();
			}
		}
		// The UDID is fetched only when none is stored yet; notifications are fetched on every
		// launch.
		if (Global.udid.equals("")) new getUDIDTask().execute();
		new getListNotificationsTask().execute();
		// With no active session, one is restored from the saved state when there is one, else a
		// new session is made, and it becomes the active session. A session whose token was loaded
		// from cache is opened for read at once, reporting to statusCallback.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}
		// ----- Thu am luong
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}




	/**
	 * @ hàm setupUI: khởi tạo layout
	 * **/
	private void setupUI()
	{
		// Setup content
				vfContent = new ViewFlipper(this);
				// The flipper and every screen are sized to the full screen measured into Global.
				RelativeLayout.LayoutParams lpVfContent = new RelativeLayout.LayoutParams(
						Global.screenWidth, Global.screenHeight);
				vfContent.setLayoutParams(lpVfContent);

				// Setup menu
				rlMenuLayout = new MenuLayout(this, Global.screenWidth,
						Global.screenHeight, this);
				RelativeLayout.LayoutParams lpMenu = new RelativeLayout.LayoutParams(Global.screenWidth,
						Global.screenHeight);
				// The menu is inserted at index 0; every path back to the main screen relies on it
				// being child 0.
				vfContent.addView(rlMenuLayout, 0, lpMenu);

				// The drawer sits behind the content at the bottom and drags the content when
				// opened; touch is off so swipes do not open it, and onKeyUp toggles it on game
				// screens.
				mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
						Position.BOTTOM, MenuDrawer.MENU_DRAG_CONTENT);
				mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
				// The drawer, not the activity, hosts vfContent as its content view.
				mMenuDrawer.setContentView(vfContent);
	}

	/**
	 * @copy file book.dat from asset to internal storage
	 * **/
	private void CopyBookFromAssetsToInternalStorage() {
		// The opening book is copied from assets only when the internal file is missing.
		String book= getFilesDir().getAbsolutePath() + "/" + "BOOK.DAT";
		File file = new File(book);
		if (!file.exists()) {
			Utils.CopyFromAsset(ChineseChessMainActivity.this, "BOOK.DAT",
					getFilesDir().getAbsolutePath() + "/" + "BOOK.DAT");
		}
		// The engine is pointed at the internal path whether or not a copy was needed.
		ChessCore.SetBookPath(book);
	}

	/**
	 * @copy database from asset to internal storage
	 * **/
	private void CopyDatabaseFromAssetToInternalStorage() {
		// The check and the copy use the same path built from Global.packageName, so an existing
		// database is kept as it is.
		File file = new File("data/data/" + Global.packageName + "/"
				+ "ChineseChessDB.db");
		if (!file.exists()) {
			Utils.CopyFromAsset(ChineseChessMainActivity.this,
					"databases/ChineseChessDB.db", "data/data/"
							+ Global.packageName + "/" + "ChineseChessDB.db");
		}
	}

	/**
	 * control MenuLayout
	 ***/
	@Override
	public void onClickPlayOnline() {
		// The login screen is reused while attached; a new one is appended only when its field is
		// null.
		if (mLoginLayout == null) {
			mLoginLayout = new LoginLayout(this, Global.screenWidth,
					Global.screenHeight, this);
			vfContent.addView(mLoginLayout);

		}

		if (vfContent.getCurrentView() != mLoginLayout) {

			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(mLoginLayout));

			// Both animations are cleared after the switch, so later switches on this flipper run
			// without the slide until a caller sets one again.
			vfContent.setInAnimation(null);
			vfContent.setOutAnimation(null);
		}
	}

	@Override
	public void onClickPlayOffline() {

		// The offline new-game screen is built only if none is attached; a tap while it already
		// shows changes nothing.
		if (rlNewGameLayout == null) {
			rlNewGameLayout = new NewGame_Layout(this, Global.screenWidth,
					Global.screenHeight, this);
			vfContent.addView(rlNewGameLayout);
		}

		if (vfContent.getCurrentView() != rlNewGameLayout) {
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent
					.indexOfChild(rlNewGameLayout));
		}
	}

	@Override
	public void onClickPosture() {
		// Unlike the other menu entries, the posture screen is always rebuilt: an attached one is
		// removed and cleared first, so the check below always creates a new instance.
		if (rlPostureLayout != null) {
			vfContent.removeView(rlPostureLayout);
			rlPostureLayout = null;
		}
		if (rlPostureLayout == null) {
			rlPostureLayout = new PostureLayout(ChineseChessMainActivity.this,
					Global.screenWidth, Global.screenHeight, this);
			vfContent.addView(rlPostureLayout);
		}

		if (vfContent.getCurrentView() != rlPostureLayout) {
			AnimationManager.right2leftAnim(vfContent, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs when the slide ends, so the side-choice dialog opens over the finished
					// posture screen rather than mid-slide.
					rlPostureLayout.showDialogChooseSide();
				}
			});

			vfContent.setDisplayedChild(vfContent
					.indexOfChild(rlPostureLayout));
		}
	}

	@Override
	public void onClickProblem() {
		
		// The problem list is reused while attached; onClickBack removes and clears it when
		// leaving.
		if (rlProblemLayout == null) {
			rlProblemLayout = new ProblemLayout(ChineseChessMainActivity.this,
					Global.screenWidth, Global.screenHeight, this);
			vfContent.addView(rlProblemLayout);
		}

		if (vfContent.getCurrentView() != rlProblemLayout) {
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent
					.indexOfChild(rlProblemLayout));
		}
	}

	@Override
	public void onClickGameTour() {
		if (gameTourLayout == null) {
			gameTourLayout = new GameTourLayout(ChineseChessMainActivity.this,
					Global.screenWidth, Global.screenHeight, this);
			vfContent.addView(gameTourLayout);
		}

		if (vfContent.getCurrentView() != gameTourLayout) {
			AnimationManager.right2leftAnim(vfContent, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The list adapter is set only after the slide ends, so the list is filled
					// once the screen is in place.
					gameTourLayout.setAdapter(true);
				}
			});

			vfContent.setDisplayedChild(vfContent.indexOfChild(gameTourLayout));
		}
	}

	@Override
	public void onClickLoadGame() {
		// Same open pattern as the other menu entries: build when the field is null, then slide to
		// it unless it already shows.
		if (rlLoadGameLayout == null) {
			rlLoadGameLayout = new LoadGameLayout(
					ChineseChessMainActivity.this, Global.screenWidth,
					Global.screenHeight, this);
			vfContent.addView(rlLoadGameLayout);
		}
		if (vfContent.getCurrentView() != rlLoadGameLayout) {
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent
					.indexOfChild(rlLoadGameLayout));
		}
	}

	@Override
	public void onClickSettings() {
		// Settings is reused while attached; its language picker is opened through onClickPlay.
		if (rlSettingLayout == null) {
			rlSettingLayout = new SettingLayout(ChineseChessMainActivity.this,
					Global.screenWidth, Global.screenHeight, this);
			vfContent.addView(rlSettingLayout);
		}
		if (vfContent.getCurrentView() != rlSettingLayout) {
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent
					.indexOfChild(rlSettingLayout));
		}
	}

	@Override
	public void onClickStatistic() {
		// The player list is the parent of the statistics screen opened through onClickPlay.
		if (rlPlayerListLayout == null) {
			rlPlayerListLayout = new PlayerListLayout(
					ChineseChessMainActivity.this, Global.screenWidth,
					Global.screenHeight, this);
			vfContent.addView(rlPlayerListLayout);
}
		if (vfContent.getCurrentView() != rlPlayerListLayout) {
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent
					.indexOfChild(rlPlayerListLayout));
		}
	}

	@Override
	public void onClickMore() {
		// The More screen is an anonymous subclass whose item clicks are handled here, so Help and
		// About are added to vfContent directly by this activity.
		if (rlMore == null) {
			rlMore = new MoreLayout(ChineseChessMainActivity.this,
					Global.screenWidth, Global.screenHeight, this) {

				// Positions follow the More list: 0 help, 1 about, 2 rate, 3 recommend, 4
				// feedback; any other position does nothing.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						
						/** HELP*/
						helpLayout = new HelpLayout(
								ChineseChessMainActivity.this,
								Global.screenWidth, Global.screenHeight,
								ChineseChessMainActivity.this);
						// A new help screen is appended on every tap; onClickBack removes it and
						// returns to the More screen.
						AnimationManager.right2leftAnim(vfContent);
						vfContent.addView(helpLayout);
						vfContent.setDisplayedChild(vfContent
								.indexOfChild(helpLayout));
						break;

					case 1:  /**about*/
						// About is built and appended the same way on every tap.
						aboutLayout = new AboutLayout(
								ChineseChessMainActivity.this,
								Global.screenWidth, Global.screenHeight,
								ChineseChessMainActivity.this);
						AnimationManager.right2leftAnim(vfContent);
						vfContent.addView(aboutLayout);
						vfContent.setDisplayedChild(vfContent
								.indexOfChild(aboutLayout));

						break;

					case 2: // Rate app
						// Opens the store page from the remote config, or a built-in page when no
						// config has been loaded.
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(RemoteConfig.market != null ? RemoteConfig.market
										: "http://store.example/product_detail.php?product_id=4&product_name=Chinese%20Chess%20Master")));
						break;
					case 3: // Recommend friend
						// The recommendation text embeds the same store link; sendEmail gets one
						// empty recipient so the user chooses the address.
						String message = "Dear friends, \n"
								+ "Check out this application at:\n"
								+ "*Play Store:\n"
								+ (RemoteConfig.market != null ? RemoteConfig.market
										: "http://store.example/product_detail.php?product_id=4&product_name=Chinese%20Chess%20Master") + "\n"
								+ "Sent from my phone.";
						Utils.sendEmail(new String[] { "" },
								"Chinese Chess Master " + Global.versionName,
								message,ChineseChessMainActivity.this);
						break;
					case 4://feedback
						// Feedback goes to a fixed support address with the app version in the
						// subject and a greeting as the body.
						String strEmail = "support@store.example";
						Utils.sendEmail(
								new String[] { strEmail },
								"[Chinese Chess Master] Feed back on android version "
										+ Global.versionName, "Hello Support Team, \n", 	ChineseChessMainActivity.this);
						break;
					default:
						break;
					}
				}
			};

			vfContent.addView(rlMore);
		}
		if (vfContent.getCurrentView() != rlMore) {
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(rlMore));
		}
}

	/**
	 * Shared forward callback: the meaning of args depends on the screen displayed when it fires,
	 * so each branch casts args to what that screen passes, and a mismatched call throws a
	 * ClassCastException.
	 */
	@Override
	public void onClickPlay(final Object... args) {
		if (vfContent.getCurrentView() == rlPlayerListLayout) {
			// The player list passes a Statistics object and an Integer; both go straight into the
			// new statistics screen.
			rlStaticsLayout = new StatisticsLayout(this,
					Global.screenWidth, Global.screenHeight,
					(Statistics) args[0], (Integer) args[1], this);
			vfContent.addView(rlStaticsLayout);

			// addView appends without changing the displayed child, so this check holds for the
			// screen just added and the slide always runs.
			if (vfContent.getCurrentView() != rlStaticsLayout) {
				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent
						.indexOfChild(rlStaticsLayout));
			}
		} else if (vfContent.getCurrentView() == rlSettingLayout) {
			// Settings forwards here to open the language picker.
			languageLayout = new LanguageLayout(this,
					Global.screenWidth, Global.screenHeight, this);
			vfContent.addView(languageLayout);

			if (vfContent.getCurrentView() != languageLayout) {
				AnimationManager.right2leftAnim(vfContent);
				vfContent
						.setDisplayedChild(vfContent.indexOfChild(languageLayout));
			}
		} else if (vfContent.getCurrentView() == languageLayout) {
			// Only a language id different from the current one reloads the strings, saves the id
			// under 'Language' and relabels screens; choosing the same language just returns.
			int chosenLangId = (Integer) args[0];
			if (chosenLangId != LanguageController.getLangId()) {

				LanguageController.initLanguageMap(this, chosenLangId);

				Global.editor.putInt("Language", LanguageController.getLangId());
				Global.editor.commit();

				// Each attached screen that shows text is relabelled: the picker itself, settings
				// and the main menu.
				languageLayout.changeLanguage();
				rlSettingLayout.changeLanguage();
				rlMenuLayout.changeLangugae();
			}

			// Returns to settings, or to the menu if settings is gone, and clears the picker
			// field.
			if (vfContent.getCurrentView() != rlSettingLayout) {
				AnimationManager.left2rightAnim(vfContent);
				vfContent.setDisplayedChild(rlSettingLayout != null ? vfContent
						.indexOfChild(rlSettingLayout) : 0);
				languageLayout = null;
			}
		} else if (vfContent.getCurrentView() == rlProblemLayout) {
			// The problem list passes the Problem and its Integer number into a new solve screen.
			problemSolveLayout = new ProblemSolveLayout(this,
					Global.screenWidth, Global.screenHeight,
					(Problem) args[0], (Integer) args[1], this);
			vfContent.addView(problemSolveLayout);
			if (vfContent.getCurrentView() != problemSolveLayout) {
				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent
						.indexOfChild(problemSolveLayout));

				// Add ads
				RelativeLayout rlAds = adsManager.getRlAds();
				// The one ad view can have only one parent, so it is detached from wherever it
				// sits before the solve screen takes it.
				ViewGroup vg = (ViewGroup) rlAds.getParent();
				if (rlAds.getParent() != null)
					vg.removeView(rlAds);

				problemSolveLayout.addAds(rlAds);

				// keyState other than 0 means no valid product key was accepted in onCreate, so
				// the ad counter is reset and ads are forced on.
				if (Global.keyState != 0) {
					RemoteConfig.ads_count = 0;
					adsManager.showAds(true);
				}
			}
		} else if (vfContent.getCurrentView() == problemSolveLayout) {
			// The solve screen reports args[0] true plus the problem number; for number 12 the key
			// is Global.Problem followed by '12', set to true, and the list is refreshed so it
			// shows the problem as solved.
			if (rlProblemLayout != null && (args[0] instanceof Boolean)
					&& ((Boolean) args[0]) == true) {
				Global.editor.putBoolean(Global.Problem
						+ ((Integer) args[1]).toString(), true);
				Global.editor.commit();
				rlProblemLayout.refreshListView();
			}

		} else if (vfContent.getCurrentView() == rlNewGameLayout) {
			// The new-game screen passes one Integer into the difficulty screen.
			difficultLayout = new DifficultLayout(this,
					Global.screenWidth, Global.screenHeight,
					(Integer) args[0], this);
			vfContent.addView(difficultLayout);
			if (vfContent.getCurrentView() != difficultLayout) {
				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent
						.indexOfChild(difficultLayout));
			}
		} else if (vfContent.getCurrentView() == difficultLayout) {
			if (vfContent.getCurrentView() != rlNewGameLayout) {
				// The difficulty screen reports back two Integers; only that shape returns to the
				// new-game screen and refreshes it, any other shape leaves the difficulty screen
				// showing.
				if (args.length == 2 && args[0] instanceof Integer
						&& args[1] instanceof Integer) {
					AnimationManager.left2rightAnim(vfContent);
					vfContent.setDisplayedChild(vfContent
							.indexOfChild(rlNewGameLayout));

					rlNewGameLayout.refresh((Integer) args[0],
							(Integer) args[1]);
					difficultLayout = null;
				}
			}
		}
		// Game Tour
		else if (vfContent.getCurrentView() == gameTourLayout) {
			// A GameList opens the event screen for that group.
			if (args[0] instanceof GameList) {
				eventLayout = new EventLayout(this,
						Global.screenWidth, Global.screenHeight,
						(GameList) args[0], this);
				vfContent.addView(eventLayout);

				if (vfContent.getCurrentView() != eventLayout) {
					AnimationManager.right2leftAnim(vfContent);
					vfContent.setDisplayedChild(vfContent
							.indexOfChild(eventLayout));
				}
			} else if (args[0] instanceof ArrayList<?>) {
				// An ArrayList is taken as match data and opens the match list directly, skipping
				// the event screen; the cast is unchecked.
				ArrayList<MatchData> aListMatch = (ArrayList<MatchData>) args[0];
				matchListLayout = new MatchListLayout(this,
						Global.screenWidth, Global.screenHeight, aListMatch,
						this);
				vfContent.addView(matchListLayout);

				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent
						.indexOfChild(matchListLayout));
			}
		} else if (vfContent.getCurrentView() == eventLayout) {
			// An event opens its match list.
			matchListLayout = new MatchListLayout(this,
					Global.screenWidth, Global.screenHeight, (Event) args[0],
					this);
			vfContent.addView(matchListLayout);

			AnimationManager.right2leftAnim(vfContent);
			vfContent
					.setDisplayedChild(vfContent.indexOfChild(matchListLayout));
		} else if (vfContent.getCurrentView() == matchListLayout) {
			// A chosen match opens the watch screen, which also takes the shared ad view.
			watchGameLayout = new WatchGameLayout(this,
					Global.screenWidth, Global.screenHeight,
					(MatchData) args[0], this);
			vfContent.addView(watchGameLayout);

			AnimationManager.right2leftAnim(vfContent);
			vfContent
					.setDisplayedChild(vfContent.indexOfChild(watchGameLayout));

			// Add ads
			RelativeLayout rlAds = adsManager.getRlAds();
			ViewGroup vg = (ViewGroup) rlAds.getParent();
			if (rlAds.getParent() != null)
				vg.removeView(rlAds);

			// Same ad hand-off as the solve screen: the detached ad view goes to the watch screen,
			// and ads are forced on without a valid product key.
			watchGameLayout.addAds(rlAds);

			if (Global.keyState != 0) {
				RemoteConfig.ads_count = 0;
				adsManager.showAds(true);
			}

		}
		// Posture
		else if (vfContent.getCurrentView() == createPostureLayout) {
			// The create screen passes the board array and its History; any other args do nothing.
			if (args[0] instanceof int[][] && args[1] instanceof History) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(LanguageController
						.getValue("_T_ONLINE_NEWMATCH"));
				dialog.setIcon(R.drawable.ic_launcher);

				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				dialog.setView(layout);

				TextView tvMessage = new TextView(this);
				tvMessage.setText(LanguageController
						.getValue("_T_ONLINE_MATCHNAME"));
				layout.addView(tvMessage);

				final EditText input = new EditText(this);
				input.setSingleLine();
				input.setSelectAllOnFocus(true);
				// The match name is prefilled from the last one saved under OnlinePostureName.
				input.setText(Global.setup.getString("OnlinePostureName",
						"Chess Posture"));
				layout.addView(input);

				TextView tvMode = new TextView(this);
				tvMode.setText(LanguageController
						.getValue("_T_ONLINE_GAMEMODE") + ":");
				layout.addView(tvMode);

				// The spinner offers a single time-limit entry, so the position saved and switched
				// on is 0.
				final Spinner spChoose = new Spinner(this);
				List<String> list = new ArrayList<String>();
				list.add(LanguageController.getValue("_T_TIMELIMIT"));

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, list);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spChoose.setAdapter(dataAdapter);
				spChoose.setSelection(0);

				layout.addView(spChoose);

				TextView tvDes = new TextView(this);
				tvDes.setText(LanguageController
						.getValue("_T_POSTURE_DES"));
				layout.addView(tvDes);

				final EditText edtDes = new EditText(this);
				// The description field is prefilled from the last saved description.
				edtDes.setText(Global.setup.getString("OnlinePostureDes", ""));
				edtDes.setSelectAllOnFocus(true);
				layout.addView(edtDes);

				TextView tvPass = new TextView(this);
				tvPass.setText(LanguageController
						.getValue("_T_PASSWORD") + ":");
				layout.addView(tvPass);

				// Create password
				final EditText edtPass = new EditText(this);
				edtPass.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				edtPass.setHint(LanguageController
						.getValue("_T_ONLINE_REGISTERPASS"));
				// Input hides its text and suggestions and is capped at 20 characters by Utils.
				Utils.setEditTextMaxLength(edtPass, 20);

				layout.addView(edtPass);

				dialog.setPositiveButton(
						LanguageController.getValue("_T_COMMON_BTN_OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								// A description longer than 200 characters shows an error dialog
								// and creates nothing.
								if (edtDes.getText().toString().length() > 200) {
									AlertDialog.Builder errorDialog = new AlertDialog.Builder(
											ChineseChessMainActivity.this);
									errorDialog.setIcon(R.drawable.ic_launcher);
									errorDialog
											.setTitle(LanguageController
													.getValue("_T_ONLINE_ERROR"));
									errorDialog
											.setMessage(LanguageController
													.getValue("_T_DES_MAX_LENGTH"));
									errorDialog
											.setPositiveButton(
													LanguageController
															.getValue("_T_COMMON_BTN_OK"),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													});
									errorDialog.create().show();

								} else {

									// Name, mode and description are saved before creation so the
									// next dialog is prefilled with them.
									Global.editor.putString(
											"OnlinePostureName", input.getText()
													.toString());
									Global.editor.putInt(
											"OnlinePostureSetting",
											spChoose.getSelectedItemPosition());
									Global.editor.putString(
											"OnlinePostureDes", edtDes
													.getText().toString());
									Global.editor.commit();
									final ProgressDialog progressDialog = new ProgressDialog(
											ChineseChessMainActivity.this);
									progressDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									progressDialog
											.setMessage(LanguageController
													.getValue("_T_CREATE_MATCH_WAIT"));
									progressDialog.setCancelable(false);

									// Creates the match off the UI thread behind a non-cancelable
									// spinner and swaps screens once it returns.
									new AsyncTask<Object, Void, Object>() {

										@Override
										protected void onPreExecute() {
											progressDialog.show();
											super.onPreExecute();
										}

										@Override
										protected Object doInBackground(
												Object... taskParams) {
											MatchInfo pMatch = new MatchInfo();
											// Creates a public NORMAL-mode match named by the
											// user; a nonzero result skips the metadata and is
											// reported as not created.
											int ret = ChessCore
													.RequestCreateMatch(
															input.getText()
																	.toString(),
															ChessCore.NORMAL,
															"Team A",
															ChessCore.MATCH_VISIBILITY_PUBLIC,
															pMatch);
											if (ret == 0) {
												JSONObject jsData = new JSONObject();
												try {
													// MatchType 1 is what handleJoinedMatch reads on the
													// joining side to open a posture screen with this
													// board.
													jsData.put("MatchType", 1);
													// Board and history go as strings so a joiner can
													// rebuild the same position; the same conversions
													// feed PostureData below.
													jsData.put(
															"MatchBoard",
															ChessCommon
																	.convertDesktoString((int[][]) args[0]));
													jsData.put(
															"History",
															ChessCommon
																	.convertHistoryString((History) args[1]));
													jsData.put("MatchDes",
															edtDes.getText()
																	.toString());

													// Every spinner position writes the same 120-value
													// limit.
													switch (spChoose
															.getSelectedItemPosition()) {
													case 0:
														jsData.put(
																"MatchTimeLimit",
																120);
														break;
													case 1:
														jsData.put(
																"MatchTimeLimit",
																120);
														break;

													default:
														jsData.put(
																"MatchTimeLimit",
																120);
														break;
													}

													jsData.put("MatchVersion",
															Global.versionName);
													// Only whether a password was typed is stored, as a
													// boolean; joinMatch reads this flag to ask for a
													// password, and the host compares the typed text in
													// handleJoiningMatch.
													jsData.put(
															"Match_Password",
															!edtPass.getText()
																	.toString()
																	.equals(""));
													// The metadata upload's result replaces ret, so a
													// failed upload is reported as not created even
													// though the match itself exists.
													ret = ChessCore
															.setMatchMetaData(
																	pMatch.getMatchId(),
																	jsData.toString());
												} catch (JSONException e) {
													// A JSON failure is reported as 1 so onPostExecute
													// shows the not-created toast.
													ret = 1;
													e.printStackTrace();
												}

											}

											// Both the code and the filled MatchInfo return as one
											// array, read back by index in onPostExecute.
											return new Object[] { ret, pMatch };
										}

										// Runs on the UI thread; only ret 0 replaces the create
										// screen.
										protected void onPostExecute(
												Object result) {
											Object[] res = (Object[]) result;
											int ret = (Integer) res[0];
											MatchInfo pMatch = (MatchInfo) res[1];
											progressDialog.dismiss();
											if (ret == 0) {
												Toast.makeText(
														ChineseChessMainActivity.this,
														LanguageController
																.getValue("_T_ONLINE_MATCHCREATED"),
														Toast.LENGTH_SHORT)
														.show();

												// The create screen's history is set before the
												// screen is discarded.
												createPostureLayout
														.setHistory();
												// The online screen gets the same board, history and
												// description that the metadata carries, built from
												// the args captured by this callback.
												postureOnlineLayout = new PostureOnlineLayout(
														ChineseChessMainActivity.this,
														Global.screenWidth,
														Global.screenHeight,
														pMatch.getMatchId(),
														new PostureData(
																ChessCommon
																		.convertDesktoString((int[][]) args[0]),
																ChessCommon
																		.convertHistoryString((History) args[1]),
																edtDes.getText()
																		.toString()),
														ChineseChessMainActivity.this);

												// The typed password stays on the host's screen;
												// handleJoiningMatch reads it to check each joiner.
												postureOnlineLayout
														.setPassword(edtPass
																.getText()
																.toString());
												// addView leaves the create screen showing; the
												// slide below moves to the new screen, and only then
												// is the create screen removed and cleared.
												vfContent
														.addView(postureOnlineLayout);
												AnimationManager
														.right2leftAnim(vfContent);
												vfContent
														.setDisplayedChild(vfContent
																.indexOfChild(postureOnlineLayout));
												vfContent
														.removeView(createPostureLayout);
												createPostureLayout = null;

												// Add ads
												RelativeLayout rlAds = adsManager
														.getRlAds();
												ViewGroup vg = (ViewGroup) rlAds
														.getParent();
												if (rlAds.getParent() != null)
													vg.removeView(rlAds);

												// Ad hand-off as elsewhere: detach, add to the
												// posture screen, and force ads on without a valid
												// product key.
												postureOnlineLayout
														.addAds(rlAds);

												if (Global.keyState != 0) {
													RemoteConfig.ads_count = 0;
													adsManager.showAds(true);
												}

											} else {
												// On failure the create screen stays so the user can
												// try again.
												Toast.makeText(
														ChineseChessMainActivity.this,
														LanguageController
																.getValue("_T_ONLINE_MATCHNOTCREATED")
																+ "!",
														Toast.LENGTH_SHORT)
														.show();
											}
											super.onPostExecute(result);
										}
									}.execute();
								}

							}
						});
				// Cancel closes the form without creating anything.
				dialog.setNegativeButton(
						LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				dialog.create().show();
			}
		}
	}

	/**
	 * Back first goes to the ad manager; otherwise screens that need a server call or a
	 * confirmation get their own handler, and every other screen falls to onClickBack, or to the
	 * exit dialog on child 0.
	 */
	@Override
	public void onBackPressed() {
		// A true return means the ad manager consumed Back and no screen is popped.
		if (adsManager.onBackPressed()) {
		} else {

			// On the after-login screen Back asks to log out instead of popping.
			if (vfContent.getCurrentView() == mAfterLoginLayout) {
				onClickButtonLogOut();
			} else if (vfContent.getCurrentView() == mLoginLayout) {
				onClickBackLogin();
			} else if (vfContent.getCurrentView() == mRegisterLayout) {
				onClickBackRegisterLayout();
			} else if (vfContent.getCurrentView() == mProfilesLayout) {
				onClickBackProfile();
			} else if (vfContent.getCurrentView() == mMessageCenterLayout) {
				onclickBackMessageCenter();
			} else if (vfContent.getCurrentView() == mConversationLayout) {
				onClickBackConversation();
			} else if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
				onClickBackWait(true);
			}

			else if (vfContent.getCurrentView() == mPlayOnlineLayout) {
				// A finished game passes team 2, outside the 0/1 player teams, so the leave dialog
				// omits the lose warning.
				onClickButtonHomeOnline(mPlayOnlineLayout.isRequestLeave(), mPlayOnlineLayout.getBoard().isgGameFinished() ? 2 : mPlayOnlineLayout.getMatchTeam(), mPlayOnlineLayout.isAskRematch());
			}

			else if (vfContent.getCurrentView() == autoMatchWaitingRoom) {
				// Auto-match, watch, posture and co up screens run their own back logic, which may
				// ask to confirm or talk to the server.
				autoMatchWaitingRoom.back();
			}

			else if (vfContent.getCurrentView() == watchGameLayout) {
				watchGameLayout.back();
			} else if (vfContent.getCurrentView() == postureOnlineLayout) {
				postureOnlineLayout.exitPostureOnline();
			} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
				coUpOnlineLayOut.onclickButtonHome();
			}

			else {
				// Only child 0, the main menu, asks to exit; any other index is popped.
				switch (vfContent.getDisplayedChild()) {
				case 0:
					showDialogExit();
					break;

				default:
					onClickBack();
					break;
				}
			}
		}
	}

	// maps DataAsyncTask.COMMAND ordinals to the cases of oncompleteData
	private static int[] commandCases;

	/**
	 * Builds the table on first use: COMMAND ordinal i maps to case i + 1, so the first constant
	 * runs case 1 and the case labels follow the declaration order of DataAsyncTask.COMMAND.
	 * Adding or reordering constants shifts every case.
	 */
	private static int[] commandCases() {
		if (commandCases == null) {
			int[] table = new int[DataAsyncTask.COMMAND.values().length];
			for (int i = 0; i < table.length; i++) {
				table[i] = i + 1;
			}
			commandCases = table;
		}
		return commandCases;
	}

	/**
	 * Asks to quit; the message holds a tap-here span that opens the store page, and Exit stops
	 * the engine and media before finishing.
	 */
	private void showDialogExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(LanguageController
				.getValue("_T_EXITDIALOG_CONFIRMATION"));
		TextView textView = new TextView(this);
		// Padding is a 48th of the screen width, e.g. 10 pixels on a 480-pixel-wide screen.
		textView.setPadding(Global.screenWidth / 48,
				Global.screenWidth / 48, Global.screenWidth / 48,
				Global.screenWidth / 48);
		textView.setTypeface(Global.tf_miriad);
        textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        textView.setTextColor(Color.WHITE);
        textView.setText(LanguageController
                .getValue("_T_EXITDIALOG_ASKQUIT")
                + " "
                + LanguageController
                .getValue("_T_EXITDIALOG_LIKEUS")
                + " "
                + LanguageController
                .getValue("_T_EXITDIALOG_TAPHERE"));
        RelativeLayout.LayoutParams lpTextView = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lpTextView);
        builder.setView(textView);
        // Only the tap-here substring of the message becomes clickable.
        Utils.clickify(textView, LanguageController.getValue("_T_EXITDIALOG_TAPHERE"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opening the store is wrapped because the intent may find no activity to
                    // handle it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RemoteConfig.market != null ?RemoteConfig.market : "http://store.example/product_detail.php?product_id=4&product_name=Chinese%20Chess%20Master")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		builder.setPositiveButton(LanguageController.getValue("_T_EXITDIALOG_EXIT"),
			new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The engine is quit and the media player checked before finish so nothing keeps
                // running after the activity closes.
                ChessCore.quitGame();
                Global.CheckMediaPlayer();

                finish();
            }
        });
        builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
			new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * Exposes the flipper so screens can animate or switch it themselves.
     */
    public ViewFlipper getVfContent() {
        return vfContent;
    }

    /**
     * Exposes the drawer so game screens can fill its menu container.
     */
    public MenuDrawer getMenuDrawer() {
        return mMenuDrawer;
    }

    /**
     * Handles each DataAsyncTask result on the UI thread. The case number comes from commandCases,
     * so case n handles the COMMAND constant with ordinal n - 1, and a number with no case label
     * falls to default.
     */
    @Override
    public void oncompleteData(DataAsyncTask.COMMAND type, Object data) {
        // E.g. the constant with ordinal 0 maps to 1 and runs the config branch; ordinal 11 maps
        // to 12 and runs the logout branch.
        switch (commandCases()[type.ordinal()]) {
            // remote config loaded
            case 1:
                // The config is now in, so the login wait ends and the ad manager can apply it.
                RemoteConfig.isLoadConfigFinish = 2;
                adsManager.onFinishLoadRemoteConfig();
                //show message
                if (RemoteConfig.message_web != null && !RemoteConfig.message_web.equals("")) {
                    // The dialog is skipped once the activity is finishing, since the config can
                    // arrive after the user has left.
                    if (!isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChineseChessMainActivity.this);
                        //Set title and layout dialog
                        JSONObject jsMessageWeb;
                        try {
                            // message_web is JSON with a title, HTML text and a button object
                            // holding title and link; each field is read in its own try so one
                            // missing key does not drop the others.
                            jsMessageWeb = new JSONObject(RemoteConfig.message_web);
                            String title = "Chinese Chess Master";
                            try {
                                title = jsMessageWeb.getString("title");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String text = "";
                            try {
                                text = jsMessageWeb.getString("text");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String bTitle = "";
                            String bLink = "";
                            try {
                                JSONObject jsButton = jsMessageWeb.getJSONObject("button");
                                bTitle = jsButton.getString("title");
                                bLink = jsButton.getString("link");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // An empty title falls back to the app's name.
                            if (!title.equalsIgnoreCase("")) {
                                builder.setTitle(title);
                            } else {
                                builder.setTitle("Chinese Chess Master");
                            }

                            // The text is HTML, shown in a transparent WebView as UTF-8.
                            WebView layout = new WebView(this);
                            layout.setBackgroundColor(Color.TRANSPARENT);
                            layout.getSettings().setDefaultTextEncodingName("utf-8");
                            layout.loadData(text, "text/html", "UTF-8");
                            builder.setView(layout);
                            builder.setIcon(R.drawable.ic_launcher);
                            Log.i("MessageWeb",text+"");
                            //Button dialog
                            if (!bTitle.equalsIgnoreCase("") && !bLink.equalsIgnoreCase("")) {
                                // A link button replaces the OK button only when both its title
                                // and link are non-empty.
                                final String link = bLink;
                                builder.setPositiveButton(bTitle,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                                startActivity(i);
                                            }
                                        });

                            } else {
                                builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_OK"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                            builder.create().show();
                        } catch (JSONException e1) {
                            // message_web that is not valid JSON shows no dialog.
                            e1.printStackTrace();
                        }

                    }
                }
                break;
            // public key and product certification
            case 2:
                // Case 2 stores the public key when one came back, then checks the product key
                // again.
                if (data != null) {
                    editor.putString("public_key", (String) data);
                    editor.commit();
                    Global.publicKey = (String) data;
                }
                // No key means keyState 2 and no stored key; a key that passes sets 0 and is kept,
                // and one that fails sets 2 and is dropped; the commit covers both edits.
                if (Global.keyProduct == null) {
                    Global.keyState = 2;
                    editor.remove("key_product");
                    editor.commit();
                } else {
                    editor.putString("key_product", Global.keyProduct);
                    if (Utils.parseCertification(this, Global.keyProduct)) {
                        Global.keyState = 0;
                    } else {
                        Global.keyState = 2;
                        editor.remove("key_product");
                    }
                    editor.commit();
                }
                break;
            // -----------------------Handler Register------------------------
            case 3:
                if (data != null) {
                    JSONObject ret = (JSONObject) data;
                    try {
                        // register_state -1 gets the email-in-use toast, 0 the success dialog and
                        // anything else a generic error; a missing key lands in the catch with the
                        // same error.
                        switch (ret.getInt("register_state")) {
                            // 0: success
                            case -1:// email in use
                                Toast.makeText(this,
                                        LanguageController.getValue("_T_REGISTER_EMAILINUSE"),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case 0:
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setIcon(R.drawable.ic_launcher);
                                builder.setTitle(LanguageController
                                        .getValue("_T_ONLINE_REGISTER"));
                                builder.setMessage(LanguageController
                                        .getValue("_T_REGISTER_SUCCESS"));
                                builder.setPositiveButton(
                                        LanguageController.getValue("_T_COMMON_BTN_OK"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                builder.create().show();
                                break;
                            default:
                                Toast.makeText(this,
                                        "Register Error",
                                        Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(this, "Register Error", Toast.LENGTH_SHORT)
                                .show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Register Error", Toast.LENGTH_SHORT).show();
                }
                break;
            // message sent to a friend
            case 4:
                if (data != null) {
                    // Case 4 data is a list of result code, friend id and message text.
                    ArrayList<Object> arrRet = (ArrayList<Object>) data;
                    int ret = (Integer) arrRet.get(0);
                    int friendId = (Integer) arrRet.get(1);
                    String mess = (String) arrRet.get(2);
                    if (ret == 0) {
                        // The sent message is appended locally only if a conversation screen is
                        // attached, with the local user as sender and the current time.
                        if (mConversationLayout != null) {
                            ConversationObject obj = new ConversationObject();
                            obj.setSenderId(ChessCore.GetClientContextIUserID());
                            obj.setFriendId(friendId);
                            obj.setText(mess);
                            obj.setTime(Utils.getSourceStringDate(new Date()));

                            mConversationLayout.getArrConversations().add(obj);
                            mConversationLayout.getConversationAdapter()
                                    .notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                ChineseChessMainActivity.this,
                                LanguageController.getValue("_T_ONLINE_MESSAGENOTSENT")
                                        + "!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // ------------------------------Update profile------
            case 5:
                if (data != null) {
					// 0 confirms the profile update; any other code goes to showError.
					int ret = (Integer)data;
					if(ret==0){
						Toast.makeText(ChineseChessMainActivity.this, LanguageController.getValue("_T_UPDATE_PROFILE_SUCCESS"), Toast.LENGTH_SHORT).show();
					}else{
						showError(ret);
					}
                }
                break;
            // message center loaded
            case 6: {
                if (data != null) {
                    // The loaded list replaces the message center's data only if that screen is
                    // still attached.
                    ArrayList<MessageCenterObject> arrData = (ArrayList<MessageCenterObject>) data;
                    if (mMessageCenterLayout != null) {
                        mMessageCenterLayout.setArrMessageCenter(arrData);
                        mMessageCenterLayout.getMessageCenterAdapter()
                                .notifyDataSetChanged();
                    }
                }
            }
            break;
            // friend request rejected
            case 7:
                if (data != null) {
                    // A nonzero code means the reject could not be sent.
                    int ret = (Integer) data;
                    if (ret != 0) {
                        Toast.makeText(this, "Reject friend request can not be sent!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // friend request sent, then the new friend is stored
            case 8:
                if (data != null) {
                    // Case 8 data is an array of result code and friend id; success fetches the
                    // new friend's details with UPDATE_NEW_FRIEND, whose result lands in case 13.
                    int ret = (Integer) ((Object[]) data)[0];
                    if (ret == 0) {
                        Toast.makeText(ChineseChessMainActivity.this,
                                LanguageController.getValue("_T_ONLINE_REQUESTSENT"),
                                Toast.LENGTH_SHORT).show();
                        dataAsyncTask = new DataAsyncTask(this,
                                this, DataAsyncTask.COMMAND.UPDATE_NEW_FRIEND);
                        dataAsyncTask.execute((Integer) ((Object[]) data)[1]);

                    } else {
                        Toast.makeText(
                                ChineseChessMainActivity.this,
                                LanguageController
                                        .getValue("_T_ONLINE_REQUESTNOTSENT")
                                        + "!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // leaving a match
            case 9: {
                if (data != null) {
                    // 0 means the server let this client leave; the screen popped depends on which
                    // one is displayed.
                    int ret = (Integer) data;
                    switch (ret) {
                        case 0:
                            if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
                                if (mWaitOpponnentLayout != null) {
                                    AnimationManager.left2rightAnim(vfContent);
                                    vfContent.showPrevious();
                                    vfContent.removeView(mWaitOpponnentLayout);
                                    mWaitOpponnentLayout = null;
                                }
                            } else if (vfContent.getCurrentView() == mPlayOnlineLayout) {
                                if (mPlayOnlineLayout != null) {
                                    // Leaving a play screen fades instead of sliding.
                                    AnimationManager.FadeInOutAnim(vfContent, this);
                                    vfContent.showPrevious();
                                    vfContent.removeView(mPlayOnlineLayout);
                                    mPlayOnlineLayout = null;
                                }
                            }
                            break;
                        default:
                            Toast.makeText(this, "Error, cannot leave match!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
            break;
            // match request rejected
            case 11:
                if (data != null) {
                    int ret = (Integer) data;
                    switch (ret) {
                        case 0:
                            Toast.makeText(this, "Reject match request sent!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(this, "Reject match can not be sent!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                break;
            // logout
            case 12:
                if (data != null) {
                    // A successful logout returns to the menu, removes the after-login screen and
                    // destroys it; a failure keeps the user logged in and shows a toast.
                    int ret = (Integer) data;
                    if (ret == 0) {
                        if (mAfterLoginLayout != null) {
                            AnimationManager.left2rightAnim(vfContent);
                            vfContent.setDisplayedChild(0);
                            vfContent.removeView(mAfterLoginLayout);
                            mAfterLoginLayout.destroy();
                            mAfterLoginLayout = null;
                        }
                    } else {
                        Toast.makeText(this, "Logout fail!", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            // reload the friend list
            case 13:
                if (data != null) {
                    // The shared friend list is cleared and refilled from the core before the
                    // after-login screen redraws it.
                    ChessCommon.alFriend.clear();
					ChessCore.getFriendInfoArray();
                    mAfterLoginLayout.updateFriend();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        // super runs first in each lifecycle forward, then the ad manager gets the same callback.
        super.onDestroy();
        adsManager.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        adsManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adsManager.onPause();
    }

    @Override
    public void onClickBackLogin() {
        // Returns to the main menu and drops the login screen; nothing happens if it is already
        // gone.
        if (mLoginLayout != null) {
            AnimationManager.left2rightAnim(vfContent);
            vfContent.setDisplayedChild(0);
            vfContent.removeView(mLoginLayout);
            mLoginLayout = null;
        }
    }

    /**
     * Logs in by type, 0 for username and password and 1 for Facebook, after making sure the
     * remote config is loaded: it waits for a load in flight (flag 1), fetches the config first
     * (flag 0), or goes on at once (flag 2).
     */
    @Override
    public void onClickButtonLogin(final String userName, final String password, final int type) {
        if (!Utils.checkInternetConnection(this)) {
            dialogManager.createDialog(DialogManager.DIALOG.NO_INTERNET_CONNECTION).show();
        } else {
            // Flag 1 means the config task started in onCreate is still running; login waits for
            // it behind a spinner.
            if (RemoteConfig.isLoadConfigFinish == 1) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                new AsyncTask<Object, Void, Object>() {

                    @Override
                    protected void onPreExecute() {
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("Checking network connection...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    protected Object doInBackground(Object... params) {
                        // wait until the config load in progress has finished
                        while (RemoteConfig.isLoadConfigFinish == 1) {
                            try {
                                // Sleeps in 100 ms steps off the UI thread until oncompleteData
                                // case 1 moves the flag off 1; the loop has no time limit.
                                Thread.sleep(100, 0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        progressDialog.dismiss();
                        switch (type) {
                            case 0:
                                loginMDC(userName, password);
                                break;
                            case 1:
                                Session session = Session.getActiveSession();
                                if (!session.isOpened()) {
                                    // facebook_Current 0 tells updateFBView that the coming
                                    // session change is a login, not a story post.
                                    MyFacebook.facebook_Current = 0;
                                    onClickFBLogin();
                                } else {
                                    MyFacebook.facebook_Current = 0;
                                    // An already open session skips the login request and goes
                                    // straight to updateFBView.
                                    updateFBView();
                                }
                                break;
                        }
                        super.onPostExecute(result);
                    }
                }.execute();
            } else if (RemoteConfig.isLoadConfigFinish == 0) {
                // Flag 0 means no config was fetched; it is loaded in the background before
                // logging in.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                new AsyncTask<Object, Void, Object>() {

                    @Override
                    protected void onPreExecute() {
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("Loading server config...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                    }

                    @Override
                    protected Object doInBackground(Object... params) {
                        // Fetches the config synchronously on the task's thread.
                        GameCenterConnectionManager.getConfigChineseChess(ChineseChessMainActivity.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        progressDialog.dismiss();
                        // The flag is set to 2 whatever the fetch returned; loginMDC then checks
                        // version_application and stops when it is still null.
                        RemoteConfig.isLoadConfigFinish = 2;
                        switch (type) {
                            case 0:
                                loginMDC(userName, password);
                                break;
                            case 1:
                                Session session = Session.getActiveSession();
                                if (!session.isOpened()) {
                                    MyFacebook.facebook_Current = 0;
                                    onClickFBLogin();
                                } else {
                                    MyFacebook.facebook_Current = 0;
                                    updateFBView();
                                }
                                break;
                        }
                        super.onPostExecute(result);
                    }
                }.execute();
            } else {
                // Flag 2: the config is in, so login proceeds on the UI thread at once.
                switch (type) {

                    case 0:
                        loginMDC(userName, password);
                        break;
                    case 1:
                        Session session = Session.getActiveSession();
                        if (!session.isOpened()) {
                            MyFacebook.facebook_Current = 0;
                            onClickFBLogin();
                        } else {
                            MyFacebook.facebook_Current = 0;
                            updateFBView();
                        }
                        break;

                }
            }
        }

    }
	
	/**
	 * Logs in with username and password after three gates: a loaded config, an installed version
	 * not older than the server's, and non-empty fields. Connect and login run in the background,
	 * and the saved credentials later let resumeMatch log in again.
	 */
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
			// No version in the config means the config did not load, so login stops here.
			Toast.makeText(this, LanguageController.getValue("_T_UNABLEGETCONFIG"), Toast.LENGTH_LONG).show();
			return;
		}
		else if(RemoteConfig.version_application.compareTo(Global.versionName) > 0)
		{
			// version_application is compared with the installed version as strings; a positive
			// result, e.g. '2.1' against '2.0', means the server has a newer build, so login is
			// refused with an update offer.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(LanguageController.getValue("_T_ONLINE_SIGNIN"));
			builder.setMessage(LanguageController.getValue("_T_CHECKVERSION"));
			// Set the update button click listener
			builder.setNeutralButton(LanguageController.getValue("_T_COMMON_BTN_UPDATE"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Update downloads and installs a new build, or opens the store when no update
					// URL is set.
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
			// Either field empty stops here with the not-enough-info dialog.
			dialogManager.createDialog(DialogManager.DIALOG.NOT_ENOUGH_INFO).show();
			return;
		}
		// Server and port come from the remote config; the port string is parsed to an int.
		String ipServer = new String(RemoteConfig.server);
		int iPort = Integer.valueOf(RemoteConfig.port);

		ChessCore.ConfigServer(ipServer, iPort);
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(LanguageController.getValue("_T_ONLINE_LOGGINGIN") + "...");
		progressDialog.setCancelable(false);

		// params[0] is the user name and params[1] the hex of the hashed password, as passed to
		// execute below.
		AsyncTask<String, Void, Integer> logonAsyncTask = new AsyncTask<String, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected Integer doInBackground(String... params) {
				// Connect first, then log in; any failure disconnects so the next attempt starts
				// from a fresh connection.
				int status = ChessCore.ConnectServer();
				if (status == 0) {
					status = ChessCore.LoginMDC(params[0], params[1]);
					// The account type and credentials are recorded before the result is known;
					// resumeMatch reuses them to log in again.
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
				// Success shows the after-login screen and then also passes 0 to showError, whose
				// switch has no case for 0; 6 gets the wrong-login toast.
				if (result == 0) {
					showAfterLoginLayout();
				}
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
		// The register screen is reused while attached.
		if (mRegisterLayout == null) {
			mRegisterLayout = new RegisterLayout(this, Global.screenWidth, Global.screenHeight, this);
			vfContent.addView(mRegisterLayout);
		}
		if (vfContent.getCurrentView() != mRegisterLayout) 
		{
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(mRegisterLayout));
		}
	}

	@Override
	public void onClickRegisterEmail(String email, String password, String fullName) {
		// Registration runs as a DataAsyncTask; its result lands in the register branch of
		// oncompleteData.
		dataAsyncTask = new DataAsyncTask(this, this, DataAsyncTask.COMMAND.REGISTER_EMAIL);
		dataAsyncTask.execute(email, password, fullName);
	}
	
	@Override
	public void onClickBackRegisterLayout() {
		if (mRegisterLayout != null) {
			AnimationManager.left2rightAnim(vfContent);
			// Register is opened from the login screen, so it returns to that screen's index.
			vfContent.setDisplayedChild(vfContent.indexOfChild(mLoginLayout));
			vfContent.removeView(mRegisterLayout);
			mRegisterLayout = null;
		}
	}

	@Override
	public void onClickButtonLogOut() {
		// The choice comes back through onclickPositiveButton as ASK_LOG_OUT.
		dialogManager.createDialog(DialogManager.DIALOG.ASK_LOG_OUT).show();
	}

	@Override
	public void onClickButtonProfile() {
		// Profile opens only from the after-login screen, with the core's client context.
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
		// The message center is reused while attached, but its list is fetched again on every
		// open.
		if (mMessageCenterLayout == null) {
			mMessageCenterLayout = new MessageCenterLayout(this, Global.screenWidth, Global.screenHeight, this);
			vfContent.addView(mMessageCenterLayout);
		}
		if (vfContent.getCurrentView() != mMessageCenterLayout) {
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(mMessageCenterLayout));
		}
		
		// The list for the local user arrives in the message-center branch of oncompleteData.
		dataAsyncTask = new DataAsyncTask(ChineseChessMainActivity.this, ChineseChessMainActivity.this, DataAsyncTask.COMMAND.GET_MESSAGE_CENTER_OBJECTS);
		dataAsyncTask.execute(ChessCore.GetClientContextIUserID());
	}
	
	@Override
	public void onClickAddFriend() {
		new AddFriendPopup(this, Global.screenWidth, Global.screenHeight, vfContent, 0).show();
	}
	
	@Override
	public void onClickAddMatch() {
		// No score left: offer a point for watching an ad
		if(ChessCore.GetClientContextScore() <= 0)
		{
			// A score of zero or below blocks match creation: OK shows an interstitial and asks
			// the server for one point, Cancel does nothing.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Chinese Chess Master");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage(LanguageController.getValue("_T_CLICK_ADS_SCORE"));
			builder.setCancelable(false);
			
			builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The score request starts before the ad is shown; a Success reply refreshes
					// the after-login score through onFinishExchangeScore.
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
			// The popup is sized from the screen width, 440/480 of it wide and 80/480 high, e.g.
			// 440 by 80 on a 480-pixel screen or 990 by 180 on a 1080-pixel one.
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

	/**
	 * Handles a request to join a match this client hosts. When the displayed host screen has a
	 * password, the joiner's Match_Password in szMessage must equal it or a not-joined reply is
	 * sent; otherwise the join is accepted and, for a running match, the joiner is sent the
	 * current state by the screen shown.
	 */
	public void handleJoiningMatch(final int iUserId, final MatchInfo pMatch,
			final String szNickName, final String szMessage,
			final short iTeamId) {
		// The password comes from whichever host screen is displayed; on any other screen it stays
		// empty and no check runs.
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

		// An empty password means an open room.
		if (password != null && !password.equalsIgnoreCase("")) {
			String playerPass = "";
			try {
				// A message that is not JSON, or lacks Match_Password, leaves playerPass empty,
				// which fails against any set password.
				JSONObject jsData = new JSONObject(szMessage);
				playerPass = jsData.getString("Match_Password");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (!playerPass.equals(password)) {
				new AsyncTask<Object, Integer, Integer>() {

					@Override
					protected Integer doInBackground(Object... arg0) {
						// The refusal is sent in the background and its result is not used.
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
		if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
			// In the waiting room a NORMAL-mode joiner is accepted with the team it asked for, and
			// the room is refreshed on success.
			if (pMatch.getbMode() == ChessCore.NORMAL) {
				new AsyncTask<Object, Integer, Integer>() {

					@Override
					protected Integer doInBackground(Object... arg0) {
						return ChessCore.RequestJoinedMatch(iUserId,
								pMatch.getMatchId(), iTeamId, szNickName);
					}

					@Override
					protected void onPostExecute(Integer ret) {
						if (ret == 0) {
							// The toast uses MessageNickName from the JSON message and falls back
							// to the raw message text.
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
							// The room refresh and the notify sound happen only after the accept
							// succeeds.
							mWaitOpponnentLayout.updateRoomInfo(pMatch);
							Global.PlaySound_Move(R.raw.notify,
									ChineseChessMainActivity.this);
						}

						super.onPostExecute(ret);
					}

				}.execute();
			} else if (pMatch.getbMode() == ChessCore.COUP) {
				// In co up mode the nickname is read before the request, falling back to
				// szNickName.
				String name = szNickName;
				try {
					JSONObject jsMessage = new JSONObject(szMessage);
					// MessageVersion is read first and discarded; a message without it throws
					// before the nickname is read, so the name stays szNickName.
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
					// A joiner arriving at a running normal match is accepted as team 2, outside
					// the 0/1 player teams.
					return ChessCore.RequestJoinedMatch(iUserId,
							pMatch.getMatchId(), (short) 2, szNickName);
				}

				@Override
				protected void onPostExecute(Integer ret) {
					if (ret == 0) {
						mPlayOnlineLayout.updateMatchInfo(pMatch.getMatchId(),
								PlayOnlineLayout.Normal);
						// A second task waits for the board animation and then sends the snapshot
						// that the joiner's packet-2 branch turns into a play screen.
						new AsyncTask<Object, Integer, Integer>() {

							@Override
							protected Integer doInBackground(Object... params) {
								// wait until the board animation has finished
								while (mPlayOnlineLayout.getBoard().isEffect()) {
									try {
										// Polls every 100 ms off the UI thread until the board's
										// effect flag clears, so the snapshot is taken after the
										// current animation.
										Thread.sleep(100, 0);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								Integer ret;
								try {
									JSONObject jsonData = new JSONObject();
									// Packet 2 carries board, finish flag, both clocks, resume
									// time and history, the fields read in handleMatchData case 2.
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
									// The snapshot is addressed to the joining user only.
									ret = ChessCore.SendMatchData(iUserId,
											pMatch.getMatchId(), jsonData.toString());
								} catch (JSONException e) {
									e.printStackTrace();
									ret = 1;
								}
								return ret;
							}

							@Override
							protected void onPostExecute(
									final Integer ret) {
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
			// The joiner's version defaults to this client's and is replaced by MessageVersion
			// when present.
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
						// After accepting the joiner as team 2, the posture screen refreshes and
						// records the joiner's version against the user id.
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
									// Packet 8 adds RedId and BlackId to the snapshot so the
									// joiner can assign both teams before starting.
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
									// The ids are looked up by team 0 and team 1 in the core's
									// copy of the match.
									jsonData.put("RedId", ChessCore
											.findUserIdByTeam(
													pMatch.getMatchId(), 0));
									jsonData.put("BlackId", ChessCore
											.findUserIdByTeam(
													pMatch.getMatchId(), 1));
									ret = ChessCore.SendMatchData(iUserId,
											pMatch.getMatchId(), jsonData.toString());
									// The joiner is marked in the request list only after the
									// snapshot was sent.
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
						// The co up screen refreshes its match info after the joiner is accepted
						// as team 2.
						coUpOnlineLayOut.updateMatchInfo(pMatch.getMatchId(),
								PlayCoUpOnlineLayout.Normal);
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
									// Packet 15 is the co up counterpart of packet 2 and is read
									// by the joiner's case 15.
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
									ret = ChessCore.SendMatchData(iUserId,
											pMatch.getMatchId(), jsonData.toString());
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
		// Tournament joins are passed on separately; this is its own test, not part of the chain
		// above.
		if (vfContent.getCurrentView() == waitingTournamentMatchLayout) {
			waitingTournamentMatchLayout.handleJoiningMatch(iUserId, pMatch,
					szNickName, szMessage, iTeamId);
		}

	}

	/**
	 * Either answers this client's join request or reports that another player joined a match on
	 * screen. The waiting tournament screen handles its own joins; otherwise the join-wait spinner
	 * is closed first.
	 */
	public void handleJoinedMatch(final MatchInfo pMatch, Player pPlayer) {
		if (vfContent.getCurrentView() == waitingTournamentMatchLayout) {
			waitingTournamentMatchLayout.handleJoinedMatch(pMatch, pPlayer);
		} else {

			// Closing the spinner here leaves the 20-second timer with nothing to do.
			if (waitProgressDialog != null && waitProgressDialog.isShowing()) {
				waitProgressDialog.dismiss();
				waitProgressDialog = null;
			}
			// The joined player is the local user, so the screen is picked from the match
			// metadata.
			if (pPlayer.getUserId() == ChessCore.GetClientContextIUserID()) {
				// sua lai meta data
				pMatch.setMetaData(tempMetaData);
				// The metadata saved in requestJoinMatch replaces the MatchInfo's, both on the
				// object and in the core's local store, before the type checks read it.
				ChessCore.setMatchMetaDataOffline(pMatch.getMatchId(),
						tempMetaData);
				// kiem tra neu la ban ghi thi vaof vvan ghi
				// neu la ban co thuong thi vao phong cho choi
				// neu la ban co thuong va ghi ban lam 2 nhieu nguoi tham gia
				// thi vao phong nay
				if (pMatch.getMetaData().equals("")
						|| pMatch.getMatchType() == 0) {
					// Empty metadata or MatchType 0 is a normal match, shown in the waiting room
					// with no metadata.
					if (mWaitOpponnentLayout == null) {
						mWaitOpponnentLayout = new WaitOpponentLayout(this,
								Global.screenWidth, Global.screenHeight, this,
								pMatch, "");
						mWaitOpponnentLayout.setMatchTeam(pPlayer
								.getTeamId());
						vfContent.addView(mWaitOpponnentLayout);
						// A team other than 0 or 1 shows the room-full toast, yet the waiting room
						// still opens.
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
					// MatchType 1 is a posture match; its board, history and description come from
					// the metadata.
					if (pMatch.getMatchType() == 1) {
						PostureData postureData = new PostureData("", "",
								"");
						String matchPlayerVersion = Global.versionName;
						try {
							JSONObject jsData = new JSONObject(
									pMatch.getMetaData());
							// Any missing field leaves the empty PostureData and the local version
							// in place.
							postureData = new PostureData(jsData
									.getString("MatchBoard"), jsData
									.getString("History"), jsData
									.getString("MatchDes"));
							matchPlayerVersion = jsData
									.getString("MatchVersion");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						postureOnlineLayout = new PostureOnlineLayout(this,
								Global.screenWidth, Global.screenHeight,
								pMatch.getMatchId(), postureData, this);
						postureOnlineLayout
								.setPlayerMasterVersion(matchPlayerVersion);
						// The screen waits for the host's packet 8 before it can play.
						postureOnlineLayout.showWaitingData(true);
						vfContent.addView(postureOnlineLayout);
						// The ad view moves to the posture screen only when the switch happens.
						if (vfContent.getCurrentView() != postureOnlineLayout) {
							AnimationManager.right2leftAnim(vfContent);
							vfContent.setDisplayedChild(vfContent
									.indexOfChild(postureOnlineLayout));
							RelativeLayout rlAds = adsManager.getRlAds();
							ViewGroup temp = (ViewGroup) rlAds.getParent();
							if (rlAds.getParent() != null)
								temp.removeView(rlAds);
							postureOnlineLayout.addAds(rlAds);
							if (Global.keyState != 0) {
								RemoteConfig.ads_count = 0;
								adsManager.showAds(true);
							}
						}
					} else if (pMatch.getMatchType() == 2) {
						// MatchType 2 is a co up match; the waiting room keeps the metadata so the
						// board can be read when the match starts.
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
						// Any other MatchType is unknown to this client.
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
							PlayOnlineLayout.Normal);
				else if (vfContent.getCurrentView() == postureOnlineLayout)
					postureOnlineLayout.updateMatchInfo(pMatch.getMatchId(),
							true);
				else if (vfContent.getCurrentView() == coUpOnlineLayOut)
					coUpOnlineLayOut.updateMatchInfo(pMatch.getMatchId(),
							PlayCoUpOnlineLayout.Normal);
				// Another player's join refreshes the displayed match screen above and always
				// toasts that player's nickname.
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

    /**
     * The host's rejection matters only while this client waits in the room: it shows the reason
     * and lets the room react.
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
    		
    		mWaitOpponnentLayout.handleFriendRejectMatch(pMatch, szId, message);
    	}
    }

    
    /**
     * Decodes each match packet by PACKET_TYPE and forwards it to whichever match screen is
     * displayed; a packet meant for a screen that is not shown is dropped.
     */
    @Override
    public void handleMatchData(MatchInfo pMatch, Player pPlayer, String data, int length) {
    	
    	JSONObject obj = null;
		try {
			obj = new JSONObject(data);
			Log.i("Handle match data", "Data: " + data);
			int packet_type = obj.getInt("PACKET_TYPE");
			switch (packet_type) {
			case 0: // move
				// Tournament play is the only extra screen that receives packet 0, and it is
				// tested first.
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
					// UNDO_TYPE is passed on as is along with the match and sender.
					mPlayOnlineLayout.processUndoRequest(pMatch, pPlayer, obj.getInt("UNDO_TYPE"));
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					postureOnlineLayout.processUndoRequest(pMatch, pPlayer, obj.getInt("UNDO_TYPE"));
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.processUndoRequest(pMatch, pPlayer, obj.getInt("UNDO_TYPE"));
				}
				break;
			case 2: // start of a normal online match
				// Packet 2 acts only in the waiting room, where a joiner waits for the host's
				// snapshot.
				if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
					int g_setQuanCo[][] = ChessCommon.convertStringtoDesk(obj.getString("MatchData"));
					boolean g_gameFinished = obj.getBoolean("GameFinish");
					// Both players of this controller are remote, so this client only follows the
					// position.
					ChessController chessController = new ChessController(
							new com.synerex.chess_engine.Player("Wifi Red", com.synerex.chess_engine.Player.PlayerType.WIFI),
							new com.synerex.chess_engine.Player("Wifi Black", com.synerex.chess_engine.Player.PlayerType.WIFI),
							7, 7, true, ChessController.WifivsWifi, ChessCore.NORMAL);
					chessController.setSaveTime(obj.getLong("RedTime"), obj.getLong("BlackTime"));
					// The received history is replayed into the new controller before the screen
					// is built from it.
					ChessCommon.convertStringHistory(obj.getString("History"), chessController.getHistory());
					mPlayOnlineLayout = new PlayOnlineLayout(this, Global.screenWidth, Global.screenHeight, this,
							pMatch.getMatchId(), 
							false, chessController, g_setQuanCo,
							g_gameFinished);

					mPlayOnlineLayout.setTimeResume(obj.getLong("TimeResume"));
					vfContent.addView(mPlayOnlineLayout);
					// addView left the waiting room showing, so this branch always runs and then
					// removes the waiting room.
					if (vfContent.getCurrentView() != mPlayOnlineLayout) {
						AnimationManager.right2leftAnim(vfContent);
						vfContent.setDisplayedChild(vfContent.indexOfChild(mPlayOnlineLayout));
						vfContent.removeView(mWaitOpponnentLayout);
						mWaitOpponnentLayout = null;

						RelativeLayout rlAds = adsManager.getRlAds();
						ViewGroup parent = (ViewGroup) rlAds.getParent();
						if(rlAds.getParent() != null) {
							parent.removeView(rlAds);
						}
						mPlayOnlineLayout.addAds(rlAds);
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
				// The kick toast shows on any screen; the leave below depends on the screen.
				Toast.makeText(this, LanguageController.getValue("_T_ONLINE_BEINGKICK"), Toast.LENGTH_SHORT).show();
				/*
				 * Leave match when kicked out
				 */
				if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
					// In the waiting room the kick takes the normal leave path with a server
					// request.
					onClickBackWait(true);
				} else if (vfContent.getCurrentView() == mPlayOnlineLayout) {
					// The leave request runs on the UI thread; only a 0 result pops and clears the
					// play screen.
					if (0 == ChessCore.RequestLeaveMatch(mPlayOnlineLayout.getMatchInfo().getMatchId(), "No Reason")) {
						if (vfContent.getCurrentView() == mPlayOnlineLayout) {
							if (null != mPlayOnlineLayout){
								AnimationManager.left2rightAnim(vfContent);
								vfContent.showPrevious();
								mAfterLoginLayout.updateScore();
								vfContent.removeView(mPlayOnlineLayout);
								mMenuDrawer.getMenuContainer().removeAllViews();
								mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
								mMenuDrawer.closeMenu(false);
								mPlayOnlineLayout = null;
							}
						}
					} else {
						Toast.makeText(ChineseChessMainActivity.this, "Request leave match error, please try again!",
								Toast.LENGTH_LONG).show();
					}
					
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					// The posture screen is popped the same way; co up is not handled for this
					// packet.
					if (0 == ChessCore.RequestLeaveMatch(postureOnlineLayout.getMatchInfo().getMatchId(), "No Reason")) {
						if (null != postureOnlineLayout){
								AnimationManager.left2rightAnim(vfContent);
								vfContent.showPrevious();
								mAfterLoginLayout.updateScore();
								vfContent.removeView(postureOnlineLayout);
								mMenuDrawer.getMenuContainer().removeAllViews();
								mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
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
				// Timeout notices go to the displayed match screen with the player that timed out.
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
					// DrawType is passed on as is.
					mPlayOnlineLayout.processRequestDraw(pMatch, pPlayer, obj.getInt("DrawType"));
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					postureOnlineLayout.processRequestDraw(pMatch, pPlayer, obj.getInt("DrawType"));
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.processRequestDraw(pMatch, pPlayer, obj.getInt("DrawType"));
				}
				break;
			case 8: // posture match data after waiting
				// Packet 8 is the posture snapshot a joiner waits for after entering.
				if (vfContent.getCurrentView() == postureOnlineLayout) {
					// Board, finish flag, clocks and history are set before display and startGame,
					// so the first draw shows the received position.
					postureOnlineLayout.getBoard().setgSetQuanCo(ChessCommon.convertStringtoDesk(obj.getString("MatchData")));
					postureOnlineLayout.getBoard().setgGameFinished(obj.getBoolean("GameFinish"));
					postureOnlineLayout.getBoard().getChessController().setSaveTime(obj.getLong("RedTime"), obj.getLong("BlackTime"));
					ChessCommon.convertStringHistory(obj.getString("History"), postureOnlineLayout.getBoard().getChessController().getHistory());
					// The core's copy of the match gets both team assignments from the host's ids.
					ChessCore.setTeamForUser(pMatch.getMatchId(), obj.getInt("RedId"), 0);
					ChessCore.setTeamForUser(pMatch.getMatchId(), obj.getInt("BlackId"), 1);
					postureOnlineLayout.updateMatchInfo(pMatch.getMatchId(), true);
					postureOnlineLayout.getBoard().display();
					postureOnlineLayout.showWaitingData(false);
					postureOnlineLayout.getBoard().startGame();
					postureOnlineLayout.getPlayTimer().setStartTime(obj.getLong("RedTime"), obj.getLong("BlackTime"));
					postureOnlineLayout.setTimeResume(obj.getLong("TimeResume"));
					postureOnlineLayout.showRequestButtonCenter(true);
					// After the snapshot the screen shows its request buttons and runs
					// onClickRequestSolve.
					postureOnlineLayout.onClickRequestSolve();
				}
				break;
			case 9: // posture action
				if (vfContent.getCurrentView() == postureOnlineLayout) {
					// The whole raw data string is handed over for the screen to read.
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
				// Rematch messages are passed on whole; the posture screen does nothing with them.
				if (vfContent.getCurrentView() == mPlayOnlineLayout) {
					mPlayOnlineLayout.processRematchMessage(pMatch, pPlayer, data);
				} else if (vfContent.getCurrentView() == postureOnlineLayout) {
					
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.processRematchMessage(pMatch, pPlayer, data);
				}
			}
				break;
			case 15: { // start of a co up online match
				// Packet 15 mirrors packet 2 for co up: a joiner in the waiting room builds a co
				// up screen from the host's snapshot.
				if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
					int g_setQuanCo[][] = ChessCommon.convertStringtoDesk(obj.getString("MatchData"));
					boolean g_gameFinished = obj.getBoolean("GameFinish");
					ChessController chessController = new ChessController(
							new com.synerex.chess_engine.Player("Wifi Red", com.synerex.chess_engine.Player.PlayerType.WIFI),
							new com.synerex.chess_engine.Player("Wifi Black", com.synerex.chess_engine.Player.PlayerType.WIFI),
							7, 7, true, ChessController.WifivsWifi, ChessCore.COUP);
					chessController.setSaveTime(obj.getLong("RedTime"), obj.getLong("BlackTime"));
					ChessCommon.convertStringHistory(obj.getString("History"), chessController.getHistory());
					// Both players are remote, as in packet 2.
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
				// Packet 18 acts only in the auto-match room.
				if (vfContent.getCurrentView() == autoMatchWaitingRoom) {
					Log.i("Handle Match Data", "Receive DATA_COUP_AUTO_WAIT");
					// The packet type is stripped so only the match data is kept as the match's
					// local metadata.
					obj.remove("PACKET_TYPE");
					ChessCore.setMatchMetaDataOffline(autoMatchWaitingRoom.getMatchId(), obj.toString());
				}
			}
				break;
			case 16: { // resume match data
				Log.i("Resume Match Data", obj.toString());
				// Resume data ends the whole resume wait: both dialogs and the countdown are
				// closed before the screen restores itself.
				if (waitResumeDialog != null) {
					waitResumeDialog.cancel();
					waitResumeDialog = null;
				}
				cancelWaitResumeTimer();
				if (reconnectDialog != null) {
					reconnectDialog.cancel();
					reconnectDialog = null;
				}
				// Resume data goes to the normal, co up or posture screen, whichever is displayed.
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
				// Another player's resume is passed to the normal or co up screen.
				if (vfContent.getCurrentView() == mPlayOnlineLayout) {
					mPlayOnlineLayout.processPlayerResumeMatch(pPlayer);
				} else if (vfContent.getCurrentView() == coUpOnlineLayOut) {
					coUpOnlineLayOut.processPlayerResumeMatch(pPlayer);
				}
			}
				break;
			// 10 and 14 are ignored; 14 is the reply type sent below, so a reply is never answered
			// again.
			case 10:
			case 14:
				break;
			default:
				// Unknown packet type: answer with the supported version
				JSONObject jsAnswer = new JSONObject();
				// Any other type gets a reply stating this client's version.
				jsAnswer.put("PACKET_TYPE", 14);
				jsAnswer.put("SupportVersion", Global.versionName);
				// The raw packet goes back under MessageNickName.
				jsAnswer.put("MessageNickName", data);
				
				// The reply goes out with user id 0 and this match's id.
				ChessCore.SendMatchData(0, pMatch.getMatchId(), jsAnswer.toString());
				break;
			}
		} catch (JSONException e1) {
			// A packet that is not JSON, or lacks a field its branch reads, is dropped with only a
			// stack trace; steps of that branch already done stay done.
			e1.printStackTrace();
		}
    }

    
    /**
     * An invitation is offered only when no match or waiting screen is displayed; otherwise it is
     * rejected automatically with a localized reason.
     */
    @Override
    public void handleInviteMatch(final int iUserId, final String szUserName, final String szMessage,
    		final MatchInfo pMatch, final short iTeamId) {
    	if (vfContent.getCurrentView() != mWaitOpponnentLayout
				&& vfContent.getCurrentView() != autoMatchWaitingRoom
    			&& vfContent.getCurrentView() != mPlayOnlineLayout
    			&& vfContent.getCurrentView() != coUpOnlineLayOut
    			&& vfContent.getCurrentView() != postureOnlineLayout) {
    		// MatchType defaults to 0, so a message that is not JSON counts as a normal match.
    		int type = 0;
			try {
				JSONObject obj = new JSONObject(szMessage);
	            type = obj.getInt("MatchType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		// Only MatchType 0 shows the invite dialog; other types get no dialog and no reply.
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
					// The reason ends with '!' and the rejection is sent off the UI thread; only a
					// failure is logged.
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
	
	/**
	 * Starts recovery after a dropped connection during a live match: shows the reconnect spinner,
	 * stops the screen's move clock, and in the background polls for a network, logs in again with
	 * the saved account and asks the server to resume.
	 */
	private void resumeMatch()
	{
		// Any countdown or waiting dialog from an earlier attempt is closed first.
		cancelWaitResumeTimer();
		
		if(waitResumeDialog != null)
		{
			waitResumeDialog.cancel();
			waitResumeDialog = null;
		}
		
		// The spinner is made once and reused for later attempts.
		if (reconnectDialog == null)
		{
			reconnectDialog = new ProgressDialog(this);
			reconnectDialog
					.setTitle(LanguageController
							.getValue("_T_RESUME_LOST_INTERNET"));
			reconnectDialog.setIcon(R.drawable.ic_launcher);
			reconnectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			reconnectDialog.setCancelable(false);
		}
		
		reconnectDialog.setMessage(LanguageController.getValue("_T_RESUME_RECONNECT_INTERNET"));
		reconnectDialog.show();
		
		int iMatchID = 0;
		
		// The match id comes from the displayed screen; any other screen leaves it 0.
		if(vfContent.getCurrentView() == mPlayOnlineLayout)
		{
			iMatchID = mPlayOnlineLayout.getMatchId();
			// The move clock is cancelled so time does not run out while reconnecting.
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
				// Up to 101 checks 500 ms apart, about 50 seconds in all; the first check that
				// finds a network decides the result.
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
						// Account type 0 logs in again with the saved user and hashed password.
						if(accountType == 0)
						{
							int loginResult = ChessCore.ConnectServer();
							
							if (loginResult == 0)
							{
								loginResult = ChessCore.LoginMDC(user, pass);
							}
							else
							{
								ChessCore.Disconnect();
							}
							
							Log.i("Relogin MDC", "User: " + user);
							
							// A failed relogin ends the task at once with its code instead of
							// waiting longer.
							if(loginResult != 0)
							{
								return loginResult;
							}
						}
						else if(accountType == 1)
						{
							// Account type 1 logs in again with the saved Facebook id and name.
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
						
						// Any other account type skips the relogin and asks for the resume
						// directly.
						return ChessCore.resumeMatch(params[0]);
					}
				}
				
				// 1 means no network came back within the window.
				return 1;
			}
			
			@Override
			protected void onPostExecute(Integer result)
			{				
				// 0 moves on to waiting for the other player; anything else shows the
				// connection-error dialog.
				if(result == 0)
				{
					waitPlayerResponseResumeMatch();
				}
				else
				{
					dialogManager.createDialog(DialogManager.DIALOG.SERVER_CONNECTION_ERROR).show();
				}
				
				// The spinner is cancelled in both cases, but its field is kept for reuse.
				if(reconnectDialog != null)
				{
					reconnectDialog.cancel();
				}
			}
		};
		
		task.execute(iMatchID);
	}
	
	/**
	 * Shows a 30-second countdown while the other player is asked, by packet 17, to resume; packet
	 * 16 ends the wait early, and the countdown's end shows the connection-error dialog.
	 */
	private void waitPlayerResponseResumeMatch()
	{
		if(reconnectDialog != null)
		{
			reconnectDialog.cancel();
		}
		
		// The dialog is made once and reused.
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
		
		// Any earlier countdown is stopped so only one timer runs.
		cancelWaitResumeTimer();
		
		// Counts down 30 seconds while waiting for the opponent to accept the resume
		waitResumeTimer = new CustomTimer(0, 1000, "Wait Resume")
		{
			
			// Called by the timer with the elapsed time in milliseconds; UI work is posted to the
			// UI thread.
			@Override
			public void onUpdateTimer(Timer timer, long totalTime)
			{
				// 30000 ms or more ends the wait: dialog and timer are cancelled and the failure
				// is shown.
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
							if(waitResumeDialog != null)
							{
								// Remaining seconds are 30 minus the whole seconds elapsed, e.g.
								// 12500 ms elapsed shows 18.
								waitResumeDialog.setMessage(LanguageController.getValue("_T_RESUMING_MATCH") + ": " + (30 - (int) (totalTime / 1000)));
							}
						}
					});
				}
			}
		};
		
		waitResumeTimer.start();
		
		// Sends packet 17, read by the other player's case 17, to the normal or co up match
		// displayed.
		AsyncTask<Integer, Void, Integer> requestResumeTask = new AsyncTask<Integer, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Integer... params)
			{
				JSONObject jsData = new JSONObject();
				
				try
				{
					jsData.put("PACKET_TYPE", 17);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				int iMatchID = 0;
				
				// The match id is read again on the background thread from the displayed screen;
				// any other screen leaves it 0.
				if(vfContent.getCurrentView() == mPlayOnlineLayout)
				{
					iMatchID = mPlayOnlineLayout.getMatchId();
				}
				else if(vfContent.getCurrentView() == coUpOnlineLayOut)
				{
					iMatchID = coUpOnlineLayOut.getMatchId();
				}
				
				// The packet carries only its type and goes out with user id 0.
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
	 * Does nothing when no timer runs, so it may be called at any point in the resume flow.
	 */
	private void cancelWaitResumeTimer()
	{
		if(waitResumeTimer != null)
		{
			waitResumeTimer.cancel();
			waitResumeTimer = null;
		}
	}

	/**
	 * Error 1 during a live, unfinished match in which this client plays team 0 or 1 starts
	 * resumeMatch; otherwise it shows the connection-error dialog. Both are skipped on the login
	 * screen and while finishing.
	 */
	@Override
	public void handleError(int iErrorCode) {
		switch (iErrorCode) {
		// The remaining codes map to toasts or the disconnected dialog; 4 shows its toast and
		// falls through to default, which does nothing more.
		case 2:
			Toast.makeText(this, "DNS Error!", Toast.LENGTH_SHORT).show();
			break;
		case 1: {
			if (vfContent.getCurrentView() != mLoginLayout
					&& !this.isFinishing()) {
				
				if((vfContent.getCurrentView() == mPlayOnlineLayout && !mPlayOnlineLayout.getBoard().isgGameFinished() && (mPlayOnlineLayout.getMatchTeam() == 0 || mPlayOnlineLayout.getMatchTeam() == 1)) || (vfContent.getCurrentView() == coUpOnlineLayOut && !coUpOnlineLayOut.getBoard().isgGameFinished() && (coUpOnlineLayOut.getMatchTeam() == 0 || coUpOnlineLayOut.getMatchTeam() == 1)))
				{
					// Only a player in an unfinished normal or co up match gets a resume attempt;
					// watchers and finished games get the dialog.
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
		case 5: {
			// Code 5 shows the disconnected dialog, whose positive button resets to the menu in
			// onclickPositiveButton.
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

	/**
	 * A player left a match: tournament waiting is told first, then the displayed room or match
	 * screen updates its players; on screens with no branch only a toast names who left.
	 */
	public void handleLeaveMatch(MatchInfo pMatch, Player player,
			String matchType) {
		if (vfContent.getCurrentView() == waitingTournamentMatchLayout) {
			waitingTournamentMatchLayout.handleLeaveMatch(pMatch, player, matchType);
		}
		
		// The waiting room updates its player list and toasts who left.
		if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
			mWaitOpponnentLayout.updatePlayerLeave(player);
			// Match role 0 is the host, which gets its own message.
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
			// Play screens handle the leave themselves without a toast here.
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
		// The reject dialog shows the friend's name and avatar.
		dialogManager.createDialog(DialogManager.DIALOG.HANDLE_FRIEND_REJECT, aFriendUserName, playerAvatar).show();
	}

	@Override
	public void handleFriendAccept(int aFriendUserID,
			String aFriendUserName) {
		// The friend's details are fetched only when the id is not yet in the shared list, so a
		// repeated accept adds no duplicate.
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
		
		// The accept dialog shows only on the after-login screen; elsewhere a toast tells the
		// user.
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

	@Override
	public void handleAutoMatch(MatchInfo pAutoMatch, int iState) {
		// States 0, 1, 2 and 4 reject the auto match when the room is not displayed; 3 and 5 are
		// ignored off screen, and other states do nothing.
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
		// The dialog's params are the user id, friend id, name and avatar, read back by the button
		// handlers.
		dialogManager.createDialog(DialogManager.DIALOG.HANDLE_FRIEND_REQUEST, aUserID, aFriendID, aPlayerName, aPlayerAvatar).show();
		
	}

	/**
	 * The server says a match started; the displayed waiting screen decides which play screen is
	 * built and which seats are human.
	 */
	public void handleStartMatch(final MatchInfo pMatch) {
		if(vfContent.getCurrentView()==waitingTournamentMatchLayout){
			if(tournamentPlayLayout==null){
				// A waiting tournament match becomes the tournament play screen; the waiting
				// screen is removed after the switch.
				tournamentPlayLayout=new TournamentPlayLayout(this, waitingTournamentMatchLayout.getTournamentMatchInfo(),this);
				vfContent.addView(tournamentPlayLayout);
			}
			if(vfContent.getCurrentView()!=tournamentPlayLayout){
				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent.indexOfChild(tournamentPlayLayout));
				vfContent.removeView(waitingTournamentMatchLayout);
				waitingTournamentMatchLayout=null;
			}
		}else if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
		if (pMatch.getbMode() == ChessCore.NORMAL) {
				ChessController mChessController = new ChessController();
				// Team 1 makes this client the black human against a remote red, team 0 the red
				// human against a remote black, and any other team a watcher with two remote
				// players.
				if (mWaitOpponnentLayout.getMatchTeam() == 1) {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("You Black",
							com.synerex.chess_engine.Player.PlayerType.HUMAN), 7, 7, false, ChessController.HUMvsWifi, ChessCore.NORMAL);
					
				} else if (mWaitOpponnentLayout.getMatchTeam() == 0) {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("You Red",
							com.synerex.chess_engine.Player.PlayerType.HUMAN), new com.synerex.chess_engine.Player("Wifi Black",
							com.synerex.chess_engine.Player.PlayerType.WIFI), 7, 7, true,ChessController.HUMvsWifi, ChessCore.NORMAL);
					
				} else {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("Wifi Black",
							com.synerex.chess_engine.Player.PlayerType.WIFI), 7, 7, true, ChessController.WifivsWifi, ChessCore.NORMAL);
					
				}
				// A normal match starts from the standard desk.
				mPlayOnlineLayout = new PlayOnlineLayout(this, Global.screenWidth,
						Global.screenHeight, this,pMatch.getMatchId(), true, mChessController,
						ChessCommon.getStartDesk(), false);
				vfContent.addView(mPlayOnlineLayout);
				if (vfContent.getCurrentView() != mPlayOnlineLayout) {
					AnimationManager.right2leftAnim(vfContent);
					vfContent.setDisplayedChild(vfContent
							.indexOfChild(mPlayOnlineLayout));
					vfContent.removeView(mWaitOpponnentLayout);
					mWaitOpponnentLayout = null;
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
		} else if (pMatch.getbMode() == ChessCore.COUP) {
				ChessController mChessController = new ChessController();
				if (mWaitOpponnentLayout.getMatchTeam() == 1) {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("You Black",
							com.synerex.chess_engine.Player.PlayerType.HUMAN), 7, 7, false, ChessController.HUMvsWifi, ChessCore.COUP);
				} else if (mWaitOpponnentLayout.getMatchTeam() == 0) {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("You Red",
							com.synerex.chess_engine.Player.PlayerType.HUMAN), new com.synerex.chess_engine.Player("Wifi Black",
							com.synerex.chess_engine.Player.PlayerType.WIFI), 7, 7, true, ChessController.HUMvsWifi, ChessCore.COUP);
				} else {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("Wifi Black",
							com.synerex.chess_engine.Player.PlayerType.WIFI), 7, 7, true, ChessController.WifivsWifi, ChessCore.COUP);
				}
				// A co up board comes from the waiting room's MatchBoard metadata, falling back to
				// the standard desk when it is missing.
				int[][] desk = ChessCommon.getStartDesk();
				try {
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
			if (pMatch.getbMode() == ChessCore.NORMAL) {
				ChessController mChessController = new ChessController();
				// In the auto-match room any role but -1 plays black against a remote red; -1
				// follows with both players remote.
				if (autoMatchWaitingRoom.getMatchRole() == 1) {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("You Black",
							com.synerex.chess_engine.Player.PlayerType.HUMAN), 7, 7, false, ChessController.HUMvsWifi, ChessCore.NORMAL);
				} else if (autoMatchWaitingRoom.getMatchRole() == -1) {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("Wifi Black",
							com.synerex.chess_engine.Player.PlayerType.WIFI), 7, 7, true, ChessController.WifivsWifi, ChessCore.NORMAL);
				} else {
					mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
							com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("You Black",
							com.synerex.chess_engine.Player.PlayerType.HUMAN), 7, 7, false, ChessController.HUMvsWifi, ChessCore.NORMAL);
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
			}else if (pMatch.getbMode() == ChessCore.COUP) {
				//get data
				new AsyncTask<MatchInfo, Void, Integer>() {
					@Override
					protected Integer doInBackground(MatchInfo... params) {
						// The co up auto match fetches the metadata from the server first, since
						// the board comes from its MatchBoard.
						return ChessCore.getMatchMetaData(pMatch, pMatch.getMatchId());
					}
					@Override
					protected void onPostExecute(Integer result) {
						// This side always plays black against a remote red.
						ChessController mChessController = new ChessController(new com.synerex.chess_engine.Player("Wifi Red",
								com.synerex.chess_engine.Player.PlayerType.WIFI), new com.synerex.chess_engine.Player("You Black",
								com.synerex.chess_engine.Player.PlayerType.HUMAN), 7, 7, false, ChessController.HUMvsWifi, ChessCore.COUP);
						int[][] desk = ChessCommon.getStartDesk();
						Log.e(tag, "pMatch Get Meta Data: "+pMatch.getMetaData());
						try {
							// A missing or unreadable board falls back to the standard desk.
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

	@Override
	public void handleFriendMessage(String szFrom, String szTime,
			String szMessage, int type, int iSender) {
		// A message from the friend whose conversation is open is appended at once; any other
		// message shows the message dialog.
		if ((vfContent.getCurrentView() == mConversationLayout)
				&& (mConversationLayout.getFriendId() == iSender)) {
			// The sender is the friend and the friend id is the local user, the reverse of a sent
			// message.
			ConversationObject obj = new ConversationObject();
			obj.setSenderId(iSender);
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
		// The matching entry is updated in place and the list redrawn; an unknown friend is
		// ignored.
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
		// The normal screen takes the notice only for its own match; posture and co up take it
		// without a match check.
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
		// The cannot-join toast always shows, and the join-wait spinner is closed.
		Toast.makeText(this, "Cannot join this match!", Toast.LENGTH_SHORT)
				.show();
		if (waitProgressDialog != null && waitProgressDialog.isShowing()) {
			waitProgressDialog.dismiss();
			waitProgressDialog = null;
		}
		// Only this exact text, compared ignoring case, adds the wrong-password dialog.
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
		// Stop notices reach only the normal and posture screens.
		if (vfContent.getCurrentView() == mPlayOnlineLayout) {
			mPlayOnlineLayout.handleStopMatch(pMatch);
		}else if(vfContent.getCurrentView() == postureOnlineLayout) {
			postureOnlineLayout.handleStopMatch(pMatch);
		}
	}


	@Override
	public void handlerPingBack(int iUserId, int iMatchId) {
		// Ping answers go to the displayed match screen.
		if (vfContent.getCurrentView() == mPlayOnlineLayout) {
			mPlayOnlineLayout.handlePingCallBack(iUserId, iMatchId);
		} else if (vfContent.getCurrentView() == postureOnlineLayout) {
			postureOnlineLayout.handlePingCallBack(iUserId, iMatchId);
		} else if(vfContent.getCurrentView() == coUpOnlineLayOut) {
			coUpOnlineLayOut.handlePingCallBack(iUserId, iMatchId);
		}
	}

	/**
	 * Positive button of a DialogManager dialog; params are those given to createDialog for that
	 * type.
	 */
	@Override
	public void onclickPositiveButton(DIALOG type, final Object... params) {
		switch (type) {
		case HANDLE_INVITE_MATCH:
			// Accepting an invitation while playing leaves the current match first.
			if (vfContent.getCurrentView() == mPlayOnlineLayout) {
				if(mPlayOnlineLayout.isRequestLeave())
				{
					// The result is saved before leaving.
					ChessCommon.saveGameResult(mPlayOnlineLayout.getBoard());
					// request leave match
					if (mPlayOnlineLayout.getMatchRole() == 0) {
						// A host who leaves forfeits, with red marked as not winning and the score
						// applied.
						mPlayOnlineLayout.getBoard().setRedWin(false);
						mPlayOnlineLayout.setScore(true);
					}
					// A failed leave shows a toast but the accept goes on.
					int errorCode = ChessCore.RequestLeaveMatch(mPlayOnlineLayout.getMatchInfo().getMatchId(), "No Reason");
					if (errorCode != 0) {
						Toast.makeText(
							ChineseChessMainActivity.this,
							"Request leave match error, please try again! Errorcode: ",
							Toast.LENGTH_LONG).show();
					}
				}
				// The play screen is dropped and the drawer reset whatever the leave result.
				mAfterLoginLayout.updateScore();
				mAfterLoginLayout.updateMatch();
				vfContent.removeView(mPlayOnlineLayout);
				mMenuDrawer.getMenuContainer().removeAllViews();
				mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
				mMenuDrawer.closeMenu(false);
				mPlayOnlineLayout = null;
			}
			// params hold user id, name, message, MatchInfo and team; the accept uses the first,
			// fourth and fifth.
			int errorCode = ChessCore.RequestAcceptMatch((Integer) params[0],
				((MatchInfo) params[3]).getMatchId(), (Short) params[4]);
			if (errorCode != 0) {
				Toast.makeText(ChineseChessMainActivity.this,
					"Accept match request can not be sent!", Toast.LENGTH_SHORT)
					.show();
				// A failed accept returns to the after-login screen and stops.
				AnimationManager
					.left2rightAnim(ChineseChessMainActivity.this.vfContent);
				vfContent
					.setDisplayedChild(vfContent.indexOfChild(mAfterLoginLayout));
				break;
			}
			// The accepted match opens in a new waiting room with no metadata.
			mWaitOpponnentLayout = new WaitOpponentLayout(
				ChineseChessMainActivity.this, Global.screenWidth,
				Global.screenHeight, ChineseChessMainActivity.this,
				(MatchInfo) params[3], "");
			vfContent.addView(mWaitOpponnentLayout);
			if (vfContent.getCurrentView() != mWaitOpponnentLayout) {
				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent
					.indexOfChild(mWaitOpponnentLayout));
			}
			break;
		case ASK_LOG_OUT:
			// Account type 0 logs out through a LOG_OUT task whose result lands in case 12; type 1
			// closes the Facebook session, whose status callback reaches updateFBView.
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
		case SERVER_DISCONNECTED:
			// A disconnect during a normal or posture match first saves that board as 'last
			// game.sav'.
			if (vfContent.getCurrentView() == mPlayOnlineLayout
				|| vfContent.getCurrentView() == postureOnlineLayout) {
				ChessBoard board = vfContent.getCurrentView() == mPlayOnlineLayout ? mPlayOnlineLayout
					.getBoard() : postureOnlineLayout.getBoard();
				// SaveGame's result decides whether the saved-game toast shows.
				if (ChessCommon.SaveGame(new File(ChessCommon.dataPath
					+ "/last game.sav"), board)) {
					Toast.makeText(ChineseChessMainActivity.this,
						LanguageController.getValue("_T_SAVE_CURRENT_GAME"),	Toast.LENGTH_LONG).show();
				}
			}
			AnimationManager.left2rightAnim(vfContent);
			vfContent.setDisplayedChild(0);
			// Everything above child 0 is removed in one call, leaving only the main menu.
			vfContent.removeViews(1, vfContent.getChildCount() - 1);
			// The after-login screen is destroyed, and the fields below are cleared so no stale
			// screen matches a later getCurrentView test.
			if (mAfterLoginLayout != null) {
				mAfterLoginLayout.destroy();
				mAfterLoginLayout = null;
			}
			mConversationLayout = null;
			mMessageCenterLayout = null;
			mProfilesLayout = null;
			// The normal play screen also finishes its match and resets the drawer.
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
			tournamentLayout = null;
			tournamentInfoLayout = null;
			registerTournamentLayout = null;
			tournamentMatchListLayout = null;
			waitingTournamentMatchLayout = null;
			tournamentPlayLayout = null;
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
		case HANDLE_FRIEND_REQUEST:
            // The four request params pass straight to REQUEST_ACCEPT_FRIEND.
            dataAsyncTask = new DataAsyncTask(ChineseChessMainActivity.this,ChineseChessMainActivity.this, DataAsyncTask.COMMAND.REQUEST_ACCEPT_FRIEND);
            dataAsyncTask.execute(params[0], params[1], params[2], params[3]);
			break;
		case HANDLE_FRIEND_MESSAGE:
			// The reply dialog gets the first two params of the message dialog.
			AlertDialog replydlg = dialogManager.createDialog(
					DIALOG.REPLY_MESSAGE, params[0], params[1]);
			replydlg.show();
			break;
		case NO_INTERNET_CONNECTION:
			try {
				// GO TO SETTING TO FIX ERROR
				Intent dialogIntent = new Intent(
						android.provider.Settings.ACTION_WIFI_SETTINGS);
				// Opens the Wi-Fi settings; a missing settings activity only logs.
				startActivity(dialogIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Negative button: an invitation asks for a reason before rejecting; a friend request is
	 * rejected at once.
	 */
	@Override
	public void onclickNegativeButton(DIALOG type, final Object... params) {
		switch (type) {
		case HANDLE_INVITE_MATCH:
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
			// The reason is prefilled with the localized busy text and selected for quick
			// replacement.
			edtInvite.setText(LanguageController
					.getValue("_T_ONLINE_BUSY"));
			edtInvite.setSelectAllOnFocus(true);
			content.addView(edtInvite);

			builder.setView(content);

			builder.setPositiveButton(
					LanguageController.getValue("_T_COMMON_BTN_SEND"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The rejection runs on the UI thread when Send is tapped and uses the
							// user id, match and team from the invite.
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
			// The reason dialog cannot be dismissed outside its button.
			builder.setCancelable(false);
			builder.create().show();
			break;
		case HANDLE_FRIEND_REQUEST:
			// Uses the second and fourth params of the request dialog.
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

	/**
	 * Invites a friend to a new private match. Status 0 or 2 gets the not-online toast, 3 the busy
	 * toast, and a friend in another game is refused; otherwise the user picks a message and mode.
	 */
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
				// The message defaults to the last one saved or to the user's nickname with the
				// invite text.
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

								// Mode and message are saved before the match is created so the
								// next invite is prefilled.
								Global.editor
									.putInt("DefaultOnlineMatchType", spChoose
											.getSelectedItemPosition());
								Global.editor.putString("DefaultInviteMessage", edtInvite
										.getText().toString());
								Global.editor.commit();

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
										MatchInfo pMatch = new MatchInfo();
										// Invites create a private NORMAL-mode match with a fixed
										// name.
										int ret = ChessCore.RequestCreateMatch("Chinese Chess ", ChessCore.NORMAL, "Team A", ChessCore.MATCH_VISIBILITY_PRIVATE, pMatch);

										if (ret == 0) {
											JSONObject jsData = new JSONObject();
											try {
												// MatchType 0 marks a normal match; every mode
												// writes the same 120-value limit.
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
												// The metadata upload's result replaces ret, so a
												// failed upload is reported as not created.
												ret = ChessCore.setMatchMetaData(
														pMatch.getMatchId(),
														jsData.toString());
											} catch (JSONException e) {
												e.printStackTrace();
												// A JSON failure is reported as 1.
												ret = 1;
											}
										}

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
											// The new match opens in the waiting room before the
											// invite is sent.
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
											// The invite goes out in a second task after the room
											// is on screen; a failed invite leaves the room open
											// and shows a toast.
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
				// Friends in another game cannot be invited.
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
		// Opens the conversation through onclickItem with a placeholder entry built from the
		// friend and today's date.
		onclickItem(new MessageCenterObject(friend.getUserId(), friend
				.getSzAvatar(), friend.getFullname(), "Hello", Utils
				.getCurrentDate(), friend.getScore()));
	}

	@Override
	public void onClickButtonDeleteFriend(final Friend friend) {
		// Confirms before removing a friend.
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
							// Removes the first entry with that id and breaks at once, so the loop
							// never advances after the list changed.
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


    @Override
    public void onClickButtonRequestJoin(final MatchInfo pMatch) {
        // Match state 1 asks whether to watch before joining; any other state joins at once.
        switch (pMatch.getMatchState()) {
            case 1:
                // Match already running: ask whether to join as a watcher
                AlertDialog.Builder builder = new AlertDialog.Builder(ChineseChessMainActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(LanguageController.getValue("_T_ONLINE_JOINMATCH"));
                builder.setMessage(LanguageController.getValue("_T_ONLINE_ASK_WATCH_MATCH"));
                builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        joinMatch(pMatch);
                    }
                });

                builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;

            default:
                joinMatch(pMatch);
                break;
        }
    }

    @Override
    public void onClickButtonViewMatchInfo(MatchInfo pMatch) {
        // Shows the match details over vfContent.
        new MatchInfoPopup(ChineseChessMainActivity.this, Global.screenWidth,
                Global.screenHeight, vfContent, pMatch).show();
    }

    @Override
    public void onClickBackProfile() {
        // Returns to the after-login screen and drops the profile.
        AnimationManager.left2rightAnim(vfContent);
        vfContent.setDisplayedChild(vfContent.indexOfChild(mAfterLoginLayout));
        vfContent.removeView(mProfilesLayout);
        mProfilesLayout = null;
    }

    @Override
    public void onClickUpdateProfile(int state, String status, String nickname) {
        Log.i("Update Profile", "Update Profile");
        // The update result lands in the profile branch of oncompleteData.
        dataAsyncTask = new DataAsyncTask(ChineseChessMainActivity.this, this,
                DataAsyncTask.COMMAND.UPDATE_PROFILE);
        dataAsyncTask.execute(state, status, nickname);
    }

    @Override
    public void onFinishExchangeScore() {
        // Redraws the score only when the after-login screen exists.
        if (mAfterLoginLayout != null)
            mAfterLoginLayout.updateScore();
    }

    @Override
    public void onclickBackMessageCenter() {
        // Returns to the after-login screen and drops the message center.
        AnimationManager.left2rightAnim(vfContent);
        vfContent.setDisplayedChild(vfContent.indexOfChild(mAfterLoginLayout));
        vfContent.removeView(mMessageCenterLayout);
        mMessageCenterLayout = null;
    }

    @Override
    public void onclickCompose() {
        // The compose popup opens over vfContent with an empty text.
        new SendMessage(this, Global.screenWidth, Global.screenHeight,
                vfContent).show("");
    }

    @Override
    public void onclickItem(MessageCenterObject obj) {
        // An attached conversation is reused, keeping the friend id and title it was built with.
        if (mConversationLayout == null) {
            mConversationLayout = new ConversationLayout(this,
                    Global.screenWidth, Global.screenHeight, this);
            mConversationLayout.setFriendId(obj.getFriendId());
            mConversationLayout.getTvTitle().setText(obj.getFullName());
            vfContent.addView(mConversationLayout);
        }
        if (vfContent.getCurrentView() != mConversationLayout) {
            AnimationManager.right2leftAnim(vfContent);
            vfContent.setDisplayedChild(vfContent
                    .indexOfChild(mConversationLayout));
        }

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(LanguageController
                .getValue("_T_ONLINE_RETRIEVINGMESSAGE") + "...");

        // Fetches the history between the local user and the friend off the UI thread.
        new AsyncTask<Integer, Void, ArrayList<ConversationObject>>() {

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected ArrayList<ConversationObject> doInBackground(
                    Integer... params) {
                return GameCenterConnectionManager.getConversations(params[0],
                        params[1]);
            }

            @Override
            protected void onPostExecute(ArrayList<ConversationObject> result) {
                // The spinner is dismissed only if still showing.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // A null result or a closed conversation leaves the screen unchanged.
                if (result != null && mConversationLayout != null) {
                    mConversationLayout.setArrConversations(result);
                    mConversationLayout.getConversationAdapter()
                            .notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }

        }.execute(ChessCore.GetClientContextIUserID(), obj.getFriendId());
    }


    /**
     * Maps an error code to feedback: 1 and 5 show dialogs except on the login screen, the others
     * toasts, and 0 or any unknown code nothing.
     */
    private void showError(int error) {
        switch (error) {
            case 1:
                // On the login screen a lost connection is only a toast.
                if (vfContent.getCurrentView() != mLoginLayout)
                    dialogManager.createDialog(
                            DialogManager.DIALOG.SERVER_CONNECTION_ERROR).show();
                else
                    Toast.makeText(this, "No internet connection!",
                            Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "DNS Error!", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, "Data is corrupted!", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 4:
                Toast.makeText(this, "Param is invalid!", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 5:
                if (vfContent.getCurrentView() != mLoginLayout) {
                    dialogManager
                            .createDialog(DialogManager.DIALOG.SERVER_DISCONNECTED)
                            .show();
                }
                break;
            case 6:
                Toast.makeText(this, "Unauthorized error!", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 7:
                Toast.makeText(this, "Timed out!", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


    @Override
    public void onClickBackConversation() {
        // Returns to the message center if it is attached, else to the after-login screen, then
        // drops the conversation.
        if (mMessageCenterLayout != null) {
            AnimationManager.left2rightAnim(vfContent);
            vfContent.setDisplayedChild(vfContent
                    .indexOfChild(mMessageCenterLayout));
        } else if (mAfterLoginLayout != null) {
            AnimationManager.left2rightAnim(vfContent);
            vfContent.setDisplayedChild(vfContent
                    .indexOfChild(mAfterLoginLayout));
        }

        vfContent.removeView(mConversationLayout);
        mConversationLayout = null;
    }

    @Override
    public void onClickCompose(int friendId, String content) {
        // Empty text is refused; sending runs as SEND_MESSAGE, whose result appends the message in
        // case 4.
        if (content.equalsIgnoreCase("")) {
            Toast.makeText(this, "Not enough info!", Toast.LENGTH_SHORT).show();
        } else {
            dataAsyncTask = new DataAsyncTask(ChineseChessMainActivity.this,
                    this, DataAsyncTask.COMMAND.SEND_MESSAGE);
            dataAsyncTask.execute(friendId, content);
        }
    }


    @Override
    public void onClickPublicMatch(int gameMode) {
        // Game mode 1 creates a co up match and 0 a normal one; any other mode does nothing.
        if (gameMode == 1) {// Cờ Úp
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    ChineseChessMainActivity.this);
            builder.setTitle("Cờ Úp");
            builder.setIcon(R.drawable.ic_launcher);

            LinearLayout content = new LinearLayout(
                    ChineseChessMainActivity.this);
            content.setOrientation(LinearLayout.VERTICAL);
            builder.setView(content);

            TextView tvMessage = new TextView(ChineseChessMainActivity.this);
            tvMessage.setText(LanguageController
                    .getValue("_T_ONLINE_MATCHNAME"));
            content.addView(tvMessage);

            final EditText input = new EditText(ChineseChessMainActivity.this);
            input.setSingleLine();
            // The name is prefilled from the last co up name.
            input.setText(Global.setup.getString("DefaultCoUpName", "Cờ Úp"));
            input.setSelectAllOnFocus(true);
            content.addView(input);

            TextView tvMode = new TextView(ChineseChessMainActivity.this);
            tvMode.setText(LanguageController.getValue("_T_ONLINE_GAMEMODE")
                    + ":");
            content.addView(tvMode);

            final Spinner spChoose = new Spinner(ChineseChessMainActivity.this);
            List<String> list = new ArrayList<String>();
            list.add(LanguageController.getValue("_T_TIMELIMIT"));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ChineseChessMainActivity.this,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spChoose.setAdapter(dataAdapter);
            spChoose.setSelection(0);
            content.addView(spChoose);

            TextView tvPass = new TextView(ChineseChessMainActivity.this);
            tvPass.setText(
                    LanguageController.getValue("_T_PASSWORD") + ":");
            content.addView(tvPass);

            final EditText edtPass = new EditText(ChineseChessMainActivity.this);
            edtPass.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            edtPass.setHint(LanguageController
                    .getValue("_T_ONLINE_REGISTERPASS"));
            Utils.setEditTextMaxLength(edtPass, 20);
            content.addView(edtPass);

            builder.setPositiveButton(
                    LanguageController.getValue("_T_COMMON_BTN_OK"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            // Name and mode are saved before creation so the next dialog is
                            // prefilled.
                            Global.editor.putString(
                                    "DefaultCoUpName", input
                                    .getText().toString());
                            Global.editor.putInt(
                                    "DefaultCoUpMatchType",
                                    spChoose.getSelectedItemPosition());
                            Global.editor.commit();
                            {

                                final ProgressDialog progressDialog = new ProgressDialog(
                                        ChineseChessMainActivity.this);
                                progressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog
                                        .setMessage(LanguageController
                                                .getValue("_T_CREATE_MATCH_WAIT"));
                                progressDialog.setCancelable(false);

                                new AsyncTask<Object, Void, Object>() {

                                    @Override
                                    protected void onPreExecute() {
                                        progressDialog.show();
                                    }

                                    @Override
                                    protected Object doInBackground(
                                            Object... params) {
                                        MatchInfo pMatch = new MatchInfo();
                                        // Creates a public COUP-mode match.
                                        int ret = ChessCore.RequestCreateMatch(
                                                input.getText().toString(),
                                                ChessCore.COUP, "Team A", ChessCore.MATCH_VISIBILITY_PUBLIC,
                                                pMatch);
                                        if (ret == 0) {
                                            JSONObject jsData = new JSONObject();
                                            try {
                                                // MatchType 2 marks co up for handleJoinedMatch.
                                                jsData.put(
                                                        "MatchType",
                                                        2);
                                                switch (spChoose
                                                        .getSelectedItemPosition()) {
                                                    case 0:
                                                        jsData.put(
                                                                "MatchTimeLimit",
                                                                120);
                                                        break;
                                                    case 1:
                                                        jsData.put(
                                                                "MatchTimeLimit",
                                                                120);
                                                        break;

                                                    default:
                                                        jsData.put(
                                                                "MatchTimeLimit",
                                                                120);
                                                        break;
                                                }

                                                jsData.put("MatchVersion",
                                                        Global.versionName);
                                                // A fresh co up board is made here and stored as
                                                // MatchBoard, so host and joiners later read the
                                                // same board.
                                                jsData.put(
                                                        "MatchBoard",
                                                        ChessCommon.convertDesktoString(CoUpCore.intializeBoard()));
                                                // Only whether a password was typed is stored.
                                                jsData.put(
                                                        "Match_Password",
                                                        !edtPass
                                                                .getText()
                                                                .toString()
                                                                .equals(""));
                                                ret = ChessCore
                                                        .setMatchMetaData(
                                                                pMatch
                                                                        .getMatchId(),
                                                                jsData
                                                                        .toString());
                                                // The metadata is also set on the local MatchInfo,
                                                // which feeds the waiting room that onStartGame and
                                                // handleStartMatch read the board from.
                                                pMatch.setMetaData(jsData
                                                        .toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ret = 1;
                                            }
                                        }
                                        return new Object[]{ret, pMatch};
                                    }

                                    @Override
                                    protected void onPostExecute(
                                            Object result) {
                                        progressDialog.dismiss();
                                        Object[] res = (Object[]) result;
                                        int ret = (Integer) res[0];
                                        MatchInfo pMatch = (MatchInfo) res[1];
                                        if (ret == 0) {
                                            Toast.makeText(
                                                    ChineseChessMainActivity.this,
                                                    LanguageController
                                                            .getValue("_T_ONLINE_MATCHCREATED"),
                                                    Toast.LENGTH_SHORT).show();
                                            if (mWaitOpponnentLayout == null) {
                                                mWaitOpponnentLayout = new WaitOpponentLayout(
                                                        ChineseChessMainActivity.this,
                                                        Global.screenWidth,
                                                        Global.screenHeight,
                                                        ChineseChessMainActivity.this, pMatch, pMatch.getMetaData());
                                                // The password is set only when the waiting room is
                                                // new.
                                                mWaitOpponnentLayout
                                                        .setPassword(edtPass
                                                                .getText()
                                                                .toString());
                                                vfContent
                                                        .addView(mWaitOpponnentLayout);
                                            }
                                            if (vfContent.getCurrentView() != mWaitOpponnentLayout) {
                                                AnimationManager
                                                        .right2leftAnim(vfContent);
                                                vfContent
                                                        .setDisplayedChild(vfContent
                                                                .indexOfChild(mWaitOpponnentLayout));
                                            }

                                        } else {
                                            Toast.makeText(
                                                    ChineseChessMainActivity.this,
                                                    LanguageController
                                                            .getValue("_T_ONLINE_MATCHNOTCREATED")
                                                            + "!",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }

                                }.execute();
                            }
                        }
                    });
            builder.setNegativeButton(
                    LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();


        } else if (gameMode == 0) {// Cờ Tướng

            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    ChineseChessMainActivity.this);
            builder.setTitle(LanguageController
                    .getValue("_T_ONLINE_NEWMATCH"));
            builder.setIcon(R.drawable.ic_launcher);

            LinearLayout content = new LinearLayout(
                    ChineseChessMainActivity.this);
            content.setOrientation(LinearLayout.VERTICAL);
            builder.setView(content);

            TextView tvMessage = new TextView(ChineseChessMainActivity.this);
            tvMessage.setText(LanguageController
                    .getValue("_T_ONLINE_MATCHNAME"));
            content.addView(tvMessage);

            final EditText input = new EditText(ChineseChessMainActivity.this);
            input.setSingleLine();
            // The name is prefilled from the last normal match name.
            input.setText(Global.setup.getString("DefaultMatchName",
                    "Chinese Chess"));
            input.setSelectAllOnFocus(true);
            content.addView(input);

            TextView tvMode = new TextView(ChineseChessMainActivity.this);
            tvMode.setText(LanguageController.getValue("_T_ONLINE_GAMEMODE")
                    + ":");
            content.addView(tvMode);

            final Spinner spChoose = new Spinner(ChineseChessMainActivity.this);
            List<String> list = new ArrayList<String>();
            list.add(LanguageController.getValue("_T_TIMELIMIT"));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ChineseChessMainActivity.this,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spChoose.setAdapter(dataAdapter);
            spChoose.setSelection(0);
            content.addView(spChoose);

            TextView tvPass = new TextView(ChineseChessMainActivity.this);
            tvPass.setText(
                    LanguageController.getValue("_T_PASSWORD") + ":");
            content.addView(tvPass);

            final EditText edtPass = new EditText(ChineseChessMainActivity.this);
            edtPass.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            edtPass.setHint(LanguageController
                    .getValue("_T_ONLINE_REGISTERPASS"));
            Utils.setEditTextMaxLength(edtPass, 20);
            content.addView(edtPass);

            builder.setPositiveButton(
                    LanguageController.getValue("_T_COMMON_BTN_OK"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            Global.editor.putString(
                                    "DefaultMatchName", input
                                    .getText().toString());
                            Global.editor.putInt(
                                    "DefaultOnlineMatchType",
                                    spChoose.getSelectedItemPosition());
                            Global.editor.commit();
                            {

                                final ProgressDialog progressDialog = new ProgressDialog(
                                        ChineseChessMainActivity.this);
                                progressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog
                                        .setMessage(LanguageController
                                                .getValue("_T_CREATE_MATCH_WAIT"));
                                progressDialog.setCancelable(false);

                                new AsyncTask<Object, Void, Object>() {

                                    @Override
                                    protected void onPreExecute() {
                                        progressDialog.show();
                                    }

                                    @Override
                                    protected Object doInBackground(
                                            Object... params) {
                                        MatchInfo pMatch = new MatchInfo();
                                        // Creates a public NORMAL-mode match.
                                        int ret = ChessCore.RequestCreateMatch(
                                                input.getText().toString(),
                                                ChessCore.NORMAL, "Team A", ChessCore.MATCH_VISIBILITY_PUBLIC,
                                                pMatch);
                                        if (ret == 0) {
                                            JSONObject jsData = new JSONObject();
                                            try {
                                                // MatchType 0 marks a normal match.
                                                jsData.put(
                                                        "MatchType",
                                                        0);
                                                switch (spChoose
                                                        .getSelectedItemPosition()) {
                                                    case 0:
                                                        jsData.put(
                                                                "MatchTimeLimit",
                                                                120);
                                                        break;
                                                    case 1:
                                                        jsData.put(
                                                                "MatchTimeLimit",
                                                                120);
                                                        break;

                                                    default:
                                                        jsData.put(
                                                                "MatchTimeLimit",
                                                                120);
                                                        break;
                                                }

                                                jsData.put("MatchVersion",
                                                        Global.versionName);
                                                jsData.put(
                                                        "Match_Password",
                                                        !edtPass
                                                                .getText()
                                                                .toString()
                                                                .equals(""));
                                                ret = ChessCore
                                                        .setMatchMetaData(
                                                                pMatch
                                                                        .getMatchId(),
                                                                jsData
                                                                        .toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ret = 1;
                                            }
                                        }
                                        return new Object[]{ret, pMatch};
                                    }

                                    @Override
                                    protected void onPostExecute(
                                            Object result) {
                                        progressDialog.dismiss();
                                        Object[] res = (Object[]) result;
                                        int ret = (Integer) res[0];
                                        MatchInfo pMatch = (MatchInfo) res[1];
                                        if (ret == 0) {
                                            Toast.makeText(
                                                    ChineseChessMainActivity.this,
                                                    LanguageController
                                                            .getValue("_T_ONLINE_MATCHCREATED"),
                                                    Toast.LENGTH_SHORT).show();
                                            // A normal match opens the waiting room without
                                            // metadata.
                                            if (mWaitOpponnentLayout == null) {
                                                mWaitOpponnentLayout = new WaitOpponentLayout(
                                                        ChineseChessMainActivity.this,
                                                        Global.screenWidth,
                                                        Global.screenHeight,
                                                        ChineseChessMainActivity.this, pMatch, "");
                                                mWaitOpponnentLayout
                                                        .setPassword(edtPass
                                                                .getText()
                                                                .toString());
                                                vfContent
                                                        .addView(mWaitOpponnentLayout);
                                            }
                                            if (vfContent.getCurrentView() != mWaitOpponnentLayout) {
                                                AnimationManager
                                                        .right2leftAnim(vfContent);
                                                vfContent
                                                        .setDisplayedChild(vfContent
                                                                .indexOfChild(mWaitOpponnentLayout));
                                            }

                                        } else {
                                            Toast.makeText(
                                                    ChineseChessMainActivity.this,
                                                    LanguageController
                                                            .getValue("_T_ONLINE_MATCHNOTCREATED")
                                                            + "!",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }

                                }.execute();
                            }
                        }
                    });
            builder.setNegativeButton(
                    LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

	@Override
	public void onClickAutoMatch(int gameMode) {
		// Asks the server for an auto match; a nonzero result shows a failure toast and nothing
		// opens.
		if (ChessCore.AutoMatch(2, gameMode) == 0) {
			if (autoMatchWaitingRoom == null) {
				autoMatchWaitingRoom = new AutoMatchWaitingRoom(
						ChineseChessMainActivity.this, Global.screenWidth,
						Global.screenHeight, ChineseChessMainActivity.this);
				vfContent.addView(autoMatchWaitingRoom);
			}

			if (vfContent.getCurrentView() != autoMatchWaitingRoom) {
				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent
						.indexOfChild(autoMatchWaitingRoom));
			}
		} else {
			Toast.makeText(this, "Request automatch fail!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClickPostureMatch(int gameMode) {
		// The setup screen is reused while attached.
		if (createPostureLayout == null) {
			createPostureLayout = new CreatePostureLayout(
					ChineseChessMainActivity.this, Global.screenWidth,
					Global.screenHeight, ChineseChessMainActivity.this);
			vfContent.addView(createPostureLayout);
		}

		if (vfContent.getCurrentView() != createPostureLayout) {
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent
					.indexOfChild(createPostureLayout));

		}
	}

	@Override
	public void onClickBackWait(final boolean isRequestLeave) {
		// Only acts while the waiting room is displayed.
		if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
			new AsyncTask<Object, Void, Integer>() {
				@Override
				protected Integer doInBackground(Object... params) {
					// Without a leave request the task returns 0 and the room is just popped.
					if (isRequestLeave)
						return ChessCore.RequestLeaveMatch(
								mWaitOpponnentLayout.getMatchId(), "No Reason!");
					return 0;
				}

				@Override
				protected void onPostExecute(Integer result) {
					if (result == 0) {
						if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
							AnimationManager.left2rightAnim(vfContent);
							vfContent.showPrevious();
							vfContent.removeView(mWaitOpponnentLayout);
							mWaitOpponnentLayout = null;
						}
					} else {
						mWaitOpponnentLayout.updateBackFlag(true);
						Toast.makeText(ChineseChessMainActivity.this,
								"Request leave match error, please try again!",
								Toast.LENGTH_SHORT).show();

					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	@Override
	public void onStartGame(final MatchInfo pMatch) {
		if (ChessCore.CheckMatchLegal(pMatch.getMatchId())) {
			if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
				if (pMatch.getbMode() == ChessCore.NORMAL) {
					new AsyncTask<Integer, Integer, Integer>() {
						@Override
						protected Integer doInBackground(Integer... params) {
							return ChessCore.StartMatch(params[0]);
						}

						@Override
						protected void onPostExecute(Integer ret) {
							if (ret == 0) {
								if (mPlayOnlineLayout == null) {
									mPlayOnlineLayout = new PlayOnlineLayout(
											ChineseChessMainActivity.this,
											Global.screenWidth,
											Global.screenHeight,
											ChineseChessMainActivity.this,
											pMatch.getMatchId(), true,
											new ChessController(new com.synerex.chess_engine.Player(
													"You Red", com.synerex.chess_engine.Player.PlayerType.HUMAN),
													new com.synerex.chess_engine.Player("Wifi Black",
															com.synerex.chess_engine.Player.PlayerType.WIFI),
													7,
													7,
													true, ChessController.HUMvsWifi,
													ChessCore.NORMAL),
											ChessCommon.getStartDesk(), false);
									mPlayOnlineLayout
											.setPassword(mWaitOpponnentLayout
													.getPassword());
									vfContent.addView(mPlayOnlineLayout);
								}
								if (vfContent.getCurrentView() != mPlayOnlineLayout) {
									AnimationManager
											.right2leftAnim(vfContent);
									vfContent.setDisplayedChild(vfContent
											.indexOfChild(mPlayOnlineLayout));
									vfContent.removeView(mWaitOpponnentLayout);
									mWaitOpponnentLayout = null;

									// Add ads to play view
									RelativeLayout rlAds = adsManager.getRlAds();
									ViewGroup parent = (ViewGroup) rlAds
											.getParent();

									if (rlAds.getParent() != null)
										parent.removeView(rlAds);
									mPlayOnlineLayout.addAds(rlAds);
									if (Global.keyState != 0) {
										RemoteConfig.ads_count = 0;
										adsManager.showAds(true);
									}
								}
							} else { // request start game fail.
								Toast.makeText(ChineseChessMainActivity.this,
										"Request start match fail!",
										Toast.LENGTH_SHORT).show();
								mWaitOpponnentLayout.updateStartFlag(true);
							}
							super.onPostExecute(ret);
						}
					}.execute(pMatch.getMatchId());
				} else if (pMatch.getbMode() == ChessCore.COUP) {
					new AsyncTask<Integer, Integer, Integer>() {
						@Override
						protected Integer doInBackground(Integer... params) {
							return ChessCore.StartMatch(params[0]);
						}

						@Override
						protected void onPostExecute(Integer ret) {
							if (ret == 0) {
								if (coUpOnlineLayOut == null) {
									int aiLevel = 7;
									ChessController chessController = new ChessController(
											new com.synerex.chess_engine.Player("You Red",
													com.synerex.chess_engine.Player.PlayerType.HUMAN),
											new com.synerex.chess_engine.Player("Wifi Black",
													com.synerex.chess_engine.Player.PlayerType.WIFI), aiLevel,
											aiLevel, true, ChessController.HUMvsWifi,
											ChessCore.COUP);
									int[][] gSetQuanCo = CoUpCore
											.intializeBoard();
									try {
										gSetQuanCo = ChessCommon
												.convertStringtoDesk(new JSONObject(
														mWaitOpponnentLayout
																.getMetaData())
														.getString("MatchBoard"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									coUpOnlineLayOut = new PlayCoUpOnlineLayout(
											ChineseChessMainActivity.this,
											Global.screenWidth,
											Global.screenHeight,
											pMatch.getMatchId(), true,
											chessController, gSetQuanCo, false,
											ChineseChessMainActivity.this);
									coUpOnlineLayOut
											.setPassword(mWaitOpponnentLayout
													.getPassword());
									vfContent.addView(coUpOnlineLayOut);
								}
								if (vfContent.getCurrentView() != coUpOnlineLayOut) {
									AnimationManager
											.right2leftAnim(vfContent);
									vfContent.setDisplayedChild(vfContent
											.indexOfChild(coUpOnlineLayOut));
									vfContent.removeView(mWaitOpponnentLayout);
									mWaitOpponnentLayout = null;

									// Add ads to play view
									RelativeLayout rlAds = adsManager.getRlAds();
									ViewGroup parent = (ViewGroup) rlAds
											.getParent();

									if (rlAds.getParent() != null)
										parent.removeView(rlAds);
									coUpOnlineLayOut.addAds(rlAds);
									if (Global.keyState != 0) {
										RemoteConfig.ads_count = 0;
										adsManager.showAds(true);
									}
								}
							} else { // request start game fail.
								Toast.makeText(ChineseChessMainActivity.this,
										"Request start match fail!",
										Toast.LENGTH_SHORT).show();
								mWaitOpponnentLayout.updateStartFlag(true);
							}
							super.onPostExecute(ret);
						}
					}.execute(pMatch.getMatchId());
				}
			}
		} else {
			Toast.makeText(this, "Not enough player!", Toast.LENGTH_SHORT)
					.show();
			if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
				mWaitOpponnentLayout.updateStartFlag(true);
			}
		}

	}

	@Override
	public void onClickButtonHomeOnline(final boolean isRequestLeave, final int matchTeam, final boolean askRematch) {
		if (vfContent.getCurrentView() != mPlayOnlineLayout) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(LanguageController.getValue("_T_EXITDIALOG_CONFIRMATION"));
		builder.setIcon(R.drawable.ic_launcher);

		LinearLayout lnContent = new LinearLayout(this);
		lnContent.setOrientation(LinearLayout.VERTICAL);
		final CheckBox cbPostFB = new CheckBox(this);
		final boolean disablePostFB = mPlayOnlineLayout.getMatchRole() != 2 && mPlayOnlineLayout.getBoard().isgGameFinished() ? false : true;
		if (!disablePostFB) {
			builder.setView(lnContent);
			TextView tvMessage = new TextView(this);
			tvMessage.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			tvMessage.setText(LanguageController.getValue("_T_EXITDIALOG_ASKLEAVEMATCH") + (matchTeam != 0 && matchTeam != 1 || mPlayOnlineLayout.getBoard().isgGameFinished() ? "" : " " + LanguageController.getValue("_T_ONLINE_GETLOSE")));
			lnContent.addView(tvMessage);

			cbPostFB.setText(LanguageController.getValue("_T_POST_GAME_FB"));
			cbPostFB.setChecked(Global.setup.getBoolean("PostFBorNot", false));
			lnContent.addView(cbPostFB);
		} else {
			builder.setMessage(LanguageController.getValue("_T_EXITDIALOG_ASKLEAVEMATCH") + (matchTeam != 0 && matchTeam != 1 ? "" : " " + LanguageController.getValue("_T_ONLINE_GETLOSE")));
		}
		builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (mPlayOnlineLayout != null) {
					new AsyncTask<Object, Void, Integer>() {
						
						@Override
						protected Integer doInBackground(Object... params) {
							int rtnResult = 0;
							boolean IsRequestLeavePlaying = (Boolean) params[0];
							if (IsRequestLeavePlaying) {
								if (mPlayOnlineLayout.getMatchTeam() == 0 && !mPlayOnlineLayout.getBoard().isgGameFinished()) {
									mPlayOnlineLayout.getBoard().setRedWin(false);
									mPlayOnlineLayout.setScore(true);
									ChessCommon.saveGameResult(mPlayOnlineLayout.getBoard());
								} else if (mPlayOnlineLayout.getMatchTeam() == 1 && !mPlayOnlineLayout.getBoard().isgGameFinished()) {
									mPlayOnlineLayout.getBoard().setRedWin(true);
									mPlayOnlineLayout.setScore(true);
									ChessCommon.saveGameResult(mPlayOnlineLayout.getBoard());
								}
								if(mPlayOnlineLayout.getMatchRole() == 0)
									ChessCore.StopMatch(mPlayOnlineLayout.getMatchId());
								rtnResult = ChessCore.RequestLeaveMatch(mPlayOnlineLayout.getMatchInfo().getMatchId(), "No Reason");
							}
							return rtnResult;
						}
						
						@Override
						protected void onPostExecute(Integer result) {
							if (result == 0) {
								File lastGame = new File(ChessCommon.dataPath + "/last game.sav");
								ChessCommon.SaveGame(lastGame, mPlayOnlineLayout.getBoard());
								
								if (!disablePostFB && cbPostFB.isChecked()) {
									int redScore = mPlayOnlineLayout.getRedScore();
									int blackScore = mPlayOnlineLayout.getBlackScore();
									String mess = "";
									if (LanguageController.getLangId() != 10) {
										if (mPlayOnlineLayout.getBoard().getRedWin() && mPlayOnlineLayout.getMatchTeam() == 0) {
											mess = mPlayOnlineLayout.getBoard().getChessController().getRedName() + " won " + mPlayOnlineLayout.getBoard().getChessController().getBlackName() + " " + "- level " + ChessCommon.getLevel(blackScore) + " in Chinese Chess Master and get " + ChessCommon.getWinScore(redScore, blackScore) + " points.";
										} else {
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
											if (session1 != null && !session1.isOpened() && !session1.isClosed()) {
												openrequest = new Session.OpenRequest(ChineseChessMainActivity.this).setCallback(statusCallback);
												session1.openForRead(openrequest);
											} else {
												Session.openActiveSession(ChineseChessMainActivity.this, true, statusCallback);
											}
										}
									}
								}
								
								Global.editor.putBoolean("PostFBorNot", cbPostFB.isChecked());
								Global.editor.commit();
								if (vfContent.getCurrentView() == mPlayOnlineLayout && mPlayOnlineLayout != null) {
									AnimationManager.left2rightAnim(vfContent);
									vfContent.showPrevious();
									if (mPlayOnlineLayout.getMatchTeam() == 0 || mPlayOnlineLayout.getMatchTeam() == 1) { // player
										mAfterLoginLayout.updateScore();
									}
									mPlayOnlineLayout.finishMatch();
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
			if (params[0] instanceof Integer && params[1] instanceof Integer && params[2] instanceof Integer && params[3] instanceof Integer && params[4] instanceof Boolean) {
				try {
					jobj.put("PACKET_TYPE", 0);
					jobj.put("FromX", params[0]);
					jobj.put("FromY", params[1]);
					jobj.put("ToX", params[2]);
					jobj.put("ToY", params[3]);
					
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
				jobj.put("UNDO_TYPE", (Integer) params[0]);
				rtnResult = ChessCore.SendMatchData(iUserId, matchId, jobj.toString());
				if (rtnResult == 0) {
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
	
	@Override
	public int autoStartMatch(final int iMatchId) {
		int iRet = 0;
		if (ChessCore.CheckMatchLegal(iMatchId)) {
			final MatchInfo pMatch = ChessCore.GetMatchInfo(iMatchId);
			if (pMatch.getbMode() == ChessCore.NORMAL) {
				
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
												true, ChessController.HUMvsWifi, ChessCore.NORMAL),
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

			} else if (pMatch.getbMode() == ChessCore.COUP) {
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
						
						if (result != 0) {
							Toast.makeText(ChineseChessMainActivity.this,
									"Request start match fail!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						ChessController m_chessController = new ChessController(
								new com.synerex.chess_engine.Player("You Red",
										com.synerex.chess_engine.Player.PlayerType.HUMAN),
								new com.synerex.chess_engine.Player("Wifi Black",
										com.synerex.chess_engine.Player.PlayerType.WIFI),
								7,
								7, true, ChessController.HUMvsWifi, ChessCore.COUP);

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
			Toast.makeText(this, "Not enough player!", Toast.LENGTH_SHORT).show();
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
			if (pMatch.getAlPlayer().get(i).getMatchRole() == 0) {
				iUserId = pMatch.getAlPlayer().get(i).getUserId();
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
	
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (vfContent.getCurrentView() == mProfilesLayout) {
				Uri selectedImage = data != null ? data.getData() : null;
				if (selectedImage != null) {
					Toast.makeText(this, selectedImage.toString(),
							Toast.LENGTH_LONG).show();
				}
				return;
			}

			break;
		case 312:
			// The installer returned: the automatic update did not complete
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("Chinese Chess Master");
			builder.setMessage("Unable to update the application automatically. Please uninstall your current version and "
					+ "install the updated APK file"
					+ " at the Download folder on the SD card");
			builder.setNegativeButton(
					LanguageController.getValue("_T_COMMON_BTN_OK"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		default:
			break;
		}
		
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session.saveSession(Session.getActiveSession(), outState);
	}
	
	
	private void onClickFBLogin() {
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback));
			Toast.makeText(this, LanguageController.getValue("_T_FB_CONFIRM"), Toast.LENGTH_SHORT)
					.show();
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}
	
	private void onClickFBLogout() {
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}



	private void showAfterLoginLayout() {
			
			if(mAfterLoginLayout==null){
				mAfterLoginLayout = new AfterLoginLayout(this, Global.screenWidth,
						Global.screenHeight, this, this, this);
				vfContent.addView(mAfterLoginLayout);
			}
			
			if(vfContent.getCurrentView() != mAfterLoginLayout){
				vfContent.setInAnimation(null);
				vfContent.setOutAnimation(null);
				vfContent.setDisplayedChild(vfContent.indexOfChild(mAfterLoginLayout));
				mAfterLoginLayout.updateFriend();
			}
			
	        
	        if(mLoginLayout != null){
	        	mLoginLayout.remember();
	        	vfContent.removeView(mLoginLayout);
	        	mLoginLayout = null;
	        }
	        
	        
	        // No score left: offer to earn score by watching ads
        	if(ChessCore.GetClientContextScore() <= 0){
        		showDialogAskClickAds();
        	}
	}
	
	public void updateFriendInfoForMatch(final MatchInfo match) {
		if(vfContent.getCurrentView() == mWaitOpponnentLayout){
			mWaitOpponnentLayout.updateRoomInfo(match);
		}
		else if(vfContent.getCurrentView() == mPlayOnlineLayout){
			mPlayOnlineLayout.updateMatchInfo(match.getMatchId(), PlayOnlineLayout.Normal);
		}
		else if(vfContent.getCurrentView() == autoMatchWaitingRoom){
			if(autoMatchWaitingRoom.getMatchId() == match.getMatchId()){
				autoMatchWaitingRoom.updateUIAutomatchRoom(match.getMatchId());
			}
		}
		else if(vfContent.getCurrentView() == postureOnlineLayout){
			if(postureOnlineLayout.getMatchId() == match.getMatchId()){
				postureOnlineLayout.updateMatchInfo(match.getMatchId(), true);
			}
			
		}
		else if(vfContent.getCurrentView() == coUpOnlineLayOut){
			coUpOnlineLayOut.updateMatchInfo(match.getMatchId(), PlayCoUpOnlineLayout.Normal);
			
		}
		
	}
	
	private void updateFromServerMDC() {
    	if (RemoteConfig.updateUrl == null
				|| RemoteConfig.updateUrl
						.equals("")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(RemoteConfig.market != null ? RemoteConfig.market
							: "http://store.gameportal.example/product_detail.php?product_id=4&product_name=Chinese%20Chess%20Master")));
			return;
		}
		final String apkServerPath = RemoteConfig.updateUrl;
		final ProgressDialog mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIcon(R.drawable.ic_launcher);
		mProgressDialog.setTitle("Chinese Chess Master");
		mProgressDialog.setMessage(LanguageController
				.getValue("_T_UPGRADE_MESSAGE"));
		mProgressDialog.setIndeterminate(false);
		if (Global.apiLevel >= Build.VERSION_CODES.HONEYCOMB)
			mProgressDialog.setProgressNumberFormat("%d/%d KB");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);

		final AsyncTask<Object, Integer, Boolean> loadTask = new AsyncTask<Object, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				mProgressDialog.show();
			};

			@Override
			protected Boolean doInBackground(Object... params) {
				File file = new File(Constants.PATH_APK);
				if (!file.exists() && !file.mkdir())
					return false;
				final String apkPath = Constants.PATH_APK + "MelnoTor"
						+ ".apk";
				boolean downloaded = FileConnectManager.downloadFile(
								ChineseChessMainActivity.this,
								apkServerPath,
								apkPath,
								new IAsyncTask.setOnUpdateProcess() {

									@Override
									public boolean onUpdateProcess(
											Object result) {
										publishProgress(Integer
												.valueOf(((Integer) result)
														.intValue() / 1024));
										if (isCancelled())
											return false;
										return true;
									}

									@Override
									public void updateFileLength(
											int fileLength) {
										mProgressDialog
												.setMax(fileLength / 1024);
									}
								});
				if (!downloaded)
					return false;
				if (!hasSameSignature(apkPath)) {
					new File(apkPath).delete();
					return false;
				}
				return true;

			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				if (result.booleanValue()) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(new File(Constants.PATH_APK
							+ "MelnoTor" + ".apk")),
							"application/vnd.android.package-archive");
					startActivityForResult(i, 312);
				} else
					Toast.makeText(
							ChineseChessMainActivity.this,
							LanguageController
									.getValue("_T_TOUR_LOADINGFAIL"),
							Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				mProgressDialog.setProgress(progress[0].intValue());
				super.onProgressUpdate(progress);
			}

		};

		mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						loadTask.cancel(true);
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				});

		loadTask.execute();
    }
	
	private boolean hasSameSignature(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName))
			return false;
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0)
				return false;
			return new HashSet<Object>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Object>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public void onClickButtonTournament() {
		if(tournamentLayout==null){						
			tournamentLayout = new TournamentLayout(this, this);
			vfContent.addView(tournamentLayout);
		}
		if(vfContent.getCurrentView() != tournamentLayout){
				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent.indexOfChild(tournamentLayout));
		}
	}

	@Override
	public void onClickBackTournament() {
		onClickBack();
	}

	@Override
	public void onClickBackTournamentMatchListLayout() {
		onClickBack();
	}
	

	

	@Override
	public void onClickTournamentMatch(TournamentMatchInfo mi) {
		if(waitingTournamentMatchLayout==null){						
			waitingTournamentMatchLayout = new WaitingTournamentMatchLayout(this, mi,this);
			vfContent.addView(waitingTournamentMatchLayout);
		}
		if(vfContent.getCurrentView() != waitingTournamentMatchLayout){
				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent.indexOfChild(waitingTournamentMatchLayout));
		}
		
	}

	@Override
	public void onClickBackRegisterTournament() {
		onClickBack();
	}

	@Override
	public void onClickButtonRegister() {
		
	}


	@Override
	public void onClickBackWaitingTournamentMatchLayout() {
		new AsyncTask<Object, Void, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				return ChessCore.RequestLeaveMatch(
						waitingTournamentMatchLayout.getMatchId(),
						"No Reason!");
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == 0) {
					if(vfContent.getCurrentView() == waitingTournamentMatchLayout){
						AnimationManager.left2rightAnim(vfContent);
						vfContent.showPrevious();
						vfContent.removeView(waitingTournamentMatchLayout);
						waitingTournamentMatchLayout=null;
					}
				} else {
					Toast.makeText(
							ChineseChessMainActivity.this,
							"Request leave tournament match error, please try again!",
							Toast.LENGTH_SHORT).show();
				}

				super.onPostExecute(result);
			}
		}.execute();
		
	}

	@Override
	public void onStartTournamentMatch(int iMatchId) {
		new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				return ChessCore.StartMatch(params[0]);
			}
			
			@Override
			protected void onPostExecute(Integer ret){
				if(ret == 0){
					if(tournamentPlayLayout==null){						
						tournamentPlayLayout = new TournamentPlayLayout(ChineseChessMainActivity.this, waitingTournamentMatchLayout.getTournamentMatchInfo(),ChineseChessMainActivity.this);
						vfContent.addView(tournamentPlayLayout);
					}
					if(vfContent.getCurrentView() != tournamentPlayLayout){
							AnimationManager.right2leftAnim(vfContent);
							vfContent.setDisplayedChild(vfContent.indexOfChild(tournamentPlayLayout));
							vfContent.removeView(waitingTournamentMatchLayout);
							waitingTournamentMatchLayout=null;
					}
				}
				else{
					Toast.makeText(
							ChineseChessMainActivity.this,
							"Request start match fail!",
							Toast.LENGTH_SHORT).show();
				}
				
				super.onPostExecute(ret);
			}
			
		}.execute(iMatchId);
		
	}

	@Override
	public void onClickBackTournamentPlayLayout() {
		onClickBack();
		
	}

	@Override
	public void onViewTournament(Tournament tournament) {
		if(tournamentInfoLayout==null){
			tournamentInfoLayout = new TournamentInfoLayout(this, tournament, this);
			vfContent.addView(tournamentInfoLayout);
		}
		if(vfContent.getCurrentView() != tournamentInfoLayout){
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(tournamentInfoLayout));
		}
	}
	
	public void showDialogAskClickAds(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("Chinese Chess Master");
		builder.setMessage(LanguageController.getValue("_T_CLICK_ADS_SCORE"));
		builder.setCancelable(false);
		builder.setPositiveButton(
				LanguageController.getValue("_T_COMMON_BTN_OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adsManager.showInterestial();
						increaseScoreByClickAds(ChessCore.GetClientContextIUserID(), 1);
					}
				});
		
		builder.setNegativeButton(
				LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (ChessCore.GetClientContextAccountType()) {
						case 0:
							dataAsyncTask = new DataAsyncTask(ChineseChessMainActivity.this, ChineseChessMainActivity.this,
									DataAsyncTask.COMMAND.LOG_OUT);
							dataAsyncTask.execute();
							break;
						case 1:
							onClickFBLogout();
							break;
						default:
							break;
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void increaseScoreByClickAds(final int iUserId, final int point){
		new AsyncTask<Object, Void, String>() {
			@Override
			protected void onPreExecute() {
			};

			@Override
			protected String doInBackground(Object... params) {
				String entityResString = "";
				String url= "http://vn.gameportal.example/gamecenter/ChineseChess/Tournament/increase_score_no_gaid.php?";
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url.replaceAll(" ", "%20"));
				try {
					ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("UserId",String.valueOf(iUserId)));
					nameValuePairs.add(new BasicNameValuePair("GameId","2"));
					nameValuePairs.add(new BasicNameValuePair("Score",String.valueOf(point)));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity entity = httpResponse.getEntity();

					InputStream is = entity.getContent();
					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(20);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}

					entityResString = new String(baf.toByteArray());

					Log.i("Increase score in server:", "Message: "
							+ entityResString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return entityResString;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!result.equalsIgnoreCase("")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						String strMessage = jsonObject.getString("Result");
						
						// Update UI
						if(strMessage.equalsIgnoreCase("Success"))
							onFinishExchangeScore();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					Toast.makeText(ChineseChessMainActivity.this,"Increase score in server: null",Toast.LENGTH_LONG).show();
				}
				
				super.onPostExecute(result);
			}
		}.execute();
		
	}
	
	private void exchangeAdsClickForScore(final int iUserId, final int score){
		new AsyncTask<Object, Void, String>() {
			@Override
			protected void onPreExecute() {
			};

			@Override
			protected String doInBackground(Object... params) {
				String entityResString = "";
				
				if(Global.GAID.equalsIgnoreCase("")) return entityResString;
				
				// Send request to ads server for check GAID from client side
				String url = "http://edge.gameportal.example/installtracking/exchange.php?GAID="+Global.GAID+"&GameId=2&Flatform=android"+"&Point=100"+"&Score="+score+"&UserId="+iUserId;
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url.replaceAll(" ", "%20"));
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity entity = httpResponse.getEntity();

					InputStream is = entity.getContent();
					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(20);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}

					entityResString = new String(baf.toByteArray());

					Log.i("Exchange score in server:", "Message: "
							+ entityResString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return entityResString;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!result.equalsIgnoreCase("")) {
					Toast.makeText(ChineseChessMainActivity.this,"Increase score in server: "+ result,Toast.LENGTH_LONG).show();
					JSONObject jsonObject ;
					try {
						jsonObject = new JSONObject(result);
						String strMessage = jsonObject.getString("Result");
						
						// Update UI
						if(strMessage.equalsIgnoreCase("Success"))
							onFinishExchangeScore();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				super.onPostExecute(result);
			}
		}.execute();
		
	}

	private class getListNotificationsTask extends AsyncTask<Void, Void, ArrayList<Notification>> {

		@Override
		protected ArrayList<Notification> doInBackground(Void... params) {
			ArrayList<Notification> arrNotifications = NotificationManager.getListNotifications();
			if (arrNotifications == null || arrNotifications.size() < 1) {
				// Fall back to the notifications cached on disk
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(new File(getFilesDir().getPath() + "/data/" + getPackageName() + "/" + "notifications")));

					String json = br.readLine();
					JSONArray jArr = new JSONArray(json);

					arrNotifications = new ArrayList<Notification>();
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject jobj = jArr.getJSONObject(i);

						// The ninth argument, not kept, is passed as an empty string.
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
			if (result != null && result.size() > 0) {
				Global.arrNotifications = result;

				if (Global.freeAdsRate == 0 && Global.config != null) {
					int maxFreeAdsRate = Global.config.getFreeAdsRate();
					int minFreeAdsRate = Global.config.getMinFreeAdsRate();
					Global.freeAdsRate = Utils.getRandomNumber(minFreeAdsRate, maxFreeAdsRate, new Random());
					editor.putInt("FreeAdsRate", Global.freeAdsRate);
					editor.commit();
				}

				if (Global.numberOpenApp >= Global.freeAdsRate) {

					int randomNotification = Utils.getRandomNumber(0, result.size() - 1, new Random());

					if (Global.config != null && Global.config.getAds() == 1 || Global.config == null) {
						Notification notification = result.get(randomNotification);
						int count = sharedPreferences.getInt(notification.getkNotification_ID(), 0);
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
				BufferedWriter bw = null;
				try {
					File file = new File(getFilesDir().getPath() + "/data/" + getPackageName() + "/" + "notifications");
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
						jobj.put("URL", notification.getkNotification_URL());
						jobj.put("MaxImpression", notification.getkNotifcation_MaxImpression());
						jobj.put("MaxClick", notification.getkNotification_MaxClick());
						jobj.put("AppId", notification.getkNotification_AppId());
						jArr.put(i, jobj);
					}

					String json = jArr.toString();
					bw = new BufferedWriter(new FileWriter(file));
					bw.write(json);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (bw != null) {
						try {
							bw.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	private class getUDIDTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return NotificationManager.getUDID();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Global.udid = result;

			if (result != null && !result.equalsIgnoreCase("")) {
				Global.udid = result;
				editor.putString("udid", Global.udid);
				editor.commit();
			}
		}
	}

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
		if (registerTournamentLayout == null) {
			registerTournamentLayout = new RegisterTournamentLayout(this, tournament, this);
			vfContent.addView(registerTournamentLayout);
		}
		if (vfContent.getCurrentView() != registerTournamentLayout) {
			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(registerTournamentLayout));
		}
	}
	
}
