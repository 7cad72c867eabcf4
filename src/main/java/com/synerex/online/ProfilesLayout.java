/*
 * Builds an online-profile screen in code and reports the player's choices to an IChessProfile
 * delegate. Each child view is placed by pixel margins derived from width on a 480-unit scale, and
 * its fields are filled from a ClientContext. When Global.GAID is not empty, a reward section is
 * added: AsyncTasks fetch a reward-point balance over HTTP, show it, and can spend points to turn
 * ads off or to exchange them for score. The enableExchange flag is shared by the ad and exchange
 * buttons; it is cleared when one of their flows starts and set back true when a dialog is
 * cancelled, points are too few, or an exchange request finishes.
 */
package com.synerex.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.ClientContext;
import com.synerex.data.Global;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every size and offset below is width*N/480 with integer division, so at width 480 the numbers
 * are literal pixels and at width 720 they grow by 1.5 (the header's 64 becomes 96). Views are
 * added in order, and a later child draws over an earlier one where they overlap, which is how the
 * back button and title sit on the header.
 */
public class ProfilesLayout extends RelativeLayout implements View.OnClickListener{	
	//	STATUS:
	//		0: Offline
	//		1: Available
	//		2: Invisible
	//		3: Busy
	private static final int PerClickPoint = 1;
	/**
	 * Indexes match the STATUS list above, and profile.getbStatus() is used directly as an index,
	 * so a profile status outside 0..3 throws while the screen is built.
	 */
	private final String[] stateList = {"Offline", "Available", "Invisible", "Busy"};
	/**
	 * Built during field initialisation, before the constructor body runs, so LanguageController
	 * must already hold these keys. Index 0 is the male label and index 1 the female label; the
	 * gender dialog finds the current choice by comparing text with index 1.
	 */
	private final String[] genderList = {LanguageController.getValue("_T_ONLINE_PROFILEMALE"), LanguageController.getValue("_T_ONLINE_PROFILEFEMALE")};
	
	private Context mContext;
	private Button btnBack ,btnUpdate, btnDisableAds;
	private ClientContext profile;	
	private TextView spState, spGender, edtRewardScore;
	private EditText edtStatus, edtFullName, edtNickName, edtEmail;
	private ImageView ivAvatar;
	/**
	 * currState starts from the profile's status, changes when an item is picked in the status
	 * dialog, and is sent with the update callback. All layout math uses width; height is only
	 * stored.
	 */
	private int currState, width, height;
	/**
	 * Receives the back and update clicks and, after a score exchange, onFinishExchangeScore.
	 */
	private IChessProfile delegate;
	/**
	 * True while no ad or exchange flow is running; the exchange and disable-ads listeners check
	 * it and clear it before they start, so only one of those flows runs at a time.
	 */
	private boolean enableExchange = true;
	/**
	 * setupUI runs from here, so profile must be non-null and its getters ready. getSzGender() in
	 * particular is dereferenced with no null check.
	 */
	public ProfilesLayout(Context context, int width, int height, ClientContext profile, IChessProfile delegate) {
		super(context);
		this.mContext    = context;
		this.width       = width;
		this.height      = height;
		this.profile     = profile;	
		this.delegate    = delegate;
		setupUI();
	}
	
	/**
	 * Creates, styles and adds every child view, then loads the avatar and, if a GAID is present,
	 * builds the reward section and starts the first balance fetch. The reward views and
	 * btnDisableAds are created only in that branch, so the methods that use them depend on it
	 * having run.
	 */
	private void setupUI(){
		setBackgroundResource(R.drawable.foreground);
		
		//	Head
		{
			View tvHead = new View(mContext);
			tvHead.setBackgroundResource(R.drawable.default_header);
			// Header spans the full width and is 64/480 of width tall; the back button and title
			// below share that height so they line up on it.
			this.addView(tvHead, new LayoutParams(width, width*64/480));
		}
		//	Back Button
		{
			btnBack = new Button(mContext);
			btnBack.setId(R.id.profile_btn_back);
			btnBack.setOnClickListener(this);
			btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
			// A square with the header's height, and with no margins it sits at the top-left
			// corner.
			LayoutParams			lpBtnBack = new LayoutParams(width*64/480, width*64/480);
			this.addView(btnBack, lpBtnBack);
		}
		//Button Update
		{
			btnUpdate = new AutoScaleTextView(mContext,width*32/480);
			btnUpdate.setId(R.id.profile_btn_update);
			btnUpdate.setOnClickListener(this);
			btnUpdate.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal, 0));
			btnUpdate.setText(LanguageController.getValue("_T_COMMON_BTN_UPDATE"));
			btnUpdate.setTextColor(Color.rgb(254,219,101));
			btnUpdate.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
			btnUpdate.setTypeface(Global.tf_miriad_bold);
			btnUpdate.setGravity(Gravity.CENTER);
			btnUpdate.setPadding(width/100, 0, width/100, 0);
			// Width/5 wide, with the left margin putting its right edge width/40 from the right
			// side: at width 480 the button is 96 wide and starts at 480-96-12 = 372.
			LayoutParams			lpBtnUpdate = new LayoutParams(width/5, width*48/480);
			lpBtnUpdate.leftMargin	=	width-width/5-width/40;
			lpBtnUpdate.topMargin	=	width*8/480;
			this.addView(btnUpdate, lpBtnUpdate);
		}
		//	Foreground
		final Paint p = new Paint();
		p.setColor(Color.rgb(223, 223, 223));
		p.setStrokeWidth(2);
		{
			View tvForeBg = new View(mContext)
			{
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// Draws a divider across the panel at 170/480 of width from the panel's top.
					// The panel starts at 80/480, so on screen the line falls at 250/480, between
					// the status box (ending at 140+77 = 217) and the status row (starting at
					// 275).
					canvas.drawLine(0, width*170/480, width*11/12, width*170/480, p);
				}
			};
			tvForeBg.setBackgroundResource(R.drawable.profiles_forebg);
			// Spans 11/12 of width and is 600/480 of width tall, so the panel is taller than the
			// screen is wide. The CENTER_HORIZONTAL rule is what centres it; the other children
			// use margins only.
			LayoutParams			lpForeBg = new LayoutParams(width*11/12,width*600/480);
			lpForeBg.topMargin = width*80/480;
			lpForeBg.addRule(RelativeLayout.CENTER_HORIZONTAL);
			this.addView(tvForeBg, lpForeBg);
		}
		
		//	TextView Title
		{
			TextView tvTitle = new AutoScaleTextView(mContext, width/12);
			tvTitle.setTypeface(Global.tf_miriad_bold);
			tvTitle.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
			tvTitle.setTextColor(Color.rgb(254,219,101));
			tvTitle.setText(LanguageController.getValue("_T_ONLINE_PROFILE"));
			tvTitle.setGravity(Gravity.CENTER);
			LayoutParams lpTvTitle = new LayoutParams(width/2, width*64/480);
			// A width/2-wide box with a left margin of width/4, so the centred text sits in the
			// middle of the screen.
			lpTvTitle.leftMargin = width*120/480;
			addView(tvTitle, lpTvTitle);
		}
		
		//	Avatar
		{
			ivAvatar = new ImageView(mContext);
			ivAvatar.setId(R.id.profile_avatar);
			ivAvatar.setBackgroundResource(R.drawable.default_bg_avatar);
			// The 6/480 padding on every side lets the avatar background show as a frame around
			// the loaded picture.
			ivAvatar.setPadding(width*6/480, width*6/480, width*6/480, width*6/480);			
			LayoutParams lpAvatar = new LayoutParams( width*120/480,  width*120/480);
			lpAvatar.leftMargin = width*30/480;
			lpAvatar.topMargin = width*105/480;
			this.addView(ivAvatar,lpAvatar);
		}
		
		//	Display name
		{
			TextView tvName = new TextView(mContext);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*25/480);
			tvName.setTypeface(Global.tf_miriad);
			tvName.setTextColor(Color.rgb(0, 0, 0));
			// The choice uses ChessCore's account type, a static value, not
			// profile.getAccountType() used later: type 1 shows the full name, any other type
			// shows the id.
			tvName.setText(ChessCore.GetClientContextAccountType() == 1?profile.getSzFullname():profile.getSzId());
			tvName.setSingleLine();
			tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A TextView's marquee scrolls only while the view is selected, so this call is what
			// makes a long name scroll.
			tvName.setSelected(true);

			// WRAP_CONTENT width, limited by a left margin of 180/480 and a right margin of 40/480
			// so a long name stops short of the panel edge.
			LayoutParams lpName = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpName.leftMargin = width*180/480;
			lpName.rightMargin = width*40/480;
			lpName.topMargin = width*105/480;
			this.addView(tvName,lpName);
		}
		
		//	Status
		{
			edtStatus = new EditText(mContext);
			edtStatus.setBackgroundResource(R.drawable.edit_profiles);
			edtStatus.setPadding(5, 5, 5, 5);
			edtStatus.setTypeface(Global.tf_miriad);
			edtStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			edtStatus.setTextColor(Color.rgb(50, 50, 50));
			edtStatus.setText(profile.getSzStatus());
			edtStatus.setGravity(Gravity.LEFT|Gravity.TOP);
			edtStatus.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			// Single-line input even though the box is 77/480 tall; with TOP gravity the text sits
			// on its first row.
			edtStatus.setSingleLine();
			
			LayoutParams lpStatus = new LayoutParams(width*270/480, width*77/480);
			lpStatus.leftMargin = width*175/480;
			lpStatus.topMargin = width*140/480;
			this.addView(edtStatus,lpStatus);
		}
		
		//	Status:
		{
			TextView tvState = new TextView(mContext);
			tvState.setTypeface(Global.tf_miriad);
			tvState.setText(LanguageController.getValue("_T_ONLINE_PROFILESTATUS"));
			tvState.setTextColor(Color.rgb(50, 50, 50));
			tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			
			LayoutParams lpState = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpState.leftMargin = width*55/480;
			lpState.topMargin = width*285/480;
			this.addView(tvState,lpState);
		}
		
		//	Status Value
		{
			spState = new TextView(mContext);
			spState.setId(R.id.profile_sp_state);	
			spState.setOnClickListener(this);
			spState.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.bg_spinner_pressed, R.drawable.bg_spinner, 0));
			spState.setPadding(5, -1, 5, -1);
			
			// The initial selection comes from the profile; the status dialog in onClick uses
			// currState as its checked item.
			currState = profile.getbStatus();
			spState.setText(stateList[currState]);
			spState.setTextColor(Color.rgb(50, 50, 50));
			spState.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			spState.setGravity(Gravity.CENTER_VERTICAL);
			
			LayoutParams lpState = new LayoutParams(width*252/480, width*45/480);
			lpState.leftMargin = width*190/480;
			lpState.topMargin = width*275/480;
			this.addView(spState,lpState);
		}
		
		//	FullName
		{
			TextView tvFullName = new TextView(mContext);
			tvFullName.setText(LanguageController.getValue("_T_ONLINE_PROFILEFULLNAME"));
			tvFullName.setTypeface(Global.tf_miriad);
			tvFullName.setTextColor(Color.rgb(50, 50, 50));
			tvFullName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			
			LayoutParams lpFullNameTv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpFullNameTv.leftMargin = width*55/480;
			lpFullNameTv.topMargin = width*355/480;
			this.addView(tvFullName,lpFullNameTv);
			
			edtFullName = new EditText(mContext);
			edtFullName.setSingleLine();
			// The full-name field is always read-only, and onClick never sends its text.
			edtFullName.setEnabled(false);
			edtFullName.setBackgroundResource(R.drawable.edit_profiles);
			edtFullName.setPadding(5, -1, 5, -1);
			edtFullName.setTypeface(Global.tf_miriad);
			edtFullName.setText(profile.getSzFullname());
			edtFullName.setTextColor(Color.rgb(50, 50, 50));
			edtFullName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			edtFullName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			LayoutParams lpFullNameEdt = new LayoutParams(width*252/480, width*45/480);
			lpFullNameEdt.leftMargin = width*190/480;
			lpFullNameEdt.topMargin = width*345/480;
			addView(edtFullName,lpFullNameEdt);
		}
		
		//	NickName
		{
			TextView tvNickName = new TextView(mContext);
			tvNickName.setText(LanguageController.getValue("_T_WAITOPPONENT_NICKNAME"));
			tvNickName.setTypeface(Global.tf_miriad);
			tvNickName.setTextColor(Color.rgb(50, 50, 50));
			tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			
			LayoutParams lpNickNameTv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpNickNameTv.leftMargin = width*55/480;
			lpNickNameTv.topMargin = width*425/480;
			addView(tvNickName,lpNickNameTv);
			
			edtNickName = new EditText(mContext);
			edtNickName.setSingleLine();
			edtNickName.setBackgroundResource(R.drawable.edit_profiles);
			edtNickName.setPadding(5, -1, 5, -1);
			edtNickName.setTypeface(Global.tf_miriad);
			edtNickName.setText(profile.getSzNickname());
			edtNickName.setTextColor(Color.rgb(50, 50, 50));
			edtNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			// Capitalises each word as it is typed; this text is checked by Utils.validateNickName
			// before an update is sent.
			edtNickName.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			edtNickName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			LayoutParams lpNickNameEdt = new LayoutParams(width*252/480, width*45/480);
			lpNickNameEdt.leftMargin = width*190/480;
			lpNickNameEdt.topMargin = width*415/480;
			addView(edtNickName,lpNickNameEdt);
		}
		
		//	Gender
		{
			TextView tvGender = new TextView(mContext);
			tvGender.setText(LanguageController.getValue("_T_ONLINE_PROFILEGENDER"));
			tvGender.setTypeface(Global.tf_miriad);
			tvGender.setTextColor(Color.rgb(50, 50, 50));
			tvGender.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			LayoutParams lpGenderTv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpGenderTv.leftMargin = width*55/480;
			lpGenderTv.topMargin = width*495/480;
			addView(tvGender,lpGenderTv);
			
			spGender = new TextView(mContext);
			spGender.setId(R.id.profile_sp_gender);	
			spGender.setOnClickListener(this);
			spGender.setTypeface(Global.tf_miriad);
			spGender.setTextColor(Color.rgb(50, 50, 50));
			spGender.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			spGender.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.bg_spinner_pressed, R.drawable.bg_spinner, 0));
			spGender.setPadding(5, -1, 5, -1);
			
			// Matches the stored gender text ignoring case; any value other than Male or Female is
			// shown as the male label. Only the label changes here; gender is not included in the
			// update callback.
			if(profile.getSzGender().equalsIgnoreCase("Male")){
				spGender.setText(genderList[0]);
			}else if (profile.getSzGender().equalsIgnoreCase("Female")){
				spGender.setText(genderList[1]);
			}else {
				spGender.setText(genderList[0]);
			}
			spGender.setGravity(Gravity.CENTER_VERTICAL);
			
			LayoutParams lpGenderSp = new LayoutParams(width*252/480, width*45/480);
			lpGenderSp.leftMargin = width*190/480;
			lpGenderSp.topMargin = width*485/480;
			addView(spGender,lpGenderSp);
			
		}
		
		//	Email / Facebook ID
		{
			
			//	Mail Text
			TextView tvEmail = new TextView(mContext);
			// Account type 1 labels the field "Facebook ID", while type 0 and any other value fall
			// back to "Email". Both labels are literal text, not LanguageController lookups.
			switch (profile.getAccountType()) {
				case 0:
					tvEmail.setText("Email");			
				break;
				case 1:
					tvEmail.setText("Facebook ID");					
				break;
				default:
					tvEmail.setText("Email");					
				break;
			}
			
			tvEmail.setTypeface(Global.tf_miriad);
			tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			tvEmail.setTextColor(Color.rgb(50, 50, 50));
			
			LayoutParams lpEmailTv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpEmailTv.leftMargin = width*55/480;
			lpEmailTv.topMargin = width*565/480;
			addView(tvEmail,lpEmailTv);
			
			edtEmail = new EditText(mContext);
			edtEmail.setEnabled(false);
			edtEmail.setSingleLine();
			edtEmail.setPadding(5, -1, 5, -1);
			edtEmail.setTypeface(Global.tf_miriad);
			// Shows getSzId() for every account type; only the label above changes.
			edtEmail.setText(profile.getSzId());
			edtEmail.setBackgroundResource(R.drawable.edit_profiles);
			edtEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
			edtEmail.setTextColor(Color.rgb(50, 50, 50));
			edtEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			LayoutParams lpEmailEdt = new LayoutParams(width*252/480, width*45/480);
			lpEmailEdt.leftMargin = width*190/480;
			lpEmailEdt.topMargin = width*555/480;
			addView(edtEmail,lpEmailEdt);		
		}
		
		//	Load Avatar
		switch (profile.getAccountType()) {
		case 0:			
			UrlImageViewHelper.setUrlDrawable(ivAvatar ,profile.getSzAvatar(),ChessCommon.getDefaultAvatar(profile.getiScore()));			
		break;
		case 1:
			UrlImageViewHelper.setUrlDrawable(ivAvatar ,"http://graph.facebook.com/" + profile.getSzId() + "/picture?type=large",ChessCommon.getDefaultAvatar(profile.getiScore()));
			ivAvatar.setClickable(false);			
			// For type 1 the name, nickname and gender controls are disabled; onClick still sends
			// the unchanged nickname when Update is pressed.
			edtFullName.setEnabled(false);
			edtNickName.setEnabled(false);
			spGender.setEnabled(false);
		break;
		default:
		break;
		}	
		
		// The reward fields, all three ad buttons and the first balance fetch exist only in this
		// branch; without a GAID, edtRewardScore and btnDisableAds stay null.
		if(!Global.GAID.equalsIgnoreCase(""))
		{
			{
				//	Reward Score
				TextView tvRewardScore = new TextView(mContext);
				tvRewardScore.setText(LanguageController.getValue("_T_ADS_REWARD_SCORE"));
				tvRewardScore.setTypeface(Global.tf_miriad);
				tvRewardScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
				tvRewardScore.setTextColor(Color.rgb(50, 50, 50));
				
				LayoutParams lpTvRewardScore = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lpTvRewardScore.leftMargin = width*55/480;
				lpTvRewardScore.topMargin = width*635/480;
				
				this.addView(tvRewardScore,lpTvRewardScore);
				
				edtRewardScore = new EditText(mContext);
				// Read-only; it is filled only by refreshRewardPoint when the server returns a
				// matching reward.
				edtRewardScore.setEnabled(false);
				edtRewardScore.setSingleLine();
				edtRewardScore.setPadding(5, -1, 5, -1);
				edtRewardScore.setTypeface(Global.tf_miriad);
				edtRewardScore.setBackgroundResource(R.drawable.edit_profiles);
				edtRewardScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*20/480);
				edtRewardScore.setTextColor(Color.rgb(50, 50, 50));
				edtRewardScore.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				
				LayoutParams lpEdtRewardScore = new LayoutParams(width*252/480, width*45/480);
				lpEdtRewardScore.leftMargin = width*190/480;
				lpEdtRewardScore.topMargin = width*625/480;
				
				this.addView(edtRewardScore,lpEdtRewardScore);
			}
			
			{
				//	Button Ads Exchange
				Button btnExchange = new AutoScaleTextView(mContext,width*32/480);
				// The id and the listener set here are the update button's, but setOnClickListener
				// below replaces this listener because a View holds only one. A click therefore
				// goes through the enableExchange check, not onClick.
				btnExchange.setId(R.id.profile_btn_update);
				btnExchange.setOnClickListener(this);
				btnExchange.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal, 0));
				btnExchange.setText(LanguageController.getValue("_T_ADS_EXCHANGE_TITLE"));
				btnExchange.setTextColor(Color.rgb(254,219,101));
				btnExchange.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
				btnExchange.setTypeface(Global.tf_miriad_bold);
				btnExchange.setGravity(Gravity.CENTER);
				btnExchange.setPadding(width/100, 0, width/100, 0);
				LayoutParams			lpBtnExchange = new LayoutParams(width/5, width*48/480);
				// The three ad buttons are each width/5 wide at the same top. At width 480 they
				// start at 240-48-35-96 = 61, 192 and 240+48+35 = 323, which leaves a 35-pixel gap
				// between neighbours and centres the middle button.
				lpBtnExchange.leftMargin	=	width/2 - width/10 - width*35/480-width/5;
				lpBtnExchange.topMargin		=	width*715/480;
				
				this.addView(btnExchange, lpBtnExchange);
				
				btnExchange.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the flag before the fetch means repeated taps are ignored until
						// a later step sets it back.
						if(enableExchange){
							enableExchange = false;
							onClickButtonExchange();
						}
					}
				});
			}
			
			{
				//	Button remove Ads
				btnDisableAds = new AutoScaleTextView(mContext,width*32/480);
				btnDisableAds.setId(R.id.profile_btn_update);
				btnDisableAds.setOnClickListener(this);
				btnDisableAds.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal, 0));
				// The label shows the action that would apply now: enable when ads are already
				// disabled, disable otherwise. createDialogDisableAds and the exchange task update
				// it.
				btnDisableAds.setText(Global.disableAds?LanguageController.getValue("_T_ADS_BTN_ENABLE"):LanguageController.getValue("_T_ADS_BTN_DISABLE"));
				btnDisableAds.setTextColor(Color.rgb(254,219,101));
				btnDisableAds.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
				btnDisableAds.setTypeface(Global.tf_miriad_bold);
				btnDisableAds.setGravity(Gravity.CENTER);
				btnDisableAds.setPadding(width/100, 0, width/100, 0);
				LayoutParams			lpBtnDisableAds = new LayoutParams(width/5, width*48/480);
				lpBtnDisableAds.leftMargin	=	width/2 - width/10;
				lpBtnDisableAds.topMargin		=	width*715/480;
				
				this.addView(btnDisableAds, lpBtnDisableAds);
				
				btnDisableAds.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the same flag as the exchange button, so a disable-ads flow and an
						// exchange flow cannot overlap.
						if(enableExchange)
						{
							enableExchange = false;
							onClickButtonDisableAds();
						}
					}
				});
			}
			
			{
				//	Button Earn Points
				Button btnEarnPoints = new AutoScaleTextView(mContext,width*32/480);
				btnEarnPoints.setId(R.id.profile_btn_update);
				btnEarnPoints.setOnClickListener(this);
				btnEarnPoints.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active, R.drawable.button_normal, 0));
				btnEarnPoints.setText(LanguageController.getValue("_T_ADS_EARN_POINT"));
				btnEarnPoints.setTextColor(Color.rgb(254,219,101));
				btnEarnPoints.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
				btnEarnPoints.setTypeface(Global.tf_miriad_bold);
				btnEarnPoints.setGravity(Gravity.CENTER);
				btnEarnPoints.setPadding(width/100, 0, width/100, 0);
				LayoutParams			lpBtnEarnAds = new LayoutParams(width/5, width*48/480);
				lpBtnEarnAds.leftMargin	=	width/2 + width/10 + width*35/480;
				lpBtnEarnAds.topMargin	=	width*715/480;
				
				this.addView(btnEarnPoints, lpBtnEarnAds);
				
				btnEarnPoints.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The earn-points dialog does not touch enableExchange and does not
						// refresh the balance; OK only asks the main activity's ads manager to
						// show an interstitial.
						AlertDialog.Builder builder = new Builder(mContext);
						builder.setIcon(R.drawable.ic_launcher);
						builder.setTitle(LanguageController.getValue("_T_ADS_EARN_POINT"));
						builder.setMessage(LanguageController.getValue("_T_ADS_ASK_EARN_POINT"));
						builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Global.mainAct.adsManager.showInterestial();				
							}
						});
						
						builder.create().show();
					}
				});
			}
			
			// Fills the reward field once when the screen is built; the exchange tasks call this
			// again after a successful exchange.
			refreshRewardPoint();
		}
	}
	
	/**
	 * Fetches the reward record for Global.GAID on a background thread and writes its Point value
	 * into edtRewardScore on the UI thread. Any network or read error yields an empty string, and
	 * onPostExecute then leaves the field unchanged.
	 */
	private void refreshRewardPoint()
	{
		//	Refresh Reward Score
		AsyncTask<Object, Void, String> myAsynkTaskGetRewardScore = new AsyncTask<Object, Void, String>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected String doInBackground(Object... params) {
				
				String message = "";
				
				if(Global.GAID.equalsIgnoreCase("")){
					message = "";
				}
				else
				{		
					// GAID is appended to the query string as is; only spaces are escaped, by the
					// replaceAll in the next line.
					String url = "http://rewards.backend.example/installtracking/get_reward.php?GameId=2&GAID=" + Global.GAID + "&Platform=android";
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url.replaceAll(" ", "%20"));
					try {
						HttpResponse httpResponse = httpClient.execute(httpGet);				
						HttpEntity httpEntity = httpResponse.getEntity();
						InputStream is = httpEntity.getContent();
						BufferedInputStream bis = new BufferedInputStream(is);
						// The buffer starts at 20 bytes and grows as the loop appends, so a body
						// of any length is read whole, one byte per read call.
						ByteArrayBuffer baf = new ByteArrayBuffer(20);
						
						int current = 0;
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
						
						// Decodes with the platform default charset; the body is then parsed as
						// JSON on the UI thread.
						message = new String(baf.toByteArray());
						Log.i("Get Reward Click Ads:", "Message: " + message);
						
					} catch (Exception e) {
						e.printStackTrace();
						message = "";
					}	
				}
				
				return message;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				// doInBackground never returns null, so this check only separates an empty result
				// from a body to parse.
				if(!result.equalsIgnoreCase("")){
					try {					
						JSONObject jsMessage = new JSONObject(result);
						// The expected body is an object whose Result is Success and whose Reward
						// object carries GameId, GAID, InstallCount, ClickCount, NetworkId,
						// Platform and Point. A missing key throws JSONException, which is logged
						// and skips the update.
						if(jsMessage.getString("Result").equalsIgnoreCase("Success")){
							
							Log.i("layDiemThuong", "lay diem thuong: success!");
							
							JSONObject jsReward = jsMessage.getJSONObject("Reward");
							
							int GameId 					= jsReward.getInt("GameId");
							String GAID 				= jsReward.getString("GAID");
							
							// The reward is shown only if it names game id 2 and the same GAID,
							// compared ignoring case; any other record is ignored with nothing
							// shown.
							if(GameId == 2 && GAID.equalsIgnoreCase(Global.GAID))
							{
								Log.i("layDiemThuong", "Correct Ads Reward!");
								
								// Each getInt or getString must succeed before Point is reached,
								// so a record lacking any of these keys leaves the field unchanged
								// even when Point is present.
								int InstallCount 			= jsReward.getInt("InstallCount");
								int ClickCount 				= jsReward.getInt("ClickCount");
								String NetworkId 			= jsReward.getString("NetworkId");
								String Platform 			= jsReward.getString("Platform");
								int Point 					= jsReward.getInt("Point");
								
								edtRewardScore.setText("" + Point);
		
							}
						}	
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				super.onPostExecute(result);
			}
		};
		// AsyncTask.execute must be called on the UI thread; this is called from setupUI and from
		// onPostExecute, which both run there.
		myAsynkTaskGetRewardScore.execute();
		
	}
	
	/**
	 * Runs the same balance fetch as refreshRewardPoint, but passes a matching record's Point to
	 * createDialogDisableAds instead of showing it. Only that dialog and the task it starts set
	 * enableExchange back to true.
	 */
	void onClickButtonDisableAds(){
		//	Get reward score before toggling ads
		AsyncTask<Object, Void, String> myAsynkTaskGetRewardClick = new AsyncTask<Object, Void, String>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected String doInBackground(Object... params) {
				
				String message = "";
				
				if(Global.GAID.equalsIgnoreCase("")){
					message = "";
				}
				else
				{		
					String url = "http://rewards.backend.example/installtracking/get_reward.php?GameId=2&GAID=" + Global.GAID + "&Platform=android";					
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url.replaceAll(" ", "%20"));
					try {
						HttpResponse httpResponse = httpClient.execute(httpGet);				
						HttpEntity httpEntity = httpResponse.getEntity();
						InputStream is = httpEntity.getContent();
						BufferedInputStream bis = new BufferedInputStream(is);
						ByteArrayBuffer baf = new ByteArrayBuffer(20);
						
						int current = 0;
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
						
						message = new String(baf.toByteArray());
						Log.i("Get Reward Click Ads:", "Message: " + message);
						
					} catch (Exception e) {
						e.printStackTrace();
						message = "";
					}	
				}
				
				return message;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				if(!result.equalsIgnoreCase("")){
					try {					
						JSONObject jsMessage = new JSONObject(result);
						if(jsMessage.getString("Result").equalsIgnoreCase("Success")){
							
							Log.i("layDiemThuong", "lay diem thuong: success!");
							
							JSONObject jsReward = jsMessage.getJSONObject("Reward");
							
							int GameId 					= jsReward.getInt("GameId");
							String GAID 				= jsReward.getString("GAID");
							
							if(GameId == 2 && GAID.equalsIgnoreCase(Global.GAID))
							{
								Log.i("layDiemThuong", "Correct Ads Reward!");
								
								int InstallCount 			= jsReward.getInt("InstallCount");
								int ClickCount 				= jsReward.getInt("ClickCount");
								String NetworkId 			= jsReward.getString("NetworkId");
								String Platform 			= jsReward.getString("Platform");
								int Point 					= jsReward.getInt("Point");
								
								// The dialog appears only when the fetch, the Success check and
								// the GameId/GAID match all succeed.
								createDialogDisableAds(Point);	
							}
						}	
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				super.onPostExecute(result);
			}
		};
		myAsynkTaskGetRewardClick.execute();
	}
	
	/**
	 * Shows a confirmation that cannot be dismissed by back or an outside tap, so the user must
	 * pick OK or Cancel. Both the message and the OK action depend on Global.disableAds when the
	 * dialog is built and when OK is pressed.
	 */
	private void createDialogDisableAds(final int point)
	{
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setCancelable(false);
		builder.setIcon(R.drawable.ic_launcher);
		
		if(!Global.disableAds) {
			builder.setTitle("Chinese Chess Master");
			// When ads are on, the message includes the fetched balance so the user sees it before
			// spending.
			builder.setMessage(LanguageController.getValue("_T_ADS_CURRENT_SCORE") + ": " + point + ".\n" + LanguageController.getValue("_T_ASK_DISABLE_ADS"));
		}else {
			builder.setTitle("Chinese Chess Master");
			builder.setMessage(LanguageController.getValue("_T_ASK_ENABLE_ADS"));
		}
		
		builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(Global.disableAds){
				
					// Re-enabling ads is local only: the preference is written with commit, then
					// the label, the global flag and the gate are reset, with no server call.
					Global.editor.putBoolean("GLOBAL_DISABLE_ADS", false).commit();
					
					btnDisableAds.setText(LanguageController.getValue("_T_ADS_BTN_DISABLE"));
					Global.disableAds			= false;
					enableExchange = true;
					
				}else {
					// Disabling costs a fixed 50 points. With a balance of 30 a toast appears and
					// the gate reopens; with 50 or more the exchange request is sent and its task
					// reopens the gate.
					final int exchange = 50;
					if(exchange > point){
						Toast.makeText(mContext, LanguageController.getValue("_T_ADS_NOT_ENOUGH_POINT"), Toast.LENGTH_LONG).show();
						enableExchange = true;
					}else {
						exchangeClickCountToDisableAds(exchange);
					}
				}
			}
		});
		
		builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				enableExchange = true;
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * POSTs a form spending exchange points from this GAID's balance. Any non-empty response turns
	 * ads off, even a body whose Result is not Success or that is not JSON. The Result check only
	 * chooses the toast and whether the balance is refreshed.
	 */
	private void exchangeClickCountToDisableAds(final int exchange)
	{
		//	Spend reward points to disable ads
		AsyncTask<Object, Void, String> myAsynkTaskIncreaseScore = new AsyncTask<Object, Void, String>() {
				@Override
				protected void onPreExecute() {
					// Runs on the UI thread before the request, keeping the gate closed while it
					// is in flight.
					enableExchange = false;
				}
	
				@Override
				protected String doInBackground(Object... params) {
							
					String message = "";
					
					if(Global.GAID.equalsIgnoreCase("")){
						message = "";
					}
					else
					{		
						String url = "http://rewards.backend.example/installtracking/exchange.php";				
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(url.replaceAll(" ", "%20"));
						try {								
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("GAID", Global.GAID));
							nameValuePairs.add(new BasicNameValuePair("GameId", "2"));
							nameValuePairs.add(new BasicNameValuePair("Platform", "android"));
							nameValuePairs.add(new BasicNameValuePair("Point", String.valueOf(exchange))); 
							// This request sends Type 1; exchangeDiemThuong posts the same form
							// with Type 0 plus a UserId.
							nameValuePairs.add(new BasicNameValuePair("Type", String.valueOf(1))); 
							
							// UrlEncodedFormEntity encodes the pairs as an
							// application/x-www-form-urlencoded body, so here GAID is escaped,
							// unlike the GET URLs.
							httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							
							HttpResponse httpResponse = httpClient.execute(httpPost);
							HttpEntity httpEntity = httpResponse.getEntity();
							
							InputStream is = httpEntity.getContent();
							BufferedInputStream bis = new BufferedInputStream(is);
							ByteArrayBuffer baf = new ByteArrayBuffer(20);
							
							int current = 0;
							while ((current = bis.read()) != -1) {
								baf.append((byte) current);
							}
							
							message = new String(baf.toByteArray());
							Log.i("Exchange click count for ads:", "Message: " + message);
							
						} catch (Exception e) {
							e.printStackTrace();
							message = "";
						}	
					}
					
					return message;
				}
				
				@Override
				protected void onPostExecute(String result) {
					
					if(!result.equalsIgnoreCase("")){
						
						// Persists the disabled state with commit before the global flag and label
						// change; this runs before the response is parsed.
						Global.editor.putBoolean("GLOBAL_DISABLE_ADS", true).commit();
						
						Global.disableAds			= true;			
						btnDisableAds.setText(LanguageController.getValue("_T_ADS_BTN_ENABLE"));
							
						try {					
							JSONObject jsMessage 		= new JSONObject(result);
							
							if(jsMessage.getString("Result").equalsIgnoreCase("Success")){							 
								Toast.makeText(mContext, LanguageController.getValue("_T_ADS_DISABLE_SUCCESS"), Toast.LENGTH_SHORT).show();	
								refreshRewardPoint();
							}else {								
								Toast.makeText(mContext, LanguageController.getValue("_T_ADS_DISABLE_FAILED"), Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, LanguageController.getValue("_T_ADS_DISABLE_FAILED"), Toast.LENGTH_SHORT).show();
						}						
					}
					
					// Reached for empty and non-empty results alike, so the gate always reopens
					// when this task finishes.
					enableExchange = true;
					super.onPostExecute(result);
				}
			};
			myAsynkTaskIncreaseScore.execute();
	}
	
	/**
	 * POSTs a form spending exchange reward points for iUserId, with Type 0. For a non-empty
	 * response it shows success or failure, refreshes the balance on success and then calls the
	 * delegate's onFinishExchangeScore whatever the Result. An empty response only shows the
	 * failure toast.
	 */
	private void exchangeDiemThuong(final int iUserId, final int exchange)
	{
		//	Exchange reward points for user score
		AsyncTask<Object, Void, String> myAsynkTaskIncreaseScore = new AsyncTask<Object, Void, String>() {
				@Override
				protected void onPreExecute() {
					enableExchange = false;
				}
	
				@Override
				protected String doInBackground(Object... params) {
							
					String message = "";
					
					if(Global.GAID.equalsIgnoreCase("")){
						message = "";
					}
					else
					{		
						String url = "http://rewards.backend.example/installtracking/exchange.php";				
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(url.replaceAll(" ", "%20"));
						try {								
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("GAID", Global.GAID));
							nameValuePairs.add(new BasicNameValuePair("GameId", "2"));
							nameValuePairs.add(new BasicNameValuePair("Platform", "android"));
							nameValuePairs.add(new BasicNameValuePair("Point", String.valueOf(exchange))); 
							nameValuePairs.add(new BasicNameValuePair("Type", String.valueOf(0))); 
							// UserId is the only field this form sends that the disable-ads form
							// does not.
							nameValuePairs.add(new BasicNameValuePair("UserId", String.valueOf(iUserId)));
							
							httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							
							HttpResponse httpResponse = httpClient.execute(httpPost);
							HttpEntity httpEntity = httpResponse.getEntity();
							
							InputStream is = httpEntity.getContent();
							BufferedInputStream bis = new BufferedInputStream(is);
							ByteArrayBuffer baf = new ByteArrayBuffer(20);
							
							int current = 0;
							while ((current = bis.read()) != -1) {
								baf.append((byte) current);
							}
							
							message = new String(baf.toByteArray());
							Log.i("Increase score in server:", "Message: " + message);
							
						} catch (Exception e) {
							e.printStackTrace();
							message = "";
						}	
					}
					
					return message;
				}
				
				@Override
				protected void onPostExecute(String result) {
					
					if(!result.equalsIgnoreCase("")){
						
						try {					
							JSONObject jsMessage 		= new JSONObject(result);
							
							if(jsMessage.getString("Result").equalsIgnoreCase("Success")){							 
								Toast.makeText(mContext, LanguageController.getValue("_T_ADS_EXCHANGE_SUCCESS"), Toast.LENGTH_SHORT).show();	
								refreshRewardPoint();
							}else {								
								Toast.makeText(mContext, LanguageController.getValue("_T_ADS_EXCHANGE_FAILED"), Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, LanguageController.getValue("_T_ADS_EXCHANGE_FAILED"), Toast.LENGTH_SHORT).show();
						}						
						
						// Called after any parsed or unparsable non-empty body, so the delegate
						// may reload its score even when the server reported failure.
						delegate.onFinishExchangeScore();
					}else {
						Toast.makeText(mContext, LanguageController.getValue("_T_ADS_EXCHANGE_FAILED"), Toast.LENGTH_SHORT).show();	
					}
					
					// Reopens the gate on every path once the request has finished.
					enableExchange = true;
					super.onPostExecute(result);
				}
			};
			myAsynkTaskIncreaseScore.execute();
	}
	
	/**
	 * Dispatches on view id for the back, update, avatar, status and gender views. The ad buttons
	 * also share the update id, but their own listeners replace this one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.profile_btn_back:
			delegate.onClickBackProfile();
		break;
		
		case R.id.profile_btn_update:
			
			//	Check nickname
			if(!Utils.validateNickName(edtNickName.getEditableText().toString())){
				Builder builder=new Builder(mContext);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("Update profiles error!");
				builder.setMessage("Invalid Nickname!");
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0,int arg1){}
				});
				builder.create().show();
				break;
			}
			// Sends only the status index, the status text and the nickname; the gender label and
			// the read-only fields are not passed on.
			delegate.onClickUpdateProfile(currState, edtStatus.getEditableText().toString(), edtNickName.getEditableText().toString());
		break;
		
		case R.id.profile_avatar:
			// The pick result goes to the hosting Activity's onActivityResult with request code
			// 100, not to this view, so the Activity must handle it. Other Context types do
			// nothing.
			if (mContext instanceof Activity) {
				Intent i = new Intent(
						Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((Activity) mContext).startActivityForResult(i, 100);
			}
		break;
		
		case R.id.profile_sp_state:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(LanguageController.getValue("_T_ONLINE_PROFILESTATUS") + ": ");
			// Picking an item changes currState and the label right away and closes the dialog;
			// the server learns of it only when Update is pressed.
			builder.setSingleChoiceItems(stateList, currState, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int index) {
					currState = index;
					spState.setText(stateList[currState]);
					dialog.dismiss();
				}
			});
			
			builder.create().show();
			
		break;
		
		case R.id.profile_sp_gender:
			
			AlertDialog.Builder genderBuilder = new AlertDialog.Builder(mContext);
			genderBuilder.setTitle(LanguageController.getValue("_T_ONLINE_PROFILEGENDER") + ": ");
			// Checks item 1 only when the label matches the female text exactly; any other label
			// checks item 0.
			genderBuilder.setSingleChoiceItems(genderList, genderList[1].equals(spGender.getText().toString()) ? 1 : 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int index) {
					spGender.setText(genderList[index]);
					dialog.dismiss();
				}
			});
			genderBuilder.create().show();
			
		break;
		}
	}
	
	/**
	 * Runs the same balance fetch, then needs at least 10 points. A balance of 7 shows a toast and
	 * reopens the gate; 12 opens createDialogExchangeScore. A failed fetch or a mismatched record
	 * shows nothing and leaves the gate closed.
	 */
	void onClickButtonExchange()
	{
		//	Get reward score before exchanging
		AsyncTask<Object, Void, String> myAsynkTaskGetRewardClick = new AsyncTask<Object, Void, String>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected String doInBackground(Object... sendInf) {
				
				String message = "";
				
				if(Global.GAID.equalsIgnoreCase("")){
					message = "";
				}
				else
				{		
					String url = "http://rewards.backend.example/installtracking/get_reward.php?GameId=2&GAID=" + Global.GAID + "&Platform=android";					
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url.replaceAll(" ", "%20"));
					try {
						HttpResponse httpResponse = httpClient.execute(httpGet);				
						HttpEntity httpEntity = httpResponse.getEntity();
						InputStream is = httpEntity.getContent();
						BufferedInputStream bis = new BufferedInputStream(is);
						ByteArrayBuffer baf = new ByteArrayBuffer(20);
						
						int current = 0;
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
						
						message = new String(baf.toByteArray());
						Log.i("Get Reward Click Ads:", "Message: " + message);
						
					} catch (Exception e) {
						e.printStackTrace();
						message = "";
					}	
				}
				
				return message;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				if(!result.equalsIgnoreCase("")){
					try {					
						JSONObject jsMessage = new JSONObject(result);
						if(jsMessage.getString("Result").equalsIgnoreCase("Success")){
							
							Log.i("layDiemThuong", "lay diem thuong: success!");
							
							JSONObject jsReward = jsMessage.getJSONObject("Reward");
							
							int GameId 					= jsReward.getInt("GameId");
							String GAID 				= jsReward.getString("GAID");
							
							if(GameId == 2 && GAID.equalsIgnoreCase(Global.GAID))
							{
								Log.i("layDiemThuong", "Correct Ads Reward!");
								
								int InstallCount 			= jsReward.getInt("InstallCount");
								int ClickCount 				= jsReward.getInt("ClickCount");
								String NetworkId 			= jsReward.getString("NetworkId");
								String Platform 			= jsReward.getString("Platform");
								int Point 					= jsReward.getInt("Point");
								
								if(Point < 10)
								{
									// This literal toast is not looked up through
									// LanguageController, unlike the other reward messages.
									Toast.makeText(mContext, "Not enough point!", Toast.LENGTH_LONG).show();
									enableExchange = true;
								}
								else 
								{
									createDialogExchangeScore(Point);	
								}
								
							}
						}	
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				super.onPostExecute(result);
			}
		};
		myAsynkTaskGetRewardClick.execute();
	}
	
	/**
	 * Non-cancelable confirmation showing the balance; OK spends a fixed 10 points for the current
	 * user, and Cancel reopens the gate.
	 */
	void createDialogExchangeScore(int point)
	{
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setCancelable(false);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(LanguageController.getValue("_T_ADS_EXCHANGE_TITLE"));
		builder.setMessage(LanguageController.getValue("_T_ADS_CURRENT_SCORE") + ": " + point + ".\n" + LanguageController.getValue("_T_ADS_ASK_EXCHANGE"));
		builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The caller has already checked the balance is at least 10, so this fixed amount
				// never exceeds it at the time of the fetch.
				final int exchange = 10;
				// The user id comes from ChessCore's client context, not from the profile this
				// screen shows.
				exchangeDiemThuong(ChessCore.GetClientContextIUserID(), exchange);
			}
		});
		
		builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				enableExchange = true;
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Callbacks to the screen's owner, invoked on the UI thread from click handlers and from
	 * onPostExecute.
	 */
	public interface IChessProfile{
		public void onClickBackProfile();
		/**
		 * Receives the chosen status index (0..3 as in stateList), the status text and the
		 * nickname after the nickname has passed validation.
		 */
		public void onClickUpdateProfile(int currState, String status,
				String nickName);
		public void onFinishExchangeScore();
	}

}
