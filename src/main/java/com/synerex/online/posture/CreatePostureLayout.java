/*
 * Builds the screen for setting up a custom position, with a PostureBoardView sized to fit the
 * screen and a tray of two rows of seven piece buttons below it. Tapping a tray button adds that
 * piece type to the board and counts it in Piece_Count; once the count reaches its cap in
 * Piece_Max, the button hides. The delete button removes the selected board piece and shows its
 * tray button again. The options popup sends its play, load and save clicks back into onClick.
 * Play and save first check the board with ChessCore.IsBoardValid, while load replaces the board,
 * the counts, history and initBoard from a file.
 */
package com.synerex.online.posture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.chess_engine.ChessController;
import com.synerex.chess_engine.History;
import com.synerex.chess_engine.MatchControlData;
import com.synerex.chess_engine.PieceView;
import com.synerex.chess_engine.Player;
import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.delegate.IChessHeader;
import com.synerex.dialog.SaveGameDialog;
import com.synerex.layout.PostureBoardView;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.FileChooser.ChooseFileDialog;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.File;

public class CreatePostureLayout extends RelativeLayout implements
		View.OnClickListener {

	private Context mContext;
	private PostureBoardView board;

	/**
	 * Snapshot of the last loaded position, indexed [row][column] with 10 rows and 9 columns;
	 * setHistory compares the live board against it.
	 */
	private int[][] initBoard = new int[10][9];

	private int width, height;

	private Button delete;

	private IChessHeader delegate;

	/**
	 * Passed together with the board when play is chosen, and replaced by the file's history when
	 * a game is loaded.
	 */
	private History history = new History();

	public CreatePostureLayout(Context context, int width, int height, IChessHeader delegate) {
		super(context);
		mContext = context;
		this.width = width;
		this.height = height;
		this.delegate = delegate;
		setupUI();
	}

	private void setupUI() {

		this.setBackgroundResource(R.drawable.background);

		int specWidth = width;

		// specWidth still equals width here. If the height left below the header (90/480 of width)
		// cannot fit a board area of 688/480 of width, specWidth shrinks to fit. For example,
		// width 480 and height 700 leave 610, which is less than 688, so specWidth becomes
		// 610*480/688 = 425.
		if (height - specWidth * 90 / 480 < width * 688 / 480) {
			specWidth = (height - specWidth * 90 / 480) * 480 / 688;
		}
		RelativeLayout content = new RelativeLayout(mContext);
		content.setBackgroundResource(R.drawable.board_background);
		content.setPadding(0, specWidth * 40 / 480, 0, specWidth * 40 / 480);
		LayoutParams lpContent = new LayoutParams(specWidth, specWidth * 688 / 480);
		lpContent.topMargin = width * 90 / 480;
		lpContent.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(content, lpContent);

		// At 19/20 of specWidth wide and 19/18 tall, the board is 9 by 10 cells of
		// specWidth*19/180 each, the same size used for the tray pieces.
		board = new PostureBoardView(mContext, specWidth * 19 / 20, specWidth * 19 / 18) {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// After the board handles the touch, the delete button is shown only while a board
				// piece is selected (index not -1).
				super.onTouch(v, event);
				if (board.getIndexSelected() != -1) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
				}
				return false;
			}
		};
		LayoutParams lpGame = new LayoutParams(specWidth * 19 / 20, specWidth * 19 / 18);
		lpGame.addRule(RelativeLayout.CENTER_HORIZONTAL);
		content.addView(board, lpGame);

		// create piece
		int y = specWidth * 19 / 18;
		// The top tray row holds types 8 to 14. (i-1)%7 maps each of them to slots 0 to 6, each
		// slot 19/180 of specWidth wide. For example, i=10 gives x=38, so its left margin is
		// specWidth/40 + 38*specWidth/180.
		for (int i = 8; i <= 14; i++) {
			PieceView mPiece = new PieceView(mContext, i, -1, -1, specWidth
					* 19 / 180);
			// The ID ties the button to its type: onClick recovers the type through getPieceType,
			// and showboard finds the button again through findViewById.
			mPiece.setId(getPieceID(i));
			mPiece.setOnClickListener(this);
			int x = ((i - 1) % 7) * 19;
			LayoutParams lpPiece = new LayoutParams(specWidth * 19 / 180, specWidth * 19 / 180);
			lpPiece.leftMargin = specWidth / 40 + x * specWidth / 180;
			lpPiece.topMargin = y;
			content.addView(mPiece, lpPiece);
		}

		for (int i = 1; i <= 7; i++) {
			PieceView mPiece = new PieceView(mContext, i, -1, -1, specWidth
					* 19 / 180);
			mPiece.setId(getPieceID(i));
			mPiece.setOnClickListener(this);
			int x = ((i - 1) % 7) * 19;
			LayoutParams lpPiece = new LayoutParams(specWidth * 19 / 180, specWidth * 19 / 180);
			lpPiece.leftMargin = specWidth / 40 + x * specWidth / 180;
			// Types 1 to 7 use the same slots, one cell lower than the first row.
			lpPiece.topMargin = specWidth * 19 / 180 + y;
			content.addView(mPiece, lpPiece);
		}

		delete = new Button(mContext);
		delete.setId(R.id.posture_btn_delete);
		delete.setVisibility(View.GONE);
		delete.setOnClickListener(this);
		delete.setBackgroundResource(R.drawable.button_delete);
		LayoutParams lpDelete = new LayoutParams(specWidth * 19 / 180, specWidth * 19 / 180);
		// The offset 133 = 7*19 puts the button in slot 7, right after the seventh piece. Its top
		// of 19/360 (half a cell) centres it between the two tray rows.
		lpDelete.leftMargin = specWidth / 40 + specWidth * 133 / 180;
		lpDelete.topMargin = specWidth * 19 / 360 + y;
		content.addView(delete, lpDelete);

		View thanhTreo = new View(mContext);
		thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
		LayoutParams lpThanhTreo = new LayoutParams(specWidth + width
				* 50 * 2 / 480, width * 110 / 480);
		lpThanhTreo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Makes the bar 50/480 of width wider than the board on each side, lined up with the
		// board's left edge.
		lpThanhTreo.leftMargin = width / 2 - specWidth / 2 - width * 50 / 480;
		this.addView(thanhTreo, lpThanhTreo);

		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		this.addView(bgHeader, new LayoutParams(width, width * 80
				/ 480));

		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.btn_back_active, R.drawable.btn_back, 0));
		LayoutParams lpBtnBack = new LayoutParams(
				width * 64 / 480, width * 64 / 480);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delegate.onClickBack();
			}
		});
		this.addView(btnBack, lpBtnBack);

		AutoScaleTextView btnOption = new AutoScaleTextView(mContext,
				width * 32 / 480);
		btnOption.setBackgroundDrawable(Utils.getStateButton(mContext,
				R.drawable.button_active, R.drawable.button_normal, 0));
		btnOption.setText(LanguageController
				.getValue("_T_ONLINE_WHATDOYOUWANT"));
		btnOption.setPadding(width * 5 / 480, width * 5 / 480,
				width * 5 / 480, width * 5 / 480);
		btnOption.setTypeface(Global.tf_miriad_bold);
		btnOption.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		btnOption.setTextColor(Color.rgb(254, 219, 101));
		btnOption.setGravity(Gravity.CENTER);

		LayoutParams lpBtnOption = new LayoutParams(width / 5,
				width * 48 / 480);
		lpBtnOption.leftMargin = width - (width / 5) - (width / 40);
		lpBtnOption.topMargin = width * 8 / 480;
		this.addView(btnOption, lpBtnOption);

		btnOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is 375/480 of the screen width wide with rows 80/480 tall. Its row
				// clicks are forwarded to this layout's onClick so play, load and save are handled
				// here, and the popup then closes.
				new CreatePosturePopup(
						mContext,
						Global.screenWidth * 375 / 480,
						Global.screenWidth * 80 / 480) {

					@Override
					public void onClick(View v) {
						CreatePostureLayout.this.onClick(v);
						dismiss();
					}
				}.show();
			}
		});

		TextView title = new AutoScaleTextView(mContext, width / 12);
		title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(254, 219, 101));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(LanguageController.getValue("_T_POSTURE_TITLE"));
		title.setGravity(Gravity.CENTER);
		LayoutParams lpTitle = new LayoutParams(width / 2,
				width * 64 / 480);
		lpTitle.leftMargin = width / 4;
		this.addView(title, lpTitle);
	}

	/**
	 * Number of pieces of each type currently on the board, indexed by type minus 1.
	 */
	private int[] Piece_Count = new int[14];
	
	/**
	 * Caps per type minus 1, the same for both colours: one of types 1 and 8, two each of types 2
	 * to 6 and 9 to 13, and five of types 7 and 14.
	 */
	private final int[] Piece_Max = { 1, 2, 2, 2, 2, 2, 5, 1, 2, 2, 2, 2, 2, 5 };

	@Override
	public void onClick(final View v) {
		if (v instanceof PieceView) {
			// The count is raised before it is compared, so a type capped at 1 hides its button
			// right after the first add.
			Piece_Count[getPieceType(v.getId()) - 1]++;
			board.add_Piece(getPieceType(v.getId()));
			if (Piece_Count[getPieceType(v.getId()) - 1] >= Piece_Max[getPieceType(v
					.getId()) - 1]) {
				v.setVisibility(View.GONE);
			}
			Global.PlaySound_Move(R.raw.move, mContext);
		} else if (v.getId() == R.id.posture_btn_delete) {
			// With a piece selected, its count drops below the cap, so its tray button is shown
			// again. The delete button hides itself whether or not anything was removed.
			PieceView p = board.getPieceSelected();
			if (p != null) {
				Piece_Count[p.getType() - 1]--;
				findViewById(getPieceID(p.getType())).setVisibility(View.VISIBLE);
				board.remove_PieceSelected();
			}
			v.setVisibility(View.GONE);
		} else {
			switch (v.getId()) {
			case R.id.create_posture_popup_play:
				// Play goes ahead only with a valid board. Otherwise an alert is shown whose OK
				// button only closes it.
				if (ChessCore.IsBoardValid(board.getBoard(), true)) {
					delegate.onClickPlay(board.getBoard(), history);
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(mContext)
							.create();
					alertDialog.setIcon(R.drawable.ic_launcher);
					alertDialog.setTitle(LanguageController.getValue("_T_POSTURE_TITLE"));
					alertDialog.setMessage(LanguageController.getValue("_T_POSTURE_INVALID_BOARD"));					
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					alertDialog.show();
				}
				break;
			case R.id.create_posture_popup_load:
				new ChooseFileDialog(mContext, width * 4 / 5, width
						* 400 / 480) {

					@Override
					public void onClickChooseFile(File file) {
						if (file == null) {
							Toast.makeText(mContext, "No file selected!",
									Toast.LENGTH_SHORT).show();
						} else {
							MatchControlData matchControlData = new MatchControlData();
							// LoadGame fills matchControlData from the file. The loaded history is
							// kept, the board is redrawn, and the position is stored as initBoard
							// so setHistory keeps the history unless the board is edited.
							ChessCommon.LoadGame(file, matchControlData);
							
							history = matchControlData.getChessController().getHistory();
							showboard(matchControlData.getSetQuanCo());
							saveInitBoard(matchControlData.getSetQuanCo());
						}
					}
				}.show();
				break;
			case R.id.create_posture_popup_save:
				if (ChessCore.IsBoardValid(board.getBoard(), true)) {
					// Saving builds a new human-versus-human controller and passes it together
					// with the current board to the save dialog.
					new SaveGameDialog(mContext, width, height,
							new ChessController(new Player("Red", Player.PlayerType.HUMAN), new Player("Black", Player.PlayerType.HUMAN), 7, 7, true, ChessController.HUMvsHUM, ChessCore.NORMAL), board.getBoard()).show();
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(mContext)
							.create();
					alertDialog.setIcon(R.drawable.ic_launcher);
					alertDialog.setTitle(LanguageController.getValue("_T_POSTURE_TITLE"));
					alertDialog.setMessage(LanguageController.getValue("_T_POSTURE_INVALID_BOARD"));					
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, LanguageController.getValue("_T_COMMON_BTN_OK"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					alertDialog.show();
				}
				break;
			}
		}
	}

	private void showboard(int[][] g_setQuanCo) {		
		// Clears the board pieces, resets Piece_Count and shows every piece button again before
		// the loaded pieces are counted.
		board.removeAllPiece();
		for (int t = 1; t <= 14; t++) {
			Piece_Count[t - 1] = 0;
			findViewById(getPieceID(t)).setVisibility(View.VISIBLE);
		}
		// Positive cells are counted and placed one by one. A type's button is hidden as soon as
		// its count reaches the cap, exactly as with manual adds.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 10; j++) {
				if (g_setQuanCo[j][i] > 0) {	
					Piece_Count[g_setQuanCo[j][i] - 1]++;
					board.add_Piece(g_setQuanCo[j][i], i, j);
					if (Piece_Count[g_setQuanCo[j][i] - 1] >= Piece_Max[g_setQuanCo[j][i] - 1]) {
						findViewById(getPieceID(g_setQuanCo[j][i])).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Maps types 1 to 14 to tray button IDs. Any type outside those cases falls back to the black
	 * pawn ID.
	 */
	private int getPieceID(int type) {
		int i = R.id.posture_black_pawn;
		switch (type) {
		case 1:
			i = R.id.posture_red_king;
			break;
		case 2:
			i = R.id.posture_red_advisor;
			break;
		case 5:
			i = R.id.posture_red_cannon;
			break;
		case 4:
			i = R.id.posture_red_chariot;
			break;
		case 3:
			i = R.id.posture_red_elephant;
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
		case 12:
			i = R.id.posture_black_cannon;
			break;
		case 11:
			i = R.id.posture_black_chariot;
			break;
		case 10:
			i = R.id.posture_black_elephant;
			break;
		case 13:
			i = R.id.posture_black_horse;
			break;
		case 14:
			i = R.id.posture_black_pawn;
			break;
		}
		return i;
	}

	/**
	 * Inverse of getPieceID. An ID matching none of the cases yields type 1.
	 */
	private int getPieceType(int pieceID) {
		int i = 1;
		switch (pieceID) {
		case R.id.posture_red_king:
			i = 1;
			break;
		case R.id.posture_red_advisor:
			i = 2;
			break;
		case R.id.posture_red_cannon:
			i = 5;
			break;
		case R.id.posture_red_chariot:
			i = 4;
			break;
		case R.id.posture_red_elephant:
			i = 3;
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
		case R.id.posture_black_cannon:
			i = 12;
			break;
		case R.id.posture_black_chariot:
			i = 11;
			break;
		case R.id.posture_black_elephant:
			i = 10;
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
	
	/**
	 * Clears the history only when the board differs from initBoard, so an unedited loaded
	 * position keeps its recorded moves.
	 */
	public void setHistory() {
		if (!ChessCommon.isEqual(initBoard, board.getBoard())) {
			history.reset();
		}
	}
	
	/**
	 * Copies cell by cell, so later changes to the argument grid leave the snapshot unchanged. The
	 * argument needs at least 10 rows of 9 columns.
	 */
	public void saveInitBoard(int[][] board) {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 10; j++) {
				initBoard[j][i] = board[j][i];
			}
		}
	}
}
