package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.widget.ViewFlipper;
import com.facebook.Session;
import com.facebook.SessionState;
import com.synerex.database.DBManager;
import com.synerex.delegate.DataDelegate;
import com.synerex.delegate.DialogDelegate;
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
import com.synerex.layout.game_tour.event.EventLayout;
import com.synerex.layout.game_tour.gamelist.GameTourLayout;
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
import com.synerex.util.AdsManager;
import com.synerex.util.AnimationManager;
import com.synerex.util.CustomTimer;
import com.synerex.util.DataAsyncTask;
import com.synerex.util.DialogManager;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Single host activity. Each screen is a layout child of vfContent, and the screen fields are
 * non-null only while that screen is attached.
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
		 * State and exception are ignored. Every session change, including a failed one, just
		 * triggers a redraw of the Facebook views.
		 */
		@Override
		public void call( Session session, SessionState state, Exception exception )
		{
			ChineseChessMainActivity.this.updateFBView();
		}
	}

	private AboutLayout aboutLayout;
	private PlayCoUpOnlineLayout coUpOnlineLayOut;
	private CreatePostureLayout createPostureLayout;
	private DataAsyncTask dataAsyncTask;
	private DialogManager dialogManager;
	private DifficultLayout difficultLayout;
	private SharedPreferences.Editor editor;
	private EventLayout eventLayout;
	private GameTourLayout gameTourLayout;
	private HelpLayout helpLayout;
	private HighScoreLayout highScoreLayout;
	private LanguageLayout languageLayout;
	private AfterLoginLayout mAfterLoginLayout;
	private ConversationLayout mConversationLayout;
	private LoginLayout mLoginLayout;
	private MenuDrawer mMenuDrawer;
	private MessageCenterLayout mMessageCenterLayout;
	private PlayOnlineLayout mPlayOnlineLayout;
	private ProfilesLayout mProfilesLayout;
	private RegisterLayout mRegisterLayout;
	private MatchListLayout matchListLayout;
	private PostureOnlineLayout postureOnlineLayout;
	private ProblemSolveLayout problemSolveLayout;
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
	private SharedPreferences sharedPreferences;
	private ViewFlipper vfContent;
	private ProgressDialog waitProgressDialog;
	private ProgressDialog waitResumeDialog;
	private CustomTimer waitResumeTimer;
	private WatchGameLayout watchGameLayout;
	public final AdsManager adsManager = new AdsManager();
	private final String tag = ChineseChessMainActivity.class.getSimpleName();
	String tempMetaData = "";
	private int accountType = 0;
	private String user = "";
	private String pass = "";
	/**
	 * Public so session openers elsewhere can register this same callback and keep the Facebook
	 * views in sync.
	 */
	public Session.StatusCallback statusCallback = new SessionStatusCallback();

	private WaitOpponentLayout mWaitOpponnentLayout;
	private AutoMatchWaitingRoom autoMatchWaitingRoom;
	private TournamentLayout tournamentLayout = null;
	private TournamentInfoLayout tournamentInfoLayout = null;

	private RegisterTournamentLayout registerTournamentLayout = null;
	private TournamentMatchListLayout tournamentMatchListLayout = null;
	private WaitingTournamentMatchLayout waitingTournamentMatchLayout = null;
	private TournamentPlayLayout tournamentPlayLayout = null;
	
	

	/**
	 * Back navigation compares the displayed child against each screen field by reference. A null
	 * field never matches a displayed view, so only screens that are currently attached can be
	 * popped.
	 */
	@Override
	public void onClickBack() 
	{
		if( vfContent.getCurrentView() == rlProblemLayout )
		{
			if( rlProblemLayout != null )
			{
				// The animation is set before switching children so the switch itself is animated
				// right to left.
				AnimationManager.left2rightAnim( vfContent );
				
				// The flipper moves off this screen before it is removed, so the removed view is
				// never the displayed one. Index 0 is the root screen.
				vfContent.setDisplayedChild(0);
				
				vfContent.removeView( rlProblemLayout );
				
				// Nulling the field keeps later back presses from matching this screen and makes
				// the next visit build a fresh layout.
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
			AnimationManager.left2rightAnim( vfContent );
			
			vfContent.setDisplayedChild(0);
			
			vfContent.removeView( rlMore );
			
			rlMore = null;
			
		}
		else if( vfContent.getCurrentView() == helpLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// Help can be opened from the More screen. Return there if it is still attached,
			// otherwise fall back to the root.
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
			
			// Statistics is reached from the player list, so go back to it when present.
			vfContent.setDisplayedChild( (rlPlayerListLayout!=null) ? vfContent.indexOfChild( rlPlayerListLayout ) : 0 );
			
			vfContent.removeView( rlStaticsLayout );
			
			rlStaticsLayout = null;
		}
		else if( vfContent.getCurrentView() == problemSolveLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// The problem list is the parent of the solving screen. Fall back to the root if the
			// list is gone.
			vfContent.setDisplayedChild( (rlProblemLayout!=null) ? vfContent.indexOfChild( rlProblemLayout ) : 0 );
			
			vfContent.removeView( problemSolveLayout );
			
			
			// The board and match are torn down after the view is detached but before the field is
			// cleared, because the field is still needed to reach them.
			problemSolveLayout.getChessBoard().onDestroy();
			problemSolveLayout.finishMatch();
			problemSolveLayout  = null;
			
			// The in-game side menu is emptied, locked and closed without animation, so none of
			// its game controls survive on the next screen.
			mMenuDrawer.getMenuContainer().removeAllViews();
			mMenuDrawer.setTouchMode( MenuDrawer.TOUCH_MODE_NONE );
			mMenuDrawer.closeMenu( false );
		}
		else if( vfContent.getCurrentView() == languageLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// The language screen is a child of settings.
			vfContent.setDisplayedChild( (rlSettingLayout!=null) ? vfContent.indexOfChild( rlSettingLayout ) : 0 );
			
			vfContent.removeView( languageLayout );
			
			languageLayout = null;
		}
		else if( vfContent.getCurrentView() == difficultLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// The difficulty screen is a child of the new-game screen.
			vfContent.setDisplayedChild( (rlNewGameLayout!=null) ? vfContent.indexOfChild( rlNewGameLayout ) : 0 );
			
			vfContent.removeView( difficultLayout );
			
			difficultLayout = null;
		}
		else if( vfContent.getCurrentView() == highScoreLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// High scores always return to the after-login screen. If that screen is not a child,
			// indexOfChild gives -1, which ViewAnimator wraps to the last child.
			vfContent.setDisplayedChild( vfContent.indexOfChild( mAfterLoginLayout ) );
			
			vfContent.removeView( highScoreLayout );
			
			highScoreLayout = null;
		}		
		else if( vfContent.getCurrentView() == gameTourLayout )
		{
			// The database is closed when leaving the game-tour screen.
			DBManager.closeDB();
			
			AnimationManager.left2rightAnim( vfContent );
			
			vfContent.setDisplayedChild( 0 );
			
			vfContent.removeView( gameTourLayout );
			
			gameTourLayout = null;
		}
		else if( vfContent.getCurrentView() == eventLayout )
		{
			AnimationManager.left2rightAnim( vfContent );
			
			// showPrevious assumes the screens were added in navigation order, so the child just
			// before this one is its parent. It also wraps around when this is child 0.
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
			
			// Layout cleanup runs after the view is detached and the drawer is reset, and before
			// the reference is dropped.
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
				mAfterLoginLayout.updateScore();
			}
			postureOnlineLayout.finishMatch();
			postureOnlineLayout = null;
		}	
		else if(vfContent.getCurrentView() == mWaitOpponnentLayout)
		{
			// The waiting room has its own back handling, which is passed true here.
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
			// Leaving a pending tournament match is delegated to its own handler instead of a
			// plain pop.
			onClickBackWaitingTournamentMatchLayout();
		}
		else if( vfContent.getCurrentView() == tournamentPlayLayout  )
		{
			AnimationManager.left2rightAnim( vfContent );
			vfContent.showPrevious();
			vfContent.removeView( tournamentPlayLayout );
			
			tournamentPlayLayout = null;
			
			//reset menu drawer
			mMenuDrawer.getMenuContainer().removeAllViews();
			mMenuDrawer.setTouchMode( MenuDrawer.TOUCH_MODE_NONE );
			mMenuDrawer.closeMenu( false );
		}
		else if( vfContent.getCurrentView() == tournamentInfoLayout  )
		{
			// Tournament info uses its own back handler.
			onClickBackTournamentInfo();
		}
	}
	
}
