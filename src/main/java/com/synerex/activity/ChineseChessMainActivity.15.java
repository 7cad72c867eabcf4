package com.synerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.facebook.Session;
import com.synerex.core.ChessCore;
import com.synerex.data.Constants;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.RemoteConfig;
import com.synerex.delegate.DataDelegate;
import com.synerex.delegate.DialogDelegate;
import com.synerex.delegate.IAsyncTask;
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
import com.synerex.util.DataAsyncTask;
import com.synerex.util.FileConnectManager;
import com.synerex.util.LanguageController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChineseChessMainActivity extends Activity implements 
		MenuLayout.IChessMenu, IChessHeader,
		DataDelegate, LoginLayout.IChessLogin, DialogDelegate,
		RegisterLayout.IChessRegister,
		AfterLoginLayout.IChessAfterLogin, FriendActionPopUp.IChessFriendPopUp, IChessMatchPopUp,
		ProfilesLayout.IChessProfile, MessageCenterLayout.IChessMessageCenter, ConversationLayout.ConversationDelegate, NewMatchPopup.NewMatchDelegate,
		WaitOpponentLayout.IChessWaitOpponent,PlayOnlineDelegate, 
		AutoMatchWaitingRoom.AutoMatchDelegate, TournamentLayout.IChessTournament,
		RegisterTournamentLayout.IChessRegisterTournament,  TournamentMatchListLayout.IChessTournamentMatchList,
		WaitingTournamentMatchLayout.IChessWaitingTournamentMatch, TournamentPlayLayout.IChessTournamentPlay,
		TournamentInfoLayout.IChessTournamentInfo{
	private ViewFlipper vfContent;
	private LoginLayout mLoginLayout;
	private AfterLoginLayout mAfterLoginLayout;
	private PlayOnlineLayout mPlayOnlineLayout;
	private ProfilesLayout mProfilesLayout;
	private WaitOpponentLayout mWaitOpponnentLayout;
	private PostureOnlineLayout postureOnlineLayout;
	private PlayCoUpOnlineLayout coUpOnlineLayOut;
	private AutoMatchWaitingRoom autoMatchWaitingRoom;
	
	public final AdsManager adsManager = new AdsManager();
	private DataAsyncTask dataAsyncTask;
	
	public Session.StatusCallback statusCallback= new SessionStatusCallback();
	
	private TournamentLayout tournamentLayout = null;
	private TournamentInfoLayout tournamentInfoLayout = null;
	private WaitingTournamentMatchLayout waitingTournamentMatchLayout = null;
	private TournamentPlayLayout tournamentPlayLayout = null;
	
	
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
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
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
			mPlayOnlineLayout.updateMatchInfo(match.getMatchId(), 2);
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
			coUpOnlineLayOut.updateMatchInfo(match.getMatchId(), 2);
			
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
		if (Global.apiLevel >= 11)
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
	
}
