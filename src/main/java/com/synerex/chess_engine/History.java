/*
 * Keeps the played moves in a list with a cursor, turn, at the last applied move; the cursor is -1
 * when no move is applied. addMove inserts after the cursor and drops any moves beyond it, undo
 * steps the cursor back, and redo steps it forward over moves still kept. checkLoopMove decides
 * whether a candidate move repeats earlier play. Human and WIFI sides are tested by a fixed move
 * pattern plus a check test; other sides are tested by replaying the board backwards and looking
 * for the same position.
 */
package com.synerex.chess_engine;

import android.util.Log;

import com.synerex.core.ChessCore;
import com.synerex.online.coup.core.CoUpCore;

import java.util.ArrayList;

public class History {

    private ArrayList<Move> history = null;
    private int turn = -1;


    public History() {
        history = new ArrayList<Move>();
    }


    public Move getMove() {
        return (turn < 0 || turn >= history.size()) ? null : getMove(turn);
    }

    public Move getMove(int turn) {
        return (turn < 0 || turn >= history.size()) ? null
                : history.get(turn);
    }

    public Move getNextMove() {
        return getMove(turn + 1);
    }

    /**
     * The offset is relative to the cursor, and the result is null when turn + x falls outside the
     * list.
     */
    public Move getNextMove(int x) {
        return getMove(turn + x);
    }

    public int getTurn() {
        return turn;
    }

    /**
     * No bounds check is made here. getMove simply returns null while the cursor is out of range.
     */
    public void setTurn(int turn_undo) {
        turn = turn_undo;
    }

    public void increaseTurn() {
        turn++;
    }

    public int getSize() {
        return history.size();
    }

    /**
     * Example: the list holds 5 moves and turn is 2 after two undos. The new move goes in at index
     * 3 and turn becomes 3, then the old moves now at indices 4 and 5 are removed, leaving 4
     * moves.
     */
    public void addMove(Move move) {
        history.add(turn + 1, move);
        turn++;
        while (turn + 1 < history.size()) {
            history.remove(turn + 1);
        }
    }

    /**
     * Returns the move being undone, or null when the cursor is already -1.
     */
    public Move undo() {
        Move result = null;
        if (turn >= 0 && turn < history.size()) {
            result = history.get(turn);
            turn--;
        }
        return result;
    }

    public Move redo() {
        Move result = null;
        // Redo is possible only while moves remain past the cursor. addMove removes them, so redo
        // returns null after any new move.
        if (turn < history.size() - 1) {
            turn++;
            result = history.get(turn);
        }
        return result;
    }

    public boolean checkLoopMove(Move m, ChessBoard mChessBoard) {
        // A capture is never a loop move
        if (m.getCapture_Type() != PieceType.EMPTY)
            return false;
        // A negative piece code never counts as a loop.
        if (m.getPiece() < 0)
            return false;
        if ((mChessBoard.getChessController().isRedTurn()
                && (mChessBoard.getChessController().getRed_Player().getType() == Player.PlayerType.HUMAN
                || mChessBoard.getChessController().getRed_Player().getType() == Player.PlayerType.WIFI))
                || (mChessBoard.getChessController().isRedTurn() == false
                && (mChessBoard.getChessController().getBlack_Player().getType() == Player.PlayerType.HUMAN
                || mChessBoard.getChessController().getBlackPlayer().getType() == Player.PlayerType.WIFI))) { // Human or Wifi
            // Eight earlier moves are needed so that the lookups down to turn - 8 are in range.
            // The candidate m would be entry turn + 1, so the test requires each side to have
            // repeated the same moves every four plies. Even then, the result is true only if the
            // move gives check: in NORMAL mode ChessCore.isCheck is given the move's squares, and
            // in COUP mode CoUpCore.isCheck is given the side to move.
            if (turn < 8)
                return false;
            else
                // Same move pair repeated over the last turns
                if (m.equal(getMove(turn - 3)) && m.equal(getMove(turn - 7))
                        && getMove(turn - 1).equal(getMove(turn - 5))
                        && getMove(turn).equal(getMove(turn - 4))
                        && getMove(turn).equal(getMove(turn - 8))) {
                    if (mChessBoard.getChessController().getGameMode() == ChessCore.NORMAL) {
                        if (ChessCore.isCheck(mChessBoard.getgSetQuanCo(),
                                m.getFromX(), m.getFromY(), m.getToX(), m.getToY()))
                            return true;
                    } else if (mChessBoard.getChessController().getGameMode() == ChessCore.COUP) {
                        if (CoUpCore.isCheck(mChessBoard.getgSetQuanCo(),
                                mChessBoard.getChessController().isRedTurn()))
                            return true;
                    }
                }
        } else {

            // Computer turn: look for a repeated board position
            int[][] setQuanCo_Next = new int[10][9];
            // Two copies are made: one with m applied, and one that is rewound move by move to
            // earlier positions.
            int[][] setQuanCo_History = new int[10][9];
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 10; j++) {
                    setQuanCo_Next[j][i] = mChessBoard.getgSetQuanCo()[j][i];
                    setQuanCo_History[j][i] = mChessBoard.getgSetQuanCo()[j][i];
                }
            }
            setQuanCo_Next[m.getToY()][m.getToX()] = setQuanCo_Next[m
                    .getFromY()][m.getFromX()];
            setQuanCo_Next[m.getFromY()][m.getFromX()] = 0;
            int count = 0;
            // Each step undoes one history move on the copy by putting the piece back on its from
            // square and the captured code on its to square. Any capture in the range returns
            // false at once. Since captures end the walk, the code restored on the to square is
            // always EMPTY.
            for (int turn_i = turn; turn_i >= 1; turn_i--) {
                Move history_move = history.get(turn_i);
                if (history_move.getCapture_Type() != PieceType.EMPTY)
                    return false;
                setQuanCo_History[history_move.getFromY()][history_move
                        .getFromX()] = history_move.getPiece();
                setQuanCo_History[history_move.getToY()][history_move.getToX()] = history_move
                        .getCapture_Type();
                boolean repeat = true;
                // break leaves only the inner loop. repeat stays false, so the remaining columns
                // cannot make the positions match.
                for (int j = 0; j < 9; j++) {
                    for (int i = 0; i < 10; i++) {
                        if (setQuanCo_Next[i][j] != setQuanCo_History[i][j]) {
                            repeat = false;
                            break;
                        }
                    }
                }
                if (repeat) {
                    Log.i("History", "History Repeat: " + count);
                    // A matching position counts only when the move made just before it, at turn_i
                    // - 1, equals m. turn_i is at least 1, so that index is in range. Two such
                    // repeats return true.
                    if (history.get(turn_i - 1).equal(m)) {
                        count++;
                    }
                }
                if (count >= 2)
                    return true;
            }
        }
        return false;
    }

    public void reset() {
        history.clear();
        turn = -1;
    }

    /**
     * Returns the live list, so changes to it also change this history.
     */
    public ArrayList<Move> getList() {
        return history;
    }


}
