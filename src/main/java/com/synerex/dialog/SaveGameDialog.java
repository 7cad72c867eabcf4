/*
 * Shows a full-screen dialog where the user picks a folder and a file name and writes the current
 * game to a ".sav" file. Both constructors store the controller and the piece array and then call
 * setupUI, which builds an absolutely positioned layout once, with sizes scaled from width as if
 * the design were 480 px wide. The FileChooserCore holds the current folder and pushes its path
 * into the folder field. The FileItemAdapter lists that folder and serves the popup's file
 * actions. On a successful save, the folder is written through Global.editor under
 * ChessCommon.savePath, and the next dialog reads it back from Global.setup as its starting
 * folder.
 */
package com.synerex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.chess_engine.ChessController;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.FileChooser.FileActionPopUp;
import com.synerex.util.FileChooser.FileChooserCore;
import com.synerex.util.FileChooser.FileItemAdapter;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.File;

public class SaveGameDialog extends Dialog {
	private Context mContext;
	/**
	 * Dialog size in pixels; height only sizes the root layout, and every child size and margin is
	 * derived from width.
	 */
	private int width, height;

	/**
	 * Piece array handed as-is to ChessCommon.SaveGame together with chessController.
	 */
	private int[][] g_SetQuanCo;
	private ChessController chessController;

	private RelativeLayout mContentPopup;

	private FileChooserCore core;
	private ListView fileList;
	private FileItemAdapter fileItemAdapter;

	private EditText edtSave;

	/**
	 * Takes the controller and the piece array from the board instead of receiving them
	 * separately.
	 */
	public SaveGameDialog(Context context, int width, int height, ChessBoard chessBoard) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mContext = context;
		this.width = width;
		this.height = height;
		chessController = chessBoard.getChessController();
		g_SetQuanCo = chessBoard.getgSetQuanCo();

		// Must run after width, height and the game fields are set, because the layout and its
		// listeners read them.
		setupUI();
	}

	public SaveGameDialog(Context context, int width, int height, ChessController chessController, int[][] g_SetQuanCo) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mContext = context;
		this.width = width;
		this.height = height;
		this.chessController =chessController;
		this.g_SetQuanCo = g_SetQuanCo;

		setupUI();
	}

	/**
	 * The null check means the view tree is built only on the first call; later calls only
	 * reattach it.
	 */
	public void setupUI() {
		if (mContentPopup == null) {
			mContentPopup = new RelativeLayout(mContext);
			LayoutParams lpLayoutSave = new LayoutParams(width, height);
			mContentPopup.setLayoutParams(lpLayoutSave);
			mContentPopup.setBackgroundResource(R.drawable.foreground);

			View bgHeader = new View(mContext);
			bgHeader.setBackgroundResource(R.drawable.before_login_header);
			// Header height scales with width, e.g. width 480 gives 80 px and width 720 gives 120
			// px.
			mContentPopup.addView(bgHeader, new LayoutParams(width, width * 80 / 480));

			Button btnBack = new Button(mContext);
			btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
			LayoutParams lpBtnBack = new LayoutParams(width * 64 / 480, width * 64 / 480);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			mContentPopup.addView(btnBack, lpBtnBack);

			final AutoScaleTextView btnSave = new AutoScaleTextView(mContext, width * 32 / 480);
			btnSave.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal, 0));
			btnSave.setText(LanguageController.getValue("_T_COMMON_BTN_SAVE"));
			btnSave.setTypeface(Global.tf_miriad_bold);
			btnSave.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
			btnSave.setTextColor(Color.rgb(254, 219, 101));
			btnSave.setGravity(Gravity.CENTER);
			LayoutParams lpBtnSave = new LayoutParams(width / 5, width * 48 / 480);
			// Right-aligns the button with a width/40 gap; at width 480 that is 480 - 96 - 12 =
			// 372 px from the left.
			lpBtnSave.leftMargin = width - width / 5 - width / 40;
			lpBtnSave.topMargin = width * 8 / 480;
			mContentPopup.addView(btnSave, lpBtnSave);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// edtSave is assigned further down in setupUI, but this runs only on a click,
					// after setup has finished.
					String saveName = edtSave.getText().toString();
					// Surrounding spaces and any newlines are removed, so a name made only of
					// whitespace ends in the prompt branch below.
					saveName = saveName.trim().replaceAll("\\n", "");

					if (saveName != null && saveName.length() > 0) {
						// Builds "<current folder>/<name>.sav", so typing "game1" saves as
						// "game1.sav" in the folder the list is showing.
						final File file = new File(core.getCurrentFolder().getAbsolutePath() + "/" + saveName + ".sav");
						// An existing file is written only if the user confirms with OK; Cancel
						// leaves it untouched.
						if (file.exists()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle("Save!");
							builder.setMessage("Overwrite file " + file.getName() + "?");
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									if (ChessCommon.SaveGame(file, chessController, g_SetQuanCo)) {
										Toast.makeText(mContext, "Game Saved!", Toast.LENGTH_SHORT).show();
										fileItemAdapter.refresh();
										// Remembering the folder makes the next dialog open here
										// instead of at ChessCommon.dataPath.
										Global.editor.putString(ChessCommon.savePath, core.getCurrentFolder().getAbsolutePath());
										Global.editor.commit();
										// Clearing the name after success means a second Save
										// click hits the empty-name prompt, not an overwrite.
										edtSave.setText("");
									} else {
										Toast.makeText(mContext, "Cannot save game, error!", Toast.LENGTH_SHORT).show();
									}
								}
							});
							builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.create().show();
						} else {
							// A new file is written at once, with the same success and failure
							// handling as the overwrite branch.
							if (ChessCommon.SaveGame(file, chessController, g_SetQuanCo)) {
								Toast.makeText(mContext, "Game Saved!", Toast.LENGTH_SHORT).show();
								fileItemAdapter.refresh();
								Global.editor.putString(ChessCommon.savePath, core.getCurrentFolder().getAbsolutePath());
								Global.editor.commit();
								edtSave.setText("");
							} else {
								Toast.makeText(mContext, "Cannot save game, error!", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// Shown when the trimmed name is empty; nothing is written.
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(LanguageController.getValue("_T_SAVE_PROMPT_ENTER_NAME"));
						builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			});

			AutoScaleTextView title = new AutoScaleTextView(mContext, width / 12);
			title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
			title.setTextColor(Color.rgb(254, 219, 101));
			title.setTypeface(Global.tf_miriad_bold);
			title.setText(LanguageController.getValue("_T_SAVE_TITLE"));
			title.setGravity(Gravity.CENTER);
			// Title is half the width and centred by a quarter-width left margin, e.g. 240 px wide
			// at 120 px for width 480.
			LayoutParams lpTitle = new LayoutParams(width / 2, width * 64 / 480);
			lpTitle.leftMargin = width / 4;
			mContentPopup.addView(title, lpTitle);

			edtSave = new EditText(mContext);
			edtSave.setBackgroundResource(R.drawable.edit_rect);
			edtSave.setSingleLine();
			edtSave.setHint(LanguageController.getValue("_T_SAVE_PLACE_HOLDER"));
			edtSave.setTypeface(Global.tf_miriad);
			edtSave.setTextColor(Color.parseColor("#666666"));
			edtSave.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 32 / 480);

			edtSave.setImeOptions(EditorInfo.IME_ACTION_DONE);
			edtSave.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The keyboard's Done key goes through the same save path as the button;
					// returning false leaves the editor's default Done handling in place.
					if (actionId == EditorInfo.IME_ACTION_DONE)
						btnSave.performClick();
					return false;
				}
			});

			LayoutParams lpSave_Name = new LayoutParams(width * 11 / 12, width * 64 / 480);
			lpSave_Name.leftMargin = width / 24;
			lpSave_Name.topMargin = width * 96 / 480;
			mContentPopup.addView(edtSave, lpSave_Name);

			// Editable path field: typing a folder path and pressing Go loads that folder into the
			// list.
			final EditText tvFolder = new EditText(mContext);
			tvFolder.setTypeface(Global.tf_Roboto);
			tvFolder.setSingleLine();
			tvFolder.setTextColor(Color.BLACK);
			tvFolder.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 24 / 480);
			tvFolder.setInputType(InputType.TYPE_CLASS_TEXT);
			tvFolder.setImeOptions(EditorInfo.IME_ACTION_GO);
			tvFolder.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_GO) {
						core.loadFolder(tvFolder.getText().toString());
						// The adapter shows core's listing, so it must be told to redraw after
						// core loads a new folder.
						fileItemAdapter.notifyDataSetChanged();
					}
					return false;
				}
			});
			LayoutParams lpTvFolder = new LayoutParams(width * 430 / 480, width * 54 / 480);
			lpTvFolder.topMargin = width * 176 / 480;
			lpTvFolder.leftMargin = width / 40;
			mContentPopup.addView(tvFolder, lpTvFolder);

			fileList = new ListView(mContext);
			fileList.setDivider(mContext.getResources().getDrawable(R.drawable.menu_line));
			fileList.setCacheColorHint(Color.TRANSPARENT);
			LayoutParams lpFileList = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
			lpFileList.topMargin = width * 224/ 480;
			lpFileList.bottomMargin = width / 24;
			mContentPopup.addView(fileList, lpFileList);

			// The override ties every folder change in core to the path field, whether it comes
			// from startup, the Go key or the default-path action.
			core = new FileChooserCore() {
				@Override
				public void setCurrentFolderName(File path) {
					tvFolder.setText(path.getAbsolutePath());
				}
			};
			core.setFilter(".*sav|");
			// Starts from the remembered save folder, falling back to ChessCommon.dataPath when
			// nothing was stored.
			File folder = new File(Global.setup.getString(ChessCommon.savePath, ChessCommon.dataPath));
			// A folder that no longer exists is passed as null, leaving the choice of start
			// location to core.
			core.loadFolder(folder.exists()?folder:null);
			// Created after the first load so that the adapter reads a core that already has a
			// current folder.
			fileItemAdapter = new FileItemAdapter(mContext, width, core, true);
			fileList.setAdapter(fileItemAdapter);

			final Button btnPopUp = new Button(mContext);
			btnPopUp.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.load_btn_popup_active, R.drawable.load_btn_popup, 0));
			btnPopUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is width/2 wide and is shown shifted left by width/2 from the
					// button, so it opens toward the screen's interior.
					new FileActionPopUp(mContext, width/2, width * 50 / 480) {
						@Override
						public void onClick(View v) {
							// Each action works on the adapter's current state and then closes the
							// popup.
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
									// Jumps back to ChessCommon.dataPath; the path field updates
									// through core's override. There is no break here, so control
									// reaches default, which only breaks.
									core.loadFolder(ChessCommon.dataPath);
									fileItemAdapter.notifyDataSetChanged();
									getPopup().dismiss();
								default:
									break;
							}
						}
					}.getPopup().showAsDropDown(btnPopUp, -width/2, 0);
				}
			});
			LayoutParams lpBtnPopUp = new LayoutParams(width / 10, width / 10);
			// Placed at the same top as the folder field, at the right end of the row.
			lpBtnPopUp.leftMargin = width * 11 / 12;
			lpBtnPopUp.topMargin = width * 176/ 480;
			mContentPopup.addView(btnPopUp, lpBtnPopUp);
		}
		// Outside the guard, so every call sets the same cached layout as the dialog's content.
		setContentView(mContentPopup);
	}
}
