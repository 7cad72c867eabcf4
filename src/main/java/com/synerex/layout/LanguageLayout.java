/*
 * Builds a full-screen language picker in code: a header with a back button and title, a list of
 * languages, and a decorative bar hung behind the top of the list. Every size is a fraction of the
 * passed width on a 480-unit base. Taps on a row or on back go to the IChessHeader delegate, and
 * changeLanguage later rewrites only the title text.
 */
package com.synerex.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.adapter.SelectAdapter;
import com.synerex.data.Global;
import com.synerex.delegate.IChessHeader;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public class LanguageLayout extends RelativeLayout {
	private Context mContext;
	private int width, height;
	private IChessHeader delegate;
	/**
	 * Kept as a field so changeLanguage can reach it; it is assigned only in setupUI, which the
	 * constructor runs before anything else.
	 */
	private TextView tvTitle;
	public LanguageLayout(Context context, int _width, int _height, IChessHeader _delegate) {
		super(context);
		mContext = context;
		width = _width;
		height = _height;
		delegate = _delegate;
		setupUI();
	}
	private void setupUI()
	{
		setBackgroundResource(R.drawable.background);
		// push the list down by a third of any spare vertical space
		int marTop = width*80/480;
		// The 80/480 term is the header height and 560/480 the room kept for the list; e.g. width
		// 480 and height 800 leave 160 spare, so marTop becomes 80 + 53 = 133. When nothing is
		// spare the list starts right under the header.
		if(height - width*80/480-width*560/480 > 0)
		{
			marTop += (height - width*80/480-width*560/480)/3;
		}
		ListView lvLanguage = new ListView(mContext);
		lvLanguage.setBackgroundResource(R.drawable.board_background);
		lvLanguage.setDivider(mContext.getResources().getDrawable(R.drawable.new_game_line));
		lvLanguage.setCacheColorHint(Color.TRANSPARENT);
		lvLanguage.setPadding(width*20/480, width*40/480, width*20/480, width*60/480);
		RelativeLayout.LayoutParams lpLangList = new RelativeLayout.LayoutParams(width*11/12, LayoutParams.WRAP_CONTENT);
		lpLangList.topMargin = marTop;
		lpLangList.leftMargin = width/24;
		addView(lvLanguage, lpLangList);
		
		// The adapter also receives the current language id from LanguageController as its last
		// argument.
		final SelectAdapter selectAdp = new SelectAdapter(mContext, Global.Lang_List, Global.tf_miriad, width*10/12, width/12, width/16, LanguageController.getLangId());
		lvLanguage.setAdapter(selectAdp);
		lvLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Marks the tapped row and redraws so the highlight moves, then hands the row
				// position, an index into Global.Lang_List, to the delegate's onClickPlay.
				selectAdp.setSelected(position);
				selectAdp.notifyDataSetChanged();
				delegate.onClickPlay(position);
			}
		});
		
		// Added after the list, so RelativeLayout draws it on top of it; its height of marTop plus
		// 20/480 reaches just past the list's top edge, and it is 100/480 wider than the list.
		View thanhTreo = new View(mContext);
		thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
		RelativeLayout.LayoutParams lpThanhTreo = new RelativeLayout.LayoutParams(
				width*11/12 + width*100/480, width*20/480 + marTop);
		lpThanhTreo.leftMargin = width/2 - width*11/24 - width*50/480;
		lpThanhTreo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(thanhTreo, lpThanhTreo);
		
		//header
		View header = new View(mContext);
		
		// Added after the bar, so the header covers the bar's upper part.
		header.setBackgroundResource(R.drawable.before_login_header);
		RelativeLayout.LayoutParams lpHeader = new RelativeLayout.LayoutParams(width, width*80/480);
		addView(header, lpHeader);
		
		tvTitle = new AutoScaleTextView(mContext, width/12);
		tvTitle.setTypeface(Global.tf_miriad_bold);
		tvTitle.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		tvTitle.setTextColor(Color.rgb(0xfe, 0xdb, 0x65));
		tvTitle.setText(LanguageController.getValue("_T_LANGUAGES_TITLE"));
		tvTitle.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lpTvTitle = new RelativeLayout.LayoutParams(width*240/480, width*64/480);
		lpTvTitle.leftMargin = width*120/480;
		addView(tvTitle, lpTvTitle);
		
		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
		RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams(width*64/480, width*64/480);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onClickBack();
			}
		});
		addView(btnBack, lpBack);
		
	}
	/**
	 * Refreshes only the title, the one text this layout itself takes from LanguageController.
	 */
	public void changeLanguage() {
		tvTitle.setText(LanguageController.getValue("_T_LANGUAGES_TITLE"));
	}
}
