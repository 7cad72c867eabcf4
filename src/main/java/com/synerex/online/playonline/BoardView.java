/*
 * Draws a board position as a grid of PieceView children, with each cell one ninth of the given
 * width. display takes a 10-row by 9-column grid and adds a piece for every nonzero cell, mirrored
 * or straight depending on isRotate. Each added piece is kept in Piece_List, so rotateBoard can
 * re-place every one of them in the other orientation.
 */
package com.synerex.online.playonline;

import android.content.Context;
import android.widget.RelativeLayout;

import com.melnotor.android.R;
import com.synerex.chess_engine.PieceView;

import java.util.ArrayList;
import java.util.List;

public class BoardView extends RelativeLayout {
	private Context mCtx;
	private int width;
	/**
	 * Starts true, so pieces are first drawn mirrored: column c goes to slot 8-c and row r to slot
	 * 9-r.
	 */
	private boolean isRotate = true;
	/**
	 * Holds every piece added through add_Piece, so rotateBoard can re-place them from their
	 * stored grid positions.
	 */
	private List<PieceView> Piece_List = new ArrayList<PieceView>();

	public BoardView(Context mContext, int width) {
		super(mContext);
		this.mCtx = mContext;
		this.setBackgroundResource(R.drawable.board_bg);
		this.width = width;
	}

	/**
	 * The grid is indexed [row][column], with 10 rows and 9 columns. The loop walks columns in the
	 * outer loop and rows in the inner one, and zero cells are skipped.
	 */
	public void display(int[][] board) {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 10; j++) {
				int chess_type = board[j][i];
				if (board[j][i] != 0) {
					add_Piece(chess_type, i, j);
				}
			}
		}
	}

	private void add_Piece(int chess_type, int col, int row) {
		PieceView m_Piece = new PieceView(mCtx, chess_type, col, row, width / 9);
		LayoutParams lpPiece = new LayoutParams(width / 9, width / 9);
		if (isRotate) {
			// Multiplying before dividing keeps the margins exact. For example, with width 450 a
			// rotated piece at column 0, row 0 lands at left 400, top 450.
			lpPiece.leftMargin = (8 - col) * width / 9;
			lpPiece.topMargin = (9 - row) * width / 9;
		} else {
			lpPiece.leftMargin = col * width / 9;
			lpPiece.topMargin = row * width / 9;
		}
		this.addView(m_Piece, lpPiece);
		Piece_List.add(m_Piece);
	}

	/**
	 * Lays every piece out in the orientation opposite to isRotate, then flips the flag to match,
	 * so pieces displayed later are placed the same way and the next call turns the board back.
	 */
	public void rotateBoard() {
		if (!isRotate) {
			for (PieceView mPiece : Piece_List) {
				LayoutParams lpPiece = new LayoutParams(width / 9, width / 9);
				lpPiece.leftMargin = (8 - mPiece.getPosition_x()) * width / 9;
				lpPiece.topMargin = (9 - mPiece.getPosition_y()) * width / 9;
				mPiece.setLayoutParams(lpPiece);
			}
		} else {
			for (PieceView mPiece : Piece_List) {
				LayoutParams lpPiece = new LayoutParams(width / 9, width / 9);
				lpPiece.leftMargin = mPiece.getPosition_x() * width / 9;
				lpPiece.topMargin = mPiece.getPosition_y() * width / 9;
				mPiece.setLayoutParams(lpPiece);
			}
		}
		isRotate = !isRotate;
	}
}
