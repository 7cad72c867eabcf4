/*
 * Holds an editable 9-column by 10-row board where pieces can be added, selected by touch, moved
 * to an empty cell and removed. Each piece is kept twice: as a PieceView in Piece_List that
 * remembers its own column and row, and as its type number in the Board grid indexed [row][col],
 * and every mutator updates both. indexSelected points into Piece_List, or is -1 when nothing is
 * selected, and is reset after each move or removal.
 */
package com.synerex.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnotor.android.R;
import com.synerex.chess_engine.PieceView;
import com.synerex.data.Global;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.util.ArrayList;
import java.util.List;

public class PostureBoardView extends RelativeLayout implements View.OnTouchListener {

	private Context mContext;
	
	private int width,height;
	
	private int indexSelected = -1;
	
	private List<PieceView> Piece_List;
	private boolean isRedSide = true;
	/**
	 * Zero marks an empty cell; any other value is the type of the piece standing there.
	 */
	private int[][] Board = {
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0}
	};
	public PostureBoardView(Context context,int boardWidth, int boardHeight) {
		super(context);
		mContext = context;
		
		width = boardWidth;
		height = boardHeight;
		
		Piece_List = new ArrayList<PieceView>();
		
		setOnTouchListener(this);
		
		setupUI();
	}
	
	private void setupUI(){
		setBackgroundResource(R.drawable.board_bg);
		
		// isRedSide is never changed here, so the board is always drawn turned half a turn;
		// add_Piece turns each piece by the same amount so pieces stay upright.
		if(isRedSide)
			ViewHelper.setRotation(this, 180f);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Converts touch pixels to a cell; width 450 and x 100 give column 100*9/450 = 2.
			int X = (int) (x*9/width);
			int Y = (int) (y*10/height);
			
			// Where nineoldandroids has to emulate rotation, the touch point is not rotated with
			// the drawing, so column and row are mirrored to match the turned board.
			if(isRedSide && AnimatorProxy.NEEDS_PROXY){
				X = 8-X;
				Y = 9-Y;
			}
				
			int touch_index = Search_Piece(X,Y);
			
			// An empty cell moves the selected piece there; with nothing selected, movePiece
			// ignores index -1.
			if(touch_index == -1){
				//move Piece now selected;
				movePiece(indexSelected, X, Y);
			}else{
				if(indexSelected != -1)
					Piece_List.get(indexSelected).removeSelection();
				
				PieceView mPiece = Piece_List.get(touch_index);
				mPiece.setSelection();
				indexSelected = touch_index;
			}
			break;
		}
		return false;
	}

	
	public int[][] getBoard(){
		return Board;
	}
	
	public PieceView getPieceSelected(){
		if(indexSelected < 0 || indexSelected >= Piece_List.size())
			return null;
		else{
			return Piece_List.get(indexSelected);
		}
	}
	public void add_Piece(int chess_type,int col,int row){
		PieceView mPiece = new PieceView(mContext, chess_type, col, row,width/9);
		RelativeLayout.LayoutParams lpPiece = new RelativeLayout.LayoutParams(width/9, height/10);
		
		ViewHelper.setX(mPiece, width*col/9);
		ViewHelper.setY(mPiece, height*row/10);
		
		if(isRedSide)
			ViewHelper.setRotation(mPiece, 180f);
		
		addView(mPiece, lpPiece);
		Piece_List.add(mPiece);
		Board[row][col] = chess_type;
	}
	
	public void add_Piece(int chess_type){
		// Types 8 and up take the first free cell scanning from the last row and last column
		// backwards, the rest from the first row; on a full board nothing is added.
		if(chess_type >= 8)
			for(int j = 9; j >= 0; j--)
				for(int i = 8; i >= 0; i--)
					if(Board[j][i] == 0){
						add_Piece(chess_type, i, j);
						return;
					}
		
		for(int j = 0; j <= 9; j++)
			for(int i = 8; i >= 0; i--)
				if(Board[j][i] == 0){
					add_Piece(chess_type, i, j);
					return;
				}
	}
	
	public void remove_Piece(int index){
		if(index >= 0 && index < Piece_List.size())
		{
			PieceView remove = Piece_List.get(index);
			Board[remove.getPosition_y()][remove.getPosition_x()] = 0;
			
			((RelativeLayout)remove.getParent()).removeView(remove);
			Piece_List.remove(index);
			
			indexSelected = -1;
		}
	}
	
	public void removeAllPiece(){
		// Size is read once because every remove_Piece(0) shrinks the list and shifts the
		// remaining pieces down to index 0.
		final int size = Piece_List.size();
		
		for(int i = 0; i < size; i++)
			remove_Piece(0);
	}
	
	public void remove_PieceSelected(){
		remove_Piece(indexSelected);
	}
	
	public void movePiece(int index, int destX, int destY){
		if(index >= 0 && index < Piece_List.size())
		{
			PieceView p = Piece_List.get(index);
			ViewHelper.setX(p, width*destX/9);
			ViewHelper.setY(p, height*destY/10);
			
			// The old cell is cleared using the position the piece still holds until the setters
			// below update it.
			Board[p.getPosition_y()][p.getPosition_x()] = 0;
			Board[destY][destX] = p.getType();
			
			p.removeSelection();
			p.setPosition_x(destX);
			p.setPosition_y(destY);
			
			indexSelected = -1;
			
			Global.PlaySound_Move(R.raw.move, mContext);
		}
	}
	
	private int Search_Piece(int Col, int Row){
		for(int i = 0; i < Piece_List.size(); i++){
			// A piece only matches if the grid still holds its type at that cell as well as its
			// stored position.
			if(Piece_List.get(i).getPosition_x() == Col && Piece_List.get(i).getPosition_y() == Row 
			&& Piece_List.get(i).getType() == Board[Row][Col])
				return i;
		}
		return -1;
	}
	
	public int getIndexSelected(){
		return indexSelected;
	}
}
