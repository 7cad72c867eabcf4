/*
 * Lets the user set up a custom starting position and start a game from it. The board is a
 * PostureBoardView inside a content panel, with a palette of piece buttons below it in two rows of
 * seven, one per piece type; tapping a button places that type on the board, and Piece_Count
 * checked against Piece_Max hides the button once its limit is reached. Selecting a board piece
 * reveals a delete button that removes it and restores its palette button. showDialogChooseSide
 * sets isYouRed, which stays false until chosen, and the play button checks the board for that
 * side and starts PlayActivity with the position serialised to JSON.
 */
package com.synerex.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.activity.PlayActivity;
import com.synerex.chess_engine.ChessController;
import com.synerex.chess_engine.PieceView;
import com.synerex.chess_engine.Player;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.delegate.IChessHeader;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PostureLayout extends RelativeLayout implements View.OnClickListener{

	private Context mContext;
	private int width, height;
	
	private Button delete;
	private PostureBoardView Board;
	/**
	 * Indexed by piece type minus one, for types 1 to 14; Piece_Max holds the limit at the same
	 * index, so type 7 allows 5 and type 1 allows 1.
	 */
	private int[] Piece_Count = new int[14];
	private final int[] Piece_Max = {1,2,2,2,2,2,5,1,2,2,2,2,2,5}; 
	private boolean isYouRed;
	private IChessHeader delegate;
	
	public PostureLayout(Context context, int screen_width, int screen_height,IChessHeader delegate) {
		super(context);
		mContext = context;
		width = screen_width;
		height = screen_height;
		this.delegate = delegate;
		
		setupUI();
	}
	
	private void setupUI(){
		setBackgroundResource(R.drawable.background);
		
		int contentW = width;
		// Shrinks the panel to keep its 480:688 shape in the height left under the header; width
		// 480 and height 700 leave 610, less than 688, so contentW = 610*480/688 = 425.
		if(height-(width *90/480) < width *688/480)
			contentW = (height-(width *90/480)) *480/688;		
		
		RelativeLayout content = new RelativeLayout(mContext);
		content.setBackgroundResource(R.drawable.board_background);
		content.setPadding(0, contentW*40/480, 0, contentW*40/480);
		LayoutParams lpContent = new LayoutParams(contentW,contentW*688/480);
		lpContent.topMargin = width *90/480;
		lpContent.addRule(CENTER_HORIZONTAL);
		addView(content,lpContent);
		
		// The board is 19/20 of the panel wide and 19/18 of it high, so for contentW 480 it is 456
		// by 506 and its cells are about 50 px each way.
		Board = new PostureBoardView(mContext,contentW*19/20,contentW*19/18)
		{
			// PostureBoardView registers itself as its own touch listener, so this override runs
			// for each board touch; it reads delete and Board, which are both assigned by the time
			// touches arrive even though this object is built before delete exists.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				super.onTouch(v, event);
				if(Board.getIndexSelected() != -1)
					delete.setVisibility(VISIBLE);
				else
					delete.setVisibility(GONE);
				return false;
			}
		};
		LayoutParams lpGame = new LayoutParams(contentW*19/20,contentW*19/18);
		lpGame.addRule(CENTER_HORIZONTAL);
		content.addView(Board,lpGame);
		
		// Palette rows start at the board's height, directly under the board inside the panel's
		// padding.
		int y = contentW*19/18;
		
		PieceView mPiece;
		LayoutParams lpPiece;
		//add button black piece
		for(int i = 8; i <= 14; i++){
			// Palette size contentW*19/180 equals one board cell, since the board width
			// contentW*19/20 is split into 9 columns.
			mPiece = new PieceView(mContext, i, -1, -1, contentW*19/180);
			mPiece.setId(getPieceID(i));
			mPiece.setOnClickListener(this);
			lpPiece = new LayoutParams(contentW*19/180,contentW*19/180);
			// (i-1)%7 maps types 8 to 14 to columns 0 to 6, e.g. type 8 gives 7%7 = 0, so black
			// pieces fill the first row left to right and the red loop below fills the second.
			lpPiece.leftMargin = (contentW/40) + ((i-1)%7)*19*contentW/180;
			lpPiece.topMargin = y;
			content.addView(mPiece,lpPiece);
		}
		
		//add button red piece
		for(int i = 1; i <= 7; i++){
			mPiece = new PieceView(mContext, i, -1, -1, contentW*19/180);
			mPiece.setId(getPieceID(i));
			mPiece.setOnClickListener(this);
			lpPiece = new LayoutParams(contentW*19/180,contentW*19/180);
			lpPiece.leftMargin = (contentW/40) + ((i-1)%7)*19*contentW/180;
			lpPiece.topMargin = contentW*19/180+y;
			content.addView(mPiece,lpPiece);
		}
		
		delete = new Button(mContext);
		delete.setId(R.id.posture_btn_delete);
		delete.setVisibility(GONE);
		delete.setOnClickListener(this);
		delete.setBackgroundResource(R.drawable.button_delete);
		LayoutParams lpDelete =new LayoutParams(contentW*19/180,contentW*19/180);
		// Sits in an eighth column right of both rows, moved down half a cell so it straddles
		// them.
		lpDelete.leftMargin = (contentW/40) + 7*19*contentW/180;
		lpDelete.topMargin = contentW*19/360 +y;
		content.addView(delete,lpDelete);
		
		//Thanh Treo
		View thanhTreo = new View(mContext);
		thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
		LayoutParams lpThanhTreo = new LayoutParams(width* 100/480+contentW,width * 110/480);
		lpThanhTreo.addRule(CENTER_HORIZONTAL);
		// The strip is width*100/480 wider than the panel, and this margin starts it width*50/480
		// left of the panel so it overhangs equally on both sides.
		lpThanhTreo.leftMargin = width/2 -contentW/2 -width*50/480;
		addView(thanhTreo,lpThanhTreo);
		
		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		LayoutParams lpBGHeader = new LayoutParams(width,width *80/480);
		// Added after the panel so it is drawn over it; the children added later sit on top in the
		// same way.
		this.addView(bgHeader, lpBGHeader);
		
		//Button Back
		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active,R.drawable.btn_back,0));
		LayoutParams lpBtnBack = new LayoutParams(width *64/480,width *64/480);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delegate.onClickBack();
			}
		});
		this.addView(btnBack, lpBtnBack);
		
		//Button Play
		AutoScaleTextView btnPlay = new AutoScaleTextView(mContext,width *32/480);
		btnPlay.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.button_active,R.drawable.button_normal,0));
		btnPlay.setText(LanguageController.getValue("_T_COMMON_BTN_PLAY"));
		btnPlay.setTypeface(Global.tf_miriad_bold);
		btnPlay.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		btnPlay.setTextColor(Color.rgb(254,219,101));
		btnPlay.setGravity(Gravity.CENTER);
		LayoutParams lpBtnPlay = new LayoutParams(width/5,width *48/480);
		// Places the button one fortieth of the width in from the right edge.
		lpBtnPlay.leftMargin = width -( width/5) - width/40;
		lpBtnPlay.topMargin = width*8/480;
		addView(btnPlay, lpBtnPlay);
		btnPlay.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// IsBoardValid gets the live grid and the chosen side, so the check uses whatever
				// isYouRed holds when Play is tapped.
				if(ChessCore.IsBoardValid(Board.getBoard(), isYouRed))
				{
					JSONObject jsData = new JSONObject();
					
					try {
						jsData.put("SetQuanCo", ChessCommon.convertDesktoString(Board.getBoard()));
						// The human is the first player with HUMvsCOM when isYouRed is set, and
						// the second with COMvsHUM otherwise; the other arguments match except the
						// side flag.
						if(isYouRed)
							jsData.put("ChessController", new ChessController(new Player("You", Player.PlayerType.HUMAN), new Player("Computer", Player.PlayerType.COMPUTER),7,7,true,ChessController.HUMvsCOM,ChessCore.NORMAL).getJSONData());
						else
							jsData.put("ChessController", new ChessController(new Player("Computer", Player.PlayerType.COMPUTER), new Player("You", Player.PlayerType.HUMAN),7,7,false,ChessController.COMvsHUM,ChessCore.NORMAL).getJSONData());
						jsData.put("GameFinished", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent play = new Intent(mContext,PlayActivity.class); 
					// PlayActivity receives the whole match as one JSON string under this extra
					// key.
					play.putExtra("ChineseChessMatch", jsData.toString()); 
					mContext.startActivity(play);
				}
				else
				{
					AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
					alertDialog.setIcon(R.drawable.ic_launcher);
					alertDialog.setTitle(LanguageController.getValue("_T_POSTURE_TITLE"));
					alertDialog.setMessage(LanguageController.getValue("_T_POSTURE_INVALID_BOARD"));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,LanguageController.getValue("_T_COMMON_BTN_OK"),new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				}
			}
		});
		
		
		//Text View Title
		TextView title = new AutoScaleTextView(mContext,width/12);
		title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(254,219,101));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(LanguageController.getValue("_T_POSTURE_TITLE"));
		title.setGravity(Gravity.CENTER);
		LayoutParams lpTitle = new LayoutParams(width /2,width * 64/480);
		lpTitle.leftMargin = width /4; 
		this.addView(title, lpTitle);
		
	}
	
	
	@Override
	public void onClick(View v) {
		if(v instanceof PieceView){
			// The count is raised before the piece is placed and compared to the limit after, so a
			// button with limit 2 hides on its second tap.
			Piece_Count[getPieceType(v.getId())-1]++;
			Board.add_Piece(getPieceType(v.getId()));
			if(Piece_Count[getPieceType(v.getId())-1] >= Piece_Max[getPieceType(v.getId())-1])
				v.setVisibility(GONE);
			
			Global.PlaySound_Move(R.raw.move, mContext);
		}
		else if(v.getId() == R.id.posture_btn_delete){
			PieceView p = Board.getPieceSelected();
			
			if(p != null)
			{
				// Undoes the tap count and shows the type's palette button again before the piece
				// and its grid cell are cleared.
				Piece_Count[p.getType()-1]--;
				findViewById(getPieceID(p.getType())).setVisibility(VISIBLE);
				Board.remove_PieceSelected();
			}
			
			// Hidden in all cases, since removal leaves nothing selected.
			v.setVisibility(GONE);
		}
	}
	
	
	public void showDialogChooseSide(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(LanguageController.getValue("_T_POSTURE_TITLE"));
		builder.setMessage(LanguageController.getValue("_T_POSTURE_ACTIONSHEET_TITLE"));
		builder.setPositiveButton(LanguageController.getValue("_T_POSTURE_BLACKSIDE"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button is the black side and the negative the red; closing
						// the dialog another way keeps the previous value.
						isYouRed = false;
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(LanguageController.getValue("_T_POSTURE_REDSIDE"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isYouRed = true;
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private int getPieceID(int type){
		// Starting with the black pawn id makes it the result for type 14 and for any type not
		// listed.
		int i = R.id.posture_black_pawn;
		
		switch(type){
		case 1:
			i = R.id.posture_red_king;
			break;
		case 2:
			i = R.id.posture_red_advisor;
			break;
		case 3:
			i = R.id.posture_red_elephant;
			break;
		case 4:
			i = R.id.posture_red_chariot;
			break;
		case 5:
			i = R.id.posture_red_cannon;
			break;
		case 6:
			i = R.id.posture_red_horse;
			break;
		case 7:
			i = R.id.posture_red_pawn;
			break;
		case 8:
			i = R.id.posture_black_king;
			break;
		case 9:
			i = R.id.posture_black_advisor;
			break;
		case 10:
			i = R.id.posture_black_elephant;
			break;
		case 11:
			i = R.id.posture_black_chariot;
			break;
		case 12:
			i = R.id.posture_black_cannon;
			break;
		case 13:
			i = R.id.posture_black_horse;
			break;
		}
		
		return i;
	}
	
	private int getPieceType(int pieceID){
		// Starting at 1 returns the red king type for its own id and for any id not listed.
		int i = 1;
		
		switch(pieceID){
		case R.id.posture_red_advisor:
			i = 2;
			break;
		case R.id.posture_red_elephant:
			i = 3;
			break;
		case R.id.posture_red_chariot:
			i = 4;
			break;
		case R.id.posture_red_cannon:
			i = 5;
			break;
		case R.id.posture_red_horse:
			i = 6;
			break;
		case R.id.posture_red_pawn:
			i = 7;
			break;
		case R.id.posture_black_king:
			i = 8;
			break;
		case R.id.posture_black_advisor:
			i = 9;
			break;
		case R.id.posture_black_elephant:
			i = 10;
			break;
		case R.id.posture_black_chariot:
			i = 11;
			break;
		case R.id.posture_black_cannon:
			i = 12;
			break;
		case R.id.posture_black_horse:
			i = 13;
			break;
		case R.id.posture_black_pawn:
			i = 14;
			break;
		}
		
		return i;
	}

}
