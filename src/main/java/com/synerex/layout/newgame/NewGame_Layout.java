/*
 * Builds a new-game screen in code, with a ViewFlipper holding three pages: human against
 * computer, human against human, and computer against computer. A horizontal radio group in the
 * header picks which page is shown. Every size and margin scales from the screen width against a
 * 480-pixel base. Stored preferences in Global.setup fill in the names, levels and move-first
 * toggles, and each toggle writes its new state back at once. The Play button checks the names and
 * builds a ChessController from the shown page and its toggle, then packs it with the start board
 * into JSON and launches PlayActivity. Tapping a level label passes index 0, 1 or 2 to the
 * delegate, and refresh(index, position) later relabels that same field from the stored
 * preferences.
 */
package com.synerex.layout.newgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.melnotor.android.R;
import com.synerex.activity.PlayActivity;
import com.synerex.chess_engine.ChessController;
import com.synerex.chess_engine.Player;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.delegate.IChessHeader;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RelativeLayout whose whole view tree is built in setupUI; no XML layout is inflated here.
 */
public class NewGame_Layout extends RelativeLayout{
	/**
	 * Every dimension below is width times a factor over 480, so a 720-pixel-wide screen turns
	 * 400/480 into 600 pixels; integer division truncates each result.
	 */
	private int width,height;
	private IChessHeader delegate;
	private Context mContext;
	/**
	 * Kept as fields so refresh can retext them: computerLevel belongs to page 0, and
	 * computerLevel1 and computerLevel2 are the two sides of page 2.
	 */
	private TextView computerLevel,computerLevel1,computerLevel2;
	/**
	 * Blocks a second start while one is being built; each exit path of the Play handler sets it
	 * back to true.
	 */
	private boolean enableStart = true;
	/**
	 * A field rather than a local because the second player's editor listener clicks it, and that
	 * listener is created before the button exists.
	 */
	private AutoScaleTextView btnPlay;
	/**
	 * The fields are assigned before setupUI runs because setupUI reads width, delegate and
	 * mContext while building and wiring the views.
	 */
	public NewGame_Layout(Context context,int screenWidth,int screenHeight,IChessHeader delegate) {
		super(context);
		this.width = screenWidth;
		this.height = screenHeight;
		this.delegate = delegate;
		this.mContext = context;
		setupUI();
	}
	/**
	 * Views are added in drawing order, since later RelativeLayout children draw on top: first the
	 * flipper, then the hanging bar, radio group, header, back button, Play button and title.
	 */
	private void setupUI() {
		setBackgroundResource(R.drawable.background);
		final ViewFlipper vfContent = new ViewFlipper(mContext);
		vfContent.setBackgroundResource(R.drawable.menu_content);
		// The content panel is a square 400/480 of the width, centred, with its top at 215/480; on
		// a 480-pixel screen that is 400 by 400 at y = 215.
		LayoutParams lpContent = new LayoutParams(width*400/480,width*400/480);
		lpContent.topMargin = width*215/480;
		lpContent.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(vfContent,lpContent);
		
		// Page index 0. The radio listener and the Play handler both rely on the order in which
		// pages are added to the flipper (0, 1, 2).
		RelativeLayout vsComputer = new RelativeLayout(mContext);
		vfContent.addView(vsComputer);
			
		
			final EditText edtPlayerName = new EditText(mContext);
			edtPlayerName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			edtPlayerName.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			edtPlayerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*30/480);
			edtPlayerName.setPadding(3, -1, 3, -1);
			edtPlayerName.setHint("Your name?");
			edtPlayerName.setBackgroundResource(R.drawable.edit_rect);
			edtPlayerName.setTextColor(Color.rgb(80, 43, 14));
			edtPlayerName.setHintTextColor(Color.rgb(184, 139, 91));
			edtPlayerName.setTypeface(Global.tf_miriad);
			edtPlayerName.setSingleLine();
			// Prefilled from the HumanVsCom key, which the Play handler saves only once a game
			// actually starts.
			edtPlayerName.setText(Global.setup.getString("HumanVsCom", ""));
			LayoutParams lpPlayerName = new LayoutParams(width*300/480,width*60/480);
			lpPlayerName.topMargin = width*60/480;
			lpPlayerName.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vsComputer.addView(edtPlayerName,lpPlayerName);
			
			View line1 = new View(mContext);
			line1.setBackgroundResource(R.drawable.new_game_line);
			LayoutParams lpLine1 = new LayoutParams(width*300/480,2);
			lpLine1.topMargin = width*140/480;
			lpLine1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vsComputer.addView(line1,lpLine1);
			
			// The label's right padding of 30/480 keeps the text clear of the arrow that sits over
			// its right end.
			computerLevel = new AutoScaleTextView(mContext,width*30/480);
			LayoutParams lpComputerLevel = new LayoutParams(width*300/480,width*60/480);
			computerLevel.setPadding(0, 0, width*30/480, 0);
			computerLevel.setTextColor(Color.rgb(80,43,14));
			computerLevel.setBackgroundResource(R.drawable.new_game_button_bg);
			computerLevel.setGravity(Gravity.CENTER_VERTICAL);
			computerLevel.setTypeface(Global.tf_miriad_bold);
			// Level 8 shows the stored custom name, or "Computer" if none is stored. Any other
			// level shows the localized key with level minus one, so the default level 1 reads
			// _T_NEWGAME_LEVEL0.
			int level = Global.setup.getInt("Difficulty_Level", 1);
			if(level!=8)
				computerLevel.setText(LanguageController.getValue("_T_NEWGAME_LEVEL"+(level-1)));
			else
				computerLevel.setText(Global.setup.getString("Custom_Com_Name", "Computer"));
			lpComputerLevel.leftMargin = width*50/480;
			lpComputerLevel.topMargin = width*160/480;
			lpComputerLevel.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Index 0 tells the delegate which label was tapped; refresh must later be called with
			// the same index to update this label.
			computerLevel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.onClickPlay(0);
				}
			});
			vsComputer.addView(computerLevel,lpComputerLevel);
			
			// Placed at x = 330/480 and y = 175/480 so it lands on the right edge of the level
			// label (top 160, height 60). It has no listener, so taps fall through to the label.
			View arrow = new View(mContext);
			LayoutParams lpArrow = new LayoutParams(width*20/480,width*30/480);
			lpArrow.topMargin = width*175/480;
			lpArrow.leftMargin = width*330/480;
			vsComputer.addView(arrow,lpArrow);
			arrow.setBackgroundResource(R.drawable.arrow);

			View line2 = new View(mContext);
			line2.setBackgroundResource(R.drawable.new_game_line);
			LayoutParams lpLine2 = new LayoutParams(width*300/480,2);
			lpLine2.topMargin = width*240/480;
			lpLine2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vsComputer.addView(line2,lpLine2);

			// The 110/480 right padding keeps the title away from the toggle that overlaps this
			// row. With the content 400 wide and this row 300 wide and centred, the row spans 50
			// to 350, and the toggle at 242 with width 108 ends exactly at 350.
			TextView tvMoveFirst = new AutoScaleTextView(mContext,width*30/480);
			tvMoveFirst.setPadding(0, 0, width*110/480, 0);
			tvMoveFirst.setText(LanguageController.getValue("_T_ORDER_TITLE"));
			tvMoveFirst.setTypeface(Global.tf_miriad_bold);
			tvMoveFirst.setTextColor(Color.rgb(80,43,14));
			tvMoveFirst.setBackgroundResource(R.drawable.new_game_button_bg);
			tvMoveFirst.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams lpTvMoveFirst = new LayoutParams(width*300/480,width*60/480);
			lpTvMoveFirst.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpTvMoveFirst.topMargin = width*260/480;
			vsComputer.addView(tvMoveFirst,lpTvMoveFirst);

			// Added after the label so it draws above it. Its empty on/off texts leave only the
			// state drawable visible.
			ToggleButton tgMoveFirst = new ToggleButton(mContext);
			tgMoveFirst.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_toggle_on, R.drawable.btn_toggle_off, 2));
			tgMoveFirst.setTextOn("");
			tgMoveFirst.setTextOff("");
			// Defaults to checked when the key is missing, which makes the human the first player
			// in the Play handler.
			tgMoveFirst.setChecked(Global.setup.getBoolean("vsComMoveFirst", true));
			LayoutParams lpTgMoveFirst = new LayoutParams(width*108/480,width*45/480);
			lpTgMoveFirst.leftMargin = width*242/480;
			lpTgMoveFirst.topMargin = width*268/480;
			vsComputer.addView(tgMoveFirst,lpTgMoveFirst);
			// Saves on every change. The Play handler reads isChecked directly, not this
			// preference.
			tgMoveFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Global.editor.putBoolean("vsComMoveFirst", isChecked);
						Global.editor.commit();
				}
			});
		// Page index 1 for two local players. It uses the same row positions as page 0, with a
		// second name field in place of the level label.
		RelativeLayout vsHuman = new RelativeLayout(mContext);
		vfContent.addView(vsHuman);

			final EditText edtFirstPlayer = new EditText(mContext);
			edtFirstPlayer.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			edtFirstPlayer.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			edtFirstPlayer.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*30/480);
			edtFirstPlayer.setPadding(3, -1, 3, -1);
			edtFirstPlayer.setHint("First player name?");
			edtFirstPlayer.setBackgroundResource(R.drawable.edit_rect);
			edtFirstPlayer.setTextColor(Color.rgb(80, 43, 14));
			edtFirstPlayer.setHintTextColor(Color.rgb(184, 139, 91));
			edtFirstPlayer.setTypeface(Global.tf_miriad);
			edtFirstPlayer.setSingleLine();
			// Prefilled from Player1; Player1 and Player2 are saved together only when a
			// two-player game starts.
			edtFirstPlayer.setText(Global.setup.getString("Player1", ""));
			LayoutParams lpFirstPlayer = new LayoutParams(width*300/480,width*60/480);
			lpFirstPlayer.topMargin = width*60/480;
			lpFirstPlayer.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vsHuman.addView(edtFirstPlayer,lpFirstPlayer);
			
			View line11 = new View(mContext);
			line11.setBackgroundResource(R.drawable.new_game_line);
			LayoutParams lpLine11 = new LayoutParams(width*300/480,2);
			lpLine11.topMargin = width*140/480;
			lpLine11.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vsHuman.addView(line11,lpLine11);
			
			final EditText edtSecondPlayer = new EditText(mContext);
			// GO marks the last field of this page, while the first field uses NEXT to move focus
			// down to it.
			edtSecondPlayer.setImeOptions(EditorInfo.IME_ACTION_GO);
			edtSecondPlayer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Pressing GO runs the same start logic as tapping Play. Returning false
					// leaves the editor's default handling of the action in place.
					if(actionId==EditorInfo.IME_ACTION_GO)
						btnPlay.performClick();
					return false;
				}
			});
			edtSecondPlayer.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			edtSecondPlayer.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*30/480);
			edtSecondPlayer.setPadding(3, -1, 3, -1);
			edtSecondPlayer.setHint("Second player name?");
			edtSecondPlayer.setBackgroundResource(R.drawable.edit_rect);
			edtSecondPlayer.setTextColor(Color.rgb(80, 43, 14));
			edtSecondPlayer.setHintTextColor(Color.rgb(184, 139, 91));
			edtSecondPlayer.setTypeface(Global.tf_miriad);
			edtSecondPlayer.setSingleLine();
			edtSecondPlayer.setText(Global.setup.getString("Player2", ""));
			LayoutParams lpSecondPlayer = new LayoutParams(width*300/480,width*60/480);
			lpSecondPlayer.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpSecondPlayer.topMargin = width*160/480;
			vsHuman.addView(edtSecondPlayer,lpSecondPlayer);

			View line12 = new View(mContext);
			line12.setBackgroundResource(R.drawable.new_game_line);
			LayoutParams lpLine12 = new LayoutParams(width*300/480,2);
			lpLine12.topMargin = width*240/480;
			lpLine12.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vsHuman.addView(line12,lpLine12);

			TextView tvMoveFirst1 = new AutoScaleTextView(mContext,width*30/480);
			tvMoveFirst1.setPadding(0, 0, width*110/480, 0);
			tvMoveFirst1.setText(LanguageController.getValue("_T_ORDER_TITLE"));
			tvMoveFirst1.setTypeface(Global.tf_miriad_bold);
			tvMoveFirst1.setTextColor(Color.rgb(80,43,14));
			tvMoveFirst1.setBackgroundResource(R.drawable.new_game_button_bg);
			tvMoveFirst1.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams lpTvMoveFirst1 = new LayoutParams(width*300/480,width*60/480);
			lpTvMoveFirst1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpTvMoveFirst1.topMargin = width*260/480;
			vsHuman.addView(tvMoveFirst1,lpTvMoveFirst1);

			ToggleButton tgMoveFirst1 = new ToggleButton(mContext);
			tgMoveFirst1.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_toggle_on, R.drawable.btn_toggle_off, 2));
			tgMoveFirst1.setTextOn("");
			tgMoveFirst1.setTextOff("");
			tgMoveFirst1.setChecked(Global.setup.getBoolean("vsHumMoveFirst", true));
			LayoutParams lpTgMoveFirst1 = new LayoutParams(width*108/480,width*45/480);
			lpTgMoveFirst1.leftMargin = width*242/480;
			lpTgMoveFirst1.topMargin = width*268/480;
			vsHuman.addView(tgMoveFirst1,lpTgMoveFirst1);
			tgMoveFirst1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Global.editor.putBoolean("vsHumMoveFirst", isChecked);
					Global.editor.commit();	
				}
			});
			
		// Page index 2. Two level labels take the rows the name fields use on the other pages:
		// computerLevel1 at 60/480 and computerLevel2 at 160/480.
		RelativeLayout comVsCom = new RelativeLayout(mContext);
		vfContent.addView(comVsCom);

			computerLevel1 = new AutoScaleTextView(mContext,width*30/480);
			computerLevel1.setPadding(0, 0, width*30/480, 0);
			computerLevel1.setTextColor(Color.rgb(80,43,14));
			computerLevel1.setBackgroundResource(R.drawable.new_game_button_bg);
			computerLevel1.setGravity(Gravity.CENTER_VERTICAL);
			computerLevel1.setTypeface(Global.tf_miriad_bold);
			// Same labelling rule as page 0, read from the Difficulty_Level1 and Custom_Com_Name1
			// keys.
			int level1 = Global.setup.getInt("Difficulty_Level1", 1);
			if(level1!=8)
				computerLevel1.setText(LanguageController.getValue("_T_NEWGAME_LEVEL"+(level1-1)));
			else
				computerLevel1.setText(Global.setup.getString("Custom_Com_Name1", "Computer"));
			LayoutParams lpComputerLevel1 = new LayoutParams(width*300/480,width*60/480);
			lpComputerLevel1.leftMargin = width*50/480;
			lpComputerLevel1.topMargin = width*60/480;
			lpComputerLevel1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Index 1 tells the delegate this is the first computer's label of the
			// computer-against-computer page.
			computerLevel1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.onClickPlay(1);
				}
			});
			comVsCom.addView(computerLevel1,lpComputerLevel1);
			
			// The arrow sits at y = 75/480 to match the upper label at 60/480, the same 15-pixel
			// offset page 0 uses at 160 and 175.
			View arrow31 = new View(mContext);
			LayoutParams lpArrow31 = new LayoutParams(width*20/480,width*30/480);
			lpArrow31.topMargin = width*75/480;
			lpArrow31.leftMargin = width*330/480;
			comVsCom.addView(arrow31,lpArrow31);
			arrow31.setBackgroundResource(R.drawable.arrow);

			View line31 = new View(mContext);
			line31.setBackgroundResource(R.drawable.new_game_line);
			LayoutParams lpLine31 = new LayoutParams(width*300/480,2);
			lpLine31.topMargin = width*140/480;
			lpLine31.addRule(RelativeLayout.CENTER_HORIZONTAL);
			comVsCom.addView(line31,lpLine31);
			
			computerLevel2 = new AutoScaleTextView(mContext,width*30/480);
			computerLevel2.setPadding(0, 0, width*30/480, 0);
			computerLevel2.setTextColor(Color.rgb(80,43,14));
			computerLevel2.setBackgroundResource(R.drawable.new_game_button_bg);
			computerLevel2.setGravity(Gravity.CENTER_VERTICAL);
			computerLevel2.setTypeface(Global.tf_miriad_bold);
			// Same rule again, using the Difficulty_Level2 and Custom_Com_Name2 keys.
			int level2 = Global.setup.getInt("Difficulty_Level2", 1);
			if(level2!=8)
				computerLevel2.setText(LanguageController.getValue("_T_NEWGAME_LEVEL"+(level2-1)));
			else
				computerLevel2.setText(Global.setup.getString("Custom_Com_Name2", "Computer"));
			LayoutParams lpComputerLevel2 = new LayoutParams(width*300/480,width*60/480);
			lpComputerLevel2.leftMargin = width*50/480;
			lpComputerLevel2.topMargin = width*160/480;
			lpComputerLevel2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Index 2 marks the second computer's label.
			computerLevel2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.onClickPlay(2);
				}
			});
			comVsCom.addView(computerLevel2,lpComputerLevel2);
			
			View arrow32 = new View(mContext);
			LayoutParams lpArrow32 = new LayoutParams(width*20/480,width*30/480);
			lpArrow32.topMargin = width*175/480;
			lpArrow32.leftMargin = width*330/480;
			comVsCom.addView(arrow32,lpArrow32);
			arrow32.setBackgroundResource(R.drawable.arrow);

			View line32 = new View(mContext);
			line32.setBackgroundResource(R.drawable.new_game_line);
			LayoutParams lpLine32 = new LayoutParams(width*300/480,2);
			lpLine32.topMargin = width*240/480;
			lpLine32.addRule(RelativeLayout.CENTER_HORIZONTAL);
			comVsCom.addView(line32,lpLine32);

			TextView tvMoveFirst3 = new AutoScaleTextView(mContext,width*30/480);
			tvMoveFirst3.setPadding(0, 0, width*110/480, 0);
			tvMoveFirst3.setText(LanguageController.getValue("_T_ORDER_TITLE"));
			tvMoveFirst3.setTypeface(Global.tf_miriad_bold);
			tvMoveFirst3.setTextColor(Color.rgb(80,43,14));
			tvMoveFirst3.setBackgroundResource(R.drawable.new_game_button_bg);
			tvMoveFirst3.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams lpTvMoveFirst3 = new LayoutParams(width*300/480,width*60/480);
			lpTvMoveFirst3.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpTvMoveFirst3.topMargin = width*260/480;
			comVsCom.addView(tvMoveFirst3,lpTvMoveFirst3);

			ToggleButton tgMoveFirst3 = new ToggleButton(mContext);
			tgMoveFirst3.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_toggle_on, R.drawable.btn_toggle_off, 2));
			tgMoveFirst3.setTextOn("");
			tgMoveFirst3.setTextOff("");
			// Its own key, ComvsComMoveFirst, so each page keeps a separate move-first choice.
			tgMoveFirst3.setChecked(Global.setup.getBoolean("ComvsComMoveFirst", true));
			LayoutParams lpTgMoveFirst3 = new LayoutParams(width*108/480,width*45/480);
			lpTgMoveFirst3.leftMargin = width*242/480;
			lpTgMoveFirst3.topMargin = width*268/480;
			comVsCom.addView(tgMoveFirst3,lpTgMoveFirst3);
			tgMoveFirst3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Global.editor.putBoolean("ComvsComMoveFirst", isChecked);
					Global.editor.commit();	
				}
			});
			
		// The full-width bar is 235/480 tall and is added after the flipper, so it covers the
		// panel's top 20/480, since the panel starts at 215/480.
		View thanhTreo = new View(mContext);
		thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
		LayoutParams lpThanhTreo = new LayoutParams(width,width*235/480);
		lpThanhTreo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(thanhTreo,lpThanhTreo);
		
		// Three 160/480 buttons fill the 480/480 width exactly. The resource ids let the change
		// listener tell them apart.
		final RadioGroup radioGroup = new RadioGroup(mContext);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		radioGroup.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams lpRg = new LayoutParams(width,width*97/480);
		lpRg.topMargin = width*70/480;
		addView(radioGroup, lpRg);
			RadioButton btnSingle = new RadioButton(mContext);
			btnSingle.setId(R.id.newgame_btn_single);
			btnSingle.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.newgame_single_active, R.drawable.newgame_single, 1));
			// An empty BitmapDrawable replaces the radio circle, so each button shows only its
			// checked or unchecked background.
			btnSingle.setButtonDrawable(new BitmapDrawable());
			LinearLayout.LayoutParams lpSingle = new LinearLayout.LayoutParams(width*160/480,width*96/480);
			radioGroup.addView(btnSingle, lpSingle);
			
			RadioButton btnMulti = new RadioButton(mContext);
			btnMulti.setId(R.id.newgame_btn_multi);
			btnMulti.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.newgame_multi_active, R.drawable.newgame_multi, 1));
			btnMulti.setButtonDrawable(new BitmapDrawable());
			LinearLayout.LayoutParams lpMulti = new LinearLayout.LayoutParams(width*160/480,width*96/480);
			radioGroup.addView(btnMulti, lpMulti);
			
			RadioButton btnComVsCom = new RadioButton(mContext);
			btnComVsCom.setId(R.id.newgame_btn_com_vs_com);
			btnComVsCom.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.newgame_com_vs_com_active, R.drawable.newgame_com_vs_com, 1));
			btnComVsCom.setButtonDrawable(new BitmapDrawable());
			LinearLayout.LayoutParams lpComVsCom = new LinearLayout.LayoutParams(width*160/480,width*96/480);
			radioGroup.addView(btnComVsCom, lpComVsCom);
		
			// Maps each button id to its flipper page. Any other id leaves the shown page
			// unchanged.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int id) {
					switch(id){
					case R.id.newgame_btn_single:{
						vfContent.setDisplayedChild(0);
						break;
					}
					case R.id.newgame_btn_multi:{
						vfContent.setDisplayedChild(1);
						break;
					}
					case R.id.newgame_btn_com_vs_com:{
						vfContent.setDisplayedChild(2);
						break;
					}}
				}
			});
			// Checked after the listener is attached, so the listener runs and page 0 is shown.
			btnSingle.setChecked(true);
		
		// The header is 80/480 tall and is added after the radio group, whose top is 70/480, so it
		// draws over the group's top strip.
		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		addView(bgHeader, new LayoutParams(width,width*80/480));

		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
		LayoutParams lpBtnBack = new LayoutParams(width*64/480,width*64/480);
		// Going back is left entirely to the delegate; this layout keeps no state that needs
		// undoing.
		btnBack.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				delegate.onClickBack();	
			}
		});
		addView(btnBack,lpBtnBack);
		
			btnPlay = new AutoScaleTextView(mContext,width*32/480);
			btnPlay.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal, 0));
			btnPlay.setText(LanguageController.getValue("_T_COMMON_BTN_PLAY"));
			btnPlay.setTypeface(Global.tf_miriad_bold);
			btnPlay.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
			btnPlay.setTextColor(Color.rgb(254,219,101));
			btnPlay.setGravity(Gravity.CENTER);
			btnPlay.setPadding(width/100, 0, width/100, 0);
			LayoutParams lpBtnPlay = new LayoutParams(width/5,width*48/480);
			// Right-aligns the button with a width/40 gap. At width 480 the button is 96 wide and
			// its left edge is 480 - 96 - 12 = 372.
			lpBtnPlay.leftMargin = width-width/5-width/40;
			lpBtnPlay.topMargin = width*8/480;
			addView(btnPlay,lpBtnPlay);
			btnPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// While a start is in progress, clicks, including the one from the GO action,
					// do nothing.
					if(enableStart){
						enableStart = false;
						JSONObject jsData = new JSONObject();
						// Every page case replaces this default instance, so it survives only if
						// the flipper reports an index outside 0 to 2.
						ChessController chessController = new ChessController();
						switch (vfContent.getDisplayedChild()) {
							// Only an empty name is rejected; text made only of spaces passes the
							// equals("") test.
							case 0:{
								//vs computer.
								if(edtPlayerName.getText().toString().equals("")){
									AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
									builder.setIcon(R.drawable.ic_launcher);
									builder.setMessage(LanguageController.getValue("_T_COMMON_ALERT_INVALID_NAME"));
									builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}				
									});
									builder.create().show();
									// Re-enabled before returning, otherwise Play would stay dead
									// after the dialog closes.
									enableStart = true;
									return;
								}
								// The level comes from the stored preference, not from the label's
								// text, so the label and the level match only if refresh ran after
								// the level changed.
								int level = Global.setup.getInt("Difficulty_Level", 1);
								// When checked, the human is the first player and gets the fixed
								// value 7 in the first level slot, while the computer is second
								// and gets the stored level.
								if(tgMoveFirst.isChecked())
									{
									chessController = new ChessController(
											new Player(edtPlayerName.getText()
											.toString(), Player.PlayerType.HUMAN),
											new Player(
													computerLevel.getText().toString(),
													Player.PlayerType.COMPUTER), 
											7, level, true,ChessController.HUMvsCOM,ChessCore.NORMAL);
									// Custom level 8 puts the stored custom level and time on the
									// black side, because the computer is the second player here.
									if(level==8){
										chessController.setBlackLevel(Global.setup.getInt("Custom_Com_Level",1));
										chessController.setBlackTime(Global.setup.getInt("Custom_Com_Time", 1));
									}
									}
								else
									{
									// When unchecked, the computer goes first and takes the level
									// slot, so custom settings go to the red side instead.
									chessController = new ChessController(
											new Player(
													computerLevel.getText().toString(),
													Player.PlayerType.COMPUTER),
											new Player(edtPlayerName.getText()
													.toString(), Player.PlayerType.HUMAN), level,
											7, false,ChessController.COMvsHUM,ChessCore.NORMAL);
									if(level==8){
										chessController.setRedLevel(Global.setup.getInt("Custom_Com_Level",1));
										chessController.setRedTime(Global.setup.getInt("Custom_Com_Time", 1));
									}
								}
								// The name is saved only after the controller is built, so a
								// rejected attempt stores nothing.
								Global.editor.putString("HumanVsCom",edtPlayerName.getText().toString());
								Global.editor.commit();
								break;
							}
							case 1:{
								//vs other human
								if(edtFirstPlayer.getText().toString().equals("")
										||edtSecondPlayer.getText().toString().equals("")){
									AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
									builder.setIcon(R.drawable.ic_launcher);
									builder.setMessage(LanguageController.getValue("_T_COMMON_ALERT_INVALID_NAME"));
									builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}				
									});
									builder.create().show();
									enableStart = true;
									return;
								}
								// Unchecked swaps the names so the second player moves first. The
								// third int (2 here, 3 for computer vs computer, 0 or 1 vs computer)
								// differs only by mode.
								if(tgMoveFirst1.isChecked())
									chessController = new ChessController(
											new Player(edtFirstPlayer.getText()
													.toString(), Player.PlayerType.HUMAN),
											new Player(edtSecondPlayer.getText()
													.toString(), Player.PlayerType.HUMAN), 7,
											7, true,ChessController.HUMvsHUM,ChessCore.NORMAL);
								else
									chessController = new ChessController(
											new Player(edtSecondPlayer.getText()
													.toString(), Player.PlayerType.HUMAN),
											new Player(edtFirstPlayer.getText()
													.toString(), Player.PlayerType.HUMAN),
											7, 7, false,ChessController.HUMvsHUM,ChessCore.NORMAL);
								// The names are saved as typed, even when the unchecked toggle
								// swapped their order in the controller.
								Global.editor.putString("Player1", edtFirstPlayer.getText().toString());
								Global.editor.putString("Player2", edtSecondPlayer.getText().toString());
								Global.editor.commit();
								break;
							}
							// No name check here, since both sides are computers named by their
							// level labels.
							case 2:{
								//Com vs com.
								int level1 = Global.setup.getInt("Difficulty_Level1", 1);
								int level2 = Global.setup.getInt("Difficulty_Level2", 1);
								// When checked, computer 1 takes the first (red) slot with level1
								// and computer 2 the second (black) slot with level2, and each
								// custom level 8 side gets its own key suffix.
								if(tgMoveFirst3.isChecked())
									{
									chessController = new ChessController(
											new Player(computerLevel1.getText().toString(),
											Player.PlayerType.COMPUTER),
											new Player(
													computerLevel2.getText().toString(),
													Player.PlayerType.COMPUTER),
													level1,
													level2,
													true,ChessController.COMvsCOM,ChessCore.NORMAL);
									if(level1==8){
										chessController.setRedLevel(Global.setup.getInt("Custom_Com_Level1",1));
										chessController.setRedTime(Global.setup.getInt("Custom_Com_Time1", 1));
									}
									if(level2==8){
										chessController.setBlackLevel(Global.setup.getInt("Custom_Com_Level2",1));
										chessController.setBlackTime(Global.setup.getInt("Custom_Com_Time2", 1));
									}
									}
								else
									{
									// When unchecked, the order flips, so computer 2 is red and
									// computer 1 is black.
									chessController = new ChessController(
											new Player(
													computerLevel2.getText().toString(),
													Player.PlayerType.COMPUTER),
											new Player(
													computerLevel1.getText().toString(),
													Player.PlayerType.COMPUTER),
													level2,
													level1,
													false,ChessController.COMvsCOM,ChessCore.NORMAL);
									// The setters swap to match the new order, so the Custom_*1
									// settings still go with computer 1, now on the black side,
									// and Custom_*2 with computer 2 on red.
									if(level1==8){
										chessController.setBlackLevel(Global.setup.getInt("Custom_Com_Level1",1));
										chessController.setBlackTime(Global.setup.getInt("Custom_Com_Time1", 1));
									}
									if(level2==8){
										chessController.setRedLevel(Global.setup.getInt("Custom_Com_Level2",1));
										chessController.setRedTime(Global.setup.getInt("Custom_Com_Time2", 1));
									}
									}
								break;
							}		 
						}		
						// The match is sent as JSON with the controller state, the start board
						// turned to a string and a GameFinished flag of false. If a put throws,
						// the trace is printed and the activity still starts with the keys written
						// so far.
						try {
							jsData.put("ChessController", chessController.getJSONData());
							jsData.put("SetQuanCo", ChessCommon.convertDesktoString(ChessCommon.getStartDesk()));
							jsData.put("GameFinished", false);
						} catch (JSONException e) {
							e.printStackTrace();
						}				
						// PlayActivity receives the JSON string under the ChineseChessMatch extra.
						Intent play = new Intent(mContext, PlayActivity.class);
						play.putExtra("ChineseChessMatch", jsData.toString());
						mContext.startActivity(play);
						((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.out_left);
						// Re-enabled at once after launching, so returning to this screen allows a
						// new start.
						enableStart = true;
					}
				}
			});
		// The title is centred over the middle half of the width (a width/4 margin and a width/2
		// span), so it clears the back button at the left and the Play button at the right.
		AutoScaleTextView title = new AutoScaleTextView(mContext, width/12);
		title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(254,219,101));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(LanguageController.getValue("_T_NEWGAME_TITLE"));
		title.setGravity(Gravity.CENTER);
		LayoutParams lpTitle = new LayoutParams(width/2,width*64/480);
		lpTitle.leftMargin = width/4;
		addView(title,lpTitle);
	}
	/**
	 * The index picks the label (0, 1 or 2, the same values passed to onClickPlay). The position
	 * only decides between custom (8) and preset text. Preset text is read from the stored level,
	 * not from position, so the caller must save the new level first.
	 */
	public void refresh(int index,int position){
		switch (index) {
			case 0:{
				// For example, position 3 with Difficulty_Level stored as 3 gives
				// _T_NEWGAME_LEVEL2.
				if(position!=8)
					computerLevel.setText(LanguageController.getValue("_T_NEWGAME_LEVEL"+(Global.setup.getInt("Difficulty_Level", 1)-1)));
				else
					computerLevel.setText(Global.setup.getString("Custom_Com_Name", "Computer"));
				break;
			}
			case 1:{
				// Same rule for the first computer of page 2, using the Difficulty_Level1 and
				// Custom_Com_Name1 keys.
				if(position!=8)
					computerLevel1.setText(LanguageController.getValue("_T_NEWGAME_LEVEL"+(Global.setup.getInt("Difficulty_Level1", 1)-1)));
				else
					computerLevel1.setText(Global.setup.getString("Custom_Com_Name1", "Computer"));
				break;
			}
			case 2:{
				// Same rule for the second computer, using the Difficulty_Level2 and
				// Custom_Com_Name2 keys. An index outside 0 to 2 changes nothing.
				if(position!=8)
					computerLevel2.setText(LanguageController.getValue("_T_NEWGAME_LEVEL"+(Global.setup.getInt("Difficulty_Level2", 1)-1)));
				else
					computerLevel2.setText(Global.setup.getString("Custom_Com_Name2", "Computer"));
				break;
			}
		}
	}
}
