/*
 * Shows a saved-game browser: a path field, a file list filtered by a "sav" pattern, a pop-up of
 * file operations and a Load button. A FileChooserCore holds the current folder; the
 * FileItemAdapter is built on that core and tracks the selected row, and the core writes each
 * folder it reports back into the path field. Loading parses the selected file into a
 * MatchControlData, stores the folder in preferences for the next visit, and starts PlayActivity
 * with the match packed as JSON.
 */
package com.synerex.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.activity.PlayActivity;
import com.synerex.chess_engine.MatchControlData;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.delegate.IChessHeader;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.FileChooser.FileActionPopUp;
import com.synerex.util.FileChooser.FileChooserCore;
import com.synerex.util.FileChooser.FileItem;
import com.synerex.util.FileChooser.FileItemAdapter;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadGameLayout extends RelativeLayout {
	private Context mContext;
	private int width, height;
	private IChessHeader delegate;
	/**
	 * Created in setupUI before the adapter, which is handed it; the editor listener and the
	 * pop-up use it only after setup.
	 */
	private FileChooserCore core;
	private ListView fileList;
	private FileItemAdapter fileItemAdapter;
	private EditText tvFolder;
	private boolean enableStart = true;
	public LoadGameLayout(Context context, int _width, int _height, IChessHeader _delegate) {
		super(context);
		mContext = context;
		width = _width;
		height = _height;
		delegate = _delegate;
		setupUI();
	}
	private void setupUI()
	{
		this.setBackgroundResource(R.drawable.foreground);
		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		RelativeLayout.LayoutParams lpBgHeader = new RelativeLayout.LayoutParams(width, width*80/480);
		addView(bgHeader, lpBgHeader);
		
		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
		RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(width*64/480, width*64/480);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onClickBack();
			}
		});
		addView(btnBack, lpBtnBack);
		
		AutoScaleTextView btnPlay = new AutoScaleTextView(mContext, width*32/480);
		btnPlay.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal, 0));
		btnPlay.setText(LanguageController.getValue("_T_COMMON_BTN_LOAD"));
		btnPlay.setTypeface(Global.tf_miriad_bold);
		btnPlay.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		btnPlay.setTextColor(Color.rgb(0xfe, 0xdb, 0x65));
		btnPlay.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lpBtnPlay = new RelativeLayout.LayoutParams(width/5, width*48/480);
		// Right-aligns the button with a width/40 gap; at width 480 it runs from 372 to 468.
		lpBtnPlay.leftMargin = width - width/5 - width/40;
		lpBtnPlay.topMargin = width*8/480;
		addView(btnPlay, lpBtnPlay);
		btnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 means no row is selected, and that case only plays the denial sound.
				if (fileItemAdapter.getIndexSelected() != -1) {
					MatchControlData matchControlData = new MatchControlData();

					// LoadGame fills matchControlData from the chosen file; a false result shows
					// the cannot-load toast instead.
					if (ChessCommon.LoadGame(((FileItem) fileItemAdapter.getItem(
							fileItemAdapter.getIndexSelected())).getFile(),
							matchControlData)) {
						// Storing the folder under savePath makes the next LoadGameLayout open
						// there, through the read just before core.loadFolder below.
						Global.editor.putString(ChessCommon.savePath, core.getCurrentFolder()
								.getAbsolutePath());
						Global.editor.commit();
						
						if (enableStart) {
							enableStart = false;

							// These keys are what PlayActivity receives under the
							// ChineseChessMatch extra, and GameFinished is always false here. A
							// JSONException is only printed, so the activity still starts with
							// whatever keys were put.
							JSONObject jsData = new JSONObject();

							try {
								jsData.put("ChessController",
										matchControlData.getChessController()
												.getJSONData());
								jsData.put("SetQuanCo",
										ChessCommon
												.convertDesktoString(matchControlData
														.getSetQuanCo()));
								jsData.put("GameFinished", false);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							Intent play = new Intent(mContext,
									PlayActivity.class);
							play.putExtra("ChineseChessMatch",
									jsData.toString());
							// The cast needs mContext to be an Activity; any other context throws
							// here.
							mContext.startActivity(play);
							((Activity) mContext).overridePendingTransition(
									R.anim.in_right,
									R.anim.out_left);

							enableStart = true;
						}
					} else
						Toast.makeText(
								mContext,
								LanguageController
										.getValue("_T_LOAD_CANNOT_LOAD_GAME"),
								Toast.LENGTH_SHORT).show();
				}
				else
				{
					Global.PlaySound_Move(R.raw.denial, mContext);
				}
			}
		});
		
		TextView title = new AutoScaleTextView(mContext, width/12);
		
		title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(0xfe, 0xdb, 0x65));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(LanguageController.getValue("_T_LOAD_TITLE"));
		title.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(width/2, width*64/480);
		lpTitle.leftMargin = width/4;
		addView(title, lpTitle);
		
		//path
		tvFolder = new EditText(mContext);
		tvFolder.setTypeface(Global.tf_Roboto);
		tvFolder.setSingleLine();
		tvFolder.setTextColor(Color.BLACK);
		tvFolder.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*24/480);
		tvFolder.setInputType(InputType.TYPE_CLASS_TEXT);
		tvFolder.setImeOptions(EditorInfo.IME_ACTION_GO);
		tvFolder.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Pressing Go loads the typed path into the core and redraws the list; returning
				// false leaves the action unconsumed.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					core.loadFolder(tvFolder.getText().toString());
					fileItemAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		RelativeLayout.LayoutParams lpTvFolder = new RelativeLayout.LayoutParams(width*430/480, width*54/480);
		// Placed just below the 80/480 header.
		lpTvFolder.topMargin = width*84/480;
		lpTvFolder.leftMargin = width/40;
		addView(tvFolder, lpTvFolder);
		
		//list file
		fileList = new ListView(mContext);
		fileList.setDivider(mContext.getResources().getDrawable(R.drawable.menu_line));
		fileList.setCacheColorHint(Color.TRANSPARENT);
		RelativeLayout.LayoutParams lpFileList = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		// Starts below the path field and stays width/24 above the bottom.
		lpFileList.topMargin = width*136/480;
		lpFileList.bottomMargin = width/24;
		addView(fileList, lpFileList);
		
		// Overriding this callback keeps tvFolder showing the absolute path of each folder the
		// core reports as current.
		core = new FileChooserCore() {
			@Override
			public void setCurrentFolderName(File currentFolder) {
				tvFolder.setText(currentFolder.getAbsolutePath());
			}
		};
		// The pattern is built from the save extension; how it matches names is left to
		// FileChooserCore.
		core.setFilter(".*" + "sav" + "|");
		// Opens the folder last stored under savePath, defaulting to dataPath; a folder that no
		// longer exists is passed as null.
		File folder = new File(Global.setup.getString(ChessCommon.savePath, ChessCommon.dataPath));
		core.loadFolder(folder.exists() ? folder : null);
		// Built after the core because it takes the core as an argument.
		fileItemAdapter = new FileItemAdapter(mContext, width, core, true);
		fileList.setAdapter(fileItemAdapter);
		
		final Button btnPopUp = new Button(mContext);
		btnPopUp.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.load_btn_popup_active, R.drawable.load_btn_popup, 0));
		btnPopUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh pop-up is built on each tap, and every action dismisses it after
				// running. The -width/2 offset moves the width/2-wide pop-up left of the button;
				// at width 480 the button sits at 440, so the pop-up spans 200 to 440.
				new FileActionPopUp(mContext , width/2, width*50/480){
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.file_action_btn_refresh:
							fileItemAdapter.refresh();
							getPopup().dismiss();
							break;
						case R.id.file_action_btn_rename:
							fileItemAdapter.rename();
							getPopup().dismiss();
							break;
						case R.id.file_action_btn_copy:
							fileItemAdapter.copy();
							getPopup().dismiss();
							break;
						case R.id.file_action_btn_cut:
							fileItemAdapter.cut();
							getPopup().dismiss();
							break;
						case R.id.file_action_btn_paste:
							fileItemAdapter.paste();
							getPopup().dismiss();
							break;
						case R.id.file_action_btn_delete:
							fileItemAdapter.delete();
							getPopup().dismiss();
							break;
						case R.id.file_action_btn_newfolder:
							fileItemAdapter.createNewFolder();
							getPopup().dismiss();
							break;
						case R.id.file_action_btn_default_path:
							// Resets to the default data folder and redraws the list, as the Go
							// key does for a typed path.
							core.loadFolder(ChessCommon.dataPath);
							fileItemAdapter.notifyDataSetChanged();
							getPopup().dismiss();
							break;
						default:
							break;
						}
					}
				}.getPopup().showAsDropDown(btnPopUp, -width/2, 0);
			}
		});
		RelativeLayout.LayoutParams lpBtnPopUp = new RelativeLayout.LayoutParams(width/10, width/10);
		// Sits at the same height as the path field, to its right.
		lpBtnPopUp.leftMargin = width*11/12;
		lpBtnPopUp.topMargin = width*84/480;
		addView(btnPopUp, lpBtnPopUp);
	}
}
