/*
 * Holds shared static helpers for a board of 10 rows by 9 columns, kept as int[10][9] and indexed
 * [row][column], where 0 is an empty square and nonzero ints are piece codes. The helpers set up
 * the starting position, copy, compare and move on that array, and turn the board and a History
 * into compact strings and back. SaveGame writes a match to a binary file and LoadGame reads the
 * same layout back into a MatchControlData, so the save overloads and LoadGame must change
 * together. saveGameResult and loadGameStatistics share one statistics file under dataPath.
 * getLevel, getWinScore, getLoseScore and the avatar lookups turn a score into a rank, a point
 * change and a drawable id.
 */
package com.synerex.data;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.melnotor.android.R;
import com.synerex.chess_engine.ChessBoard;
import com.synerex.chess_engine.ChessController;
import com.synerex.chess_engine.History;
import com.synerex.chess_engine.MatchControlData;
import com.synerex.chess_engine.Move;
import com.synerex.chess_engine.Player;
import com.synerex.chess_engine.Player.PlayerType;
import com.synerex.core.ChessCore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ChessCommon {
	public static String savePath = "SavePath";
	public static final String adUnitID = "YOUR_AD_UNIT_ID";
	final static public int ThinkBaseTime = 1000;
	
	/**
	 * Shared, mutable list reachable from anywhere in the app; nothing in this class reads or
	 * writes it.
	 */
	public static ArrayList<Friend> alFriend = new ArrayList<Friend>();
	
	/**
	 * Directory that holds Statistics.dat for saveGameResult and loadGameStatistics; it is null
	 * until assigned, so it must be set before either is called.
	 */
	public static String dataPath = null;
	
	// Level difficult of game
	public static final int GAME_DIFFICULTY_BEGINNER = 1;
	public static final int GAME_DIFFICULTY_EASY = 2;
	public static final int GAME_DIFFICULTY_NORMAL = 3;
	public static final int GAME_DIFFICULTY_HARD = 4;
	public static final int GAME_DIFFICULTY_MASTER = 5;
	public static final int GAME_DIFFICULTY_EXPERT = 6;
	/**
	 * LoadGame gives this value as the level of every human player, while computer players get the
	 * level read from the file.
	 */
	public static final int GAME_DIFFICULTY_KINGOFCHINESECHESS = 7;
	
	//Point
	public static final int[] g_setPoint = {70,60,50,40,30,25,20,18,16,14,12,10,8};
	
	//Start desk
	public static void initStartDesk(int[][] g_setQuanCo) {
		// Template of the opening position, 10 rows of 9 columns: rows 0 to 3 hold codes 1 to 7,
		// rows 4 and 5 are empty, rows 6 to 9 hold codes 8 to 14. It holds no negative codes.
		int g_setQuanCoTemp[][] ={{4,6,3,2,1,2,3,6,4},
								{ 0,0,0,0,0,0,0,0,0},
								{ 0,5,0,0,0,0,0,5,0},
								{ 7,0,7,0,7,0,7,0,7},
								{ 0,0,0,0,0,0,0,0,0},
								{ 0,0,0,0,0,0,0,0,0},
								{14,0,14,0,14,0,14,0,14},
								{ 0,12,0,0,0,0,0,12,0},
								{ 0,0,0,0,0,0,0,0,0},
								{11,13,10,9,8,9,10,13,11}};
		// The column is the outer loop and the row the inner one, so the target must be at least
		// 10 by 9. Cells are copied one by one, so the caller's array never shares storage with
		// the template.
		for(int i=0;i<9;i++)
			for(int j=0;j<10;j++)
				g_setQuanCo[j][i]=g_setQuanCoTemp[j][i];
	}
	public static int[][] getStartDesk() {
		int g_setQuanCoTemp[][] ={{4,6,3,2,1,2,3,6,4},
								{ 0,0,0,0,0,0,0,0,0},
								{ 0,5,0,0,0,0,0,5,0},
								{ 7,0,7,0,7,0,7,0,7},
								{ 0,0,0,0,0,0,0,0,0},
								{ 0,0,0,0,0,0,0,0,0},
								{14,0,14,0,14,0,14,0,14},
								{ 0,12,0,0,0,0,0,12,0},
								{ 0,0,0,0,0,0,0,0,0},
								{11,13,10,9,8,9,10,13,11}};
		// A new array is built on each call, so a caller may change the result without touching
		// any other board.
		return g_setQuanCoTemp;
	}
	
	//Convert desk to string
	public static String convertDesktoString(int[][] board) {
		// The string is built column by column: for each of the 9 columns, the 10 rows top to
		// bottom, giving 90 characters with the cell [row][col] at position col*10+row. For the
		// starting position, column 0 encodes as "400700E00B".
		StringBuffer ret = new StringBuffer();
		for(int i=0;i<9;i++)
		{
			for(int j=0;j<10;j++)
			{
				// One character per cell: 0 to 9 stay digits, 10 to 14 become 'A' to 'E', and -1
				// to -14 become 'a' to 'n'.
				switch(board[j][i])
				{
					case 0:	ret.append(0);break;//0 = EMPTY
					case 1: ret.append(1);break;
					case 2: ret.append(2);break;
					case 3: ret.append(3);break;
					case 4: ret.append(4);break;
					case 5: ret.append(5);break;
					case 6: ret.append(6);break;
					case 7:	ret.append(7);break;
					case 8: ret.append(8);break;
					case 9: ret.append(9);break;
					case 10: ret.append("A");break;
					case 11: ret.append("B");break;
					case 12: ret.append("C");break;
					case 13: ret.append("D");break;
					case 14: ret.append("E");break;
					case -1: ret.append("a");break;
					case -2: ret.append("b");break;
					case -3: ret.append("c");break;
					case -4: ret.append("d");break;
					case -5: ret.append("e");break;
					case -6: ret.append("f");break;
					case -7: ret.append("g");break;
					case -8: ret.append("h");break;
					case -9: ret.append("i");break;
					case -10: ret.append("j");break;
					case -11: ret.append("k");break;
					case -12: ret.append("l");break;
					case -13: ret.append("m");break;
					case -14: ret.append("n");break;
					// Any value outside -14 to 14 is written as '0', so it reads back as an empty
					// square.
					default: ret.append("0");break;
				}
			}
		}
		return ret.toString();
	}
	
	//Convert string to desk
	public static int[][] convertStringtoDesk(String data) {
		// Inverse of convertDesktoString, reading the same column-major order into a new 10 by 9
		// array.
		int[][] ret = new int[10][9];
		// An empty string gives an all-empty board. A non-empty one must hold at least 90
		// characters, or charAt throws.
		if(data.length()>0)
		{
			for(int i=0;i<9;i++)
			{
				for(int j=0;j<10;j++)
				{
					// Position i*10+j matches the order written by convertDesktoString, with i the
					// column and j the row.
					switch(data.charAt(i*10+j))
					{
						case '0': ret[j][i]=0;break;
						case '1': ret[j][i]=1;break;
						case '2': ret[j][i]=2;break;
						case '3': ret[j][i]=3;break;
						case '4': ret[j][i]=4;break;
						case '5': ret[j][i]=5;break;
						case '6': ret[j][i]=6;break;
						case '7': ret[j][i]=7;break;
						case '8': ret[j][i]=8;break;
						case '9': ret[j][i]=9;break;
						case 'A': ret[j][i]=10;break;
						case 'B': ret[j][i]=11;break;
						case 'C': ret[j][i]=12;break;
						case 'D': ret[j][i]=13;break;
						case 'E': ret[j][i]=14;break;
						case 'a': ret[j][i]=-1;break;
						case 'b': ret[j][i]=-2;break;
						case 'c': ret[j][i]=-3;break;
						case 'd': ret[j][i]=-4;break;
						case 'e': ret[j][i]=-5;break;
						case 'f': ret[j][i]=-6;break;
						case 'g': ret[j][i]=-7;break;
						case 'h': ret[j][i]=-8;break;
						case 'i': ret[j][i]=-9;break;
						case 'j': ret[j][i]=-10;break;
						case 'k': ret[j][i]=-11;break;
						case 'l': ret[j][i]=-12;break;
						case 'm': ret[j][i]=-13;break;
						case 'n': ret[j][i]=-14;break;
						// Characters outside the encoding decode as an empty square, not as an
						// error.
						default: ret[j][i]=0;break;
					}
				}
			}
		}
		return ret;
	}

	//Convert history to string
	public static String convertHistoryString(History history) {
		StringBuffer ret = new StringBuffer();
		// Format is the turn, a dash, then "piece,from,to,capture;" for each move; turn 1 with one
		// move (7, 30, 40, 0) gives "1-7,30,40,0;".
		ret.append(history.getTurn()+"-");
		for(int i=0;i<history.getSize();i++)
		{
			Move mv = history.getMove(i);
			ret.append(mv.getPiece()+",");
			ret.append(mv.getFrom()+",");
			ret.append(mv.getTo()+",");
			ret.append(mv.getCapture_Type()+";");
		}
		return ret.toString();
	}

	//Convert string to history
	public static void convertStringHistory(String historyStr,
			History history) {
		// The history is cleared before parsing, so a string that fails halfway leaves only the
		// moves read before the failure.
		history.reset();
		// A split of exactly two parts is the plain case. Any other count comes from dashes inside
		// the move data, such as negative numbers, or from an empty move list: "1-" splits to just
		// ["1"].
		String[] parts = historyStr.split("-");
		if(parts.length != 2)
		{
			try {
				int turn = Integer.parseInt(parts[0]);
				// Everything after the first dash is taken as the move list, so dashes later in
				// the string stay part of the numbers. For "1-" this gives "", which yields no
				// moves.
				String[] moveList = historyStr.substring(parts[0].length()+1).split(";");
				for(int i=0;i<moveList.length;i++)
				{
					String[] moveData = moveList[i].split(",");
					// Parsing stops at the first entry without exactly four fields, which also
					// covers the empty piece after the final ';'.
					if(moveData.length != 4)
						break;
					int piece = Integer.parseInt(moveData[0]);
					int from = Integer.parseInt(moveData[1]);
					int to = Integer.parseInt(moveData[2]);
					int capture = Integer.parseInt(moveData[3]);
					history.addMove(new Move(piece, from, to,capture));
				}
				// Reached only when every number parsed; a NumberFormatException skips it, so the
				// turn then stays as reset() left it.
				history.setTurn(turn);
			}catch(NumberFormatException e)
			{

			}
		} else
		{
			try {
				int turn = Integer.parseInt(parts[0]);
				// Same parsing as the branch above, but taking the move list straight from the
				// second split part.
				String[] moveList = parts[1].split(";");
				for(int i=0;i<moveList.length;i++)
				{
					String[] moveData = moveList[i].split(",");
					if(moveData.length != 4)
						break;
					int piece = Integer.parseInt(moveData[0]);
					int from = Integer.parseInt(moveData[1]);
					int to = Integer.parseInt(moveData[2]);
					int capture = Integer.parseInt(moveData[3]);
					history.addMove(new Move(piece, from, to,capture));
				}
				history.setTurn(turn);
			}catch(NumberFormatException e)
			{

			}
		}
	}

	//Set new desk
	public static void setNewBoard(int[][] newBoard, int[][] g_setQuanCo) {
		// Copies every cell instead of assigning the reference, so later changes to newBoard do
		// not reach g_setQuanCo; both arrays must be at least 10 by 9.
		for(int i=0;i<9;i++)
			for(int j=0;j<10;j++)
				g_setQuanCo[j][i] = newBoard[j][i];
	}

	//make a move
	public static void move(int srcX, int srcY, int dstX, int dstY, int[][] g_setQuanCo) {
		// x is the column (0 to 8) and y the row (0 to 9). Whatever is on the destination is
		// overwritten, and no legality check is made.
		g_setQuanCo[dstY][dstX] = g_setQuanCo[srcY][srcX];
		// The source is cleared after the copy, so if source and destination are the same square
		// the piece is erased.
		g_setQuanCo[srcY][srcX] = 0;
	}
	
	//compare two chess desk
	public static boolean isEqual(int[][] boardA, int[][] boardB) {
		boolean isEqual = false;
		if(boardA == null || boardB == null)
			return isEqual;
		// Only the outer length and the length of row 0 are compared; any size difference there
		// returns false.
		if (boardA.length == boardB.length && boardA[0].length == boardB[0].length)
		{
			// The loop covers exactly 9 columns by 10 rows, whatever the actual array size.
			for(int i=0;i<9;i++)
			{
				for(int j=0;j<10;j++)
				{
					if(boardA[j][i]!=boardB[j][i])
						return isEqual;
				}
			}
			isEqual = true;
		}
		return isEqual;
	}
	
	public static boolean isTablet(Context mContext) {
		// The mask keeps only the screen size bits of screenLayout, so large and xlarge screens
		// both return true.
		int screenSize = mContext.getResources().getConfiguration().screenLayout 
		& Configuration.SCREENLAYOUT_SIZE_MASK; 
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	//Save Game
	public static boolean SaveGame(File file, ChessBoard chessBoard)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream dos = new DataOutputStream(fos);
			
			//Save reserve 
			byte[] date = new byte[256];
			// 256 zero bytes open the file as a reserved header; LoadGame and loadGameStatistics
			// read past this block before the real fields.
			dos.write(date);
			
			//Save red name
			dos.writeUTF(chessBoard.getChessController().getRedName());
			
			//Save black name
			dos.writeUTF(chessBoard.getChessController().getBlackName());
			
			//Save Level
			dos.writeInt((chessBoard.getChessController().isYouRed()==true)?chessBoard.getChessController().getRedLevel():chessBoard.getChessController().getBlackLevel());
			
			//Save you are
			dos.writeBoolean(chessBoard.getChessController().isYouRed());

			//Save type of game
			dos.writeInt(chessBoard.getChessController().getGame_type());
			
			//Save desk			
			for(int i=0;i<10;i++)
			{
				for(int j=0;j<9;j++)
				{
					// Unlike the string format, the board is written row by row (row i, column j),
					// and LoadGame reads it back in the same order.
					dos.writeInt(chessBoard.getgSetQuanCo()[i][j]);
				}
			}
			
			//Save turn
			dos.writeInt(chessBoard.getChessController().getHistory().getTurn());
			
			//Save History
			int h_size = chessBoard.getChessController().getHistory().getSize();
			// The move count goes before the moves so LoadGame knows how many groups of four ints
			// to read.
			dos.writeInt(h_size);
			for(int i=0;i<h_size;i++)
			{
				Move mv = chessBoard.getChessController().getHistory().getMove(i);
				dos.writeInt(mv.getPiece());
				dos.writeInt(mv.getFrom());
				dos.writeInt(mv.getTo());
				dos.writeInt(mv.getCapture_Type());
			}
			
			//Save time
			dos.writeLong(chessBoard.getChessController().getRed_Start_Time());			
			
			//Save time
			dos.writeLong(chessBoard.getChessController().getBlack_Start_Time());			
			
			//Save marker version
			dos.write(3);
			
			//Save RedLevel
			dos.writeInt(chessBoard.getChessController().getRedLevel());
			
			//Save BlackLevel
			dos.writeInt(chessBoard.getChessController().getBlackLevel());
			
			//Save RedTime
			dos.writeInt(chessBoard.getChessController().getRedTime());
						
			//Save BlackTime
			dos.writeInt(chessBoard.getChessController().getBlackTime());
			
			// The marker byte 3 and the four ints after it form a trailer that LoadGame reads only
			// when the marker byte is 3. Files that end after the two start times still load.
			dos.close();
			fos.close();
			return true;
		}
		catch(IOException e)
		{
			// An IOException at any step ends the save with false, and the file may be left partly
			// written.
			Log.i("Save Game Error", e.toString());
			return false;
		}
	}

	//Save Game
	public static boolean SaveGame(File file, ChessController chessController, int[][] g_SetQuanCo)
	{
		// Writes the same layout as the ChessBoard overload from a controller and a board array
		// passed in separately, so changes to either must also go to the other and to LoadGame.
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream dos = new DataOutputStream(fos);

			//Save reserve
			byte[] date = new byte[256];
			dos.write(date);

			//Save red name
			dos.writeUTF(chessController.getRedName());

			//Save black name
			dos.writeUTF(chessController.getBlackName());

			//Save Level
			dos.writeInt((chessController.isYouRed()==true)?chessController.getRedLevel():chessController.getBlackLevel());

			//Save you are
			dos.writeBoolean(chessController.isYouRed());

			//Save type of game
			dos.writeInt(chessController.getGame_type());

			//Save desk
			for(int i=0;i<10;i++)
			{
				for(int j=0;j<9;j++)
				{
					// Row-major order, matching the other overload and LoadGame.
					dos.writeInt(g_SetQuanCo[i][j]);
				}
			}

			//Save turn
			dos.writeInt(chessController.getHistory().getTurn());

			//Save History
			int h_size = chessController.getHistory().getSize();
			dos.writeInt(h_size);
			for(int i=0;i<h_size;i++)
			{
				Move mv = chessController.getHistory().getMove(i);
				dos.writeInt(mv.getPiece());
				dos.writeInt(mv.getFrom());
				dos.writeInt(mv.getTo());
				dos.writeInt(mv.getCapture_Type());
			}

			//Save time
			dos.writeLong(chessController.getRed_Start_Time());

			//Save time
			dos.writeLong(chessController.getBlack_Start_Time());

			//Save marker version
			dos.write(3);

			//Save RedLevel
			dos.writeInt(chessController.getRedLevel());

			//Save BlackLevel
			dos.writeInt(chessController.getBlackLevel());

			//Save RedTime
			dos.writeInt(chessController.getRedTime());

			//Save BlackTime
			dos.writeInt(chessController.getBlackTime());

			dos.close();
			fos.close();
			return true;
		}
		catch(IOException e)
		{
			Log.i("Save Game Error", e.toString());
			return false;
		}
	}

	//Load game
	public static boolean LoadGame(File file, MatchControlData matchControlData)
	{
		try
		{
			FileInputStream fis = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(fis);
			
			// Load reserve
			byte[] buffer = new byte[256];
			// read may return fewer than 256 bytes. The count is only logged, so a short header
			// would shift every later field.
			int size = dis.read(buffer,0,buffer.length);
			Log.i("ChessCommon", "size = " + size);
			
			//Load red name
			String redName = dis.readUTF();
			
			//Load black name
			String blackName = dis.readUTF();
			
			//Load computer level
			int computer_Level = dis.readInt();
			
			//Load you red?
			boolean isYouRed = dis.readBoolean();
			
			//Load Type of game
			int gameType = dis.readInt();
			
			// The stored game type picks which players are human or computer. The level read above
			// goes to the computer side, and human sides get GAME_DIFFICULTY_KINGOFCHINESECHESS.
			// Red is always the first Player passed.
			switch(gameType)
			{
				// Red is human and black is the computer, so only black gets the stored level.
				case ChessController.HUMvsCOM://Human vs Computer

					matchControlData.setChessController(new ChessController(new Player(redName,PlayerType.HUMAN), new Player(blackName,PlayerType.COMPUTER), ChessCommon.GAME_DIFFICULTY_KINGOFCHINESECHESS, computer_Level, isYouRed, gameType,ChessCore.NORMAL));
					break;
				// The mirror case: red is the computer and gets the stored level.
				case ChessController.COMvsHUM://Computer vs Human
					matchControlData.setChessController(new ChessController(new Player(redName,PlayerType.COMPUTER), new Player(blackName,PlayerType.HUMAN), computer_Level, ChessCommon.GAME_DIFFICULTY_KINGOFCHINESECHESS, isYouRed, gameType,ChessCore.NORMAL));
					break;
				case ChessController.HUMvsHUM://Human vs Human
					matchControlData.setChessController(new ChessController(new Player(redName,PlayerType.HUMAN), new Player(blackName,PlayerType.HUMAN), ChessCommon.GAME_DIFFICULTY_KINGOFCHINESECHESS, ChessCommon.GAME_DIFFICULTY_KINGOFCHINESECHESS, isYouRed, gameType,ChessCore.NORMAL));
					break;
				// Both sides are computers, so both get the one stored level.
				case ChessController.COMvsCOM://Computer vs Computer
					matchControlData.setChessController(new ChessController(new Player(redName,PlayerType.COMPUTER), new Player(blackName,PlayerType.COMPUTER), computer_Level, computer_Level, isYouRed, gameType,ChessCore.NORMAL));
					break;
				case ChessController.HUMvsWifi:
					matchControlData.setChessController(new ChessController(new Player(redName,PlayerType.HUMAN), new Player(blackName,PlayerType.HUMAN), ChessCommon.GAME_DIFFICULTY_KINGOFCHINESECHESS, ChessCommon.GAME_DIFFICULTY_KINGOFCHINESECHESS, isYouRed, gameType,ChessCore.NORMAL));
					break;
				// Black is created with PlayerType.BLUETOOTH, unlike the Wi-Fi case, where both
				// sides are HUMAN.
				case ChessController.HUMvsBLUETOOTH:
					matchControlData.setChessController(new ChessController(new Player(redName,PlayerType.HUMAN), new Player(blackName,PlayerType.BLUETOOTH), ChessCommon.GAME_DIFFICULTY_KINGOFCHINESECHESS, ChessCommon.GAME_DIFFICULTY_KINGOFCHINESECHESS, isYouRed, gameType,ChessCore.NORMAL));
					break;
				// Unknown game types load as two human players but keep the unknown type value.
				default: //Human vs Human
					matchControlData.setChessController(new ChessController(new Player(redName,PlayerType.HUMAN), new Player(blackName,PlayerType.HUMAN), ChessCommon.GAME_DIFFICULTY_KINGOFCHINESECHESS, ChessCommon.GAME_DIFFICULTY_KINGOFCHINESECHESS, isYouRed, gameType,ChessCore.NORMAL));
					break;
			}	
			
			//Load chess desk
			for(int i=0;i<10;i++)
			{
				for(int j=0;j<9;j++)
				{
					// Row-major board read; the controller is already set on matchControlData at
					// this point, so a failure from here on leaves a new controller with a partly
					// loaded board.
					matchControlData.setSetQuanCo(i, j, dis.readInt());
				}
			}

			//Load History
			History t_history = new History();
			// The turn comes before the move count, matching the save order.
			int current_turn = dis.readInt();
			
			int h_size = dis.readInt();
			for(int i=0;i<h_size;i++)
			{
				Move mv = new Move(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
				t_history.addMove(mv);
			}
			// The turn is set after the moves are added, and only then is the history handed to
			// the controller.
			t_history.setTurn(current_turn);
			
			//Set History 
			matchControlData.getChessController().setHistory(t_history);
			
			//Set Time
			matchControlData.getChessController().setSaveTime(dis.readLong(),dis.readLong());
			
			//Load marker version
			int marker = dis.read();
			
			// read() returns a single byte, or -1 at the end of the stream, so files that end
			// after the two start times skip this block. Java evaluates the two readLong arguments
			// above left to right, so red start time comes first. When present, the trailer
			// overrides the levels the constructor set.
			if(marker == 3)
			{			
				//Load RedLevel
				matchControlData.getChessController().setRedLevel(dis.readInt());
				
				//Load BlackLevel
				matchControlData.getChessController().setBlackLevel(dis.readInt());
				
				//Load Red Time
				matchControlData.getChessController().setRedTime(dis.readInt());

				//Load Black Time
				matchControlData.getChessController().setBlackTime(dis.readInt());

			}
			else
				Log.i("Load File", "End of File!");			
			
			dis.close();
			fis.close();
			return true;
			
		}
		catch(Exception e)
		{
		}
		// Any exception, including end of file or a malformed UTF string, ends in false; data
		// already stored in matchControlData is not rolled back.
		return false;
		
	} 
	
	public static boolean saveGameResult(ChessBoard mChessBoard) {
		boolean ret = false;
		// Same path as loadGameStatistics, and dataPath must be set before this call.
		File file = new File(dataPath + "/Statistics.dat");
		
		// Read-modify-write: all earlier statistics are loaded, the finished match is added, and
		// then the whole file is rewritten.
		Statistics mStatistics = loadGameStatistics();
		mStatistics.addNewResult(mChessBoard.getChessController().getRedName(),
				mChessBoard.getChessController().getBlackName(),
				mChessBoard.getRedWin());
		try {
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream dos = new DataOutputStream(fos);
			
			//Save reserve 
			byte[] date = new byte[256];
			// Same 256-byte reserved header that loadGameStatistics skips.
			dos.write(date);
			
			//Save player list
			int player_Number = mStatistics.getPlayerList().size();
			dos.writeInt(player_Number);
			for(int i=0;i<player_Number;i++)
			{
				// Player names are written in list order, so a player's position here is the index
				// that MatchResult entries use.
				dos.writeUTF(mStatistics.getPlayerList().get(i));
			}
			
			//Save match list
			int match_Number = mStatistics.getMatchList().size();
			dos.writeInt(match_Number);
			for(int i=0;i<match_Number;i++)
			{
				// Five ints per match, in the order loadGameStatistics passes them back to the
				// MatchResult constructor.
				MatchResult match = mStatistics.getMatchList().get(i);
				dos.writeInt(match.getRed_Index());
				dos.writeInt(match.getBlack_Index());
				dos.writeInt(match.getWin());
				dos.writeInt(match.getLose());
				dos.writeInt(match.getDraw());
			}
			
			dos.close();
			fos.close();			
			ret = true;
			
		} catch (IOException e) {

			e.printStackTrace();
			ret = true;
		}
		
		return ret;
	}

	public static Statistics loadGameStatistics() {
		Statistics mStatistics = new Statistics();
		File file = new File(dataPath + "/Statistics.dat");
		// A missing file is not an error: it gives empty statistics, as on first use.
		if(!file.exists())
		{
			Log.i("Statistics", "File Statistics not exist!");
			return mStatistics;
		}
		try {
			FileInputStream fis = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(fis);
			
			// Load reserve
			byte[] buffer = new byte[256];
			// Skips the reserved header, with the same caveat as LoadGame: a short read shifts
			// later fields.
			int size = dis.read(buffer,0,buffer.length);
			Log.i("ChessCommon", "size = " + size);
						
			//Load player list
			int player_Number = dis.readInt();			
			for(int i=0;i<player_Number;i++)
			{
				mStatistics.getPlayerList().add(dis.readUTF());
			}
			
			//Load match list
			int match_Number = dis.readInt();
			for(int i=0;i<match_Number;i++)
			{
				// Java evaluates the five readInt arguments left to right, so they arrive in the
				// order saveGameResult wrote them.
				mStatistics.addMatch(new MatchResult(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()));
			}
			dis.close();
			fis.close();
		} catch (Exception e) {
			// On a read error the statistics loaded so far are returned, not an empty object.
			e.printStackTrace();
			Log.i("LoadGame", e.toString());
		}		
		
		return mStatistics;
	} 
	
	public static int getLevel(int score) {
		int ret = 1;
		// Rank bands: 0 to 299 is 1, 300 to 599 is 2, 600 to 1199 is 3, 1200 to 2499 is 4, 2500 to
		// 4999 is 5, 5000 to 9999 is 6, 10000 and above is 7. Negative scores keep the default of
		// 1.
		if(score >= 0 && score < 300)
			ret = 1;
		else if(score >= 300 && score < 600)
			ret = 2;
		else if(score >= 600 && score < 1200)
			ret = 3;
		else if(score >= 1200 && score < 2500)
			ret = 4;
		else if(score >= 2500 && score < 5000)
			ret = 5;
		else if(score >= 5000 && score < 10000)
			ret = 6;
		else if(score >= 10000)
			ret = 7;
		return ret;
	}
	
	/**
	 * Points for the winner come from g_setPoint (70 down to 8) at index winnerRank - loserRank +
	 * 6. Example: score 700 (rank 3) beating score 5500 (rank 6) gives index 3, which is 40
	 * points. Equal ranks give index 6, which is 20. A rank-7 player beating a rank-1 player gives
	 * index 12, which is 8.
	 */
	public final static int getWinScore(int winScore, int loseScore) {
		int ret = 0;
		int winLevel = getLevel(winScore);
		int loseLevel = getLevel(loseScore);
		// With ranks from 1 to 7 the index always lies in 0 to 12; the clamps give the end values
		// of g_setPoint, 8 and 70.
		if(winLevel - loseLevel + 6 > 12)
		{
			ret = 8;
		}
		else if(winLevel - loseLevel + 6 < 0)
		{
			ret = 70;
		}
		else
			ret = g_setPoint[winLevel - loseLevel + 6];
		return ret;
	}
	
	/**
	 * Mirror of getWinScore: the same table index, negated, so a win and its loss move both scores
	 * by the same amount.
	 */
	public final static int getLoseScore(int winScore, int loseScore) {
		int ret = 0;
		int winLevel = getLevel(winScore);
		int loseLevel = getLevel(loseScore);
		if(winLevel - loseLevel + 6 > 12)
		{
			ret = -8;
		}
		else if(winLevel - loseLevel + 6 < 0)
		{
			ret = -70;
		}
		else
			ret = -g_setPoint[winLevel - loseLevel + 6];
		return ret;
	}
	
	public final static int getDefaultAvatar(int score) {
		int med_id = R.drawable.av_moichoi;
		int level = getLevel(score);
		// Since getLevel returns only 1 to 7, each score reaches one of the seven cases here.
		switch(level)
		{
			case 1: med_id = R.drawable.av_moichoi;break;
			case 2: med_id = R.drawable.av_tapsu;break;
			case 3: med_id = R.drawable.av_caoco;break;
			case 4: med_id = R.drawable.av_kithu;break;
			case 5: med_id = R.drawable.av_kientuong;break;
			case 6: med_id = R.drawable.av_daikientuong;break;
			case 7: med_id = R.drawable.av_vua_co;break;
			default:
			{
				if(level > 7)
					med_id = R.drawable.av_vua_co;
			}
			break;
		}
		return med_id;
	}
	
	/**
	 * Takes a rank directly instead of a score: ranks above 7 get the top avatar, and 0 or below
	 * keep the initial rank-1 avatar.
	 */
	public final static int getAvatarLevel(int level) {
		int med_id = R.drawable.av_moichoi;
		switch(level)
		{
			case 1: med_id = R.drawable.av_moichoi;break;
			case 2: med_id = R.drawable.av_tapsu;break;
			case 3: med_id = R.drawable.av_caoco;break;
			case 4: med_id = R.drawable.av_kithu;break;
			case 5: med_id = R.drawable.av_kientuong;break;
			case 6: med_id = R.drawable.av_daikientuong;break;
			case 7: med_id = R.drawable.av_vua_co;break;
			default:
			{
				if(level > 7)
					med_id = R.drawable.av_vua_co;
			}
			break;
		}
		return med_id;
	}
}
