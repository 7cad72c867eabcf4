package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.synerex.chess_engine.History;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Problem;
import com.synerex.data.RemoteConfig;
import com.synerex.data.Statistics;
import com.synerex.delegate.DataDelegate;
import com.synerex.delegate.DialogDelegate;
import com.synerex.delegate.IChessHeader;
import com.synerex.delegate.IChessMatchPopUp;
import com.synerex.delegate.PlayOnlineDelegate;
import com.synerex.layout.LanguageLayout;
import com.synerex.layout.MenuLayout;
import com.synerex.layout.PlayerListLayout;
import com.synerex.layout.SettingLayout;
import com.synerex.layout.StatisticsLayout;
import com.synerex.layout.game_tour.WatchGameLayout;
import com.synerex.layout.game_tour.event.Event;
import com.synerex.layout.game_tour.event.EventLayout;
import com.synerex.layout.game_tour.gamelist.GameList;
import com.synerex.layout.game_tour.gamelist.GameTourLayout;
import com.synerex.layout.game_tour.matchlist.MatchData;
import com.synerex.layout.game_tour.matchlist.MatchListLayout;
import com.synerex.layout.newgame.DifficultLayout;
import com.synerex.layout.newgame.NewGame_Layout;
import com.synerex.layout.problem.ProblemLayout;
import com.synerex.layout.problem.ProblemSolveLayout;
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
import com.synerex.online.posture.CreatePostureLayout;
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
import com.synerex.util.Utils;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts every screen as a child of one ViewFlipper and acts as the callback target for each of
 * them. Navigation decisions depend on which child is currently displayed.
 */
@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements MenuLayout.IChessMenu,
		IChessHeader, DataDelegate, LoginLayout.IChessLogin, DialogDelegate,
		RegisterLayout.IChessRegister, AfterLoginLayout.IChessAfterLogin, FriendActionPopUp.IChessFriendPopUp,
		IChessMatchPopUp, ProfilesLayout.IChessProfile, MessageCenterLayout.IChessMessageCenter,
		ConversationLayout.ConversationDelegate, NewMatchPopup.NewMatchDelegate, WaitOpponentLayout.IChessWaitOpponent,
		PlayOnlineDelegate, AutoMatchWaitingRoom.AutoMatchDelegate, TournamentLayout.IChessTournament,
		RegisterTournamentLayout.IChessRegisterTournament, TournamentMatchListLayout.IChessTournamentMatchList,
		WaitingTournamentMatchLayout.IChessWaitingTournamentMatch, TournamentPlayLayout.IChessTournamentPlay,
		TournamentInfoLayout.IChessTournamentInfo {
	public final AdsManager adsManager = new AdsManager();

	private MenuLayout rlMenuLayout;
	private StatisticsLayout rlStaticsLayout;
	private PlayerListLayout rlPlayerListLayout;
	private SettingLayout rlSettingLayout;
	private ProblemLayout rlProblemLayout;
	private NewGame_Layout rlNewGameLayout;
	private ProblemSolveLayout problemSolveLayout;
	private ViewFlipper vfContent;
	private DifficultLayout difficultLayout;
	private WatchGameLayout watchGameLayout;
	private LanguageLayout languageLayout;
	// ===Online
	private LoginLayout mLoginLayout;
	private RegisterLayout mRegisterLayout;
	private AfterLoginLayout mAfterLoginLayout;
	private ProfilesLayout mProfilesLayout;
	private MessageCenterLayout mMessageCenterLayout;
	private ConversationLayout mConversationLayout;
	private PlayOnlineLayout mPlayOnlineLayout;
	private SharedPreferences.Editor editor;
	private AutoMatchWaitingRoom autoMatchWaitingRoom;
	private WaitOpponentLayout mWaitOpponnentLayout;
	// Game Tour
	private GameTourLayout gameTourLayout;
	private EventLayout eventLayout;
	private MatchListLayout matchListLayout;
	private PlayCoUpOnlineLayout coUpOnlineLayOut;
	private PostureOnlineLayout postureOnlineLayout;
	private CreatePostureLayout createPostureLayout;

	@Override
	public void onClickPlay(final Object... args) {
		if (vfContent.getCurrentView() == rlPlayerListLayout) {
			rlStaticsLayout = new StatisticsLayout(this,
					Global.screenWidth, Global.screenHeight,
					(Statistics) args[0], (Integer) args[1], this);
			vfContent.addView(rlStaticsLayout);

			// Adding a child does not change the displayed child unless the flipper was empty.
			// This guard skips the animation when the new layout is already showing.
			if (vfContent.getCurrentView() != rlStaticsLayout) {
				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent
						.indexOfChild(rlStaticsLayout));
			}
		} else if (vfContent.getCurrentView() == rlSettingLayout) {
			languageLayout = new LanguageLayout(this,
					Global.screenWidth, Global.screenHeight, this);
			vfContent.addView(languageLayout);

			if (vfContent.getCurrentView() != languageLayout) {
				AnimationManager.right2leftAnim(vfContent);
				vfContent
						.setDisplayedChild(vfContent.indexOfChild(languageLayout));
			}
		} else if (vfContent.getCurrentView() == languageLayout) {
			// args[0] is the language id that the language screen passes back. Nothing is saved or
			// refreshed unless it differs from the active id.
			int oldId = (Integer) args[0];
			if (oldId != LanguageController.getLangId()) {

				LanguageController.initLanguageMap(this, oldId);

				// Persists the id that is active after the switch, so the choice survives a
				// restart.
				Global.editor.putInt("Language", LanguageController.getLangId());
				Global.editor.commit();

				// Screens already built hold text in the old language, so each visible one is told
				// to reload its strings.
				languageLayout.changeLanguage();
				rlSettingLayout.changeLanguage();
				rlMenuLayout.changeLangugae();
			}

			if (vfContent.getCurrentView() != rlSettingLayout) {
				AnimationManager.left2rightAnim(vfContent);
				// Falls back to child 0 if the settings layout was never built.
				vfContent.setDisplayedChild(rlSettingLayout != null ? vfContent
						.indexOfChild(rlSettingLayout) : 0);
				// Dropped only after the flipper has left it, so the next visit builds a fresh
				// language screen.
				languageLayout = null;
			}
		} else if (vfContent.getCurrentView() == rlProblemLayout) {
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
				ViewGroup vg = (ViewGroup) rlAds.getParent();
				if (rlAds.getParent() != null)
					vg.removeView(rlAds);

				problemSolveLayout.addAds(rlAds);

				// With a non-zero key state the ad counter is reset and an ad is shown at once.
				if (Global.keyState != 0) {
					RemoteConfig.ads_count = 0;
					adsManager.showAds(true);
				}
			}
		} else if (vfContent.getCurrentView() == problemSolveLayout) {
			// Only a true Boolean in args[0] marks the problem solved. It is stored under
			// Global.Problem plus the index in args[1], then the list is refreshed to show it.
			if (rlProblemLayout != null && (args[0] instanceof Boolean)
					&& ((Boolean) args[0]) == true) {
				Global.editor.putBoolean(Global.Problem
						+ ((Integer) args[1]).toString(), true);
				Global.editor.commit();
				rlProblemLayout.refreshListView();
			}

		} else if (vfContent.getCurrentView() == rlNewGameLayout) {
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
				// Leaves the difficulty screen only when the result is exactly two Integers; any
				// other call keeps it on screen.
				if (args.length == 2 && args[0] instanceof Integer
						&& args[1] instanceof Integer) {
					AnimationManager.left2rightAnim(vfContent);
					vfContent.setDisplayedChild(vfContent
							.indexOfChild(rlNewGameLayout));

					// Pushes the chosen pair into the new-game screen after it becomes visible
					// again.
					rlNewGameLayout.refresh((Integer) args[0],
							(Integer) args[1]);
					difficultLayout = null;
				}
			}
		}
		// Game Tour
		else if (vfContent.getCurrentView() == gameTourLayout) {
			// The game-tour screen sends either a GameList, which opens its events, or a list of
			// matches, which opens the match list directly.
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
				ArrayList<MatchData> aListEvent = (ArrayList<MatchData>) args[0];
				matchListLayout = new MatchListLayout(this,
						Global.screenWidth, Global.screenHeight, aListEvent,
						this);
				vfContent.addView(matchListLayout);

				AnimationManager.right2leftAnim(vfContent);
				vfContent.setDisplayedChild(vfContent
						.indexOfChild(matchListLayout));
			}
		} else if (vfContent.getCurrentView() == eventLayout) {
			matchListLayout = new MatchListLayout(this,
					Global.screenWidth, Global.screenHeight, (Event) args[0],
					this);
			vfContent.addView(matchListLayout);

			AnimationManager.right2leftAnim(vfContent);
			vfContent
					.setDisplayedChild(vfContent.indexOfChild(matchListLayout));
		} else if (vfContent.getCurrentView() == matchListLayout) {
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

			watchGameLayout.addAds(rlAds);

			if (Global.keyState != 0) {
				RemoteConfig.ads_count = 0;
				adsManager.showAds(true);
			}

		}
		// Posture
		else if (vfContent.getCurrentView() == createPostureLayout) {
			// Proceeds only when the posture screen supplies a board array and a move History.
			// Both are read again later from the background task and the result handler.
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
				// Name and description are prefilled from the values saved on the last successful
				// submit.
				input.setText(Global.setup.getString("OnlinePostureName",
						"Chess Posture"));
				layout.addView(input);

				TextView tvMode = new TextView(this);
				tvMode.setText(LanguageController
						.getValue("_T_ONLINE_GAMEMODE") + ":");
				layout.addView(tvMode);

				final Spinner spChoose = new Spinner(this);
				// The spinner has a single entry, so its position is 0 unless entries are added.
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
				// The password field accepts at most 20 characters.
				Utils.setEditTextMaxLength(edtPass, 20);

				layout.addView(edtPass);

				dialog.setPositiveButton(
						LanguageController.getValue("_T_COMMON_BTN_OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								// Descriptions over 200 characters are rejected before anything is
								// saved or sent. The builder's OK button still closes the form, so
								// the user must reopen it.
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

									// Saved before the network call, so the values are kept even
									// if match creation fails.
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
									// Not cancelable, so the user cannot act on the form while the
									// request runs.
									progressDialog.setCancelable(false);

									new AsyncTask<Object, Void, Object>() {

										@Override
										protected void onPreExecute() {
											progressDialog.show();
											super.onPreExecute();
										}

										@Override
										protected Object doInBackground(
												Object... taskParams) {
											// Filled in by RequestCreateMatch; its match id is
											// needed for the metadata call and for the posture
											// screen.
											MatchInfo pMatch = new MatchInfo();
											int ret = ChessCore
													.RequestCreateMatch(
															input.getText()
																	.toString(),
															0,
															"Team A",
															0,
															pMatch);
											// Metadata is written only after the match was created
											// (ret 0). A later failure overwrites ret, and
											// onPostExecute reports that.
											if (ret == 0) {
												JSONObject jsData = new JSONObject();
												try {
													jsData.put("MatchType", 1);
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
													// Only whether a password was entered is published
													// in the metadata; the text itself goes to the
													// posture screen through setPassword.
													jsData.put(
															"Match_Password",
															!edtPass.getText()
																	.toString()
																	.equals(""));
													ret = ChessCore
															.setMatchMetaData(
																	pMatch.getMatchId(),
																	jsData.toString());
												} catch (JSONException e) {
													// A JSON failure is mapped to a non-zero code, so it
													// is reported like a server failure.
													ret = 1;
													e.printStackTrace();
												}

											}

											// Both the code and the match are returned, because
											// onPostExecute runs on the UI thread and needs both.
											return new Object[] { ret, pMatch };
										}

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

												// Called before the creation screen is removed.
												createPostureLayout
														.setHistory();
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

												postureOnlineLayout
														.setPassword(edtPass
																.getText()
																.toString());
												vfContent
														.addView(postureOnlineLayout);
												AnimationManager
														.right2leftAnim(vfContent);
												vfContent
														.setDisplayedChild(vfContent
																.indexOfChild(postureOnlineLayout));
												// The creation screen is removed only after the
												// flipper has moved to the new layout, so the
												// displayed index stays valid.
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

												postureOnlineLayout
														.addAds(rlAds);

												if (Global.keyState != 0) {
													RemoteConfig.ads_count = 0;
													adsManager.showAds(true);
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
											super.onPostExecute(result);
										}
									}.execute();
								}

							}
						});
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

	@Override
	public void onBackPressed() {
		// The ad manager gets first claim on back; when it handles the press, navigation is
		// skipped.
		if (adsManager.onBackPressed()) {
		} else {

			// Online and live screens have their own exit flows (logout, leaving a match, closing
			// a posture), checked before the generic back step.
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
				// Passes team 2 when the game is over instead of the player's own team, so leaving
				// a finished game is told apart from leaving a game still in progress.
				onClickButtonHomeOnline(mPlayOnlineLayout.isRequestLeave(), mPlayOnlineLayout.getBoard().isgGameFinished() ? 2 : mPlayOnlineLayout.getMatchTeam(), mPlayOnlineLayout.isAskRematch());
			}

			else if (vfContent.getCurrentView() == autoMatchWaitingRoom) {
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
				// Child 0 is the root screen, so back there asks to exit; any deeper screen steps
				// back one level.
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
}
