/*
 * Builds a fixed-layout popup that asks the player to pick the red or black side and enter a bet
 * score, then checks the bet and passes side and bet to the subclass's onClickPlay. The
 * constructor builds the whole view tree through initUI, so show can be called straight away.
 * Every size and offset is scaled from the constructor's width on a 480-unit design grid. The two
 * radio buttons are not in a RadioGroup, so their listeners uncheck each other and record the
 * choice in the shared select field. The OK handler reads select and the bet field when it runs.
 */
package com.synerex.online.posture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.core.ChessCore;
import com.synerex.data.Global;
import com.synerex.delegate.IChessPlay;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

/**
 * Left abstract because onClickPlay is not defined here; a subclass supplies it and receives the
 * chosen side and the checked bet.
 */
public abstract class RequestSolvePopup implements IChessPlay {

	private Context mContext;
	private int width;
	private int height;
	/**
	 * Created once in initUI and reused by every show and dismiss call.
	 */
	private PopupWindow mPopup;
	private View parent;
	private EditText edtBet;
	// chosen side: 0 = red, 1 = black
	private int select = 0;

	/**
	 * The full layout is built here, so width must already be the final pixel width the popup
	 * should use.
	 */
	public RequestSolvePopup(Context mContext, int width, int height, View parent) {
		this.mContext = mContext;
		this.width = width;
		this.height = height;
		this.parent = parent;
		initUI();
	}

	private void initUI() {
		mPopup = new PopupWindow(mContext);
		mPopup.setFocusable(true);
		// Gives the PopupWindow a non-null background, which it relies on for outside-touch and
		// back-key handling.
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		// Both sides are derived from width on the 480 grid, so the aspect ratio stays fixed. For
		// example, width 960 gives 960*412/480 = 824 by 960*377/480 = 754 px. Multiplying before
		// dividing keeps integer truncation to one step.
		mPopup.setWidth(width*412/480);
		mPopup.setHeight(width*377/480);
		mPopup.setAnimationStyle(R.style.Fade);
		
		RelativeLayout rlContent = new RelativeLayout(mContext);
		rlContent.setBackgroundResource(R.drawable.bg_player);
		mPopup.setContentView(rlContent);
		
		TextView title = new TextView(mContext);
		title.setText(LanguageController.getValue("_T_REQUEST_SOLVE"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 25 / 480);
		title.setTextColor(Color.rgb(249, 194, 75));
		title.setTypeface(Global.tf_miriad_bold);
		
		RelativeLayout.LayoutParams lpTitle = new LayoutParams(width*412/480, width*60/480);
		lpTitle.topMargin = width*2/480;
		title.setGravity(Gravity.CENTER);
		rlContent.addView(title, lpTitle);
		
		TextView tvMessage = new TextView(mContext);
		tvMessage.setText(LanguageController.getValue("_T_POSTURE_ASK_SIDE"));
		tvMessage.setGravity(Gravity.CENTER);
		tvMessage.setTextColor(Color.rgb(254, 239, 135));
		tvMessage.setTypeface(Global.tf_Roboto);
		tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 30 / 480);
		
		RelativeLayout.LayoutParams lpTvMessage = new LayoutParams(width*412/480, width*120/480);
		lpTvMessage.topMargin = width*60/480;
		rlContent.addView(tvMessage, lpTvMessage);
		
		// Because there is no RadioGroup, only the two listeners below keep red and black mutually
		// exclusive.
		final RadioButton btnRed = new RadioButton(mContext);
		btnRed.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.select, R.drawable.unselect, 1));
		// An empty button drawable hides the default radio circle, so only the select/unselect
		// state background shows.
		btnRed.setButtonDrawable(new BitmapDrawable());
		RelativeLayout.LayoutParams lpRed = new LayoutParams(width*45/480, width*45/480);
		lpRed.leftMargin = width*30/480;
		lpRed.topMargin = width*180/480;
		rlContent.addView(btnRed, lpRed);
		
		final AutoScaleTextView tvRed = new AutoScaleTextView(mContext, width*24/480);
		tvRed.setText(LanguageController.getValue("_T_TEAM_RED"));
		tvRed.setGravity(Gravity.CENTER_VERTICAL);
		tvRed.setTypeface(Global.tf_Roboto);
		tvRed.setSingleLine();
		tvRed.setTextColor(Color.rgb(254, 239, 135));
		RelativeLayout.LayoutParams lpTvRed = new LayoutParams(width*90/480, width*45/480);
		lpTvRed.leftMargin = width*90/480;
		lpTvRed.topMargin = width*180/480;
		rlContent.addView(tvRed, lpTvRed);
		
		final RadioButton btnBlack = new RadioButton(mContext);
		btnBlack.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.select, R.drawable.unselect, 1));
		btnBlack.setButtonDrawable(new BitmapDrawable());
		RelativeLayout.LayoutParams lpBlack = new LayoutParams(width*45/480, width*45/480);
		lpBlack.leftMargin = width*236/480;
		lpBlack.topMargin = width*180/480;
		rlContent.addView(btnBlack, lpBlack);
		
		final AutoScaleTextView tvBlack = new AutoScaleTextView(mContext, width*20/480);
		tvBlack.setText(LanguageController.getValue("_T_TEAM_BLACK"));
		tvBlack.setGravity(Gravity.CENTER_VERTICAL);
		tvBlack.setTypeface(Global.tf_Roboto);
		tvBlack.setSingleLine();
		tvBlack.setTextColor(Color.rgb(233, 233, 145));
		RelativeLayout.LayoutParams lpTvBlack = new LayoutParams(width*90/480, width*45/480);
		lpTvBlack.leftMargin = width*296/480;
		lpTvBlack.topMargin = width*180/480;
		rlContent.addView(tvBlack, lpTvBlack);
		
		// Only the checked transition acts. When it unchecks the other button, that button's
		// listener fires with false and does nothing, so the two listeners do not loop.
		btnRed.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					select = 0;
					btnBlack.setChecked(false);
				}
			}
		});
		
		btnBlack.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					select = 1;
					btnRed.setChecked(false);
				}
			}
		});
		
		// Called after both listeners are attached, so select is set to 0 and black is cleared,
		// making red the default.
		btnRed.setChecked(true);
		
		TextView tvBet = new AutoScaleTextView(mContext, width*24/480);
		tvBet.setGravity(Gravity.CENTER);
		tvBet.setTypeface(Global.tf_Roboto);
		tvBet.setTextColor(Color.rgb(254, 239, 135));
		tvBet.setText(LanguageController.getValue("_T_POSTURE_BET_SCORE") + ":");
		tvBet.setSingleLine();
		RelativeLayout.LayoutParams lpTvBet = new LayoutParams(width*110/480, width*43/480);
		lpTvBet.leftMargin = width*40/480;
		lpTvBet.topMargin = width*240/480;
		rlContent.addView(tvBet, lpTvBet);
		
		edtBet = new EditText(mContext);
		// The numeric keyboard limits input to digits, but the field can still be empty or too
		// long for an int, which the parse below catches.
		edtBet.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtBet.setText("10");
		edtBet.setSingleLine();
		edtBet.setPadding(5, -1, 5, -1);
		edtBet.setTypeface(Global.tf_miriad);
		edtBet.setBackgroundResource(R.drawable.edt_bet_score);
		edtBet.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*24/480);
		edtBet.setTextColor(Color.rgb(254, 239, 135));
		edtBet.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		
		RelativeLayout.LayoutParams lpEdtBet = new LayoutParams(width*150/480, width*43/480);
		lpEdtBet.leftMargin  = width*180/480;
		lpEdtBet.topMargin = width*240/480;
		rlContent.addView(edtBet, lpEdtBet);
		
		TextView btnOk = new AutoScaleTextView(mContext, width*20/480);
		btnOk.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.posture_btn_active, R.drawable.posture_btn, 0));
		btnOk.setGravity(Gravity.CENTER);
		btnOk.setTypeface(Global.tf_Roboto);
		btnOk.setTextColor(Color.rgb(239, 217, 108));
		btnOk.setText(LanguageController.getValue("_T_COMMON_BTN_OK"));
		btnOk.setSingleLine();
		
		RelativeLayout.LayoutParams lpBtnOk = new LayoutParams(width*110/480, width*43/480);
		lpBtnOk.leftMargin = width*71/480;
		lpBtnOk.topMargin = width*312/480;
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order: unparsable input, then the 200 cap, then negative
				// or above the current score. With score 100, a bet of 250 gets the cap message,
				// 150 gets the larger-than-current message, and 0 passes.
				int bet = 0;
				try {
					bet = Integer.parseInt(edtBet.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(mContext, LanguageController.getValue("_T_POSTURE_NUMBER_FORMAT_EXCEPTION") + "!", Toast.LENGTH_SHORT).show();
					return;
				}
				if(bet > 200) {
					Toast.makeText(mContext, LanguageController.getValue("_T_POSTURE_BET_SCORE_MAX") + "!", Toast.LENGTH_LONG).show();
				} else if(bet < 0 || bet > ChessCore.GetClientContextScore()) {
					Toast.makeText(mContext, LanguageController.getValue("_T_POSTURE_BET_LARGER_THAN_CURRENT") + "!", Toast.LENGTH_LONG).show();
				} else {
					// onClickPlay runs before the popup closes. Any rejected bet returns early or
					// only shows a toast, so the popup stays open for correction.
					onClickPlay(select, bet);
					mPopup.dismiss();
				}
			}
		});
		rlContent.addView(btnOk, lpBtnOk);
		
		TextView btnCancel = new AutoScaleTextView(mContext, width*20/480);
		btnCancel.setGravity(Gravity.CENTER);
		btnCancel.setTypeface(Global.tf_Roboto);
		btnCancel.setTextColor(Color.rgb(239, 217, 108));
		btnCancel.setText(LanguageController.getValue("_T_COMMON_BTN_CANCEL"));
		btnCancel.setSingleLine();
		
		RelativeLayout.LayoutParams lpBtnCancel = new LayoutParams(width*110/480, width*43/480);
		lpBtnCancel.leftMargin = width*231/480;
		lpBtnCancel.topMargin = width*312/480;
		btnCancel.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.posture_btn_active, R.drawable.posture_btn, 0));
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
			}
		});
		rlContent.addView(btnCancel, lpBtnCancel);
		
	}
	
	/**
	 * Centers the popup over the window that parent belongs to, so parent must already be
	 * attached.
	 */
	public void show() {
		mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public void dismiss() {
		mPopup.dismiss();
	}
	
	/**
	 * Exposes the underlying window so callers can query or configure it directly.
	 */
	public PopupWindow getPopUp() {
		return mPopup;
	}
}
