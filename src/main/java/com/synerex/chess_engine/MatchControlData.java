/*
 * Holds a ChessController, a 10x9 board array and a finished flag for one match. The default
 * constructor gives a controller with two human players and an all-zero board.
 */
package com.synerex.chess_engine;

public class MatchControlData {
    private ChessController chessController;
    private int[][] setQuanCo = new int[10][9];
    private boolean isGameFinish = false;

    public MatchControlData() {
        this.chessController = new ChessController();
    }
    public ChessController getChessController() {
        return chessController;
    }

    public void setChessController(ChessController mChessController) {
        this.chessController = mChessController;
    }

    public int[][] getSetQuanCo() {
        return setQuanCo;
    }

    /**
     * Stores the array itself rather than a copy.
     */
    public void setSetQuanCo(int[][] setQuanCo) {
        this.setQuanCo = setQuanCo;
    }

    /**
     * x is the first index (0-9) and y the second (0-8). Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setSetQuanCo(int x, int y, int value) {
        this.setQuanCo[x][y] = value;
    }

    public boolean isGameFinish() {
        return isGameFinish;
    }

    public void setGameFinish(boolean gameFinished) {
        this.isGameFinish = gameFinished;
    }

}
