/*
 * Shows a title-less dialog menu of four rows of equal height: a header, then Play, Load Game and
 * Save Game rows, each with an icon on the left. The three action rows carry the
 * create_posture_popup IDs and route their clicks to the abstract onClick. CreatePostureLayout
 * implements onClick, switches on those IDs and dismisses the dialog.
 */
package com.synerex.online.posture;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.util.LanguageController;

public abstract class CreatePosturePopup extends Dialog implements View.OnClickListener{

	private Context mContext;
	private int width;
	private int height;

	public CreatePosturePopup(Context context, int mWidth, int mHeight) {
		super(context);
		// Requesting the window feature has to come before setContentView, which runs inside
		// initUI, so this step precedes initUI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = context;
		this.width = mWidth;
		this.height = mHeight;
		initUI();
	}

	private void initUI() {
		final Paint p = new Paint();
		p.setColor(Color.rgb(223, 223, 223));
		// Draws separator lines across the full width at y = height*i for i from 2 to 5. The
		// background set below makes the layout draw itself, so onDraw runs.
		RelativeLayout rlContent = new RelativeLayout(mContext){
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);				
				for(int i = 2; i < 6; i++)
					canvas.drawLine(0, height * i, width, height * i, p);

			};
		};
		// The content is exactly four rows tall.
		RelativeLayout.LayoutParams lpVs = new RelativeLayout.LayoutParams(width, height * 4);
		rlContent.setLayoutParams(lpVs);
		rlContent.setBackgroundResource(R.drawable.foreground);

		this.setContentView(rlContent);
		TextView title = new TextView(mContext);
		title.setBackgroundResource(R.drawable.default_header);
		title.setText(LanguageController.getValue("_T_ONLINE_WHATDOYOUWANT"));
		// Text size is one third of the row height, in pixels.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
		title.setTextColor(Color.rgb(240, 240, 240));
		title.setTypeface(Global.tf_miriad_bold);
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(width, height);
		title.setGravity(Gravity.CENTER);
		rlContent.addView(title, lpTitle);

		TextView btnPlay = new TextView(mContext);
		btnPlay.setBackgroundResource(R.drawable.bg_state_selector);
		btnPlay.setText(LanguageController.getValue("_T_POSTURE_START"));
		// A left padding of one and a half row heights leaves room for the icon, which spans from
		// height/4 to 1.25 row heights.
		btnPlay.setPadding(height * 3 / 2, 0, 0, 0);
		btnPlay.setTypeface(Global.tf_miriad);
		btnPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
		btnPlay.setTextColor(Color.rgb(100, 100, 100));
		RelativeLayout.LayoutParams lpBtnPlay = new RelativeLayout.LayoutParams(width,
				height);
		// Each row sits at a top margin of its row index times height: play at 1, load at 2, save
		// at 3.
		lpBtnPlay.topMargin = height;
		btnPlay.setGravity(Gravity.CENTER_VERTICAL);
		rlContent.addView(btnPlay, lpBtnPlay);
		// This ID is what CreatePostureLayout.onClick switches on to start play.
		btnPlay.setId(R.id.create_posture_popup_play);
		btnPlay.setOnClickListener(this);

		View iconPlay = new View(mContext);
		iconPlay.setBackgroundResource(R.drawable.friend_popup_invite_play);
		RelativeLayout.LayoutParams lpIconPlay = new RelativeLayout.LayoutParams(
				height, height);
		lpIconPlay.leftMargin = height / 4;
		lpIconPlay.topMargin = height;
		rlContent.addView(iconPlay, lpIconPlay);

		TextView btnLoadGame = new TextView(mContext);
		btnLoadGame.setBackgroundResource(R.drawable.bg_state_selector);
		btnLoadGame.setText(LanguageController.getValue("_T_MENU_LOADGAME"));
		btnLoadGame.setPadding(height * 3 / 2, 0, 0, 0);
		btnLoadGame.setTypeface(Global.tf_miriad);
		btnLoadGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
		btnLoadGame.setTextColor(Color.rgb(100, 100, 100));
		RelativeLayout.LayoutParams lpBtnLoadGame = new RelativeLayout.LayoutParams(width,
				height);
		lpBtnLoadGame.topMargin = height * 2;
		btnLoadGame.setGravity(Gravity.CENTER_VERTICAL);
		rlContent.addView(btnLoadGame, lpBtnLoadGame);
		btnLoadGame.setId(R.id.create_posture_popup_load);
		btnLoadGame.setOnClickListener(this);

		View iconLoadGame = new View(mContext);
		iconLoadGame.setBackgroundResource(R.drawable.ic_load_posture);
		RelativeLayout.LayoutParams lpIconLoadGame = new RelativeLayout.LayoutParams(
				height, height);
		lpIconLoadGame.leftMargin = height / 4;
		lpIconLoadGame.topMargin = height * 2;
		rlContent.addView(iconLoadGame, lpIconLoadGame);

		TextView btnSaveGame = new TextView(mContext);
		btnSaveGame.setBackgroundResource(R.drawable.bg_state_selector);
		btnSaveGame.setText(LanguageController.getValue("_T_MENU_SAVEGAME"));
		btnSaveGame.setPadding(height * 3 / 2, 0, 0, 0);
		btnSaveGame.setTypeface(Global.tf_miriad);
		btnSaveGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
		btnSaveGame.setTextColor(Color.rgb(100, 100, 100));
		RelativeLayout.LayoutParams lpBtnSaveGame = new RelativeLayout.LayoutParams(width,
				height);
		lpBtnSaveGame.topMargin = height * 3;
		btnSaveGame.setGravity(Gravity.CENTER_VERTICAL);
		rlContent.addView(btnSaveGame, lpBtnSaveGame);
		btnSaveGame.setId(R.id.create_posture_popup_save);
		btnSaveGame.setOnClickListener(this);

		View iconSaveGame = new View(mContext);
		iconSaveGame.setBackgroundResource(R.drawable.ic_save_posture);
		RelativeLayout.LayoutParams lpIconSaveGame = new RelativeLayout.LayoutParams(
				height, height);
		lpIconSaveGame.leftMargin = height / 4;
		lpIconSaveGame.topMargin = height * 3;
		rlContent.addView(iconSaveGame, lpIconSaveGame);
	}

	/**
	 * Receives clicks from the play, load and save rows. Implementers tell them apart by view ID.
	 */
	public abstract void onClick(final View v);
}
