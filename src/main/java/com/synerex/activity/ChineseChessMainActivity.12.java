package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;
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
import com.synerex.online.coup.core.CoUpCore;
import com.synerex.online.coup.play.PlayCoUpOnlineLayout;
import com.synerex.online.playonline.PlayOnlineLayout;
import com.synerex.online.posture.CreatePostureLayout;
import com.synerex.popup.FriendActionPopUp;
import com.synerex.tournament.match.RegisterTournamentLayout;
import com.synerex.tournament.match.TournamentInfoLayout;
import com.synerex.tournament.match.TournamentLayout;
import com.synerex.tournament.match.TournamentPlayLayout;
import com.synerex.tournament.match.WaitingTournamentMatchLayout;
import com.synerex.tournament.match.matchlist.TournamentMatchListLayout;
import com.synerex.util.AdsManager;
import com.synerex.util.AnimationManager;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements MenuLayout.IChessMenu,
		IChessHeader, DataDelegate, LoginLayout.IChessLogin, DialogDelegate, RegisterLayout.IChessRegister,
		AfterLoginLayout.IChessAfterLogin, FriendActionPopUp.IChessFriendPopUp, IChessMatchPopUp, ProfilesLayout.IChessProfile,
		MessageCenterLayout.IChessMessageCenter, ConversationLayout.ConversationDelegate, NewMatchPopup.NewMatchDelegate,
		WaitOpponentLayout.IChessWaitOpponent, PlayOnlineDelegate, AutoMatchWaitingRoom.AutoMatchDelegate,
		TournamentLayout.IChessTournament, RegisterTournamentLayout.IChessRegisterTournament,
		TournamentMatchListLayout.IChessTournamentMatchList,
		WaitingTournamentMatchLayout.IChessWaitingTournamentMatch, TournamentPlayLayout.IChessTournamentPlay,
		TournamentInfoLayout.IChessTournamentInfo {
	private ViewFlipper vfContent;
	private CreatePostureLayout createPostureLayout;
	private PlayOnlineLayout mPlayOnlineLayout;
	private PlayCoUpOnlineLayout coUpOnlineLayOut;
	public final AdsManager adsManager = new AdsManager();
	private AutoMatchWaitingRoom autoMatchWaitingRoom;
	private WaitOpponentLayout mWaitOpponnentLayout;
	@Override
	public void onClickAutoMatch(int gameMode) {
		// A return value of 0 means the auto-match request was accepted; any other value shows an
		// error toast and does not change the screen.
		if (ChessCore.AutoMatch(2, gameMode) == 0) {
			// The waiting room is created once and kept in the flipper, so later calls only switch
			// to it.
			if (autoMatchWaitingRoom == null) {
				autoMatchWaitingRoom = new AutoMatchWaitingRoom(
						ChineseChessMainActivity.this, Global.screenWidth,
						Global.screenHeight, ChineseChessMainActivity.this);
				vfContent.addView(autoMatchWaitingRoom);
			}

			// Switching only when the room is not already shown avoids playing the slide animation
			// on the current view.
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
		// The posture layout is built lazily once and reused on later clicks.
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
		// A back request is handled only while the wait layout is on screen.
		if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
			// The leave request runs off the UI thread; the view changes happen in onPostExecute,
			// which runs on the UI thread.
			new AsyncTask<Object, Void, Integer>() {
				@Override
				protected Integer doInBackground(Object... params) {
					if (isRequestLeave)
						return ChessCore.RequestLeaveMatch(
								mWaitOpponnentLayout.getMatchId(), "No Reason!");
					// Without a leave request, 0 is returned so the wait screen is closed as if
					// the server had accepted.
					return 0;
				}

				@Override
				protected void onPostExecute(Integer result) {
					if (result == 0) {
						// The current view is checked again after the background call because the
						// user may have navigated away while the leave request was running.
						if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
							AnimationManager.left2rightAnim(vfContent);
							vfContent.showPrevious();
							// The wait layout is removed and the field cleared, so the next wait
							// screen is built again from scratch.
							vfContent.removeView(mWaitOpponnentLayout);
							mWaitOpponnentLayout = null;
						}
					} else {
						// The back flag is re-enabled only on failure so the user can retry; on
						// success the wait layout is removed instead.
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
		// Both game modes need the match to pass CheckMatchLegal first; otherwise the start flag
		// is re-enabled so the user can press start again.
		if (ChessCore.CheckMatchLegal(pMatch.getMatchId())) {
			if (vfContent.getCurrentView() == mWaitOpponnentLayout) {
				// bMode 0 starts a standard game from the start desk; bMode 1 starts a CoUp game
				// whose board comes from the match metadata. Other values do nothing.
				if (pMatch.getbMode() == 0) {
					new AsyncTask<Integer, Integer, Integer>() {
						@Override
						protected Integer doInBackground(Integer... params) {
							return ChessCore.StartMatch(params[0]);
						}

						@Override
						protected void onPostExecute(Integer ret) {
							if (ret == 0) {
								// The play layout is reused if it already exists, so the match id
								// and password given here apply only to the first game created.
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
													true, 4,
													0),
											ChessCommon.getStartDesk(), false);
									// The password is copied before the wait layout is removed and
									// the field set to null below.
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
									// The wait layout is removed only after the play view is
									// displayed, so the flipper always has a current child.
									vfContent.removeView(mWaitOpponnentLayout);
									mWaitOpponnentLayout = null;

									// Add ads to play view
									RelativeLayout rlAds = adsManager.getRlAds();
									// The ads view can have only one parent, so it is detached
									// from its current parent before being added to the play view;
									// addView would throw otherwise.
									ViewGroup parent = (ViewGroup) rlAds
											.getParent();

									if (rlAds.getParent() != null)
										parent.removeView(rlAds);
									mPlayOnlineLayout.addAds(rlAds);
									// Ads are shown only when keyState is nonzero, and the ads
									// counter is reset at the start of each game.
									if (Global.keyState != 0) {
										RemoteConfig.ads_count = 0;
										adsManager.showAds(true);
									}
								}
							} else { // request start game fail.
								Toast.makeText(ChineseChessMainActivity.this,
										"Request start match fail!",
										Toast.LENGTH_SHORT).show();
								// On failure the start flag is re-enabled so the user can request
								// the start again from the wait screen.
								mWaitOpponnentLayout.updateStartFlag(true);
							}
							super.onPostExecute(ret);
						}
					}.execute(pMatch.getMatchId());
				} else if (pMatch.getbMode() == 1) {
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
											aiLevel, true, 4,
											1);
									// This default board is used when the metadata is not valid
									// JSON or has no "MatchBoard" entry.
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
}
