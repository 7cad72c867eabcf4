/*
 * Builds the settings screen in code, sizing each view from the screen width against a 480-pixel
 * design, so a size written as width * n / 480 is n pixels at width 480. The constructor stores
 * the dimensions and delegate, then runs setupUI once. Each of the three toggles writes its Global
 * flag and persists it through Global.editor as soon as it is tapped. The language row and the
 * back button hand control to the IChessHeader delegate, and changeLanguage re-reads the
 * translated labels so the screen can follow a language switch without being rebuilt.
 */
package com.synerex.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.delegate.IChessHeader;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public class SettingLayout extends RelativeLayout
{

	/**
	 * Screen size in pixels: all geometry comes from width, and height is used only to place the
	 * content board vertically.
	 */
	private int width, height;

	/**
	 * Receives back and language-row taps; those listeners call it without a null check.
	 */
	private IChessHeader delegate;
	private Context mContext;

	private TextView tvTitle;
	private TextView tvGeneral;
	private TextView soundTV, lastMoveTV, legalMoveTV;
	private TextView language;
	private TextView language_Choosen;

	public SettingLayout(Context context, int width, int height,
			IChessHeader delegate)
	{
		super(context);
		this.mContext = context;
		this.width = width;
		this.height = height;
		this.delegate = delegate;

		// Runs last because setupUI reads width, height and the context assigned above.
		setupUI();
	}

	private void setupUI()
	{
		this.setBackgroundResource(R.drawable.background);

		// Centre the content board in the space left below the header
		int topMargin = width * 80 / 480;
		// Example at 480x800: the header takes 80 and the board 420, leaving 300, so a third of
		// that, 100, is added and the board starts at 180. When nothing is left over, the board
		// sits directly under the header.
		if (height - width * 80 / 480 - width * 420 / 480 > 0)
			topMargin += (height - width * 80 / 480 - width * 420 / 480) / 3;

		RelativeLayout rlContent = new RelativeLayout(mContext);
		rlContent.setBackgroundResource(R.drawable.board_background);
		// Board width of 11/12 plus the 20/480 left margin gives 20 + 440 + 20 at width 480, so
		// the board is horizontally centred.
		LayoutParams lpContent = new LayoutParams(width * 11 / 12, width * 420 / 480);
		lpContent.leftMargin = width * 20 / 480;
		lpContent.topMargin = topMargin;
		this.addView(rlContent, lpContent);

		tvGeneral = new TextView(mContext);
		tvGeneral.setTypeface(Global.tf_miriad);
		tvGeneral.setText(LanguageController
				.getValue("_T_SETTINGS_SECTION_GENERAL"));
		tvGeneral.setGravity(Gravity.CENTER);
		tvGeneral.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 40 / 480);
		tvGeneral.setTextColor(Color.rgb(80, 43, 14));
		LayoutParams lpTvGeneral = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		lpTvGeneral.topMargin = width * 40 / 480;
		rlContent.addView(tvGeneral, lpTvGeneral);

		soundTV = new AutoScaleTextView(mContext, width * 30 / 480);
		soundTV.setText(LanguageController
				.getValue("_T_SETTINGS_ENABLE_SOUND"));
		soundTV.setTextColor(Color.rgb(184, 139, 91));
		soundTV.setTypeface(Global.tf_miriad);
		soundTV.setSingleLine();
		
		LayoutParams lpSound = new LayoutParams(width * 285 / 480, width * 40 / 480);
		lpSound.leftMargin = width * 20 / 480;
		lpSound.topMargin = width * 90 / 480;
		soundTV.setGravity(Gravity.CENTER_VERTICAL);
		rlContent.addView(soundTV, lpSound);

		// Both captions are blanked, so only the on/off drawables show. setChecked below only
		// mirrors the stored flag, because an OnClickListener fires on taps and not on setChecked,
		// so building the screen never rewrites preferences.
		final ToggleButton sound_Toggle = new ToggleButton(mContext);
		sound_Toggle.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_toggle_on, R.drawable.btn_toggle_off,
				2));
		sound_Toggle.setTextOn("");
		sound_Toggle.setTextOff("");
		sound_Toggle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reads the state the tap has already flipped, then commits at once so the stored
				// choice matches the screen.
				Global.g_bEnableSound = sound_Toggle.isChecked();
				Global.editor.putBoolean("Sound_Enable", Global.g_bEnableSound);
				Global.editor.commit();
			}
		});
		sound_Toggle.setChecked(Global.g_bEnableSound);
		LayoutParams lpSoundToggle = new LayoutParams(width * 108 / 480, width * 45 / 480);
		// Toggles share a column at 312/480, right of the 20 + 285 label span. They start 2/480
		// higher than their label so a 45-tall button centres on a 40-tall label: both centres are
		// about 110 for this row.
		lpSoundToggle.leftMargin = width * 312 / 480;
		lpSoundToggle.topMargin = width * 88 / 480;
		rlContent.addView(sound_Toggle, lpSoundToggle);

		legalMoveTV = new AutoScaleTextView(mContext, width * 30 / 480);
		legalMoveTV.setText(LanguageController
				.getValue("_T_SETTINGS_SHOW_LEGAL_MOVES"));
		legalMoveTV.setTextColor(Color.rgb(184, 139, 91));
		legalMoveTV.setTypeface(Global.tf_miriad);
		legalMoveTV.setSingleLine();
		LayoutParams lpLegalMove = new LayoutParams(width * 285 / 480, width * 40 / 480);
		lpLegalMove.leftMargin = width * 20 / 480;
		lpLegalMove.topMargin = width * 140 / 480;
		legalMoveTV.setGravity(Gravity.CENTER_VERTICAL);
		rlContent.addView(legalMoveTV, lpLegalMove);

		final ToggleButton legalMove_Toggle = new ToggleButton(mContext);
		legalMove_Toggle.setTextOn("");
		legalMove_Toggle.setTextOff("");
		legalMove_Toggle.setChecked(Global.g_bEnableLegalMoves);
		legalMove_Toggle.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Global.g_bEnableLegalMoves = legalMove_Toggle.isChecked();
				Global.editor.putBoolean("LegalMove_Enable",
						Global.g_bEnableLegalMoves);
				Global.editor.commit();
			}
		});
		legalMove_Toggle.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_toggle_on, R.drawable.btn_toggle_off,
				2));
		LayoutParams lpLegalMoveToggle = new LayoutParams(width * 108 / 480, width * 45 / 480);
		lpLegalMoveToggle.leftMargin = width * 312 / 480;
		lpLegalMoveToggle.topMargin = width * 138 / 480;
		rlContent.addView(legalMove_Toggle, lpLegalMoveToggle);

		lastMoveTV = new AutoScaleTextView(mContext, width * 30 / 480);
		lastMoveTV.setText(LanguageController
				.getValue("_T_SETTINGS_SHOW_LAST_MOVE"));
		lastMoveTV.setTextColor(Color.rgb(184, 139, 91));
		lastMoveTV.setTypeface(Global.tf_miriad);
		lastMoveTV.setSingleLine();
		LayoutParams lpLastMove = new LayoutParams(width * 285 / 480, width * 40 / 480);
		lpLastMove.leftMargin = width * 20 / 480;
		lpLastMove.topMargin = width * 190 / 480;
		lastMoveTV.setGravity(Gravity.CENTER_VERTICAL);
		rlContent.addView(lastMoveTV, lpLastMove);

		final ToggleButton lastMove_Toggle = new ToggleButton(mContext);
		lastMove_Toggle.setTextOn("");
		lastMove_Toggle.setTextOff("");
		lastMove_Toggle.setChecked(Global.g_bEnableTrace);
		lastMove_Toggle.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The last-move row is bound to g_bEnableTrace and persisted under Trace_Enable.
				Global.g_bEnableTrace = lastMove_Toggle.isChecked();
				Global.editor.putBoolean("Trace_Enable", Global.g_bEnableTrace);
				Global.editor.commit();
			}
		});
		lastMove_Toggle.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_toggle_on, R.drawable.btn_toggle_off,
				2));
		LayoutParams lpLastMoveToggle = new LayoutParams(width * 108 / 480, width * 45 / 480);
		lpLastMoveToggle.leftMargin = width * 312 / 480;
		lpLastMoveToggle.topMargin = width * 188 / 480;
		rlContent.addView(lastMove_Toggle, lpLastMoveToggle);

		language = new TextView(mContext);
		language.setTypeface(Global.tf_miriad);
		language.setTextColor(Color.rgb(80, 43, 14));
		language.setText(LanguageController.getValue("_T_LANGUAGES_TITLE"));
		language.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 40 / 480);
		LayoutParams lpLanguage = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		lpLanguage.topMargin = width * 240 / 480;
		language.setGravity(Gravity.CENTER);
		rlContent.addView(language, lpLanguage);

		// Tappable box showing the current language with an arrow at its right end. It uses a
		// focused/normal drawable pair, and its tap goes to delegate.onClickPlay().
		RelativeLayout rlLanguageBg = new RelativeLayout(mContext);
		rlLanguageBg.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.rounded_rectangle_focused,
				R.drawable.rounded_rectangle, 0));
		LayoutParams lpLanguageBg = new LayoutParams(width * 10 / 12, width * 40 / 480);
		lpLanguageBg.leftMargin = width * 20 / 480;
		lpLanguageBg.topMargin = width * 300 / 480;
		rlContent.addView(rlLanguageBg, lpLanguageBg);
		rlLanguageBg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				delegate.onClickPlay();
			}
		});

		language_Choosen = new TextView(mContext);
		language_Choosen.setTypeface(Global.tf_miriad_bold);
		language_Choosen.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 30 / 480);
		language_Choosen.setTextColor(Color.rgb(184, 139, 91));
		// Indexed by the controller's current language id, which must be a valid index into
		// Lang_List.
		language_Choosen.setText(Global.Lang_List[LanguageController
				.getLangId()]);
		language_Choosen.setGravity(Gravity.CENTER);
		LayoutParams lpLanguageChosen = new LayoutParams(width * 10 / 12, width * 40 / 480);
		rlLanguageBg.addView(language_Choosen, lpLanguageChosen);

		View arrow = new View(mContext);
		arrow.setBackgroundResource(R.drawable.arrow);
		LayoutParams lpArrow = new LayoutParams(width / 40, width / 20);
		lpArrow.addRule(RelativeLayout.CENTER_VERTICAL);
		// Puts the arrow's right edge 10 px inside the box. At width 480 the box is 400 wide, so
		// leftMargin is 400 - 10 - 12 = 378 and the 12-px arrow ends at 390.
		lpArrow.leftMargin = width * 10 / 12 - 10 - width / 40;
		rlLanguageBg.addView(arrow, lpArrow);

		View thanhTreo = new View(mContext);
		thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
		// At width 480 this view is 540 wide, 100 more than the board. Its height runs from the
		// top of the screen to 20 px below the board's top edge, and it is added after the board
		// so it draws over it.
		LayoutParams lpThanhTreo = new LayoutParams(width * 11 / 12
				+ width * 100 / 480, width * 20 / 480 + topMargin);
		lpThanhTreo.leftMargin = width / 2 - width * 11 / 24 - width * 50 / 480;
		lpThanhTreo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(thanhTreo, lpThanhTreo);

		// Added after the board and the thanhtreo view, so it draws over both, since
		// RelativeLayout draws children in the order they were added.
		View header = new View(mContext);
		header.setBackgroundResource(R.drawable.before_login_header);
		LayoutParams lpHeader = new LayoutParams(width, width * 80 / 480);
		this.addView(header, lpHeader);

		tvTitle = new AutoScaleTextView(mContext, width / 12);
		tvTitle.setText(LanguageController.getValue("_T_SETTINGS_TITLE"));
		tvTitle.setTypeface(Global.tf_miriad_bold);
		tvTitle.setShadowLayer(1.0f, 0, 1, Color.parseColor("#000000"));
		tvTitle.setTextColor(Color.rgb(254, 219, 101));
		tvTitle.setGravity(Gravity.CENTER);
		LayoutParams lpTvTitle = new LayoutParams(width * 240 / 480, width * 64 / 480);
		lpTvTitle.leftMargin = width * 120 / 480;
		this.addView(tvTitle, lpTvTitle);

		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_back_active, R.drawable.btn_back,
				0));
		LayoutParams lpBack = new LayoutParams(width * 64 / 480, width * 64 / 480);

		btnBack.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				delegate.onClickBack();
			}
		});

		// Added last, so the back button at the top-left sits above the header and title and
		// receives taps there.
		this.addView(btnBack, lpBack);
	}

	/**
	 * Reuses the keys setupUI used and refreshes the shown language name. Layout, toggle states
	 * and drawables stay as built.
	 */
	public void changeLanguage()
	{
		tvGeneral.setText(LanguageController
				.getValue("_T_SETTINGS_SECTION_GENERAL"));
		soundTV.setText(LanguageController
				.getValue("_T_SETTINGS_ENABLE_SOUND"));

		legalMoveTV.setText(LanguageController
				.getValue("_T_SETTINGS_SHOW_LEGAL_MOVES"));

		lastMoveTV.setText(LanguageController
				.getValue("_T_SETTINGS_SHOW_LAST_MOVE"));

		language.setText(LanguageController.getValue("_T_LANGUAGES_TITLE"));

		language_Choosen.setText(Global.Lang_List[LanguageController.getLangId()]);

		tvTitle.setText(LanguageController.getValue("_T_SETTINGS_TITLE"));
	}
}
