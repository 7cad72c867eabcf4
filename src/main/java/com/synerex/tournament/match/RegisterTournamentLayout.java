/*
 * Builds a full-screen registration view in code. It has a header bar with a centred title and a
 * back button, a WebView that shows the tournament's register page, and a Register button at the
 * bottom. Button presses go to the caller's IChessRegisterTournament delegate. Pressing Register
 * first starts an AsyncTask that sends the current client user id and the tournament id to the
 * server in an HTTP GET, then calls the delegate at once without waiting for the reply. Each
 * background request shows a blocking spinner, reads the whole response as text, logs it and shows
 * it in a toast.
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
import com.synerex.core.ChessCore;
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

public class RegisterTournamentLayout extends RelativeLayout{
	/**
	 * Callbacks the host implements to react to the back and register buttons; neither one takes
	 * arguments.
	 */
	public interface IChessRegisterTournament {
		public void onClickBackRegisterTournament();
		public void onClickButtonRegister();
	}
	/**
	 * Kept so that toasts posted from background work have a context.
	 */
	private Context mContext;
	/**
	 * Supplies the register page link and the id that registerTournament sends.
	 */
	private Tournament tournament;
	public RegisterTournamentLayout(Context context,Tournament tournament,final IChessRegisterTournament delegate) {
		super(context);
		mContext = context;
		this.tournament = tournament;
		
		View header = new View(context);
		header.setBackgroundResource(R.drawable.default_header);
		// Header height scales with screen width at 64/480, giving 64 px on a 480-px-wide screen;
		// the same unit sizes the back button and offsets the WebView.
		LayoutParams lpHeader = new LayoutParams(Global.screenWidth, Global.screenWidth * 64/480);
		addView(header,lpHeader);
		
		TextView title = new AutoScaleTextView(context, Global.screenWidth/12);
		title.setTextColor(Color.rgb(254, 219, 101));
		title.setShadowLayer(1, 0 ,1, Color.parseColor("#000000"));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText("Register Tournament Layout");
		title.setGravity(Gravity.CENTER);
		// The title is half the screen wide with a quarter-width left margin, so it sits centred
		// over the header.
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
				delegate.onClickBackRegisterTournament();				
			}
		});
		
		WebView webView = new WebView(context);
		// Fills the space between the header and an equal-height bottom strip: on a 480x800 screen
		// the height is 800 - 128 = 672 and the top margin is 64.
		LayoutParams lpWebView = new LayoutParams(Global.screenWidth, 
				(Global.screenHeight - Global.screenWidth * 128/480));
		lpWebView.topMargin = Global.screenWidth * 64/480;
		addView(webView, lpWebView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Returning true after loading the URL in this same view keeps followed links inside the
		// WebView instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient(){
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		    }
		});
		webView.loadUrl(tournament.getRegisterLink());
		
		
		Button btnRegister = new Button(context);
		btnRegister.setText("Register Tournament");
		btnRegister.setBackgroundDrawable(Utils.getStateButton(context, R.drawable.btn_back_active,R.drawable.btn_back, 0));
		LayoutParams lpBtnRegister = new LayoutParams(Global.screenWidth * 120/480, Global.screenWidth * 64/480);
		// Centres the button by taking half the screen minus half its width (120/960 is half of
		// 120/480), so 240 - 60 = 180 on a 480-px-wide screen; the top margin puts it in the
		// bottom strip.
		lpBtnRegister.leftMargin = Global.screenWidth/2 - Global.screenWidth * 120/960;
		lpBtnRegister.topMargin = Global.screenHeight - Global.screenWidth * 64/480;
		addView(btnRegister, lpBtnRegister);
		btnRegister.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request runs in the background, so the delegate is called before the server
				// has replied.
				registerTournament();
				delegate.onClickButtonRegister();
			}
		});
	}
	
	/**
	 * Requests the player list for the tournament id written into the URL and shows the raw reply
	 * in a toast.
	 */
	private void getTournamentPlayerList(){
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		new AsyncTask<Object, Void, Object>(){
			@Override
			protected void onPreExecute() {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Getting playerlist of the tournament...");
				// The spinner cannot be cancelled and stays until onPostExecute dismisses it; that
				// happens even after a failed request, because doInBackground catches every
				// exception.
				progressDialog.setCancelable(false);
				progressDialog.show(); 
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				String url = "http://games.example/gamecenter/ChineseChess/Tournament/get_tournament_player_list.php?TournamentId=2";
				HttpClient httpClient = new DefaultHttpClient();
				// Spaces are the only characters escaped before HttpGet parses the URL.
				HttpGet httpGet = new HttpGet(url.replaceAll(" ", "%20"));
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream is = httpResponse.getEntity().getContent();
		            BufferedInputStream bis = new BufferedInputStream(is);  
		            // Starts at 20 bytes and grows as each byte read from the stream is appended;
		            // the bytes are decoded with the platform default charset.
		            ByteArrayBuffer baf = new ByteArrayBuffer(20);  
		            int current = 0;  
		            while ((current = bis.read()) != -1)  
		            {  
		                baf.append((byte) current);  
		            }
		            final String txt = new String(baf.toByteArray());
		            Log.i("Get Tournament List Layout", "Message: "+txt);
		            // doInBackground runs off the UI thread, so the toast is posted to this view's
		            // thread.
		            post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mContext, "Getting player list of the tournament: "+txt, Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					// Any network or read failure is printed and swallowed; no toast appears and
					// the result stays null.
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
	 * Registers the client user for this layout's tournament with a GET whose query carries both
	 * ids, then toasts the server's raw reply.
	 */
	private void registerTournament(){
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		new AsyncTask<Object, Void, Object>(){
			@Override
			protected void onPreExecute() {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Register player for tournament...");
				progressDialog.setCancelable(false);
				progressDialog.show(); 
			}
			
			@Override
			protected Object doInBackground(Object... params) {				
				// The user id is read from ChessCore inside doInBackground, so it reflects the
				// client context at the time Register is pressed.
				String url = "http://games.example/gamecenter/ChineseChess/Tournament/register_tournament.php?UserId="
						+ChessCore.GetClientContextIUserID()
						+"&TournamentId="+tournament.getId();
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url.replaceAll(" ", "%20"));
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream is = httpResponse.getEntity().getContent();
		            BufferedInputStream bis = new BufferedInputStream(is);  
		            ByteArrayBuffer baf = new ByteArrayBuffer(20);  
		            int current = 0;  
		            while ((current = bis.read()) != -1)  
		            {  
		                baf.append((byte) current);  
		            }
		            final String txt = new String(baf.toByteArray());
		            Log.i("Get Tournament List Layout", "Message: "+txt);
		            post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mContext, "Register Player For Tournament: "+txt, Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					// Failures are only printed; the spinner is still dismissed in onPostExecute.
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
