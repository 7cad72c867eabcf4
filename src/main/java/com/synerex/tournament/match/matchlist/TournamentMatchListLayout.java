/*
 * Builds a full-screen match list for one tournament: a header bar, a title, a back button, a
 * ListView and a "Schedule Match" button, all sized from the global screen width. Construction
 * starts an HTTP GET for the tournament's match list. The reply is parsed into match records on
 * the UI thread and shown through TournamentMatchListAdapter. Tapping a row fetches that match's
 * details by its id, and a successful reply is passed to the delegate. Each network call runs in
 * its own AsyncTask and shows a non-cancelable spinner while it runs.
 */
package com.synerex.tournament.match.matchlist;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.tournament.Tournament;
import com.synerex.tournament.match.TournamentMatchInfo;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentMatchListLayout extends RelativeLayout {
	/**
	 * Callbacks to the host: one fires for the back button, the other fires after a tapped match's
	 * details have loaded from the server.
	 */
	public interface IChessTournamentMatchList {
		public void onClickBackTournamentMatchListLayout();
		public void onClickTournamentMatch(TournamentMatchInfo tournamentMatchInfo);
	}
	
	private Context mContext;
	private ListView tournamentMatchListView;
	/**
	 * Only its id is used, to pick which match list to request.
	 */
	private Tournament tournament;
	
	private IChessTournamentMatchList delegate;
	
	public TournamentMatchListLayout (Context context, Tournament tournament, IChessTournamentMatchList delegate) {
		super(context);
		this.delegate = delegate;
		this.tournament = tournament;
		mContext = context;
		setBackgroundResource(R.drawable.wait_bg);

		View header = new View(context);
		header.setBackgroundResource(R.drawable.default_header);
		// Header height is width * 64 / 480, so a 480 px wide screen gets a 64 px bar. The back
		// button is the same 64 x 64 size, and the title spans the middle half at left margin
		// width / 4.
		RelativeLayout.LayoutParams lpHeader = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenWidth * 64 / 480);
		addView(header, lpHeader);
		
        TextView title = new AutoScaleTextView(context, Global.screenWidth / 12);
        title.setTextColor(Color.rgb(254, 219, 101));
        title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
        title.setTypeface(Global.tf_miriad_bold);
        title.setText("Tournament Match List Layout");
        title.setGravity(Gravity.CENTER);
        LayoutParams lpTitle = new LayoutParams(Global.screenWidth / 2, Global.screenWidth * 64 / 480);
        lpTitle.leftMargin = Global.screenWidth / 4;
        addView(title, lpTitle);
        
        Button btnBack = new Button(context);
        btnBack.setBackgroundDrawable(Utils.getStateButton(context, R.drawable.btn_back_active, R.drawable.btn_back, 0));
        LayoutParams lpBtnBack = new LayoutParams(Global.screenWidth * 64 / 480, Global.screenWidth * 64 / 480);
        addView(btnBack, lpBtnBack);
        // Only the delegate is called on back; this layout does not remove itself.
        btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onClickBackTournamentMatchListLayout();
			}
		});
        
        tournamentMatchListView = new ListView(mContext);
        tournamentMatchListView.setDividerHeight(5);
        tournamentMatchListView.setCacheColorHint(Color.TRANSPARENT);
        RelativeLayout.LayoutParams lpList = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenHeight - Global.screenWidth * 64 / 480);
        // The list starts at width * 124 / 480, which is 124 px on a 480 px screen, below the
        // header bar.
        lpList.topMargin = Global.screenWidth * 124/ 480;
        addView(tournamentMatchListView, lpList);
        
        // Called before the schedule button is created, so the list load begins during
        // construction. The list view must already exist, because the reply handler sets its
        // adapter.
        updateMatchListView();
        
        Button btnSchedule = new AutoScaleTextView(mContext, Global.screenWidth * 32 / 480);
        btnSchedule.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal, 0));
        btnSchedule.setText("Schedule Match");
        btnSchedule.setTextColor(Color.rgb(254, 219, 101));
        btnSchedule.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
        btnSchedule.setTypeface(Global.tf_miriad_bold);
        btnSchedule.setGravity(Gravity.CENTER);
        btnSchedule.setPadding(Global.screenWidth / 100, 0, Global.screenWidth / 100, 0);
        RelativeLayout.LayoutParams lpBtnSchedule = new RelativeLayout.LayoutParams(Global.screenWidth / 5, Global.screenWidth * 48 / 480);
        // Puts the button at the right edge with a margin of width / 40: on a 480 px screen it is
        // 96 px wide at left 480 - 96 - 12 = 372 and top 8.
        lpBtnSchedule.leftMargin = Global.screenWidth - Global.screenWidth / 5 - Global.screenWidth/40;
        lpBtnSchedule.topMargin = Global.screenWidth * 8 / 480;
        addView(btnSchedule, lpBtnSchedule);
        btnSchedule.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scheduleTournament();
			}
		});
	}
	
	/**
	 * Sends a fixed GET request and shows the raw reply text in a toast; the screen's list is not
	 * changed. If the request throws, txt stays as initialised, so the toast shows the prefix
	 * alone.
	 */
	private void scheduleTournament() {
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		new AsyncTask<Object, Void, String>() {
        	@Override
        	protected void onPreExecute() {
        		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        		progressDialog.setMessage("Scheduling tournament...");
        		progressDialog.setCancelable(false);
        		progressDialog.show();
        	};
        	
			@Override
			protected String doInBackground(Object... params) {
				String txt = "";
				
				final String url = "http://game-server.example/gamecenter/ChineseChess/Tournament/be/md/swiss/Test.php";
				final HttpClient httpClient = new DefaultHttpClient();
				final HttpGet httpGet = new HttpGet(
						url.replaceAll(" ", "%20"));
				try {
					// Execute HTTP GET request
					final HttpResponse httpResponse = httpClient
							.execute(httpGet);
					final InputStream is = httpResponse.getEntity()
							.getContent();

					 BufferedInputStream bis = new BufferedInputStream(is);
					 ByteArrayBuffer baf = new ByteArrayBuffer(200);
					 int current = 0;
					 // Reads the body one byte at a time into a growing buffer, then decodes it
					 // with the platform default charset.
					 while ((current = bis.read()) != -1) {
						 baf.append((byte) current);
					 }
					 txt = new String(baf.toByteArray());
					 System.out.println("Message: " + txt);
				} catch (final Exception e) {
					e.printStackTrace();
				}
				return txt;
			}
			
			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				Toast.makeText(mContext, "Message: " + result, Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * Requests a new match for a hardcoded tournament id of 1, not this layout's tournament, and
	 * only shows the reply in a toast.
	 */
	private void createNewTournamentMatch() {
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		new AsyncTask<Object, Void, Object>() {
        	@Override
        	protected void onPreExecute() {
        		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        		progressDialog.setMessage("Create new tournament match...");
        		progressDialog.setCancelable(false);
        		progressDialog.show();
        	};
        	
			@Override
			protected Object doInBackground(Object... params) {
				String url = "http://game-server.example/gamecenter/ChineseChess/Tournament/create_tournament_match.php?TournamentId=1";
		        HttpClient httpClient = new DefaultHttpClient();
		        HttpGet httpGet = new HttpGet(url.replaceAll(" ", "%20"));
		        try{
		            // Execute HTTP GET request
		            HttpResponse httpResponse = httpClient.execute(httpGet);
		            InputStream is = httpResponse.getEntity().getContent();
		            BufferedInputStream bis = new BufferedInputStream(is);
		            ByteArrayBuffer baf = new ByteArrayBuffer(20);
		            int current = 0;
		            while ((current = bis.read()) != -1) {
		                baf.append((byte) current);
		            }
		            final String txt = new String(baf.toByteArray());
		            Log.i("Get Tournament Match List Layout", "Message: " + txt);
		            // The toast must be shown on the UI thread, so it is posted to this view
		            // rather than shown from the background thread.
		            post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mContext, "Message: " + txt, Toast.LENGTH_LONG).show();
						}
					});
		        }catch (Exception e) {
		            e.printStackTrace();
		        }
		        return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				progressDialog.dismiss();
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * Loads this tournament's matches and installs a new adapter and row click handler each time
	 * it runs. The parsed records are copied out of the JSON one field at a time.
	 */
	private void updateMatchListView() {
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		new AsyncTask<Object, Void, Object>() {
        	@Override
        	protected void onPreExecute() {
        		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        		progressDialog.setMessage("Loading tournament match list...");
        		progressDialog.setCancelable(false);
        		progressDialog.show();
        	};
        	
			@Override
			protected Object doInBackground(Object... params) {
				String url = "http://game-server.example/gamecenter/ChineseChess/Tournament/get_chinesechess_tournament_match_list.php?TournamentId=" + tournament.getId();
		        HttpClient httpClient = new DefaultHttpClient();
		        HttpGet httpGet = new HttpGet(url.replaceAll(" ", "%20"));
		        try{
		            // Execute HTTP GET request
		            HttpResponse httpResponse = httpClient.execute(httpGet);
		            InputStream is = httpResponse.getEntity().getContent();
		            BufferedInputStream bis = new BufferedInputStream(is);
		            ByteArrayBuffer baf = new ByteArrayBuffer(20);
		            int current = 0;
		            while ((current = bis.read()) != -1) {
		                baf.append((byte) current);
		            }
		            final String txt = new String(baf.toByteArray());
		            Log.i("Get Tournament Match List Layout", "Message: " + txt);
		            // Parsing and building the adapter happen in this posted Runnable, because the
		            // ListView may only be changed on the UI thread.
		            post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mContext, "Message: " + txt, Toast.LENGTH_LONG).show();
							
							final ArrayList<TournamentMatchInfo> matchInfoList = new ArrayList<TournamentMatchInfo>();
							try {
								JSONObject jsTournamentMatchs = new JSONObject(txt);
								// Any Result other than "Success" (case ignored) leaves
								// matchInfoList empty. The adapter below is still set, so the list
								// shows no rows instead of keeping the old ones.
								if(jsTournamentMatchs.getString("Result")
										.equalsIgnoreCase("Success")) {
									Log.i("Tournament Match List Layout",
											"Update Match List View: success");
									
									JSONArray jsMatchArray = jsTournamentMatchs.getJSONArray("TournamentMatchs");
									int size = jsMatchArray.length();
									for(int i = 0; i < size; i++) {
										JSONObject jsMatch = jsMatchArray.getJSONObject(i);
										TournamentMatchInfo mi = new TournamentMatchInfo();
										mi.setTournamentMatchId(jsMatch.getInt("TournamentMatchId"));
										mi.setResult(jsMatch.getString("Result"));
										mi.setTournamentId(jsMatch.getInt("TournamentId"));
										mi.setMatchId(jsMatch.getInt("MatchId"));
										mi.setMatchName(jsMatch.getString("MatchName"));
										mi.setRedUserId(jsMatch.getInt("RedUserId"));
										mi.setBlackUserId(jsMatch.getInt("BlackUserId"));
										mi.setTimeStart(jsMatch.getString("TimeStart"));
										mi.setTimeEnd(jsMatch.getString("TimeEnd"));
										mi.setRound(jsMatch.getInt("Round"));
										
										matchInfoList.add(mi);
									}
								} else {
									Log.i("Tournament Match List Layout",
											"Update Match List View: failed");
								}
							} catch (JSONException e) {
								// A JSONException stops parsing there, but matches already added
								// stay in the list and are still shown.
								e.printStackTrace();
							}
							// Width is passed twice; the adapter derives the row height from the
							// first width argument alone.
							final TournamentMatchListAdapter adpt = new TournamentMatchListAdapter(mContext, matchInfoList, Global.screenWidth, Global.screenWidth / 5);
							tournamentMatchListView.setAdapter(adpt);
							tournamentMatchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The tapped record supplies only its id. A fresh, empty
									// TournamentMatchInfo is what gets filled from the server and
									// handed to the delegate, so the list's own record is left as
									// it is.
									TournamentMatchInfo tournamentMatchInfo = adpt.getItem(position);
									TournamentMatchInfo temp = new TournamentMatchInfo();
									joinTournamentMatchFromServer(tournamentMatchInfo.getTournamentMatchId(), temp);
								}
							});
						}
					});
		        }catch (Exception e) {
		            e.printStackTrace();
		        }
		        return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				progressDialog.dismiss();
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Fills tournamentMatchInfo from the server, then passes it to the delegate once a successful
	 * reply has filled it. A failed request leaves the list shown.
	 */
	private void joinTournamentMatchFromServer(final int tournamentMatchId, final TournamentMatchInfo tournamentMatchInfo) {
		// Each tap starts a separate request and spinner. The spinner is not cancelable, so it
		// blocks further taps until it is dismissed.
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		new AsyncTask<Object, Void, Object>() {
        	@Override
        	protected void onPreExecute() {
        		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        		progressDialog.setMessage("Getting tournament match info from server...");
        		progressDialog.setCancelable(false);
        		progressDialog.show();
        	};
        	
			@Override
			protected Object doInBackground(Object... params) {
				String url = "http://game-server.example/gamecenter/ChineseChess/Tournament/get_chinesechess_tournament_match_info.php?TournamentMatchId=" + tournamentMatchId;
		        HttpClient httpClient = new DefaultHttpClient();
		        HttpGet httpGet = new HttpGet(url.replaceAll(" ", "%20"));
		        try{
		            // Execute HTTP GET request
		            HttpResponse httpResponse = httpClient.execute(httpGet);
		            InputStream is = httpResponse.getEntity().getContent();
		            BufferedInputStream bis = new BufferedInputStream(is);
		            ByteArrayBuffer baf = new ByteArrayBuffer(20);
		            int current = 0;
		            while ((current = bis.read()) != -1) {
		                baf.append((byte) current);
		            }
		            final String txt = new String(baf.toByteArray());
		            Log.i("Get Tournament Match List Layout", "Message: " + txt);
		            // The delegate callback comes from inside this posted Runnable, so the host
		            // receives it on the UI thread.
		            post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mContext, "Message: " + txt, Toast.LENGTH_LONG).show();

							try {
								JSONObject jsTournamentMatchs = new JSONObject(txt);
								if(jsTournamentMatchs.getString("Result")
										.equalsIgnoreCase("Success")) {
									Log.i("Tournament Match List Layout",
											"Update Match List View: success");
									
									JSONArray jsMatchArray = jsTournamentMatchs.getJSONArray("TournamentMatchs");
									int size = jsMatchArray.length();
									// Every array element writes into the same object, so with
									// several entries the last one wins. Round is not set here,
									// but MatchData is, unlike in the list load.
									for(int i = 0; i < size; i++) {
										JSONObject jsMatch = jsMatchArray.getJSONObject(i);
										
										tournamentMatchInfo.setTournamentMatchId(jsMatch.getInt("TournamentMatchId"));
										tournamentMatchInfo.setResult(jsMatch.getString("Result"));
										tournamentMatchInfo.setTournamentId(jsMatch.getInt("TournamentId"));
										tournamentMatchInfo.setMatchId(jsMatch.getInt("MatchId"));
										tournamentMatchInfo.setMatchName(jsMatch.getString("MatchName"));
										tournamentMatchInfo.setRedUserId(jsMatch.getInt("RedUserId"));
										tournamentMatchInfo.setBlackUserId(jsMatch.getInt("BlackUserId"));
										tournamentMatchInfo.setTimeStart(jsMatch.getString("TimeStart"));
										tournamentMatchInfo.setTimeEnd(jsMatch.getString("TimeEnd"));
										tournamentMatchInfo.setMatchData(jsMatch.getString("MatchData"));
									}
									// Reached on any "Success" reply, even when the array is
									// empty. In that case the delegate gets the object exactly as
									// it was passed in.
									delegate.onClickTournamentMatch(tournamentMatchInfo);
								} else {
									Log.i("Tournament Match List Layout",
											"Update Match List View: failed");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		        }catch (Exception e) {
		            e.printStackTrace();
		        }
		        return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				progressDialog.dismiss();
				super.onPostExecute(result);
			}
		}.execute();
	}
}
