/*
 * Shows a full-screen list of tournaments fetched over HTTP, with a header, a centred title and a
 * back button. The constructor builds the views and then starts `updateTournamentList`. That
 * method downloads a JSON reply on an `AsyncTask` worker thread, then posts a `Runnable` that
 * parses it on the UI thread, binds the parsed `Tournament` objects through a
 * `TournamentListAdapter`, and wires item taps. Back presses and tapped tournaments go to the
 * `IChessTournament` delegate passed in at construction. A non-cancelable progress dialog covers
 * the screen from `onPreExecute` until `onPostExecute`.
 */
package com.synerex.tournament.match;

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

public class TournamentLayout extends RelativeLayout
{

	/**
	 * Receives the back press and the tapped tournament; the layout does not navigate by itself.
	 */
	private IChessTournament delegate;
	private Context mContext;
	private ListView tournamentListView;

	/**
	 * Every size below is scaled from `Global.screenWidth` and `Global.screenHeight`, so those
	 * must be set before construction. Views are added in drawing order: background header, title,
	 * back button, list.
	 */
	public TournamentLayout(Context context, final IChessTournament delegate)
	{
		super(context);
		mContext = context;
		this.delegate = delegate;
		setBackgroundResource(R.drawable.wait_bg);
		RelativeLayout.LayoutParams lpHeader;

		View headerImg = new View(context);
		headerImg.setBackgroundResource(R.drawable.default_header);
		// The header is full width and 64/480 of the width high, e.g. a 720 px wide screen gives
		// 720 x 96.
		lpHeader = new RelativeLayout.LayoutParams(
				Global.screenWidth, Global.screenWidth * 64 / 480);
		addView(headerImg, lpHeader);

		TextView tvTournamentStart = new AutoScaleTextView(context, Global.screenWidth / 12);
		tvTournamentStart.setTextColor(Color.rgb(254, 219, 101));
		tvTournamentStart.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		tvTournamentStart.setTypeface(Global.tf_miriad_bold);
		tvTournamentStart.setText("Tournament List Layout");
		tvTournamentStart.setGravity(Gravity.CENTER);
		// The title gets the middle half of the header: width w/2 plus a left margin of w/4, e.g.
		// 360 px wide starting at x = 180 on a 720 px screen.
		lpHeader = new RelativeLayout.LayoutParams(Global.screenWidth / 2, Global.screenWidth * 64 / 480);
		lpHeader.leftMargin = Global.screenWidth / 4;
		addView(tvTournamentStart, lpHeader);

		Button btnBack = new Button(context);
		btnBack.setBackgroundDrawable(Utils.getStateButton(context,
				R.drawable.btn_back_active, R.drawable.btn_back, 0));
		// A square as tall as the header, placed at the top-left because it has no margins.
		lpHeader = new RelativeLayout.LayoutParams(Global.screenWidth * 64 / 480, Global.screenWidth * 64 / 480);
		addView(btnBack, lpHeader);
		btnBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				delegate.onClickBackTournament();
			}
		});
		
		tournamentListView = new ListView(context);
		tournamentListView.setDividerHeight(0);
		tournamentListView.setDivider(null);
		tournamentListView.setCacheColorHint(Color.TRANSPARENT);
		lpHeader = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenHeight - Global.screenWidth * 64 / 480);
		// The list starts 124/480 of the width down, e.g. 186 px on a 720 px screen, which is
		// below the 96 px header.
		lpHeader.topMargin = Global.screenWidth * 124 / 480;
		addView(tournamentListView, lpHeader);
		
		// Loading starts during construction, so each new layout fetches the list again.
		updateTournamentList();
	}
	
	private void updateTournamentList()
	{
		// The dialog is created here and captured by the task, which shows it in `onPreExecute`
		// and dismisses it in `onPostExecute`.
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		new AsyncTask<Object, Void, Object>()
		{

			@Override
			protected void onPreExecute()
			{
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading tournament list...");
				// With cancel disabled, the user cannot close the dialog while the request runs.
				// It closes only in `onPostExecute`, which runs even after a failure because
				// `doInBackground` catches every exception.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			protected Object doInBackground(Object... params)
			{
				String url = "http://games.example/gamecenter/ChineseChess/Tournament/get_chinesechess_tournament_list.php?GameId=2";
				HttpClient httpClient = new DefaultHttpClient();
				// Spaces in the URL are replaced with %20 before the request is built.
				HttpGet httpGet = new HttpGet(url.replaceAll(" ", "%20"));
				try
				{
					final HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream is = httpResponse.getEntity().getContent();
					BufferedInputStream bis = new BufferedInputStream(is);
					// The buffer starts at 20 bytes and grows as the body is read one byte at a
					// time through the buffered stream.
					ByteArrayBuffer baf = new ByteArrayBuffer(20);
					int current = 0;

					while ((current = bis.read()) != -1)
					{
						baf.append((byte) current);
					}

					// The bytes are decoded with the platform default charset.
					final String txt = new String(baf.toByteArray());
					Log.i("Get Tournament List Layout", "Message: " + txt);
					// Parse the response and fill the list on the UI thread
					post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(mContext, "Message: " + txt, Toast.LENGTH_LONG).show();
							ArrayList<Tournament> tournamentList = new ArrayList<Tournament>();
							JSONObject jsMessage;
							try
							{
								jsMessage = new JSONObject(txt);
								// Tournaments are read only when "Result" equals "Success",
								// ignoring case. Otherwise the list stays empty, but an adapter is
								// still set, so the screen shows no rows.
								if (jsMessage.getString("Result").equalsIgnoreCase("Success"))
								{
									JSONArray jsTournaments = jsMessage.getJSONArray("Tournaments");
									int size = jsTournaments.length();
									// A missing key or a wrong type throws `JSONException` and
									// ends the loop. Tournaments added before the error are kept
									// and still shown.
									for(int i = 0 ; i < size ; i++)
									{
										JSONObject jsTournament = jsTournaments.getJSONObject(i);
										Tournament tournament = new Tournament();
										tournament.setId(jsTournament.getInt("Id"));
										tournament.setName(jsTournament.getString("Name"));
										tournament.setDescription(jsTournament.getString("Description"));
										tournament.setDescriptionLink(jsTournament.getString("DescriptionLink"));
										tournament.setRegisterLink(jsTournament.getString("RegisterLink"));
										tournament.setState(jsTournament.getInt("State"));
										tournament.setGameId(jsTournament.getInt("GameId"));
										tournamentList.add(tournament);
									}
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
							
							// Each load creates a new adapter that replaces the previous one.
							final TournamentListAdapter adpt = new TournamentListAdapter(getContext(), tournamentList);
							tournamentListView.setAdapter(adpt);
							
							tournamentListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> av, View v, int pos, long arg3)
								{
									// The tapped row's `Tournament` is handed to the delegate; the
									// position indexes the same list the adapter holds.
									delegate.onViewTournament(adpt.getItem(pos));
								}});
						}
					});

				} catch (Exception e)
				{
					// On a network or read failure nothing is posted, so the list keeps whatever
					// adapter it had (none on the first load). The dialog is still dismissed.
					e.printStackTrace();
				}

				// The result is not used by `onPostExecute`.
				return null;
			}

			@Override
			protected void onPostExecute(Object result)
			{
				progressDialog.dismiss();
				super.onPostExecute(result);
			};

		}.execute();
	}

	/**
	 * Callbacks the host must implement: one for a chosen tournament and one for the back button.
	 */
	public interface IChessTournament
	{
		public void onViewTournament(Tournament tournament);
		public void onClickBackTournament();
	}
}
