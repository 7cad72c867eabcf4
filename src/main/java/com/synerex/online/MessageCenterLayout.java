/*
 * Shows a message list under a header that holds back and compose buttons, all sized from a
 * 480-unit-wide design. The constructor builds the views, then attaches the row-tap handler. The
 * list stays empty until `setArrMessageCenter` supplies data and an adapter. Taps on back, compose
 * and any row go to the `IChessMessageCenter` delegate.
 */
package com.synerex.online;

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
import com.synerex.adapter.MessageCenterAdapter;
import com.synerex.data.Global;
import com.synerex.data.MessageCenterObject;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.util.ArrayList;

public class MessageCenterLayout extends RelativeLayout {

	private Context mContext;
	private int width;
	private int height;
	private IChessMessageCenter delegate;
	private Button btnCompose;
	private ListView lvMessage;
	private MessageCenterAdapter messageCenterAdapter;
	private ArrayList<MessageCenterObject> arrMessageCenter;
	public ArrayList<MessageCenterObject> getArrMessageCenter() {
		return arrMessageCenter;
	}

	/**
	 * Returns null until `setArrMessageCenter` has been called.
	 */
	public MessageCenterAdapter getMessageCenterAdapter() {
		return messageCenterAdapter;
	}

	/**
	 * Each call builds a new adapter around the given list and replaces the old one. The adapter
	 * gets the list's own width (width * 11 / 12) and width / 6.
	 */
	public void setArrMessageCenter(
			ArrayList<MessageCenterObject> arrMessageCenter) {
		this.arrMessageCenter = arrMessageCenter;
		messageCenterAdapter = new MessageCenterAdapter(mContext,
				this.arrMessageCenter, width * 11 / 12, width / 6);
		lvMessage.setAdapter(messageCenterAdapter);
	}

	public MessageCenterLayout(Context context, int _width, int _height, IChessMessageCenter d) {
		super(context);
		mContext = context;
		width = _width;
		height = _height;
		delegate = d;
		setupUI();
		// Attached after `setupUI`, because `lvMessage` is created there.
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Gives the delegate the tapped row's object, which the adapter supplies.
				MessageCenterObject obj = (MessageCenterObject) parent
						.getItemAtPosition(position);
				delegate.onclickItem(obj);
			}

		});
	}

	private void setupUI() {
		setBackgroundResource(R.drawable.wait_bg);
		
		View header = new View(mContext);
		header.setBackgroundResource(R.drawable.default_header);
		LayoutParams lpHeader = new LayoutParams(width, width * 64 / 480);
		addView(header, lpHeader);
		
		TextView tvTitle = new AutoScaleTextView(mContext, width / 12);
		tvTitle.setTypeface(Global.tf_miriad_bold);
		tvTitle.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		tvTitle.setTextColor(Color.rgb(254, 219, 101));
		tvTitle.setText(LanguageController.getValue("_T_ONLINE_MESSAGES"));
		tvTitle.setGravity(Gravity.CENTER);
		// 240 units wide at a 120-unit left margin, so the title is centred between the two
		// 64-unit buttons.
		LayoutParams lpTvTitle = new LayoutParams(width * 240 / 480, width * 64 / 480);
		lpTvTitle.leftMargin = width * 120 / 480;
		addView(tvTitle, lpTvTitle);
		
		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active,
				R.drawable.btn_back, 0));
		LayoutParams lpBack = new LayoutParams(width * 64 / 480, width * 64 / 480);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delegate.onclickBackMessageCenter();
			}
		});
		addView(btnBack, lpBack);
		
		btnCompose = new Button(mContext);
		btnCompose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delegate.onclickCompose();
			}
		});
		btnCompose.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_compose_active,
				R.drawable.btn_compose, 0));
		LayoutParams lpbtnCompose = new LayoutParams(width * 64 / 480, width * 64 / 480);
		lpbtnCompose.addRule(ALIGN_PARENT_RIGHT);
		addView(btnCompose, lpbtnCompose);
		
		lvMessage = new ListView(mContext);
		lvMessage
				.setBackgroundResource(R.drawable.message_center_background);
		// A transparent cache hint keeps the custom background visible while scrolling.
		lvMessage.setCacheColorHint(Color.TRANSPARENT);
		lvMessage.setDivider(getResources().getDrawable(
				R.drawable.friend_divider));
		LayoutParams lpLvMessage = new RelativeLayout.LayoutParams(
				width * 11 / 12, height - width * 100 / 480);
		lpLvMessage.leftMargin = width / 24;
		lpLvMessage.topMargin = width * 80 / 480;
		addView(lvMessage, lpLvMessage);
	}

	public interface IChessMessageCenter {
		public void onclickCompose();

		public void onclickItem(MessageCenterObject item);
		
		public void onclickBackMessageCenter();
	}

}
