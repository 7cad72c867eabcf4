/*
 * Shows a titled, three-row dialog with two ways to start a Cờ Úp game: an automatic match and a
 * public match. The constructor stores the context, sizes and callback object, then builds the
 * whole view tree in initUI, so the dialog is ready before show is called. Each choice passes
 * ChessCore.COUP to the shared NewMatchDelegate and then closes the dialog. All geometry comes
 * from the two constructor sizes: width is the dialog width and height is the height of one row.
 */
package com.synerex.online.afterlogin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.core.ChessCore;
import com.synerex.data.Global;
import com.synerex.util.LanguageController;

public class NewCoUpMapPopUp extends Dialog {
	/**
	 * Kept so initUI can create every child view with the same context the dialog was built with.
	 */
	private Context mContext;
	/**
	 * Handed in by NewMatchPopup; it receives the chosen match kind before this dialog dismisses
	 * itself.
	 */
	private NewMatchPopup.NewMatchDelegate delegate;
	/**
	 * Dialog width in pixels; separator thickness is scaled as width/480, so a width of 480 gives
	 * 1 px units.
	 */
	private int width;
	/**
	 * Pixel height of one row; the dialog is three rows tall, and every margin, padding and text
	 * size is a fraction of this value.
	 */
	private int height;
	
	public NewCoUpMapPopUp(Context context, int width, int height, NewMatchPopup.NewMatchDelegate delegate) {
		super(context);
		// The title feature must be removed before initUI calls setContentView, because Android
		// rejects window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = context;
		this.delegate = delegate;
		this.width = width;
		this.height = height;
		
		initUI();
	}
	
	private void initUI(){
		RelativeLayout rlContent = new RelativeLayout(mContext);
        // Three rows tall: the title at top 0, the automatic match at height, and the public match
        // at 2*height.
        RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(width, height * 3);
        
        rlContent.setBackgroundResource(R.drawable.foreground);
        setContentView(rlContent, lpContent);

        RelativeLayout line1 = new RelativeLayout(mContext);
        line1.setBackgroundColor(Color.rgb(200, 200, 200));
        // Vertical rule 2*width/480 px wide, moved left by half its width so it straddles the left
        // edge; for width 480 it is 2 px wide at leftMargin -1, starting below the title.
        RelativeLayout.LayoutParams lpLine1 = new RelativeLayout.LayoutParams(2 * width / 480, height * 3);
        lpLine1.leftMargin = 0 - (width / 480);
        lpLine1.topMargin = height;
        rlContent.addView(line1,lpLine1);

        RelativeLayout line2 = new RelativeLayout(mContext);
        line2.setBackgroundColor(Color.rgb(200, 200, 200));
        RelativeLayout.LayoutParams lpLine2 = new RelativeLayout.LayoutParams(width, 2 * width / 480);
        lpLine2.leftMargin = 0;
        // Horizontal rule centred on the border between the two choice rows: with height 90 and
        // width 480 it is 2 px thick with top 179, covering pixels 179 and 180.
        lpLine2.topMargin = 2 * height - width / 480;
        rlContent.addView(line2,lpLine2);
        
        TextView title = new TextView(mContext);
        title.setBackgroundResource(R.drawable.default_header);
        title.setText("Cờ Úp");
        // The text is a third of the row height in pixels. For example, height 90 gives 30 px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
        title.setTextColor(Color.rgb(240, 240, 240));
        title.setTypeface(Global.tf_miriad_bold);
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(width, height);
        title.setGravity(Gravity.CENTER);
        rlContent.addView(title,lpTitle);
		
		TextView btnAuto = new TextView(mContext);
	    btnAuto.setBackgroundResource(R.drawable.bg_state_selector);
	    btnAuto.setText(LanguageController.getValue("_T_NEW_MATCH_POP_UP_AUTO"));
	    // Left padding of 1.5 rows keeps the text clear of the icon drawn at height/4 with size
	    // height; for height 80 the icon spans 20 to 100 and the text starts at 120.
	    btnAuto.setPadding(height + height/2, 0, height/4, 0);
	    btnAuto.setTypeface(Global.tf_miriad);
	    btnAuto.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/3);
	    btnAuto.setTextColor(Color.rgb(100, 100, 100));
	    RelativeLayout.LayoutParams lpAutoMatch = new RelativeLayout.LayoutParams(width,height);
        lpAutoMatch.topMargin = height * 1;
        btnAuto.setGravity(Gravity.CENTER_VERTICAL);
	    rlContent.addView(btnAuto,lpAutoMatch);
	    
	    btnAuto.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				// The callback runs before dismiss, so the delegate gets the choice while this
				// dialog is still showing.
				delegate.onClickAutoMatch(ChessCore.COUP);
				dismiss();
				
			}
		});
	    
	    View iconAuto = new View(mContext);
	    iconAuto.setBackgroundResource(R.drawable.co_up_automatch);
	    RelativeLayout.LayoutParams lpIconAuto = new RelativeLayout.LayoutParams(height,height);
	    lpIconAuto.leftMargin = height/4;
	    lpIconAuto.topMargin = height * 1;
	    // Added after the button so it is drawn on top of the button's background, because
	    // RelativeLayout draws children in the order they were added.
	    rlContent.addView(iconAuto,lpIconAuto);
	    
	    TextView btnPublic = new TextView(mContext);
	    btnPublic.setBackgroundResource(R.drawable.bg_state_selector);
	    btnPublic.setText(LanguageController.getValue("_T_NEW_MATCH_POP_UP_PUBLIC"));
	    btnPublic.setPadding(height + height/2, 0, height/4, 0);
	    btnPublic.setTypeface(Global.tf_miriad);
	    btnPublic.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/3);
	    btnPublic.setTextColor(Color.rgb(100, 100, 100));
	    RelativeLayout.LayoutParams lpManualMatch = new RelativeLayout.LayoutParams(width,height);
        lpManualMatch.topMargin = height * 2;
        btnPublic.setGravity(Gravity.CENTER_VERTICAL);
	    rlContent.addView(btnPublic,lpManualMatch);
	    
	    btnPublic.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Same order as the automatic match: report ChessCore.COUP, then close.
				delegate.onClickPublicMatch(ChessCore.COUP);
				dismiss();
				
			}
		});
	    
	    View iconPublic = new View(mContext);
	    iconPublic.setBackgroundResource(R.drawable.new_co_up_match);
	    RelativeLayout.LayoutParams lpIconPublic = new RelativeLayout.LayoutParams(height,height);
	    lpIconPublic.leftMargin = height/4;
	    lpIconPublic.topMargin = height * 2;
	    // Same overlay as the first icon, placed on the public match row.
	    rlContent.addView(iconPublic,lpIconPublic);
	}
	 
	
	 
	
}
