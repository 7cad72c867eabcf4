/*
 * Shows a Chinese-chess board as a RelativeLayout with one PieceView per occupied square, kept in
 * step with a shared 10x9 grid (gSetQuanCo, indexed [row][col]) and the controller's move history.
 * A touch selects a piece, an animated move runs, and onAnimationEnd then commits that move to the
 * history and grid, plays a sound and checks for game end. Computer turns and hints run the engine
 * on AsyncTasks that write the shared src/dst points, then feed moveAnimation or displayHint on
 * the UI thread. The effect flag blocks touches and rotation while an animation or engine search
 * is running. Undo and redo edit views and grid directly, without animation.
 */
package com.synerex.chess_engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.online.coup.core.CoUpCore;
import com.synerex.util.LanguageController;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ChessBoard extends RelativeLayout implements
		View.OnTouchListener {

	// draw path
	private Path trace = new Path();

	/**
	 * Current move animation; endLastMove checks whether it is still running.
	 */
	private Animation translateAnim;
	/**
	 * Kept in a field so endLastMove can call onAnimationEnd directly and finish a move at once.
	 */
	private Animation.AnimationListener translateAnimListener;
	/**
	 * Piece being animated. The end listener reads it, so a second moveAnimation started before
	 * the first ends would change which piece that listener commits.
	 */
	private PieceView mPiece;

	// width va height cua ChessBoard
	private int width, height;

	/**
	 * Index into pieceList of the selected piece, or -1. Any add or remove in pieceList shifts
	 * indices, so a stored index is only good until the next change.
	 */
	private int select = -1;
	/**
	 * Set by onDestroy; moveAnimation returns early once it is true.
	 */
	private boolean stop = false;
	/**
	 * One view per non-empty grid cell. Search_Piece finds entries by position and type.
	 */
	private List<PieceView> pieceList = new ArrayList<PieceView>();
	private List<View> mListHint = new ArrayList<View>();
	private List<View> mListLegalMove = new ArrayList<View>();
	private boolean effect = false;
	/**
	 * Filled by the engine on a background thread and read in onPostExecute. Engine points hold
	 * the row in x and the column in y, as shown by calls such as Search_Piece(src.y, src.x).
	 */
	private Point src = new Point();
	private Point dst = new Point();
	/**
	 * Target squares as (col,row). It is cleared by showAllLegalMove and filled through
	 * addLegalPoint callbacks from the rule engines.
	 */
	private ArrayList<Point> legalList = new ArrayList<Point>();
	/**
	 * In replay mode, a finished move only advances the history turn instead of adding a move, and
	 * onFinishGame is not sent.
	 */
	private boolean isReplay = false;
	/**
	 * Duration of each move animation in milliseconds.
	 */
	private long animationTime = 500;
	private boolean isRedWin;

	private Activity mCtx;
	private IChessBoard delegate;
	/**
	 * Board grid shared with the controller and engines: 10 rows by 9 columns, 0 for an empty
	 * cell.
	 */
	private int[][] gSetQuanCo;
	private ChessController chessController;
	private boolean gGameFinished;
	private boolean isRotate;
	private ProgressBar progressBar;

	/**
	 * Needs the final pixel width and height because every cell size and margin is derived from
	 * them: width/9 per column and height/10 per row.
	 */
	public ChessBoard(Activity context, int width, int height,
			IChessBoard delegate, int[][] gSetQuanCo,
			ChessController chessController, boolean gGameFinished) {
		super(context);
		this.mCtx = context;
		setBackgroundResource(R.drawable.board_bg);
		this.width = width;
		this.height = height;
		this.delegate = delegate;
		this.gSetQuanCo = gSetQuanCo;
		this.chessController = chessController;
		this.gGameFinished = gGameFinished;
		// The board starts flipped when the local player is red. A flipped cell (col,row) is drawn
		// at (8-col, 9-row).
		this.isRotate = chessController.isYouRed();

		// progress bar
		progressBar = new ProgressBar(mCtx);
		android.widget.RelativeLayout.LayoutParams lpProgressBar = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setVisibility(View.GONE);
		progressBar.setBackgroundResource(R.xml.progress);
		addView(progressBar, lpProgressBar);

		p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		// Stroke width scales with the board: a 900 px wide board gives a 10 px trace line. The
		// trace is blue with alpha 110.
		p.setStrokeWidth(width / 90.0f);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setARGB(110, 0, 0, 255);

		setKeepScreenOn(true);

		// Builds the piece views now, so the board is filled before startGame is called.
		display();
	}

	/**
	 * Notifies the delegate first. The engine is started only if the side to move is not human and
	 * the position is not already finished.
	 */
	public void startGame() {
		delegate.onStartGame();
		if (!chessController.isHumanTurn()
				&& !isGameFinished(gSetQuanCo, this, chessController.isRedTurn()))
			startComputerThinking();
	}

	/**
	 * Full redraw from gSetQuanCo. It clears hints, legal-move marks and all piece views, rebuilds
	 * the trace from the history's current move (or clears it), then adds one view per non-zero
	 * cell.
	 */
	public void display() {
		// clear mHint and mlegalMove
		removeHintInBoard();
		removeAllLegalShow();
		// xoa het quan co cu
		removeAllPiece();
		// show lai quan co moi
		Move mv = chessController.getHistory().getMove();
		if (mv != null) {
			make_trace_path(trace, mv.getFromPoint(), mv.getToPoint(),
					mv.getPiece());
		} else {
			removeTracePath();
		}
		// i walks columns 0..8 and j walks rows 0..9, so the grid is read as [j][i], that is
		// [row][col].
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 10; j++) {
				int chess_type = gSetQuanCo[j][i];
				if (gSetQuanCo[j][i] != 0) {
					add_Piece(chess_type, i, j);
				}
			}
	}

	/**
	 * Same redraw as display(), but from a caller-supplied grid, and the trace is rebuilt only
	 * when isShowTrace is true. When it is false, the previous trace is kept.
	 */
	public void display(int[][] board, boolean isShowTrace) {
		if (board.length <= 10 && board[0].length <= 9) {
			// clear mHint and mlegalMove
			removeHintInBoard();
			removeAllLegalShow();
			// xoa het quan co cu
			removeAllPiece();
			// show lai quan co moi
			if (isShowTrace) {
				Move mv = chessController.getHistory().getMove();
				if (mv != null) {
					make_trace_path(trace, mv.getFromPoint(), mv.getToPoint(),
							mv.getPiece());
				} else {
					removeTracePath();
				}
			}
			for (int i = 0; i < 9; i++)
				for (int j = 0; j < 10; j++) {
					int chess_type = board[j][i];
					if (board[j][i] != 0) {
						add_Piece(chess_type, i, j);
					}
				}
		}
	}

	/**
	 * Sets the orientation and then rebuilds every view, unlike rotateBoard, which only moves the
	 * existing pieces.
	 */
	public void display(boolean isRotate) {
		this.isRotate = isRotate;
		display();
	}

	/*
	 * Add them chess_type len chess-board tai vi tri (x,y) x,y lay trong ban co
	 * mac dinh
	 */
	private void add_Piece(int chess_type, int col, int row) {
		// Places a new piece view in its cell using the same margin rule as hints and marks.
		// Example: width 900, col 2 gives leftMargin 200, or (8-2)*100 = 600 when rotated.
		PieceView m_Piece = new PieceView(mCtx, chess_type, col, row, this.width / 9);
        RelativeLayout.LayoutParams lpPiece = new RelativeLayout.LayoutParams((this.width / 9), (this.height / 10));
        if (isRotate) {
			lpPiece.leftMargin = (8 - col) * this.width / 9;
            lpPiece.topMargin = (9 - row) * this.height / 10;
        } else {
			lpPiece.leftMargin = col * this.width / 9;
            lpPiece.topMargin = row * this.height / 10;
        }
        addView(m_Piece, lpPiece);
		pieceList.add(m_Piece);
	}

	/**
	 * Range-checks the selection and the target (cols 0..8, rows 0..9), asks the rule engine for
	 * the current mode, then rejects the move if the history reports it as a loop move. Squares
	 * are encoded as row*9+col, e.g. col 4 row 9 gives 85.
	 */
	private boolean checkLegalMove(int select, Point to) {
		boolean legalMove = false;
		if (select < 0 || select > pieceList.size()) {
			return legalMove;
		}
		if (to.x < 0 || to.y < 0 || to.x > 8 || to.y > 9) {
			return legalMove;
		}
		PieceView selPiece = pieceList.get(select);
		legalMove = isLegalMove(gSetQuanCo, selPiece.getPosition_x(),
				selPiece.getPosition_y(), to.x, to.y);
		// XEM COI NUOC DI CO BI COI LA DI VINH KO
		if (chessController
				.getHistory()
				.checkLoopMove(
						new Move(selPiece.getType(), selPiece.getPosition_y()
								* 9 + selPiece.getPosition_x(), to.y * 9 + to.x,
								gSetQuanCo[to.y][to.x]), this)) {
			legalMove = false;

		}
		return legalMove;
	}

	/**
	 * Only raises the stop flag; moveAnimation checks it and does nothing afterwards.
	 */
	public void onDestroy() {
		stop = true;
	}

	/**
	 * Starts an animated move of pieceList[index] to dst (col,row) and captures pieceList[replace]
	 * when replace is a valid index (-1 means no capture). All grid and history changes wait until
	 * the animation ends.
	 */
	public synchronized void moveAnimation(final int index, final Point dst,
			final int replace) {

		// Set before the guard, so touches stay blocked from here on. The early return clears it
		// again.
		effect = true;
		if (stop || index < 0 || index >= pieceList.size()) {
			effect = false;
			return;
		}
		mPiece = pieceList.get(index);
		mPiece.bringToFront();
		removeHintInBoard();
		removeAllLegalShow();
		if (select != -1)
			pieceList.get(select).removeSelection();

		
			// The offset is (target - start) cells in pixels, with the sign reversed when flipped.
			// Example: width 900, col 2 to col 5 gives +300 px, or -300 px rotated.
			if (isRotate) {
				translateAnim = new TranslateAnimation(0, (mPiece
						.getPosition_x() - dst.x)
						* width / 9, 0, (mPiece.getPosition_y() - dst.y)
						* height / 10);
			}else{
				translateAnim = new TranslateAnimation(0, (dst.x - mPiece
						.getPosition_x())
						* width / 9, 0, (dst.y - mPiece.getPosition_y())
						* height / 10);
	
		}
		// The listener is attached after setup, and the animation is started only at the end of
		// this method.
		translateAnim.setDuration(animationTime);

		translateAnim.setFillEnabled(true);
		translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimListener = new Animation.AnimationListener() {

			@Override
			public synchronized void onAnimationStart(Animation animation) {}

			@Override
			public synchronized void onAnimationRepeat(Animation animation) {}

			@Override
			public synchronized void onAnimationEnd(Animation animation) {
				// Steps below depend on their order. The captured view is removed before select is
				// reset. The trace and history read the piece's old position, and the history
				// reads the captured cell value, before the grid and the piece position are
				// overwritten.
				mPiece.clearAnimation();
				// Only captured pieces with a negative type get the captured-piece popup.
				if (replace >= 0 && replace < pieceList.size()) {
					PieceView piece = pieceList.get(replace);
					piece.clearAnimation();
					if (piece.getType() < 0) {
						showEatenPiece(piece.getType());
					}
				}
				// Moves the view for real to the target cell, because the translate animation only
				// shifted its drawing.
				RelativeLayout.LayoutParams lpReplace = new LayoutParams(
						width / 9, height / 10);
				if (isRotate) {
					lpReplace.leftMargin = (8 - dst.x) * width / 9;
					lpReplace.topMargin = (9 - dst.y) * height / 10;
				} else {
					lpReplace.leftMargin = dst.x * width / 9;
					lpReplace.topMargin = dst.y * height / 10;
				}
				mPiece.setLayoutParams(lpReplace);
				remove_Piece(replace);
				select = -1;

				// The trace goes from the piece's old position, which is still set here because
				// setPosition comes later.
				if (Global.g_bEnableTrace) {
					make_trace_path(trace, mPiece.getPosition(), dst,
							mPiece.getType());
				}
				// The move is recorded with gSetQuanCo[dst] before that cell is overwritten, so
				// the Move keeps the captured type that undo restores.
				if (!isReplay) {
					chessController.getHistory().addMove(
							new Move(mPiece.getType(), mPiece.getPosition_y()
									* 9 + mPiece.getPosition_x(), dst.y * 9
									+ dst.x, gSetQuanCo[dst.y][dst.x]));
				} else {
					chessController.getHistory().increaseTurn();
				}
				// The grid stores the absolute value of the mover's type, while the view keeps its
				// own type until latQuanCo runs below.
				gSetQuanCo[dst.y][dst.x] = Math.abs(mPiece.getType());
				gSetQuanCo[mPiece.getPosition_y()][mPiece.getPosition_x()] = 0;

				mPiece.setPosition(dst);

				// Passes the opposite of isRedTurn to the check test. A check sound takes priority
				// over the capture and plain-move sounds.
				if (CoUpCore.isCheck(gSetQuanCo,
						chessController.isRedTurn() ? false : true)) {
					Global.PlaySound_Move(R.raw.check, mCtx);
				} else if (replace > -1)
					Global.PlaySound_Move(R.raw.eat_piece, mCtx);
				else
					Global.PlaySound_Move(R.raw.move, mCtx);
				// check game finish
				if (isGameFinished(gSetQuanCo, ChessBoard.this,
						chessController.isRedTurn())) {
					Log.i("Game", "Finished");
					gGameFinished = true;
					if (!isReplay) {
						delegate.onFinishGame();
					}
				} else {
					// Starts the next engine search unless the controller is stopped.
					// Computer_Move itself does nothing when the side to move is not a computer.
					if (!chessController.stop) {
						startComputerThinking();
					}
					delegate.onFinishMove();
				}
				invalidate();

				// Touches are unblocked only when a human or network player moves next, or the
				// game is over. Otherwise effect stays true while the engine takes its turn. In
				// replay mode it is never cleared here.
				if (chessController.isHumanTurn()
						|| chessController.getRedType() == Player.PlayerType.WIFI
						|| chessController.getBlackType() == Player.PlayerType.WIFI
						|| gGameFinished) {
					if (!isReplay)
						effect = false;
				}
				mPiece.latQuanCo();
			}
		};
		translateAnim.setAnimationListener(translateAnimListener);
		mPiece.startAnimation(translateAnim);
	}

	/**
	 * Shows a popup of a captured piece with a negative type, but only when that piece's colour
	 * differs from the local player's. The popup plays show_piece_stand, then show_piece, and is
	 * then removed.
	 */
	public void showEatenPiece(int pieceType) {
		if (pieceType < 0) {
			final PieceView piece = new PieceView(mCtx, pieceType, 0, 0,
					width * 2 / 9);
			if (piece.isRed() != chessController.isYouRed()) {
				final RelativeLayout rlEaten = new RelativeLayout(mCtx);
				LayoutParams lpEaten = new LayoutParams(width * 4 / 9,
						width * 4 / 9);
				lpEaten.addRule(RelativeLayout.CENTER_IN_PARENT);
				rlEaten.setBackgroundResource(R.drawable.congratulation);
				addView(rlEaten, lpEaten);
				LayoutParams lpPiece = new LayoutParams(width * 2 / 9,
						width * 2 / 9);
				lpPiece.addRule(RelativeLayout.CENTER_IN_PARENT);
				piece.latQuanCo();
				rlEaten.addView(piece, lpPiece);
				final Animation animation1 = AnimationUtils.loadAnimation(mCtx,
						R.anim.show_piece_stand);
				rlEaten.startAnimation(animation1);
				animation1.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						Animation fadeAnimation = AnimationUtils.loadAnimation(
								mCtx, R.anim.show_piece);
						fadeAnimation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public synchronized void onAnimationEnd(
											Animation animation) {
										// The removal is posted so the overlay leaves the view
										// tree after this animation callback has returned.
										post(new Runnable() {

											@Override
											public void run() {
												removeView(rlEaten);
											}
										});
									}
								});
						rlEaten.startAnimation(fadeAnimation);
					}
				});
			}
		}
	}

	/**
	 * Finishes a running move at once: a toast shows the turn number plus one, the animation is
	 * cleared, and the stored listener's end handler is run directly. Nothing happens if no
	 * animation is running.
	 */
	public void endLastMove() {
		if (translateAnim != null && !translateAnim.hasEnded()) {
			Toast.makeText(
					mCtx,
					LanguageController.getValue("_T_SPEED_UP_MOVE") + ": "
							+ (chessController.getHistory().getTurn() + 1),
					Toast.LENGTH_SHORT).show();
			if (mPiece != null) {
				mPiece.clearAnimation();
			}
			if (translateAnimListener != null) {
				// The listener is detached before the direct call, so the animation itself no
				// longer reports to it.
				translateAnim.setAnimationListener(null);
				translateAnimListener.onAnimationEnd(translateAnim);
			}
		}
	}

	/**
	 * Adds a hint marker at (col,row) using the same flip rule as the pieces. removeHintInBoard
	 * clears it.
	 */
	public void displayHint(int col, int row) {
		View iv = new View(mCtx);
		iv.setBackgroundResource(R.drawable.paper_hint_indicator);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width/9, height/10);
		if (isRotate) {
			lp.leftMargin = (8 - col) * width / 9;
			lp.topMargin = (9 - row) * height / 10;
		} else {
			lp.leftMargin = col * width / 9;
			lp.topMargin = row * height / 10;
		}
		
		iv.setLayoutParams(lp);
		mListHint.add(iv);
		addView(iv);
	}

	/**
	 * Removes every hint view and empties the list. It runs before each redraw or move.
	 */
	private void removeHintInBoard() {
		int sizeListHint = mListHint.size();
		for (int i = 0; i < sizeListHint; i++) {
			removeView(mListHint.get(i));
		}
		mListHint.clear();
	}

	/**
	 * Marks every target square of the selected piece. The rule engine for the current mode
	 * reports targets through addLegalPoint, which is why legalList is cleared first.
	 */
	private void showAllLegalMove(int chess_index) {
		removeAllLegalShow();
		legalList.clear();
		PieceView m_Piece = pieceList.get(chess_index);
		switch (chessController.getGameMode()) {
		case ChessCore.NORMAL:
			ChessCore.getAllLegalMoves(gSetQuanCo, m_Piece.getPosition_x(), m_Piece.getPosition_y(), this);
			break;
		case ChessCore.COUP:
			CoUpCore.getAllLegalMoves(gSetQuanCo, m_Piece.getPosition_x(), m_Piece.getPosition_y(), this);
			break;
		}

		for (int i = 0; i < legalList.size(); i++) {
			// A target that the history flags as a loop move is marked with the x drawable instead
			// of the normal marker.
			View mLegalMove = new View(mCtx);
			
//check xem nuoc di co loi hay khong
			if (chessController.getHistory().checkLoopMove(new Move(m_Piece.getType(), m_Piece.getPosition_y() * 9 + m_Piece.getPosition_x(), 
					legalList.get(i).y * 9 + legalList.get(i).x, gSetQuanCo[legalList.get(i).y][legalList.get(i).x]), this)) {

				mLegalMove.setBackgroundResource(R.drawable.x);

			} else {
				mLegalMove.setBackgroundResource(R.drawable.paper_legal_move);
			}

			RelativeLayout.LayoutParams lp = null;

				lp = new RelativeLayout.LayoutParams(
						width / 9, height / 10);
			// Marks sit slightly inside the cell: width/360 and height/400, which is 2 px and 2 px
			// on a 900x800 board.
			if (isRotate) {
				lp.leftMargin = (8 - legalList.get(i).x) * width / 9
						+ width / 360;
				lp.topMargin = (9 - legalList.get(i).y) * height / 10
						+ height / 400;
			} else {
				lp.leftMargin = legalList.get(i).x * width / 9 + width / 360;
				lp.topMargin = legalList.get(i).y * height / 10 + height / 400;
			}
			mListLegalMove.add(mLegalMove);
			addView(mLegalMove, lp);
		}
	}

	private void removeAllLegalShow() {
		int sizeListLegalMove = mListLegalMove.size();
		for (int i = 0; i < sizeListLegalMove; i++) {
			removeView(mListLegalMove.get(i));
		}
		mListLegalMove.clear();
	}

	/**
	 * Ignores out-of-range indices, which is how a replace value of -1 becomes a no-op. Later
	 * entries shift down by one.
	 */
	private void remove_Piece(int index) {
		if (index >= 0 && index < pieceList.size()) {
			PieceView remove = pieceList.get(index);
			removeView(remove);

			pieceList.remove(index);
		}
	}

	/**
	 * Removes from the end so the shifting of the remaining indices does not skip any piece.
	 */
	private void removeAllPiece() {
		for (int i = pieceList.size() - 1; i >= 0; i--) {
			remove_Piece(i);
		}
	}

	public boolean isEffect() {
		return effect;
	}

	public void setEffect(boolean effect) {
		this.effect = effect;
	}

	/**
	 * The last-move trace is drawn only while the global trace option is on. The path itself is
	 * kept in pixels.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (Global.g_bEnableTrace)
			canvas.drawPath(trace, p);
	}

	/**
	 * Trace paint, set up in the constructor.
	 */
	Paint p;

	/*
	 * Tao quy dao di cho nuoc di gan nhat
	 */
	private void make_trace_path(Path trace, Point src, Point dst, int p_type) {
		// Builds the path in pixels between cell centres (col*w/9 + w/18). Flipped coordinates are
		// applied here, so a path stays in the orientation it was built in until it is rebuilt.
		trace.reset();
		Point from = new Point(src.x, src.y);
		Point to = new Point(dst.x, dst.y);
		if (isRotate) {
			from.set(8 - src.x, 9 - src.y);
			to.set(8 - dst.x, 9 - dst.y);
		}

		// the horses get a bent trace through the first step
		if (p_type == PieceType.B_MA || p_type == PieceType.R_MA) {
			// For a horse, the path bends at the cell one step along the two-step axis. Example:
			// (1,0) to (3,1) passes through (2,0).
			trace.moveTo(from.x * width / 9 + width / 18, from.y * height / 10
					+ height / 20);
			// If neither coordinate differs by 2, no bend is added and the path becomes a straight
			// segment.
			if (from.x + 2 == to.x)
				trace.lineTo(from.x * width / 9 + width / 18 + width / 9, from.y
						* height / 10 + height / 20);
			else if (from.x - 2 == to.x)
				trace.lineTo(from.x * width / 9 + width / 18 - width / 9, from.y
						* height / 10 + height / 20);
			else if (from.y + 2 == to.y)
				trace.lineTo(from.x * width / 9 + width / 18, from.y * height
						/ 10 + height / 20 + height / 10);
			else if (from.y - 2 == to.y)
				trace.lineTo(from.x * width / 9 + width / 18, from.y * height
						/ 10 + height / 20 - height / 10);
			// Every branch ends at the centre of the target cell.
			trace.lineTo(to.x * width / 9 + width / 18, to.y * height / 10
					+ height / 20);
		} else {
			trace.moveTo(from.x * width / 9 + width / 18, from.y * height / 10
					+ height / 20);
			trace.lineTo(to.x * width / 9 + width / 18, to.y * height / 10
					+ height / 20);
		}

	}

	private void removeTracePath() {
		trace.reset();
	}

	/**
	 * Runs the engine for the side to move only when that side is a computer player. Red uses
	 * LetComputerThink and black uses LetComputerThinkForHint. Both write into the shared src/dst
	 * fields.
	 */
	private void Computer_Move() {
		AsyncTask<Object, Void, Object> task;
		// The same pattern follows twice: show the progress bar and block touches, search in the
		// background, then apply the result on the UI thread.
		if (chessController.isRedTurn()) {
			if (chessController.getRed_Player().getType() == Player.PlayerType.COMPUTER) {

                task = new AsyncTask<Object, Void, Object>() {
                    @Override
                    protected void onPreExecute() {
                        effect = true;
                        progressBar.bringToFront();
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected Object doInBackground(Object... arg0) {
                        // The time limit is passed in milliseconds, from the controller's time in
                        // seconds.
                        ChessCore.LetComputerThink(gSetQuanCo, chessController.getRedLevel(), chessController.getRedTime() * 1000, src, dst);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        progressBar.setVisibility(View.GONE);
                        // A -1 coordinate means the engine found no move, and the turn is left as
                        // it is.
                        if (src.y != -1 && src.x != -1) {
                            // CHECK COI CO LOI
                            avoidLoopMove();
                            delegate.onStartMove(src.y, src.x, dst.y, dst.x);
                            // Engine points are (row,col), so they are swapped into this view's
                            // (col,row) before the lookup. A capture index of -1 means the target
                            // square is empty.
                            moveAnimation(Search_Piece(src.y, src.x), new Point(dst.y, dst.x), Search_Piece(dst.y, dst.x));
                        }
                    }

                };
                // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is
                // requested explicitly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
		} else {
			if (chessController.getBlack_Player().getType() == Player.PlayerType.COMPUTER) {
				task = new AsyncTask<Object, Void, Object>() {
					@Override
					protected void onPreExecute() {
						effect = true;
						progressBar.bringToFront();
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					protected Object doInBackground(Object... arg0) {
						// Black's search uses the hint entry point of the engine.
						ChessCore.LetComputerThinkForHint(gSetQuanCo,
								chessController.getBlackLevel(), chessController
										.getBlackTime() * 1000, src, dst);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						progressBar.setVisibility(View.GONE);
						Log.i("Computer Red Move", " X" + src.y + " Y" + src.x);
						if (src.y != -1 && src.x != -1) {
							Log.e("Search", Search_Piece(src.y, src.x) + "");
							// CHECK COI CO LOI
							avoidLoopMove();
							delegate.onStartMove(src.y, src.x, dst.y, dst.x);
							moveAnimation(Search_Piece(src.y, src.x), new Point(
									dst.y, dst.x), Search_Piece(dst.y, dst.x));
						}
					}
				};
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}

			}
		}
	}

	/**
	 * Single entry point for starting the engine's turn.
	 */
	private void startComputerThinking() {
		Computer_Move();
	}

	/**
	 * Runs the engine for the side to move at the given level and time in seconds. It marks the
	 * suggested source and target cells without moving anything. Touches stay blocked until the
	 * result is shown.
	 */
	public void showHint(final int hintLevel, final int hintTime) {
		AsyncTask<Object, Void, Object> task;
		if (chessController.isRedTurn()) {
			task = new AsyncTask<Object, Void, Object>() {
				@Override
				protected void onPreExecute() {
					effect = true;
					removeHintInBoard();
					progressBar.bringToFront();
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				protected Object doInBackground(Object... arg0) {
					// Red uses the normal search, and black uses the hint search, as in
					// Computer_Move.
					ChessCore.LetComputerThink(gSetQuanCo, hintLevel, hintTime * 1000, src, dst);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					progressBar.setVisibility(View.GONE);
					// CHECK COI CO LOI
					avoidLoopMove();
					// Swaps the engine's (row,col) into displayHint's (col,row). Unlike
					// Computer_Move, no -1 check is made here.
					displayHint(src.y, src.x);
					displayHint(dst.y, dst.x);
					effect = false;
				}
			};
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		} else {
			task = new AsyncTask<Object, Void, Object>() {
				@Override
				protected void onPreExecute() {
					effect = true;
					removeHintInBoard();
					progressBar.bringToFront();
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				protected Object doInBackground(Object... arg0) {
					ChessCore.LetComputerThinkForHint(gSetQuanCo, hintLevel, hintTime * 1000, src, dst);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					progressBar.setVisibility(View.GONE);
					// CHECK COI CO LOI
					avoidLoopMove();
					displayHint(src.y, src.x);
					displayHint(dst.y, dst.x);
					effect = false;
				}
			};
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}
	}

	/* Undo 1 nuoc */
	public void undo() {
		// Reverts the history's current move without animation. It puts the mover back and
		// restores its type, refills both grid cells, and re-adds any captured piece. It then
		// redraws the trace from the new current move. The game-finished flag is cleared even when
		// there is nothing to undo.
		effect = true;
		// A null move means there is nothing to undo. Only the flags at the end are reset.
		Move mv = chessController.getHistory().undo();

		if (mv != null) {
			Log.i("Undo Move", mv.toString());
			if (select >= 0 && select < pieceList.size()) {
				pieceList.get(select).removeSelection();
				select = -1;
			}
			// The mover is found at the target square, where Search_Piece needs its type to match
			// the grid value.
			int index = Search_Piece(mv.getToX(), mv.getToY());

			// xac dinh quan co can di chuyen (o nguoc lai)
			if (index >= 0 && index < pieceList.size()) {
				PieceView m_Piece = pieceList.get(index);

				m_Piece.setPosition_x(mv.getFromX());
				m_Piece.setPosition_y(mv.getFromY());
				RelativeLayout.LayoutParams lpPiece = new LayoutParams(width / 9, height / 10);
	            if (isRotate) {
					lpPiece.leftMargin = (8 - mv.getFromX()) * width/9;
	                lpPiece.topMargin = (9 - mv.getFromY()) * height/10;
	            } else {
					lpPiece.leftMargin = mv.getFromX() * width / 9;
	                lpPiece.topMargin = mv.getFromY() * height / 10;
	            }
	            m_Piece.setLayoutParams(lpPiece);
				m_Piece.setType(mv.getPiece());
				m_Piece.display();

				// Restores the source cell first, then the target to the captured type, which is
				// EMPTY for a plain move.
				gSetQuanCo[mv.getFromY()][mv.getFromX()] = mv.getPiece();
				gSetQuanCo[mv.getToY()][mv.getToX()] = mv.getCapture_Type();
				// The captured piece gets a fresh view added at the end of pieceList.
				if (mv.getCapture_Type() != PieceType.EMPTY) {
					add_Piece(mv.getCapture_Type(), mv.getToX(), mv.getToY());
				}
			} else {
				Log.e("Co Sai Sot", "Error");
				return;
			}
			removeHintInBoard();
			removeAllLegalShow();
			if (Global.g_bEnableTrace) {
				// After undo, the turn points at the previous move. A negative turn means no moves
				// remain, and the trace is cleared.
				int before_turn = chessController.getHistory().getTurn();
				if (before_turn >= 0) {
					Move before_mv = chessController.getHistory().getMove(
							before_turn);
					make_trace_path(trace, new Point(before_mv.getFromX(),
							before_mv.getFromY()), new Point(before_mv.getToX(),
							before_mv.getToY()), before_mv.getPiece());
				} else {
					trace.reset();
				}
			}
			invalidate();
		}
		// Reset here so touches work again after undoing a finished game.
		gGameFinished = false;
		effect = false;
	}

	// Redo 1 nuoc
	public void redo() {
		// Replays the history's next move without animation. The captured view at the target is
		// removed before the mover is looked up there, so the later Search_Piece calls see the new
		// indices.
		effect = true;
		History history = chessController.getHistory();
		Move mv = history.redo();

		if (mv != null) {
			Log.i("Redo Move", mv.toString());
			if (select >= 0 && select < pieceList.size()) {
				pieceList.get(select).removeSelection();
				select = -1;
			}
			// xoa quan bi an.
			int remove = Search_Piece(mv.getToX(), mv.getToY());

			// Removes the captured view first. An empty target gives -1, and nothing is removed.
			remove_Piece(remove);

			// di quan co tu dia chi cu toi dia chi moi
			int index = Search_Piece(mv.getFromX(), mv.getFromY());
			// The mover is looked up only after the removal, so its index matches the updated
			// list.
			PieceView m_Piece = pieceList.get(index);

			RelativeLayout.LayoutParams lpPiece = new LayoutParams(width / 9, height / 10);
			
			if (isRotate) {
				lpPiece.leftMargin = (8 - mv.getToX()) * width/9;
				lpPiece.topMargin = (9 - mv.getToY()) * height/10;
			} else {
				lpPiece.leftMargin = mv.getToX() * width / 9;
				lpPiece.topMargin = mv.getToY() * height / 10;
			}
			m_Piece.setLayoutParams(lpPiece);

			// The grid is updated through ChessCommon.move. Unlike undo, this path does not touch
			// the mover's type.
			ChessCommon.move(mv.getFromX(), mv.getFromY(), mv.getToX(), mv.getToY(), gSetQuanCo);

			m_Piece.setPosition(new Point(mv.getToX(), mv.getToY()));

			if (select != -1) {
				pieceList.get(select).removeSelection();
				select = -1;
			}
			removeHintInBoard();
			removeAllLegalShow();
			if (Global.g_bEnableTrace)
				make_trace_path(trace, new Point(mv.getFromX(), mv.getFromY()),
						new Point(mv.getToX(), mv.getToY()), mv.getPiece());
			invalidate();
		}
		effect = false;
	}

	// Ham tim vi tri quan co tren ban co
	public int Search_Piece(int X, int Y) {
		// Linear search for a view whose column, row and type all equal the grid value at [Y][X].
		// It returns -1 when no view matches.
		for (int i = 0; i < pieceList.size(); i++) {
			if (pieceList.get(i).getPosition_x() == X
					&& pieceList.get(i).getPosition_y() == Y
					&& pieceList.get(i).getType() == gSetQuanCo[Y][X])
				return i;
		}
		return -1;
	}

	/**
	 * Flips the board in place by moving only the existing piece views. It is ignored while a move
	 * or engine search is in progress.
	 */
	public void rotateBoard() {
		if (!effect) {
			if (!isRotate) {
				for (PieceView mPiece : pieceList) {
                    RelativeLayout.LayoutParams lpPiece = new RelativeLayout.LayoutParams(this.width / 9, this.height / 10);
                    lpPiece.leftMargin = (8 - mPiece.getPosition_x()) * this.width / 9;
                    lpPiece.topMargin = (9 - mPiece.getPosition_y()) * this.height / 10;
                    mPiece.setLayoutParams(lpPiece);
                }
			} else {
				for (PieceView mPiece : pieceList) {
                    RelativeLayout.LayoutParams lpPiece = new RelativeLayout.LayoutParams(this.width/9, this.height/10);
                    lpPiece.leftMargin = mPiece.getPosition_x() * this.width/9;
                    lpPiece.topMargin = mPiece.getPosition_y() * this.height/10;
                    mPiece.setLayoutParams(lpPiece);
                }
			}

			// The flag is flipped after repositioning, because both branches use the old value to
			// choose the new layout.
			isRotate = !isRotate;
		}
	}

	/* Ham xu ly khi ng^i dung touch vao ChessBoard-view */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are ignored while animating or thinking, and after the game ends.
		if ((effect) || gGameFinished)
			return false;

		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			/* lay toi toa do x,y tren ban co */
			int X = (int) (9 * x / width);
			// Pixel to cell: on a 900 px wide board, x = 450 gives (int)(4.5) = column 4.
			int Y = (int) (10 * y / height);
			// kiem tra xem co doi mat hay khong. neu doi mat thi toa do moi cua
			// nguoc bang toa do arang bang max -toa do cu
			if (isRotate) {
				// On a flipped board the touched cell maps back to grid coordinates with 8-X and
				// 9-Y.
				X = 8 - X;
				Y = 9 - Y;
			}
			// xem toa do(x,y) co quan co hay khong
			int search = Search_Piece(X, Y);
			// An empty square is a move target for the current selection. With no selection,
			// checkLegalMove fails, and nothing happens.
			if (search == -1) {
				// neu trong click vao noi trong khong co quan co
				// -> di chuyen quan co....
				Point touch_sel = new Point(X, Y);
				// xem checkLegalMove co hop le hay khong
				if (checkLegalMove(select, touch_sel)) {
					// The delegate can veto the move by returning a non-zero error code.
					int error = delegate.onStartMove(
							pieceList.get(select).getPosition_x(),
							pieceList.get(select).getPosition_y(), X, Y);
					if (error == 0)
						moveAnimation(select, touch_sel, -1);
				}
				break;
			} else {
				// (X,Y)co quan co sel_Piece
				PieceView sel_Piece = pieceList.get(search);
				// Own piece: it is selected only on a human turn. The old highlight is cleared
				// first.
				if (chessController.isRedTurn() == sel_Piece.isRed()) {
					if (chessController.isHumanTurn()) {
						// show all legal move o day
						// bo hightlight no~ o nuoc di cu
						if (select != -1)
							pieceList.get(select).removeSelection();
						// The new index is taken with indexOf on the tapped view.
						select = pieceList.indexOf(sel_Piece);
						// highlight, danh dau` no~ la` se^u
						sel_Piece.setSelection();
						if (Global.g_bEnableLegalMoves) {
							showAllLegalMove(select);
						}
						break;
					}
				} else {

					// an quan.
					// check xem co hop le hay khong.
					// neu hop le quan bi an bien mat, quan duoc an se chuyen
					// dong , cap nhat lai to do
					// neu khong hop le thi khong lam gi
					if (select != -1) {
						// Opponent piece: a capture with the current selection. Its index is
						// captured for moveAnimation, which removes that view when the animation
						// ends.
						if (checkLegalMove(select, sel_Piece.getPosition())) {
							int error = delegate.onStartMove(
									pieceList.get(select).getPosition_x(),
									pieceList.get(select).getPosition_y(), X, Y);
							int remove = pieceList.indexOf(sel_Piece);
							if (error == 0)
								moveAnimation(select, sel_Piece.getPosition(),
										remove);
						} else {
							Global.PlaySound_Move(R.raw.denial, mCtx);
						}
					} else {
						Global.PlaySound_Move(R.raw.denial, mCtx);
					}

				}
			}
		}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Always returns false. All handling happens on ACTION_DOWN.
		return false;
	}

	/**
	 * Makes a move from outside the view in (col,row) coordinates. The indices are resolved now,
	 * and a missing target piece gives replace -1.
	 */
	public void makeMove(int src_x, int src_y, int dst_x, int dst_y) {
		int select = Search_Piece(src_x, src_y);
		Point dst = new Point(dst_x, dst_y);
		int replace = Search_Piece(dst_x, dst_y);
		moveAnimation(select, dst, replace);
	}

	public int getSelect() {
		return this.select;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	// check 1 nuoc di co phai la coi vinh hay khong , neu la thi doi lai nuoc di
	private void avoidLoopMove() {
		// Engine points hold (row,col), so src.y is the column passed to Search_Piece. The squares
		// are encoded the same way as row*9+col.
		int search = Search_Piece(src.y, src.x);
		if (search >= 0 && search < pieceList.size()) {
			PieceView mPiece = pieceList.get(search);
			if (chessController.getHistory().checkLoopMove(
					new Move(mPiece.getType(), mPiece.getPosition_y() * 9
							+ mPiece.getPosition_x(), dst.x * 9 + dst.y,
							gSetQuanCo[dst.x][dst.y]), this)) {
				// Saves the move before the engine is asked for another one.
				int srcX = src.y;
				int srcY = src.x;
				int dstX = dst.y;
				int dstY = dst.x;
				// The engine rewrites src and dst with a different move.
				ChessCore.AvoidLoopMove(src, dst);
				// An all-zero result is treated as no alternative, and the saved move is restored.
				if (src.y == 0 && src.x == 0 && dst.y == 0 && dst.x == 0) {
					src.y = srcX;
					src.x = srcY;
					dst.y = dstX;
					dst.x = dstY;
				}
			}
		}
	}

	public boolean getRedWin() {
		return isRedWin;
	}

	public void setRedWin(boolean isRedWin) {
		this.isRedWin = isRedWin;
	}

	/**
	 * Callback for the rule engines. Each pair (srcX[i], srcY[i]) becomes a (col,row) target. It
	 * appends to legalList without clearing it.
	 */
	public void addLegalPoint(int[] srcX, int srcY[]) {
		int size = 0;
		if (srcX.length > srcY.length) {
			size = srcX.length;
		} else {
			size = srcY.length;
		}
		// The loop bound is the longer of the two arrays.
		for (int i = 0; i < size; i++) {
			legalList.add(new Point(srcX[i], srcY[i]));
		}
	}

	public boolean isRotate() {
		return isRotate;
	}

	public void setReplay(boolean isReplay) {
		this.isReplay = isReplay;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public int[][] getgSetQuanCo() {
		return gSetQuanCo;
	}

	public void setgSetQuanCo(int[][] gSetQuanCo) {
		this.gSetQuanCo = gSetQuanCo;
	}

	public ChessController getChessController() {
		return chessController;
	}

	public void setChessController(ChessController chessController) {
		this.chessController = chessController;
	}

	public boolean isgGameFinished() {
		return gGameFinished;
	}

	public void setgGameFinished(boolean gGameFinished) {
		this.gGameFinished = gGameFinished;
	}

	/**
	 * Checks a move with the engine for the current game mode. An unknown mode is logged and
	 * returns true.
	 */
	boolean isLegalMove(int[][] gSetQuanCo, int fromX, int fromY, int toX, int toY) {
		boolean ret = true;
		switch (chessController.getGameMode()) {
		case ChessCore.NORMAL:
			ret = ChessCore.IsLegalMove(gSetQuanCo, fromX, fromY, toX, toY);
			break;
		case ChessCore.COUP:
			ret = CoUpCore.IsLegalMove(gSetQuanCo, fromX, fromY, toX, toY);
			break;
		default:
			Log.i("ChessBoard", "Don't have this chess type");
			break;
		}
		return ret;
	}

	/**
	 * Asks the engine for the current mode whether the position is over. Only the COUP engine
	 * receives the side to move. An unknown mode returns false.
	 */
	boolean isGameFinished(int[][] gSetQuanCo, ChessBoard chessBoard, boolean isRedTurn) {
		boolean ret = false;
		switch (chessController.getGameMode()) {
		case ChessCore.NORMAL:
			ret = ChessCore.IsGameFinished(gSetQuanCo, chessBoard);
			break;
		case ChessCore.COUP:
			ret = CoUpCore.IsGameFinished(gSetQuanCo, chessBoard, isRedTurn);
			break;
		default:
			Log.i("ChessBoard", "Don't have this chess type");
			break;
		}
		return ret;
	}

	/**
	 * Collects the captured type of every move the history holds, by index 0..getSize()-1,
	 * skipping moves that captured nothing.
	 */
	public ArrayList<Integer> getLostPieceList() {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (int i = 0; i < chessController.getHistory().getSize(); i++) {
			Move mv = chessController.getHistory().getMove(i);
			// EMPTY marks a move without a capture.
			if (mv.getCapture_Type() != PieceType.EMPTY) {
				ret.add(mv.getCapture_Type());
			}
		}
		return ret;
	}

	/**
	 * Callbacks the host screen implements to follow game start, each move and the game's end.
	 */
	public interface IChessBoard {

		public void onStartGame();

		/**
		 * A return value of 0 lets the touch path animate the move. Engine moves are animated
		 * whatever it returns.
		 */
		public int onStartMove(int srcX, int srcY, int dstX, int dstY);

		public void onFinishGame();

		public void onFinishMove();

		public void showChessBoardError(int error);

	}
}
