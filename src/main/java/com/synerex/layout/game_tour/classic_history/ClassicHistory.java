/*
 * Holds one numbered line of a move list: red's move and black's reply as text. It also turns an
 * engine History into a list of such lines. Each move is written as a piece letter, its starting
 * file, then a direction sign and a number. Files and ranks are counted from the moving side's own
 * view of the board.
 */
package com.synerex.layout.game_tour.classic_history;

import com.synerex.chess_engine.History;
import com.synerex.chess_engine.Move;

import java.util.ArrayList;

public class ClassicHistory {

	String redMove;
	String blackMove;

	public ClassicHistory() {
		super();
	}

	public ClassicHistory(String redMove, String blackMove) {
		super();
		this.redMove = redMove;
		this.blackMove = blackMove;
	}

	public String getRedMove() {
		return redMove;
	}

	public void setRedMove(String redMove) {
		this.redMove = redMove;
	}

	public String getBlackMove() {
		return blackMove;
	}

	public void setBlackMove(String blackMove) {
		this.blackMove = blackMove;
	}

	public static ArrayList<ClassicHistory> convertHistory(History history) {

		ArrayList<ClassicHistory> hisList = new ArrayList<ClassicHistory>();

		// Even indices start a new entry holding red's move, and odd indices fill in black's move
		// on that entry. A history with an odd size therefore leaves the last entry's black move
		// null.
		ClassicHistory his = new ClassicHistory();
		for (int i = 0; i < history.getSize(); i++) {
			switch (i % 2) {
			case 0:
				his = new ClassicHistory();
				his.setRedMove(convertMoveToHistory(history.getMove(i), true));
				hisList.add(his);
				break;
			case 1:
				his.setBlackMove(convertMoveToHistory(history.getMove(i), false));
				break;
			}
		}

		return hisList;
	}

	private static String convertMoveToHistory(Move mv, boolean isRed) {
		int nQuanCo = mv.getPiece();

		// Codes above 7 are shifted down by 7 so both colours map onto 1 to 7; for example, 11
		// becomes 4, "R". A code outside that range adds no letter.
		if (nQuanCo > 7)
			nQuanCo -= 7;

		// xác định quân cờ
		StringBuffer strRet = new StringBuffer();
		switch (nQuanCo) {
		case 1:
			strRet.append("K");
			break;
		case 2:
			strRet.append("A");
			break;
		case 3:
			strRet.append("E");
			break;
		case 4:
			strRet.append("R");
			break;
		case 5:
			strRet.append("C");
			break;
		case 6:
			strRet.append("H");
			break;
		case 7:
			strRet.append("P");
			break;
		}
		// Red's file is fromX+1 and black's is 9-fromX, so fromX 0 reads as file 1 for red and
		// file 9 for black.
		strRet.append(new StringBuilder(String.valueOf(
				isRed ? mv.getFromX() + 1 : 9 - mv.getFromX()))
				.append(getMoveTypeAndOffset(mv, isRed)).toString());

		return strRet.toString();
	}

	private static String getMoveTypeAndOffset(Move mv, boolean isRed) {
		int nQuanCo = mv.getPiece();

		if (nQuanCo > 7)
			nQuanCo -= 7;

		StringBuffer strRet = new StringBuffer();

		int src_x = mv.getFromX() + 1;
		int src_y = mv.getFromY() + 1;
		int dst_x = mv.getToX() + 1;
		int dst_y = mv.getToY() + 1;

		// Black's coordinates are mirrored: x from 0 to 8 becomes 9 down to 1, and y from 0 to 9
		// becomes 10 down to 1.
		if (!isRed) {
			src_x = 9 - mv.getFromX();
			src_y = 10 - mv.getFromY();
			dst_x = 9 - mv.getToX();
			dst_y = 10 - mv.getToY();
		}

		switch (nQuanCo) {
		case 1:
		case 4:
		case 5:
		case 7:// tướng, xe, pháo, tốt
		{
			// For the codes grouped here (1, 4, 5, 7), staying on the same file writes "." or "/"
			// followed by the distance moved, and changing file writes "-" followed by the
			// destination file. For example, red from (1,2) to (1,5) gives ranks 3 and 6, so ".3".
			if (dst_x == src_x) {
				int os = Math.abs(dst_y - src_y);
				if (dst_y > src_y) {
					strRet.append("." + os);
				} else {
					strRet.append("/" + os);
				}
			} else {
				strRet.append("-" + dst_x);
			}
			break;
		}
		case 2:
		case 3:
		case 6:// Tượng, sĩ, mã
		{
			// For codes 2, 3 and 6, a change of rank writes "." or "/" followed by the destination
			// file, not a distance; a move with no change of rank writes "Never".
			if (dst_y != src_y) {
				if (dst_y > src_y)
					strRet.append("." + dst_x);
				else
					strRet.append("/" + dst_x);
			} else {
				strRet.append("Never");
			}
			break;
		}
		default:
			break;
		}

		return strRet.toString();
	}
}
