package com.synerex.chess_engine;

/**
 * Piece codes: 0 is empty, 1..7 are red and 8..14 are black, in the same order for each side.
 */
public class PieceType {

    public static final int EMPTY = 0; // Clear
    public static final int R_VUA = 1; // Vua Do
    public static final int R_SI = 2; // Si Do
    public static final int R_TUONG = 3; // Tuong Do
    public static final int R_XE = 4; // Xe Do
    public static final int R_PHAO = 5; // Phao Do
    public static final int R_MA = 6; // Ma Do
    public static final int R_TOT = 7; // Tot Do

    public static final int B_VUA = 8; // Vua den
    public static final int B_SI = 9; // Si Den
    public static final int B_TUONG = 10; // Tuong Den
    public static final int B_XE = 11; // Xe Den
    public static final int B_PHAO = 12; // Phao Den
    public static final int B_MA = 13; // Ma Den
    public static final int B_TOT = 14; // Tot Den

    public static final int nPieceTypes = 15;

    /**
     * Also returns true for EMPTY and for any negative value, since it only checks that the value
     * is below B_VUA.
     */
    public static final boolean isRed(int _class) {
        return _class < B_VUA;
    }

    public static final boolean isBlack(int _class) {
        return _class >= B_VUA && _class <= B_TOT;
    }
}
