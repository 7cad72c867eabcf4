/*
 * Turns each PosturePlayer into a list row showing avatar, nickname, rank, score, bet score, a
 * request message and, for pending requests, accept and reject buttons. Rows are built in code on
 * first use and recycled afterwards by reading their children back by index. A button tap passes
 * the row's entry and a numeric answer to the delegate. That delegate must be set through
 * setPosturePlayerListPopupDelegate before any row with buttons is tapped. Every size is the width
 * given to the constructor, scaled from a 480-pixel design.
 */
package com.synerex.online.posture;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.util.ArrayList;

public class PosturePlayerListAdapter extends ArrayAdapter<PosturePlayer>{
	private PosturePlayerListPopupDelegate delegate;
	private Context mContext;
	private int width;
	public PosturePlayerListAdapter(Context context,ArrayList<PosturePlayer> playerList,int _width) {
		// getView builds its rows in code, so this resource id is not used for them. ArrayAdapter
		// keeps the list by reference, so changes to it show after notifyDataSetChanged.
		super(context, 1,playerList);
		mContext=context;
		width=_width;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows come from this method, so the cast holds.
		RelativeLayout rlRow=(RelativeLayout) convertView;
		ImageView avatar;
		TextView nickName,tvScore,tvRank,tvBetScore;
		TextView requestTxt;
		TextView btnAccept,btnRefuse;
		
		// Children are added in a fixed order: avatar, nickname, rank, score, bet score, request
		// text, accept, reject. The recycle branch below reads them back at indices 0 to 7, so
		// adding, removing or reordering a child here must be matched there.
		if(rlRow==null){
			rlRow=new RelativeLayout(mContext);
			AbsListView.LayoutParams lpRow=new LayoutParams(width*410/480, LayoutParams.WRAP_CONTENT);
			rlRow.setLayoutParams(lpRow);
			convertView=rlRow;
			
			avatar=new ImageView(mContext);
			RelativeLayout.LayoutParams lpAvatar=new RelativeLayout.LayoutParams(width*100/480, width*100/480);
			lpAvatar.leftMargin=width*25/480;
			lpAvatar.topMargin=width*35/480;
			rlRow.addView(avatar,lpAvatar);
			
			nickName=new TextView(mContext);
			nickName.setSingleLine();
			nickName.setTypeface(Global.tf_Roboto);
			nickName.setEllipsize(TruncateAt.END);
			nickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*25/480);
			nickName.setTextColor(Color.rgb(249, 194, 75));
			RelativeLayout.LayoutParams  lpNickName=new RelativeLayout.LayoutParams(width*200/480, LayoutParams.WRAP_CONTENT);
			lpNickName.leftMargin=width*145/480;
			lpNickName.topMargin=width*40/480;
			rlRow.addView(nickName,lpNickName);
			
			tvRank=new TextView(mContext);
			tvRank.setSingleLine();
			tvRank.setTypeface(Global.tf_Roboto);
			tvRank.setEllipsize(TruncateAt.END);
			tvRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			tvRank.setTextColor(Color.rgb(237, 215, 157));
			RelativeLayout.LayoutParams  lpTvRank=new RelativeLayout.LayoutParams(width*200/480, LayoutParams.WRAP_CONTENT);
			lpTvRank.leftMargin=width*145/480;
			lpTvRank.topMargin=width*75/480;
			rlRow.addView(tvRank,lpTvRank);
			
			tvScore=new TextView(mContext);
			tvScore.setSingleLine();
			tvScore.setTypeface(Global.tf_Roboto);
			tvScore.setEllipsize(TruncateAt.END);
			tvScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			tvScore.setTextColor(Color.rgb(237, 215, 157));
			RelativeLayout.LayoutParams  lpTvScore=new RelativeLayout.LayoutParams(width*200/480, LayoutParams.WRAP_CONTENT);
			lpTvScore.leftMargin=width*145/480;
			lpTvScore.topMargin=width*105/480;
			rlRow.addView(tvScore,lpTvScore);
			
			tvBetScore=new TextView(mContext);
			tvBetScore.setSingleLine();
			tvBetScore.setTypeface(Global.tf_Roboto);
			tvBetScore.setEllipsize(TruncateAt.END);
			tvBetScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			tvBetScore.setTextColor(Color.rgb(255, 108, 108));
			RelativeLayout.LayoutParams  lpTvBetScore=new RelativeLayout.LayoutParams(width*200/480, LayoutParams.WRAP_CONTENT);
			lpTvBetScore.leftMargin=width*145/480;
			lpTvBetScore.topMargin=width*135/480;
			rlRow.addView(tvBetScore,lpTvBetScore);
			
			
			requestTxt=new AutoScaleTextView(mContext, width*25/480);
			requestTxt.setGravity(Gravity.CENTER);
			requestTxt.setTypeface(Global.tf_Roboto);
			requestTxt.setTextColor(Color.rgb(236, 215, 153));
			requestTxt.setPadding(width*15/480, width*15/480, width*15/480, width*15/480);
			RelativeLayout.LayoutParams lpRequestTxt=new RelativeLayout.LayoutParams(width*410/480, width*60/480);
			lpRequestTxt.topMargin=width*170/480;
			lpRequestTxt.bottomMargin=width*20/480;
			rlRow.addView(requestTxt,lpRequestTxt);
			
			btnAccept=new AutoScaleTextView(mContext, width*20/480);
			btnAccept.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.posture_btn_active, R.drawable.posture_btn, 0));
			btnAccept.setText(LanguageController.getValue("_T_COMMON_BTN_ACCEPT"));
			btnAccept.setSingleLine();
			btnAccept.setTypeface(Global.tf_Roboto);
			btnAccept.setTextColor(Color.rgb(239, 217, 108));
			btnAccept.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpBtnAccept=new RelativeLayout.LayoutParams(width*110/480, width*43/480);
			// Both buttons are 110 units wide and sit 70 units from each edge of the 410-unit row,
			// with a 50-unit gap between them.
			lpBtnAccept.leftMargin=width*70/480;
			lpBtnAccept.topMargin=width*250/480;
			lpBtnAccept.bottomMargin=width*20/480;
			rlRow.addView(btnAccept,lpBtnAccept);
			
			btnRefuse=new AutoScaleTextView(mContext, width*20/480);
			btnRefuse.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.posture_btn_active, R.drawable.posture_btn, 0));
			btnRefuse.setText(LanguageController.getValue("_T_COMMON_BTN_REJECT"));
			btnRefuse.setSingleLine();
			btnRefuse.setTypeface(Global.tf_Roboto);
			btnRefuse.setTextColor(Color.rgb(239, 217, 108));
			btnRefuse.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpBtnRefuse=new RelativeLayout.LayoutParams(width*110/480, width*43/480);
			lpBtnRefuse.leftMargin=width*230/480;
			lpBtnRefuse.topMargin=width*250/480;
			lpBtnRefuse.bottomMargin=width*20/480;
			rlRow.addView(btnRefuse,lpBtnRefuse);
		}else{
			avatar=(ImageView) rlRow.getChildAt(0);
			nickName=(TextView) rlRow.getChildAt(1);
			tvRank=(TextView) rlRow.getChildAt(2);
			tvScore=(TextView) rlRow.getChildAt(3);
			tvBetScore=(TextView) rlRow.getChildAt(4);
			requestTxt=(TextView) rlRow.getChildAt(5);
			btnAccept=(TextView) rlRow.getChildAt(6);
			btnRefuse=(TextView) rlRow.getChildAt(7);
		}
		
		// Rank, score and bet score are filled only when friend details exist. Otherwise they are
		// cleared and the avatar is reset with a null URL, so a recycled row does not keep the
		// previous player's values.
		if(getItem(position).getPlayer().getFriend()!=null){
			// Account type 1 uses the Facebook Graph picture for the stored Facebook id, and any
			// other type uses the stored avatar URL. The placeholder depends on the player's
			// score.
			UrlImageViewHelper.setUrlDrawable(avatar,
					(getItem(position).getPlayer().getFriend().getAccountType()==1)?"http://graph.facebook.com/"+ getItem(position).getPlayer().getFriend().getFacebookId() +"/picture?type=large":
						getItem(position).getPlayer().getFriend().getSzAvatar(),
						ChessCommon.getDefaultAvatar(getItem(position).getPlayer().getFriend().getScore()));
			nickName.setText(getItem(position).getPlayer().getFriend().getNickname());
			tvScore.setText(LanguageController.getValue("_T_WAITOPPONENT_SCORE")+": "+getItem(position).getPlayer().getFriend().getScore());
			tvBetScore.setText(LanguageController.getValue("_T_POSTURE_BET_SCORE")+": "+getItem(position).getBetScore());
			// Level keys are zero-based: a getLevel result of 3 looks up "_T_NEWGAME_LEVEL2".
			tvRank.setText(LanguageController.getValue("_T_WAITOPPONENT_RANK")+": "+LanguageController.getValue("_T_NEWGAME_LEVEL"+(ChessCommon.getLevel(getItem(position).getPlayer().getFriend().getScore())-1)));
		}else{
			UrlImageViewHelper.setUrlDrawable(avatar, null);
			nickName.setText(getItem(position).getPlayer().getNickname());
			tvScore.setText("");
			tvBetScore.setText("");
			tvRank.setText("");
		}
		
		
		// The stored request text shows only for types outside 0 to 2. For those three, the switch
		// replaces it with the player's real nickname and a localized message.
		requestTxt.setText(getItem(position).getRequestText());
		switch (getItem(position).getRequestType()) {
		// Type 0 means no request, so both buttons are hidden. Types 1 and 2 make them visible
		// again, which recycled rows need.
		case 0: {
			requestTxt.setText(getItem(position).getPlayer().getRealNickName()+" "+LanguageController.getValue("_T_POSTURE_NO_REQUEST"));
			btnAccept.setVisibility(View.GONE);
			btnRefuse.setVisibility(View.GONE);
			break;
		}
		case 1:{
			requestTxt.setText(getItem(position).getPlayer().getRealNickName()+" "+LanguageController.getValue("_T_POSTURE_REQUEST_RED"));
			btnAccept.setVisibility(View.VISIBLE);
			btnRefuse.setVisibility(View.VISIBLE);
			
			// Listeners are replaced on every bind. Each one looks up the entry at the captured
			// position when tapped. Accepting a type 1 request sends 3, and rejecting it sends 5.
			btnAccept.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delegate.answerPostureRequest(getItem(position),
							3);					
				}
			});
			
			btnRefuse.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delegate.answerPostureRequest(getItem(position),
							5);
				}
			});
			break;
		}
		case 2:{
			requestTxt.setText(getItem(position).getPlayer().getRealNickName()+" "+LanguageController.getValue("_T_POSTURE_REQUEST_BLACK"));
			btnAccept.setVisibility(View.VISIBLE);
			btnRefuse.setVisibility(View.VISIBLE);
			
			// For a type 2 request, accept sends 4 and reject sends 6.
			btnAccept.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delegate.answerPostureRequest(getItem(position),
							4);					
				}
			});
			
			btnRefuse.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delegate.answerPostureRequest(getItem(position),
							6);
				}
			});
			break;
		}
		}
		
		return convertView;
	}
	
	/**
	 * The delegate must be set before any button is tapped, because the listeners call it
	 * directly.
	 */
	public void setPosturePlayerListPopupDelegate(PosturePlayerListPopupDelegate delegate){
		this.delegate=delegate;
	}
}
