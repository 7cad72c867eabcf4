/*
 * Builds a tournament detail screen in code. It has a header with a centred title and a back
 * button, a WebView that shows the tournament's description page, and three buttons along the
 * bottom. Register and Tournament Schedule hand the tournament to the caller's
 * IChessTournamentInfo delegate, while Tournament Players is handled here. That button runs an
 * AsyncTask that shows a blocking spinner and fetches this tournament's player list by HTTP GET
 * off the UI thread. It returns the raw reply text to onPostExecute, which dismisses the spinner
 * and shows the text in a toast.
 */
package com.synerex.tournament.match;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.tournament.Tournament;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class TournamentInfoLayout extends RelativeLayout{
	/**
	 * Callbacks for the host; the two tournament callbacks receive the tournament this layout was
	 * built with.
	 */
	public interface IChessTournamentInfo {
		public void onClickBackTournamentInfo();
		public void onRegisterTournament(Tournament tournament);
		public void onClickTournamentMatchList(Tournament tournament);
	}
	private Context mContext;
	private Tournament tournament;
	/**
	 * Stored copy of the delegate; the click handlers use the constructor parameter, which is the
	 * same object.
	 */
	private TournamentInfoLayout.IChessTournamentInfo delegate;
	public TournamentInfoLayout(Context context,Tournament tournament,final TournamentInfoLayout.IChessTournamentInfo delegate) {
		super(context);
		mContext = context;
		this.tournament = tournament;
		this.delegate = delegate;
		
		setBackgroundResource(R.drawable.wait_bg);
		View header = new View(context);
		header.setBackgroundResource(R.drawable.default_header);
		// Header height is screen width times 64/480, giving 64 px on a 480-px-wide screen.
		LayoutParams lpHeader = new LayoutParams(Global.screenWidth, Global.screenWidth * 64/480);
		addView(header,lpHeader);
		
		TextView title = new AutoScaleTextView(context, Global.screenWidth/12);
		title.setTextColor(Color.rgb(254, 219, 101));
		title.setShadowLayer(1, 0 ,1, Color.parseColor("#000000"));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText("Tournamentm Info Layout");
		title.setGravity(Gravity.CENTER);
		LayoutParams lpTitle = new LayoutParams(Global.screenWidth/2, Global.screenWidth * 64/480);
		lpTitle.leftMargin = Global.screenWidth/4;
		addView(title, lpTitle);
		
		Button btnBack = new Button(context);
		btnBack.setBackgroundDrawable(Utils.getStateButton(context, R.drawable.btn_back_active,R.drawable.btn_back, 0));
		LayoutParams lpBtnBack = new LayoutParams(Global.screenWidth * 64/480, Global.screenWidth * 64/480);
		addView(btnBack, lpBtnBack);
		btnBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
		
		WebView webView = new WebView(context);
		// The height leaves a header-sized band above and below: 800 - 128 = 672 on a 480x800
		// screen, with a top offset of 64.
		LayoutParams lpWebView = new LayoutParams(Global.screenWidth, 
				(Global.screenHeight - Global.screenWidth * 128/480));
		lpWebView.topMargin = Global.screenWidth * 64/480;
		addView(webView, lpWebView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Returning true after loading the URL here keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient(){
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		    }
		});
		webView.loadUrl(tournament.getDescriptionLink());
		
		//Button Register
		Button btnRegister = new AutoScaleTextView(context, Global.screenWidth*32/480);
		// AutoScaleTextView is held as a Button, so it must extend Button; this click only
		// notifies the delegate and makes no request here.
		btnRegister.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				delegate.onRegisterTournament(tournament);
			}
		});
		btnRegister.setBackgroundDrawable(Utils.getStateButton(context, R.drawable.button_active, R.drawable.button_normal, 0));
		btnRegister.setText("Register");
		btnRegister.setTextColor(Color.rgb(254, 219, 101));
		btnRegister.setShadowLayer(1, 0 ,1, Color.parseColor("#000000"));
		btnRegister.setTypeface(Global.tf_miriad_bold);
		btnRegister.setGravity(Gravity.CENTER);
		LayoutParams lpBtnRegister = new LayoutParams(Global.screenWidth / 5, Global.screenHeight * 48/480);
		// Right-aligned: screen width minus the button width (W/5) minus a W/40 gap, so 480 - 96 -
		// 12 = 372.
		lpBtnRegister.leftMargin = Global.screenWidth - Global.screenWidth / 5 - Global.screenWidth/40;
		// All three buttons share this top margin, a band of 56/480 of the width above the bottom
		// edge, so 800 - 56 = 744 on a 480x800 screen.
		lpBtnRegister.topMargin = Global.screenHeight - Global.screenWidth * 56/480;
		addView(btnRegister, lpBtnRegister);
		
		
		
		//Button Tournament Match List
		Button btnTournamentMatchList = new AutoScaleTextView(context, Global.screenWidth*32/480);
		btnTournamentMatchList.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				delegate.onClickTournamentMatchList(tournament);
			}
		});
		btnTournamentMatchList.setBackgroundDrawable(Utils.getStateButton(context, R.drawable.button_active, R.drawable.button_normal, 0));
		btnTournamentMatchList.setText("Tournament Schedule");
		btnTournamentMatchList.setTextColor(Color.rgb(254, 219, 101));
		btnTournamentMatchList.setShadowLayer(1, 0 ,1, Color.parseColor("#000000"));
		btnTournamentMatchList.setTypeface(Global.tf_miriad_bold);
		btnTournamentMatchList.setGravity(Gravity.CENTER);
		LayoutParams lpBtnTournamentMatchList = new LayoutParams(Global.screenWidth / 5, Global.screenHeight * 48/480);
		// Left-aligned with the same W/40 gap, which is 12 px on a 480-px-wide screen.
		lpBtnTournamentMatchList.leftMargin = Global.screenWidth /40;
		lpBtnTournamentMatchList.topMargin = Global.screenHeight - Global.screenWidth * 56/480;
		addView(btnTournamentMatchList, lpBtnTournamentMatchList);
		
		//Button Tournament Player List
		Button btnTournamentPlayerList = new AutoScaleTextView(context, Global.screenWidth*32/480);
		btnTournamentPlayerList.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// This button is handled in this class instead of going to the delegate.
				getTournamentPlayerList();
			}
		});
		btnTournamentPlayerList.setBackgroundDrawable(Utils.getStateButton(context, R.drawable.button_active, R.drawable.button_normal, 0));
		btnTournamentPlayerList.setText("Tournament Players");
		btnTournamentPlayerList.setTextColor(Color.rgb(254, 219, 101));
		btnTournamentPlayerList.setShadowLayer(1, 0 ,1, Color.parseColor("#000000"));
		btnTournamentPlayerList.setTypeface(Global.tf_miriad_bold);
		btnTournamentPlayerList.setGravity(Gravity.CENTER);
		LayoutParams lpBtnTournamentPlayerList = new LayoutParams(Global.screenWidth / 5, Global.screenHeight * 48/480);
		// Centred: half the screen minus half the W/5 width, so 240 - 48 = 192.
		lpBtnTournamentPlayerList.leftMargin = Global.screenWidth /2 - Global.screenWidth /10;
		lpBtnTournamentPlayerList.topMargin = Global.screenHeight - Global.screenWidth * 56/480;
		addView(btnTournamentPlayerList, lpBtnTournamentPlayerList);
		
	}
	
	/**
	 * Fetches the player list of this layout's tournament; unlike the delegate buttons, the reply
	 * is shown here.
	 */
	private void getTournamentPlayerList(){
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		new AsyncTask<Object, Void, String>(){
			@Override
			protected void onPreExecute() {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Getting tournament player list...");
				// The spinner cannot be cancelled and stays until onPostExecute, which runs after
				// either success or a caught failure.
				progressDialog.setCancelable(false);
				progressDialog.show(); 
			}
			
			@Override
			protected String doInBackground(Object... params) {
				// Starts empty so a failed request still returns a string; the toast then shows
				// only its prefix.
				String txt = "";
				String url = "http://games.example/gamecenter/ChineseChess/Tournament/get_tournament_player_list.php?TournamentId="+tournament.getId();
				HttpClient httpClient = new DefaultHttpClient();
				// Only spaces are escaped before HttpGet parses the URL.
				HttpGet httpGet = new HttpGet(url.replaceAll(" ", "%20"));
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream is = httpResponse.getEntity().getContent();
		            BufferedInputStream bis = new BufferedInputStream(is);  
		            // Grows from 20 bytes as each byte is appended; the result is decoded with the
		            // platform default charset.
		            ByteArrayBuffer baf = new ByteArrayBuffer(20);  
		            int current = 0;  
		            while ((current = bis.read()) != -1)  
		            {  
		                baf.append((byte) current);  
		            }
		            txt = new String(baf.toByteArray());
		            Log.i("Getting tournament player list", "Message: "+txt);
		            // Returning here hands the text to onPostExecute on the UI thread, so no post
		            // is needed.
		            return txt;
				} catch (Exception e) {
					// Failures are printed and swallowed, leaving txt empty.
					e.printStackTrace();
				}										
				return txt;
			}			
			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				// Runs on the UI thread after doInBackground, so the toast can be shown directly.
				Toast.makeText(mContext, "Getting tournament player list: "+result, Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
			}
		
		}.execute();
	}
	
}
