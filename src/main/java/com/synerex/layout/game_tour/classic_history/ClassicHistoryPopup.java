/*
 * Shows a History's move list in a full-size popup, under a header with a back button and a
 * localized title. The constructor converts the history into a new list once, so moves made
 * afterwards appear only if a new popup is built. The window itself is created on the first show,
 * reused by later shows and dismissed by hide or the back button. Taps on list rows go to
 * onItemClick, which this abstract class leaves to its subclasses.
 */
package com.synerex.layout.game_tour.classic_history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.chess_engine.History;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public abstract class ClassicHistoryPopup implements AdapterView.OnItemClickListener {

	private Context mContext;

	private RelativeLayout rlPopup;

	private int height;
	private int width;
	private PopupWindow pw;
	private View parent;
	private History history;

	public ClassicHistoryPopup(Context ctx, int w, int h, View v, History history) {
		this.mContext = ctx;
		this.width = w;
		this.height = h;
		this.parent = v;
		this.history = history;
		setupUI();
	}

	@SuppressWarnings({ "deprecation" })
	private void setupUI() {

		if (rlPopup == null) {

			rlPopup = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams lpPopup = new RelativeLayout.LayoutParams(
					width, height);
			rlPopup.setLayoutParams(lpPopup);
			rlPopup.setBackgroundResource(R.drawable.foreground);

			// header
			View bgHeader = new View(mContext);
			bgHeader.setBackgroundResource(R.drawable.before_login_header);
			RelativeLayout.LayoutParams lpBGHeader = new RelativeLayout.LayoutParams(
					width, width * 80 / 480);
			rlPopup.addView(bgHeader, lpBGHeader);

			Button btnBack = new Button(mContext);
			btnBack.setBackgroundDrawable(Utils.getStateButton(mContext,
					R.drawable.btn_back_active, R.drawable.btn_back, 0));
			RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(
					width * 64 / 480, width * 64 / 480);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hide();
				}
			});
			rlPopup.addView(btnBack, lpBtnBack);

			TextView title = new AutoScaleTextView(mContext, width / 12);
			title.setShadowLayer(1, 0f, 1, Color.parseColor("#000000"));
			title.setTextColor(Color.rgb(254, 219, 101));
			title.setTypeface(Global.tf_miriad_bold);
			title.setText(LanguageController.getValue("_T_TOUR_HISTORY"));
			title.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
					width / 2, width * 64 / 480);
			// The title is centred by giving it half the width and a left margin of a quarter.
			lpTitle.leftMargin = width / 4;
			rlPopup.addView(title, lpTitle);

			ListView hisLV = new ListView(mContext);
			hisLV.setDivider(new ColorDrawable(Color.rgb(155, 137, 121)));
			hisLV.setDividerHeight(1);
			hisLV.setCacheColorHint(Color.TRANSPARENT);
			RelativeLayout.LayoutParams lpList = new RelativeLayout.LayoutParams(
					width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpList.topMargin = width * 80 / 480;
			rlPopup.addView(hisLV, lpList);
			hisLV.setOnItemClickListener(this);

			ClassicHistoryAdapter hisAdpt = new ClassicHistoryAdapter(mContext,
					ClassicHistory.convertHistory(history),
					history.getTurn(), width, width * 72 / 480);
			hisLV.setAdapter(hisAdpt);
			// Scrolls the list so the row holding the current turn is in view.
			hisLV.setSelection(history.getTurn() / 2);
		}
	}

	public void show() {
		
		if (pw == null) {
			pw = new PopupWindow(mContext);
			pw.setContentView(rlPopup);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setWidth(width);
			pw.setHeight(height);
		}
		// The fade animation is set again before every show, even when the window is reused.
		pw.setAnimationStyle(R.style.Fade);
		pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void show(String email) {
		
		if (pw == null) {
			pw = new PopupWindow(mContext);
			pw.setContentView(rlPopup);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setWidth(width);
			pw.setHeight(height);
		}
		
		pw.setAnimationStyle(R.style.Fade);
		pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void hide() {
		// The checks let hide be called before the first show, or after the window has already
		// been dismissed.
		if ((pw != null) && pw.isShowing()) {
			pw.dismiss();
		}
	}

}
