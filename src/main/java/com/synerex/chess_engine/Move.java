/*
 * Records one move as a piece code, a from square, a to square and the code of the captured piece.
 * Each square is packed as row * 9 + column, and the getters unpack it. For example, 40 gives x 4
 * and y 4, and 17 gives x 8 and y 1. In the Point forms, x is the column and y is the row.
 */
package com.synerex.chess_engine;

import android.graphics.Point;

public class Move {
    private int piece;
    private int from;
    private int to;
    private int capture;

    public Move(int piece, int from, int to, int capture_Type) {
        this.piece = piece;
        this.from = from;
        this.to = to;
        this.capture = capture_Type;
    }

    public int getFrom() {
        return from;
    }

    public int getFromX() {
        return from % 9;
    }

    public int getFromY() {
        return from / 9;
    }

    public Point getFromPoint() {
        return new Point(from % 9, from / 9);
    }

    public int getTo() {
        return to;
    }

    public int getToX() {
        return to % 9;
    }

    public int getToY() {
        return to / 9;
    }

    public Point getToPoint() {
        return new Point(to % 9, to / 9);
    }

    public int getCapture_Type() {
        return capture;
    }

    public int getPiece() {
        return piece;
    }

    /**
     * All four fields must match, so the same piece moving between the same squares with a
     * different capture does not count as equal. History uses this to spot repeated moves.
     */
    public boolean equal(Move mv) {
        return piece == mv.piece && from == mv.from && to == mv.to && capture == mv.getCapture_Type();

    }
}
