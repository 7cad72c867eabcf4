/*
 * Builds a menu screen of five icon-and-label rows inside a scaled panel, below a header with a
 * title and back button. The class is abstract and registers itself as the list's item click
 * listener, so a subclass supplies onItemClick and receives row positions in the order the list is
 * filled. The constructor stores the size and delegate, then setupUI builds the views once. The
 * panel is pushed down by a third of any spare height, and the hanging bar and the corner
 * decoration follow that same offset.
 */
package com.synerex.layout.more;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.data.Global;
import com.synerex.delegate.IChessHeader;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.util.ArrayList;

public abstract class MoreLayout extends RelativeLayout implements AdapterView.OnItemClickListener {
	
	private Context mContext;
	private IChessHeader delegate;
	private int width, height;

	public MoreLayout(Context context, int width, int height, IChessHeader delegate) {
		super(context);
		this.mContext = context;
		this.width = width;
		this.height = height;
		this.delegate = delegate;
		setupUI();
	}
	
	private void setupUI() {
		
		// Normal info
		this.setBackgroundResource(R.drawable.background);
		
		// Row order here fixes the positions a subclass sees in onItemClick: 0 help, 1 about, 2
		// rate, 3 tell friends, 4 feedback.
		ArrayList<Resource> list = new ArrayList<MoreLayout.Resource>();
		list.add(new Resource(R.drawable.more_help, LanguageController.getValue("_T_MENU_HELP")));
		list.add(new Resource(R.drawable.more_about_us, LanguageController.getValue("_T_MENU_ABOUT")));
		list.add(new Resource(R.drawable.more_rate, LanguageController.getValue("_T_MORE_RATE")));
		list.add(new Resource(R.drawable.more_tell_friends, LanguageController.getValue("_T_MORE_TELLFRIEND")));
		list.add(new Resource(R.drawable.more_feedback, LanguageController.getValue("_T_MORE_FEEDBACK")));
		
		// top starts just under the 80-unit header; when the screen is taller than header plus the
		// 420-unit panel, a third of the spare height is added. At 480 by 800 the spare is 300, so
		// top becomes 180.
		int top = width*80/480;
		if (height - width * 80 / 480 - width * 420 / 480 > 0) {
			top += (height - width * 80 / 480 - width * 420 / 480) / 3;
		}
		
		RelativeLayout.LayoutParams layoutParams;
				
		ListView contentList = new ListView(mContext);
		contentList.setBackgroundResource(R.drawable.menu_content);
		// The padding keeps rows inside the panel artwork, with a larger bottom inset of 60 units.
		contentList.setPadding(width*40/480, width*40/480, width*40/480, width*60/480);
		// Dropping the divider and its height makes the rows touch each other.
		contentList.setDivider(null);
		contentList.setDividerHeight(0);
		// A transparent cache colour hint keeps the panel drawable visible while the list scrolls.
		contentList.setCacheColorHint(Color.TRANSPARENT);
		// Each row is half the width wide and 2/15 of the width tall: 240 by 64 pixels at width
		// 480.
		MoreAdapter moreAdp = new MoreAdapter(mContext, list, width * 6 / 12, width * 2 / 15, Global.tf_miriad);
		contentList.setAdapter(moreAdp);

		layoutParams = new RelativeLayout.LayoutParams(width*320/480, width*420/480);
		layoutParams.topMargin = top;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(contentList, layoutParams);
		contentList.setOnItemClickListener(this);
		
		
		View thanhtreo = new View(mContext);
		thanhtreo.setBackgroundResource(R.drawable.thanhtreo);
		// The bar's height grows with top so it always reaches 20 units into the panel: 200 pixels
		// at width 480 when top is 180.
		layoutParams = new RelativeLayout.LayoutParams(width * 429 / 480, width*20/480 + top);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(thanhtreo, layoutParams);
		
		// Trang tri5
		View trangtri5 = new View(mContext);
		trangtri5.setBackgroundResource(R.drawable.trang_tri1);
		
		layoutParams = new RelativeLayout.LayoutParams(width * 37 / 480, width * 77 / 480);
		layoutParams.leftMargin = width * 376 / 480;
		// The decoration is offset by the same top as the panel so it stays on the panel's lower
		// corner: 549 pixels down at width 480 with top 180.
		layoutParams.topMargin = width * 369 / 480 + top;
		this.addView(trangtri5, layoutParams);
		
		// Header
		View header = new View(mContext);
		header.setBackgroundResource(R.drawable.before_login_header);
		layoutParams = new RelativeLayout.LayoutParams(width, width*80/480);
		// The header is added after the panel and bar, so it is drawn over their upper parts.
		this.addView(header, layoutParams);
		
		// Title
		TextView title = new AutoScaleTextView(mContext, width / 12);
		title.setTypeface(Global.tf_miriad_bold);
		title.setShadowLayer(1.0f, 0.0f, 1.0f, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(254, 219, 101));
		title.setText(LanguageController.getValue("_T_MENU_MORE"));
		title.setGravity(Gravity.CENTER);
				
		// 240 units wide at a 120-unit left margin centres the title on the 480-unit reference.
		layoutParams = new RelativeLayout.LayoutParams(width * 240 / 480, width * 64 / 480);
		layoutParams.leftMargin = width * 120 / 480;
		this.addView(title, layoutParams);
				
		// Back button
		Button button = new Button(mContext);
		button.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
		layoutParams = new RelativeLayout.LayoutParams(width * 64 / 480, width * 64 / 480);
		button.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				delegate.onClickBack();
			}
		});
		this.addView(button, layoutParams);
		
	}
	
	
	
	
	/**
	 * Builds each row in code from a Resource, using fixed pixel sizes handed in by setupUI.
	 */
	private class MoreAdapter extends ArrayAdapter<Resource> {
		
		private int rowWidth, rowHeight;
		private Context mContext;
		private ArrayList<Resource> list;
		private Typeface tf;

		public MoreAdapter(Context context, ArrayList<Resource> list,
				int rowWidth, int rowHeight, Typeface tf) {
			// The adapter keeps the same list it is given, so the rows follow setupUI's order.
			super(context, 1, list);
			this.mContext = context;
			this.rowWidth = rowWidth;
			this.rowHeight = rowHeight;
			this.list = list;
			this.tf = tf;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				RelativeLayout view = (RelativeLayout) convertView;
				RelativeLayout rowLayout = new RelativeLayout(mContext);
				AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(rowWidth, rowHeight);
				rowLayout.setLayoutParams(lParams);
				convertView = rowLayout;
				
				// add Icon
				View iconIv = new View(mContext);
				iconIv.setBackgroundResource(list.get(position).icon);
				
				// The icon is three quarters of the row height and inset by an eighth on the left
				// and top, so it is vertically centred: 48 pixels with 8-pixel margins for a
				// 64-pixel row.
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(rowHeight * 3 / 4, rowHeight * 3 / 4);
				rlp.leftMargin = rowHeight / 8;
				rlp.topMargin = rowHeight / 8;
				rowLayout.addView(iconIv, rlp);
				
				// add content
				TextView label = new AutoScaleTextView(mContext, rowHeight/2);
				label.setText(this.list.get(position).text);
				label.setTypeface(tf);
				label.setTextColor(Color.rgb(80, 43, 14));
				
				// The label fills the rest of the row after the icon block and a quarter-row gap:
				// for a 240 by 64 row it is 160 pixels wide, starting 72 pixels from the left.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						rowWidth - rowHeight - rowHeight/4, rowHeight);
				lp.leftMargin = rowHeight + rowHeight / 8;
				label.setLayoutParams(lp);
				label.setGravity(Gravity.CENTER_VERTICAL);
				rowLayout.addView(label, lp);
			}
			// A recycled view is returned as it is, so its icon and label are not set again for
			// the new position.
			return convertView;
		}
		
	}
	
	/**
	 * Pairs a drawable id with the localized label shown beside it.
	 */
	private class Resource {
		private int icon;
		private String text;
		
		private Resource(int icon, String text) {
			this.icon = icon;
			this.text = text;
		}
	}

}
