/*
 * Shows one board piece as an Android ImageView whose picture, selection highlight and recorded
 * cell come from its own fields. The int type picks the drawable through getPieceId. Negative
 * types are drawn face down until latQuanCo makes them positive and redraws. setType stores a new
 * type without redrawing, so callers must call display afterwards.
 */
package com.synerex.chess_engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.ImageView;

import com.melnotor.android.R;

/**
 * A piece
 */
public class PieceView extends ImageView
{
	/**
	 * Board cell, not pixels. getPosition hands out this same Point, so a caller that edits it
	 * moves the piece's recorded cell.
	 */
	private Point pos; // piecePosition_on_Map
	private int chessType;
	private boolean captured = false;

	public PieceView(Context context, int type, int pos_x, int pos_y, int boardWidth)
	{
		super(context);
		this.chessType = type;
		pos = new Point(pos_x, pos_y);

		// Uses a twentieth of the board width on each side, by integer division: a 400 px board
		// gives 20 px, and a board under 20 px gives none.
		setPadding(boardWidth / 20, boardWidth / 20, boardWidth / 20, boardWidth / 20); // Calculate
																						// PaddingSize
		display();
	}

	/**
	 * Show up
	 */
	public void display()
	{
		// Type 0 sets no image, so any drawable already shown stays.
		if (chessType != 0)
			setImageResource(getPieceId(chessType));
	}

	/**
	 * No selection
	 */
	public void removeSelection()
	{
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Selection
	 */
	public void setSelection()
	{
		setBackgroundResource(R.drawable.paper_quanco_selection);
	}

	/**
	 * Check whether the piece is red
	 * 
	 * @return true when the absolute type is between 1 and 7
	 */
	public boolean isRed()
	{
		// face-down pieces have a negative type, so compare the absolute value
		int type = Math.abs(chessType);
		// Only 1 to 7 count as red: -3 gives 3 and is red, while 0, 8 and 12 are not.
		if (type > 0 && type < 8)
			return true;
		else
			return false;

	}

	/**
	 * Get chess type
	 */
	public int getType()
	{
		return chessType;
	}

	public void setType(int type)
	{
		chessType = type;
	}

	public int getPosition_x()
	{
		return pos.x;
	}

	public void setPosition_x(int x)
	{
		pos.x = x;
	}

	public int getPosition_y()
	{
		return pos.y;
	}

	public void setPosition_y(int y)
	{
		pos.y = y;
	}

	public void setPosition(Point p)
	{
		pos.set(p.x, p.y);
	}

	public Point getPosition()
	{
		return pos;
	}

	public void setCapture(boolean cap)
	{
		captured = cap;
	}

	public boolean getCaptured()
	{
		return captured;
	}

	private int getPieceId(int pieceType)
	{
		int id = 0;
		// Every type from -14 to -1 gets the same face-down image, and 1 to 7 and 9 to 14 each get
		// their own. Types 0 and 8, and any value outside these ranges, fall to the default.
		switch (pieceType)
		{
			case -14:
			case -13:
			case -12:
			case -11:
			case -10:
			case -9:
			case -8:
				id = R.drawable.quan_co_up;
				break;
			case -7:
			case -6:
			case -5:
			case -4:
			case -3:
			case -2:
			case -1:
				id = R.drawable.quan_co_up;
				break;
			case 1:
				id = R.drawable.classic_quanco_8;
				break;
			case 2:
				id = R.drawable.classic_quanco_9;
				break;
			case 3:
				id = R.drawable.classic_quanco_10;
				break;
			case 4:
				id = R.drawable.classic_quanco_11;
				break;
			case 5:
				id = R.drawable.classic_quanco_12;
				break;
			case 6:
				id = R.drawable.classic_quanco_13;
				break;
			case 7:
				id = R.drawable.classic_quanco_14;
				break;
			case 9:
				id = R.drawable.classic_quanco_2;
				break;
			case 10:
				id = R.drawable.classic_quanco_3;
				break;
			case 11:
				id = R.drawable.classic_quanco_4;
				break;
			case 12:
				id = R.drawable.classic_quanco_5;
				break;
			case 13:
				id = R.drawable.classic_quanco_6;
				break;
			case 14:
				id = R.drawable.classic_quanco_7;
				break;
			default:
				id = R.drawable.classic_quanco_1;
				break;
		}
		return id;
	}

	/**
	 * Flip quanco up
	 */
	public void latQuanCo()
	{
		// Only face-down pieces change: -5 becomes 5 and is redrawn with the type-5 image, while a
		// zero or positive type is left alone.
		if (chessType < 0)
		{
			chessType = Math.abs(chessType);
			display();
		}
	}
}
