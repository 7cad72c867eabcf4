package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import com.facebook.Session;
import com.facebook.SessionState;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.data.RemoteConfig;
import com.synerex.delegate.DataDelegate;
import com.synerex.delegate.DialogDelegate;
import com.synerex.delegate.IChessHeader;
import com.synerex.delegate.IChessMatchPopUp;
import com.synerex.delegate.PlayOnlineDelegate;
import com.synerex.layout.LoadGameLayout;
import com.synerex.layout.MenuLayout;
import com.synerex.layout.PlayerListLayout;
import com.synerex.layout.PostureLayout;
import com.synerex.layout.SettingLayout;
import com.synerex.layout.game_tour.gamelist.GameTourLayout;
import com.synerex.layout.more.AboutLayout;
import com.synerex.layout.more.HelpLayout;
import com.synerex.layout.more.MoreLayout;
import com.synerex.layout.newgame.NewGame_Layout;
import com.synerex.layout.problem.ProblemLayout;
import com.synerex.online.AutoMatchWaitingRoom;
import com.synerex.online.ConversationLayout;
import com.synerex.online.LoginLayout;
import com.synerex.online.MessageCenterLayout;
import com.synerex.online.ProfilesLayout;
import com.synerex.online.RegisterLayout;
import com.synerex.online.WaitOpponentLayout;
import com.synerex.online.afterlogin.AfterLoginLayout;
import com.synerex.online.afterlogin.NewMatchPopup;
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
import com.synerex.util.Utils;
import java.io.File;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements MenuLayout.IChessMenu,
		IChessHeader, DataDelegate, LoginLayout.IChessLogin, DialogDelegate,
		RegisterLayout.IChessRegister, AfterLoginLayout.IChessAfterLogin,
		FriendActionPopUp.IChessFriendPopUp, IChessMatchPopUp,
		ProfilesLayout.IChessProfile, MessageCenterLayout.IChessMessageCenter,
		ConversationLayout.ConversationDelegate,
		NewMatchPopup.NewMatchDelegate, WaitOpponentLayout.IChessWaitOpponent,
		PlayOnlineDelegate, AutoMatchWaitingRoom.AutoMatchDelegate,
		TournamentLayout.IChessTournament,
		RegisterTournamentLayout.IChessRegisterTournament,
		TournamentMatchListLayout.IChessTournamentMatchList,
		WaitingTournamentMatchLayout.IChessWaitingTournamentMatch,
		TournamentPlayLayout.IChessTournamentPlay,
		TournamentInfoLayout.IChessTournamentInfo  {

	private DataAsyncTask dataAsyncTask;

	// Layout
	private ViewFlipper vfContent;
	private MenuDrawer mMenuDrawer;
	private MenuLayout rlMenuLayout;
	private NewGame_Layout rlNewGameLayout;
	private PostureLayout rlPostureLayout;
	private PlayerListLayout rlPlayerListLayout;
	private SettingLayout rlSettingLayout;
	private ProblemLayout rlProblemLayout;
	private LoadGameLayout rlLoadGameLayout;
	private GameTourLayout gameTourLayout;
	private MoreLayout rlMore;
	private HelpLayout helpLayout;
	private AboutLayout aboutLayout;
	private LoginLayout mLoginLayout;

	// Module
	private DialogManager dialogManager;

	public final AdsManager adsManager = new AdsManager();

	public Session.StatusCallback statusCallback = new SessionStatusCallback();
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before any content is attached to the window, so
		// this comes right after the super call and before setupUI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// set fullscreen mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		 
		// The activity is published globally before initGlobalValue and the layouts are built,
		// since the screen size used below comes from Global.
		Global.mainAct = this;
		

		Global.initGlobalValue(ChineseChessMainActivity.this);

		File gameDirectory = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/MelnoTor");

		if (!gameDirectory.exists()) {
			gameDirectory.mkdir();
		}

		// The data path must be set before the copy steps below, which write into the same
		// internal files directory.
		ChessCommon.dataPath = getFilesDir().getAbsolutePath();

		// Copy file
		CopyBookFromAssetsToInternalStorage();
		// The database is copied only when it is absent, so an existing local copy is never
		// overwritten by the bundled asset.
		CopyDatabaseFromAssetToInternalStorage();

		// Init module
		dialogManager = new DialogManager(ChineseChessMainActivity.this,this);

		/**lay gia tri key_product de kiem tra key*/
		
		sharedPreferences = Utils
				.getSharedPreferences(ChineseChessMainActivity.this);
		editor = Utils.getEditor(ChineseChessMainActivity.this);
		Global.keyProduct = sharedPreferences.getString("key_product",
				null);

		// A missing key and a key that fails certification both give state 2; only a certified key
		// gives state 0.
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

		Global.numberOpenApp++;

		editor.putInt("number_open_app", Global.numberOpenApp);
		editor.commit();

		// Init Ad
		adsManager.onCreate(savedInstanceState, ChineseChessMainActivity.this);

		setupUI();

		// Load config
		RemoteConfig.isLoadConfigFinish = 0; // Chua load xong
		// With a connection, the remote config is loaded in the background and the flag is set to
		// 1 right away, before the task has finished.
		if (Utils.checkInternetConnection(ChineseChessMainActivity.this)) {
			dataAsyncTask = new DataAsyncTask(
					ChineseChessMainActivity.this,
					ChineseChessMainActivity.this,
					DataAsyncTask.COMMAND.LOAD_CONFIG_REMOTE);
			dataAsyncTask.execute();
			RemoteConfig.isLoadConfigFinish = 1; //Load xong luon
		} else {
			// Offline, the last saved config file is read instead; ads are only told the config is
			// ready when that read succeeds, and the flag stays 0.
			boolean isLoadSucsess = Utils.readConfigFromFile(getFilesDir().getPath() + "/data/"
					+ Global.packageName + "/" + "config");
			RemoteConfig.isLoadConfigFinish = 0; //ko load xong
			if (isLoadSucsess) {
				adsManager.onFinishLoadRemoteConfig();
			}
		}
		// An existing active session is kept as is; otherwise one is restored from the saved
		// state, or a new one is created.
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
			// A session that already holds a cached token is reopened for read at once, so a
			// returning user does not have to log in again.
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
				RelativeLayout.LayoutParams lpVfContent = new RelativeLayout.LayoutParams(
						Global.screenWidth, Global.screenHeight);
				vfContent.setLayoutParams(lpVfContent);

				// Setup menu
				rlMenuLayout = new MenuLayout(this, Global.screenWidth,
						Global.screenHeight, this);
				RelativeLayout.LayoutParams lpMenu = new RelativeLayout.LayoutParams(Global.screenWidth,
						Global.screenHeight);
				// The menu is always child 0 of the flipper; the other screens are added lazily
				// after it, in the order they are first opened.
				vfContent.addView(rlMenuLayout, 0, lpMenu);

				// The drawer is attached at the bottom with touch disabled, so it can only be
				// opened from code and not by swiping.
				mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.MENU_DRAG_CONTENT,
						Position.BOTTOM);
				mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
				mMenuDrawer.setContentView(vfContent);
	}
	/**
	 * @copy file book.dat from asset to internal storage
	 * **/
	private void CopyBookFromAssetsToInternalStorage() {
		String book= getFilesDir().getAbsolutePath() + "/" + "BOOK.DAT";
		File file = new File(book);
		// The opening book is copied once, but the engine is given its path on every start,
		// whether or not the copy ran.
		if (!file.exists()) {
			Utils.CopyFromAsset(ChineseChessMainActivity.this, "BOOK.DAT",
					getFilesDir().getAbsolutePath() + "/" + "BOOK.DAT");
		}
		ChessCore.SetBookPath(book);
	}

	/**
	 * @copy database from asset to internal storage
	 * **/
	private void CopyDatabaseFromAssetToInternalStorage() {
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
		// Screens are created on first use and reused after that, so the flipper holds at most one
		// instance of each of these layouts.
		if (mLoginLayout == null) {
			mLoginLayout = new LoginLayout(this, Global.screenWidth,
					Global.screenHeight, this);
			vfContent.addView(mLoginLayout);

		}

		// Switching only happens when the screen is not already shown, which avoids replaying the
		// slide onto the same view.
		if (vfContent.getCurrentView() != mLoginLayout) {

			AnimationManager.right2leftAnim(vfContent);
			vfContent.setDisplayedChild(vfContent.indexOfChild(mLoginLayout));

			// The animations are cleared after the switch so that the next flip made elsewhere
			// does not reuse this slide.
			vfContent.setInAnimation(null);
			vfContent.setOutAnimation(null);
		}
	}

	@Override
	public void onClickPlayOffline() {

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
		// The previous posture screen is always dropped and rebuilt, so each visit starts from a
		// fresh position and the side-choice dialog opens again.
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
					// The side-choice dialog waits until the slide-in animation ends, so it
					// appears over the finished screen and not during the transition.
					rlPostureLayout.showDialogChooseSide();
				}
			});

			vfContent.setDisplayedChild(vfContent
					.indexOfChild(rlPostureLayout));
		}
	}

	@Override
	public void onClickProblem() {
		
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
					// The list adapter is only set once the transition finishes, so the slide
					// animation does not compete with list loading.
					gameTourLayout.setAdapter(true);
				}
			});

			vfContent.setDisplayedChild(vfContent.indexOfChild(gameTourLayout));
		}
	}

	@Override
	public void onClickLoadGame() {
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
		if (rlMore == null) {
			rlMore = new MoreLayout(ChineseChessMainActivity.this,
					Global.screenWidth, Global.screenHeight, this) {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					// Each tap on Help or About builds a new screen and adds it to the flipper;
					// earlier instances stay as children and are not removed here.
					case 0:
						
						/** HELP*/
						helpLayout = new HelpLayout(
								ChineseChessMainActivity.this,
								Global.screenWidth, Global.screenHeight,
								ChineseChessMainActivity.this);
						AnimationManager.right2leftAnim(vfContent);
						vfContent.addView(helpLayout);
						vfContent.setDisplayedChild(vfContent
								.indexOfChild(helpLayout));
						break;

					case 1:  /**about*/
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
						// The store link from the remote config is preferred; the fixed link is
						// used when no config value has been loaded.
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(RemoteConfig.market != null ? RemoteConfig.market
										: "http://store.example/product_detail.php?product_id=4&product_name=Chinese%20Chess%20Master")));
						break;
					case 3: // Recommend friend
						String message = "Dear friends, \n"
								+ "Check out this application at:\n"
								+ "*Play Store:\n"
								+ (RemoteConfig.market != null ? RemoteConfig.market
										: "http://store.example/product_detail.php?product_id=4&product_name=Chinese%20Chess%20Master") + "\n"
								+ "Sent from my phone.";
						// The recipient list holds one empty address, so the user fills in the
						// recipients in the mail app.
						Utils.sendEmail(new String[] { "" },
								"Chinese Chess Master " + Global.versionName,
								message,ChineseChessMainActivity.this);
						break;
					case 4://feedback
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

 
}
