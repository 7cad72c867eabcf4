/*
 * Shows a screen listing games read from a local SQLite database, under a header with a back
 * button, a title and a settings button that opens a drop-down of refresh, search and download
 * actions. Tapping a row or confirming a search passes the chosen data to the IChessHeader
 * delegate. setAdapter reopens the database through the shared DBManager and reads the rows off
 * the UI thread. A download goes through askDownloadDB and then downloadDB, whose success calls
 * setAdapter(true) to reload from the new file.
 */
package com.synerex.layout.game_tour.gamelist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.database.DBManager;
import com.synerex.delegate.IChessHeader;
import com.synerex.layout.game_tour.matchlist.MatchData;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Child sizes come from the width passed in, scaled against a 480-unit design grid, so the layout
 * keeps its proportions on any screen width.
 */
public class GameTourLayout extends RelativeLayout {
	private Context mContext;
	private IChessHeader delegate;
	private ListView gameLV;
	private final String dataFilePath = "http://files.example/GameCenter/ChineseChess/Database/ChineseChessDB.db";
	private final int width, height, FileLength = 15544;

	public GameTourLayout(Context context, int w, int h,
			IChessHeader del) {
		super(context);
		this.mContext = context;
		this.width = w;
		this.height = h;
		this.delegate = del;
		// setupUI reads width, so the field assignments above must come before this call.
		setupUI();
	}

	private void setupUI() {
		setBackgroundResource(R.drawable.foreground);
		
		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		// The header height is width*80/480: a width of 480 gives 80 px, and 720 gives 120 px.
		RelativeLayout.LayoutParams lpBgHeader = new RelativeLayout.LayoutParams(
				this.width, this.width * 80 / 480);
		addView(bgHeader, lpBgHeader);
		
		Button btnBack = new Button(this.mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
		// A square of width*64/480 with no margins, so the back button sits at the top-left corner
		// of the header.
		LayoutParams lpBtnBack = new LayoutParams(
					this.width * 64 / 480,
					this.width * 64 / 480);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delegate.onClickBack();
			}
		});
		addView(btnBack, lpBtnBack);
		
		AutoScaleTextView tvTitle = new AutoScaleTextView(mContext, width / 12);
		tvTitle.setShadowLayer(1.0f, 0.0f, 1.0f, Color.parseColor("#000000"));
		tvTitle.setTextColor(Color.rgb(0xFE, 0xDB, 0x65));
		tvTitle.setTypeface(Global.tf_miriad_bold);
		tvTitle.setText("Game List");
		tvTitle.setGravity(Gravity.CENTER);
		LayoutParams lpTitle = new LayoutParams(
				this.width / 2,
				this.width * 64 / 480);
		// A width of width/2 with a left margin of width/4 centres the title: at 480 px it spans
		// 120 to 360.
		lpTitle.leftMargin = this.width / 4;
		addView(tvTitle, lpTitle);
		
		Button btnPopUp = new Button(this.mContext);
		btnPopUp.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_tour_setting_active, R.drawable.btn_tour_setting, 0));
		LayoutParams lpBtnPopUp = new LayoutParams(
					this.width * 64 / 480,
					this.width * 64 / 480);
		// The margin of 416 plus the button size of 64 equals 480, so the button's right edge
		// meets the right edge of the screen.
		lpBtnPopUp.leftMargin = this.width * 416 / 480;
		addView(btnPopUp, lpBtnPopUp);
		btnPopUp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup overrides onClick and dispatches on the clicked view's id, and each
				// action branch dismisses the popup after starting its work. Refresh passes false,
				// so a missing database file does not bring up the download prompt.
				GameListPopUp gameListPopUp = new GameListPopUp(mContext, width * 5 / 12, width * 50 / 480){

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.tour_popup_btn_refresh:
							setAdapter(false);
							this.getPopup().dismiss();
							break;
							
						case R.id.tour_popup_btn_search:
							search();
							this.getPopup().dismiss();
							break;
							
						case R.id.tour_popup_btn_download:
							askDownloadDB();
							this.getPopup().dismiss();
							break;

						default:
							Log.i("GameTourPopup","No button, error!");
							break;
						}
					}
					
				};
				gameListPopUp.getPopup().showAsDropDown(btnPopUp, 0, 0);
			}
		});
		
		gameLV = new ListView(mContext);
		gameLV.setDivider(mContext.getResources().getDrawable(R.drawable.menu_line));
		gameLV.setCacheColorHint(Color.TRANSPARENT);
		RelativeLayout.LayoutParams lpList = new RelativeLayout.LayoutParams(
				this.width, LayoutParams.WRAP_CONTENT);
		// The top margin equals the header height, so the list starts just below the header.
		lpList.topMargin = this.width * 80 / 480;
		addView(gameLV, lpList);
		
		gameLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cast holds because the adapter is built from an ArrayList of GameList in
				// setAdapter.
				GameList data = (GameList)parent.getItemAtPosition(position);
				delegate.onClickPlay(data);
			}
		});
	}

	/**
	 * With ask true, a missing external file brings up the download dialog. The dialog does not
	 * block, so loading continues straight after it is shown.
	 */
	public void setAdapter(boolean ask) {
		if(ask){
			File fileDB = new File(Environment.getExternalStorageDirectory().getPath() + "/MelnoTor/ChineseChessDB.db");
			if(!fileDB.exists()){
				askDownloadDB();
			}
		}
		
		// The shared handle is closed first so that reopening picks up a file that a download has
		// just replaced.
		DBManager.closeDB();
		
		// The || short-circuits, so the copy in the app's private data directory is tried only
		// when the external file fails to open. If both fail, no task runs and the list keeps its
		// current adapter.
		if(DBManager.openDB(Environment.getExternalStorageDirectory().getPath() + "/MelnoTor/ChineseChessDB.db")||
		DBManager.openDB("data/data/"+Global.packageName+"/ChineseChessDB.db")){
			AsyncTask<Integer, Void, ArrayList<GameList>> adptTask = new AsyncTask<Integer, Void, ArrayList<GameList>>() {
	
				@Override
				protected ArrayList<GameList> doInBackground(Integer... params) {
					// A null result is the failure signal for onPostExecute. An SQLiteException
					// during the read leaves the value null.
					ArrayList<GameList> gameList = null;
					try{
						gameList = DBManager.getGameList();
					}catch(SQLiteException e){
						
					}
					return gameList;
				}
	
				@Override
				protected void onPostExecute(ArrayList<GameList> result) {
					// This runs on the UI thread and replaces any earlier adapter. The row height
					// is width*72/480, so 72 px at a width of 480.
					if(result!=null){
						GameListAdapter gameListApt = new GameListAdapter(
								mContext, result, width,
								width * 72 / 480);
						gameLV.setAdapter(gameListApt);
					}else{
						Toast.makeText(mContext, "Error, file database corrupted!", Toast.LENGTH_LONG).show();
					}
					super.onPostExecute(result);
				}
	
			};
	
			// From Honeycomb on, execute() runs tasks one at a time on a single thread, so the
			// thread pool is requested explicitly so this load does not wait behind other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				adptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				adptTask.execute();
			}
		}
	}

	private void askDownloadDB() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setIcon(R.drawable.ic_launcher);
		alertbox.setTitle("Chinese Chess Master");
		
		File fileDB = new File(Environment.getExternalStorageDirectory().getPath() + "/MelnoTor/ChineseChessDB.db");
		// The prompt asks to replace the file when it already exists and to download it otherwise.
		// Either way, OK starts the same download.
		if(fileDB.exists()){
			alertbox.setMessage(LanguageController.getValue("_T_TOUR_ASKREPLACE"));
		}else{
			alertbox.setMessage(LanguageController.getValue("_T_TOUR_ASKDOWN"));
		}
	    alertbox.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	downloadDB();
	        }
	    });

	    // The empty listener only lets the button close the dialog without doing anything.
	    alertbox.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    });
	    AlertDialog alert = alertbox.create();
	    alert.show();
	}
	
	private void search() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setIcon(R.drawable.ic_launcher);
		alertbox.setTitle(LanguageController.getValue("_T_ONLINE_SEARCH"));
		
		LinearLayout content = new LinearLayout(mContext);
		content.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvName = new TextView(mContext);
		tvName.setText(LanguageController.getValue("_T_TOUR_NAME")+":");
		content.addView(tvName);
		
		// The field is final so that the OK listener below can read what was typed.
		final EditText edtName = new EditText(mContext);
		edtName.setHint(LanguageController.getValue("_T_TOUR_NAMEHINT"));
		content.addView(edtName);
		
		alertbox.setView(content);
		
	    alertbox.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// The text is passed as typed, including an empty string. The query runs
	        	// synchronously on the UI thread, and its list of MatchData goes to the delegate's
	        	// onClickPlay overload that takes a list.
	        	ArrayList<MatchData> mChessList = DBManager.searchMatch(edtName.getText().toString());
	        	delegate.onClickPlay(mChessList);
	        }
	    });

	    alertbox.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    });
	    AlertDialog alert = alertbox.create();
	    alert.show();
	}

	private void downloadDB() {
		final ProgressDialog mProgressDialog  = new ProgressDialog(mContext);
		mProgressDialog .setIcon(R.drawable.ic_launcher);
		mProgressDialog.setTitle(LanguageController.getValue("_T_TOUR_LOADINGDB"));
		// The dialog is indeterminate and onProgressUpdate only calls super, so the published
		// percentages do not move any bar.
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Because the dialog cannot be cancelled, the back key does nothing and only the neutral
		// Cancel button can end the download.
		mProgressDialog.setCancelable(false);

		final AsyncTask<Object, Integer, Boolean> loadTask = new AsyncTask<Object, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				mProgressDialog.show();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// mkdir creates only the last directory level. If that fails, false is returned
				// and the failure toast is shown.
				File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/MelnoTor");
				
				if(!dir.exists()){
					if(!dir.mkdir()){
						return false;
					}
				}
				
				InputStream input = null;
			    OutputStream output = null;
			    HttpURLConnection connection = null;
			    
			    try {
			        URL url = new URL(dataFilePath);
			        connection = (HttpURLConnection) url.openConnection();
			        connection.connect();

			        // expect HTTP 200 OK, so we don't mistakenly save error report
			        // instead of the file
			        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			            Log.i("Load Game Tour Database", "Server returned HTTP " + connection.getResponseCode()
			                    + " " + connection.getResponseMessage());
			            
			            return false;
			        }

			        // this will be useful to display download percentage
			        // might be -1: server did not report the length
			        int fileLength = connection.getContentLength();

			        // download the file
			        input = connection.getInputStream();
			        // Writing to a .part file and renaming it after a full copy keeps partial data
			        // from ever appearing under the name that setAdapter opens.
			        output = new FileOutputStream(dir.getAbsolutePath() + "/ChineseChessDB.db.part");

			        byte data[] = new byte[4096];
			        // total counts the bytes received. With a content length of 20000 and 5000
			        // bytes read, the progress published is 5000*100/20000 = 25.
			        long total = 0;
			        int count;
			        while ((count = input.read(data)) != -1) {
			            // on cancel, close the stream so the next read fails
			            if (isCancelled()) {
			                input.close();
			            }
			            total += count;
			            // publishing the progress....
			            if (fileLength > 0) // only if total length is known
			                publishProgress((int) (total * 100 / fileLength));
			            output.write(data, 0, count);
			        }
			        output.close();
			        // The rename is what puts the finished file under its real name. If the rename
			        // fails, false is returned and the old file stays as it was.
			        if (!new File(dir, "ChineseChessDB.db.part").renameTo(new File(dir, "ChineseChessDB.db"))) {
			            return false;
			        }
			    } catch (Exception e) {
			        e.printStackTrace();
			        
			        return false;
			    } finally {
			        // Close is called again here so that streams left open by an exception or an
			        // early return are also released.
			        try {
			            if (output != null)
			                output.close();
			            if (input != null)
			                input.close();
			        } catch (IOException ignored) {
			        }

			        if (connection != null)
			            connection.disconnect();
			    }
			    
			    // This line is reached only when the try block ends without returning false or
			    // throwing.
			    return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The guard covers the case where the Cancel button has already dismissed the
				// dialog.
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				if(result){
					// The file now exists, so setAdapter(true) skips the prompt and reloads the
					// list from it.
					setAdapter(true);
				}else{
					Toast.makeText(mContext, LanguageController.getValue("_T_TOUR_LOADINGFAIL"), Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		};
		// cancel(true) interrupts the worker thread. A cancelled AsyncTask calls onCancelled
		// instead of onPostExecute, so the dialog has to be dismissed here.
		mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadTask.cancel(true);
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
					}
				});
		loadTask.execute();
	}
}
