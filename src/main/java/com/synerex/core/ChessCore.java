/*
 * Gathers the native entry points for the chess engine and the online service, plus static Java
 * handlers that move events onto the UI thread of Global.mainAct. The static block loads both
 * native libraries when the class initialises, and every native method depends on it. Engine calls
 * take the board as an int[][] map, while the network calls work with match ids, team ids and
 * MatchInfo, Player and Friend objects. Each event handler posts a Runnable, takes that call's
 * lock only around a log line, and returns without waiting for the activity to finish.
 */
package com.synerex.core;

import android.graphics.Point;
import android.util.Log;

import com.synerex.chess_engine.ChessBoard;
import com.synerex.data.ChessCommon;
import com.synerex.data.ClientContext;
import com.synerex.data.Friend;
import com.synerex.data.Global;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;

import java.util.ArrayList;

public class ChessCore
{
	/**
	 * Plain int codes with no enum behind them, so nothing in this class rejects a value other
	 * than 0 or 1.
	 */
	public static final int NORMAL = 0;
	public static final int COUP = 1;

	/**
	 * Visibility codes 0 to 3. The visibility parameter of RequestCreateMatch is a plain int, so
	 * nothing on the Java side checks that a value is one of these.
	 */
	public static final int MATCH_VISIBILITY_PUBLIC 	= 0;
	public static final int MATCH_VISIBILITY_FRIEND 	= 1;
	public static final int MATCH_VISIBILITY_PRIVATE 	= 2;
	public static final int MATCH_VISIBILITY_AUTOMATCH 	= 3;
	
	static
	{
		// Both libraries load when the class initialises. If either cannot be found, loadLibrary
		// throws UnsatisfiedLinkError and the class cannot be used, including its Java-only
		// methods.
		System.loadLibrary("chess-core");
		System.loadLibrary("online-core");
	}

	public static native void SetBookPath(String szPath);

	public static native void ConfigServer(String szHost, int iPort);

	// ============== Game ===========================
	public static native boolean IsGameFinished(int[][] Map,
			ChessBoard chessBoard);

	public static native void AvoidLoopMove(Point from, Point to);

	/**
	 * Return all legal moves on the map
	 * 
	 * @param map
	 * @param iTurn
	 * @param iSmartLevel
	 * @param chessBoard
	 */
	public static native int getAllLegalMoves(int[][] map, int iTurn,
			int iSmartLevel, ChessBoard chessBoard);

	/**
	 * Legal move validation
	 * 
	 * @param map
	 * @param fromX
	 * @param fromY
	 * @param toX
	 * @param toY
	 * @return true for valid move
	 */
	public static native boolean IsLegalMove(int[][] map, int fromX,
			int fromY, int toX, int toY);

	public static native boolean isCheck(int Map[][], int fromX,
			int fromY, int toX, int toY);

	public static native boolean IsBoardValid(int[][] Map, boolean bIsRed);
	
	public static native boolean CheckMatchLegal(int iMatchId);
	
	/**
	 * Returns void, so the chosen move can only come back through the from and to Points passed
	 * in.
	 */
	public static native void LetComputerThink(int Map[][], int depth,
			long milliseconds, Point from, Point to);

	/**
	 * Has the same signature as LetComputerThink, so a hint can likewise be reported only through
	 * the from and to Points.
	 */
	public static native void LetComputerThinkForHint(int Map[][], int depth,
			long milliseconds, Point from, Point to);
	
	public static native boolean quitGame();
	
	//============= NetWork ==============
	public static native int RegisterPhone(String szPhone);
	public static native int LoginPhone(String szPhone, String szPassword);
	public static native int LoginFacebook(String szToken, String szId);
	public static native int LoginMDC(String szId, String szPassword);
	public static native int GetClientContextAccountType();  //Need to call updateClientContext before
	/**
	 * getMatchMetaData works on a MatchInfo and an int key, while setMatchMetaData takes only a
	 * match id. setMatchMetaDataOffline returns nothing, so its outcome cannot be checked.
	 */
	public static native int getMatchMetaData(MatchInfo pMatch, int iKey);
	public static native int setMatchMetaData(int iMatchId, String szData);
	public static native void setMatchMetaDataOffline(int iMatchId, String szData);
	/**
	 * Appends to the static ChessCommon.alFriend on whatever thread calls it, with no lock and no
	 * check for an entry already present, so the same Friend added twice appears twice.
	 */
	public static void InsertAFriendIntoArrayList(Friend aFriend)
	{
		Log.i("Friend Array", "Add a friend");
		ChessCommon.alFriend.add(aFriend);
	}
	/**
	 * The Runnable calls the activity while holding a lock on obj, and this thread takes that lock
	 * only around its log line, with no wait. The log may therefore come before or after the
	 * activity handler, and the caller blocks at most until a handler body already running
	 * finishes. obj is new for each call, so separate events never contend. A null Global.mainAct
	 * throws here, on the calling thread.
	 */
	public static void handlerStopMatch(final MatchInfo pMatch)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handlerStopMatch(pMatch);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleStopMatch");
		}
	}
	
	/**
	 * Both ids reach the activity unchanged through the same post-then-log steps as
	 * handlerStopMatch.
	 */
	public static void handlerPingBack(final int iUserId, final int iMatchId)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handlerPingBack(iUserId, iMatchId);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleStopMatch");
		}
	}
	
	/**
	 * Only the reference to pFriend is captured, so the UI handler sees any change made to that
	 * object after posting.
	 */
	public static void handleFriendStatusChanged(final Friend pFriend)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleFriendStatusChanged(pFriend);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleFriendStatusChanged");
		}
	}
	/**
	 * All five values are final parameters captured by the Runnable, so the activity receives them
	 * exactly as passed here.
	 */
	public static void handleFriendMessage(final String szFromId, final String szChatId, final String szMessage, final int iTime, final int iCommand)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleFriendMessage(szFromId, szChatId, szMessage, iTime, iCommand);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleFriendMessage");
		}
	}

	public static void handleStartMatch(final MatchInfo pMatch)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleStartMatch(pMatch);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleStartMatch");
		}
	}
	

	/**
	 * eventType is forwarded untouched, and this class gives it no meaning.
	 */
	public static void handleAutoMatch(final MatchInfo pMatch, final int eventType)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleAutoMatch(pMatch, eventType);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleAutoMatch");
		}
	}
	
	/**
	 * The user id, id string, message and iType all pass through unchanged.
	 */
	public static void handleFriendRequest(final int iUserId, final String szId, final String szMessage,
			final int iType)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleFriendRequest(iUserId, szId, szMessage, iType);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleFriendRequest");
		}
	}
	
	/**
	 * Only the Friend's user id and email reach the activity, and both are read on the UI thread,
	 * so a null pFriend throws there and not in this method.
	 */
	public static void handleFriendAccept(final Friend pFriend)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleFriendAccept(pFriend.getUserId(), pFriend.getEmail());
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleFriendAccept");
		}
	}
	
	public static void handleFriendReject(final String szId, final int iType)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleFriendReject(szId, iType);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleFriendReject");
		}
	}
	
	/**
	 * Match, player and message are forwarded together, and nothing here checks any of them for
	 * null.
	 */
	public static void handleLeaveMatch(final MatchInfo pMatch, final Player pPlayer, final String szMessage)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleLeaveMatch(pMatch, pPlayer, szMessage);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleLeaveMatch");
		}
	}
	
	/**
	 * The error code is forwarded as a raw int, with no mapping in this class.
	 */
	public static void handleError(final int iError)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleError(iError);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleError");
		}
	}
	
	/**
	 * sTeamId stays a short throughout, like the team ids taken by the Request*Match natives.
	 */
	public static void handlerInviteMatch(final int iUserId, final String szId, final String szMessage,
			final MatchInfo pMatch, final short sTeamId)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleInviteMatch(iUserId, szId, szMessage, pMatch, sTeamId);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleInviteMatch");
		}
	}

	/**
	 * iMoveCount travels alongside the move text in szData, and this class neither parses nor
	 * checks either.
	 */
	public static void handleMatchData(final MatchInfo pMatch, final Player pPlayer, final String szData,
			final int iMoveCount)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleMatchData(pMatch, pPlayer, szData, iMoveCount);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleMatchData finished");
		}
	}

	public static void handlerRejectedMatch(final MatchInfo pMatch, final String szPlayerId, final String szMessage)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleRejectedMatch(pMatch, szPlayerId, szMessage);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleRejectedMatch");
		}
	}

	public static void handleJoinedMatch(final MatchInfo pMatch, final Player pPlayer)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleJoinedMatch(pMatch, pPlayer);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleJoinedMatch");
		}
	}

	/**
	 * The order is user id, then match, then id string. This differs from handlerInviteMatch, but
	 * the activity method is called in this same order.
	 */
	public static void handlerJoiningMatch(final int iUserId, final MatchInfo pMatch, final String szId,
			final String szMessage, final short sTeamId)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleJoiningMatch(iUserId, pMatch, szId, szMessage, sTeamId);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleJoiningMatch");
		}
	}
	
	/**
	 * Takes the same arguments as handleJoinedMatch and follows the same post-then-log steps.
	 */
	public static void handleAcceptedMatch(final MatchInfo pMatch, final Player pPlayer) {
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (obj) {
					Global.mainAct.handleAcceptedMatch(pMatch, pPlayer);
					obj.notifyAll();
				}
			}
		});
		
		synchronized (obj) {
			Log.i("Handle", "handleAcceptedMatch");
		}
	}
	
	/**
	 * Takes a connection id string instead of a MatchInfo, and all three values go straight to the
	 * activity.
	 */
	public static void handleNotJoinedMatch(final int iUserId, final String szConnectionId, final String szMessage)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handleNotJoinedMatch(iUserId, szConnectionId, szMessage);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandleNotJoinedMatch");
		}
	}
	
	/**
	 * Only the match and player references are captured, so the activity reads their state when
	 * the Runnable runs, not when it was posted.
	 */
	public static void handlePlayerState(final MatchInfo pMatch, final Player pPlayer)
	{
		final Object obj = new Object();
		Global.mainAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (obj)
				{
					Global.mainAct.handlePlayerState(pMatch, pPlayer);
					obj.notifyAll();
				}
			}
		});

		synchronized (obj)
		{
			Log.i("Handle", "HandlePlayerState");
		}
	}

	// ============== Network ========================
	public static native MatchInfo GetLocalMatchInfo(int iMatchID);
	
	public static native MatchInfo FindMatchById(int iMatchID);
	
	public static native int findTeamOfUserId(int iMatchID, int iUserId);
	
	public static native int findUserIdByTeam(int iMatchID, int iTeamID);

	public static native void DeleteCurrentMatch();

	public static native int ConnectServer();

	public static native int Logout();

	public static native void UpdateFriendInfoForMatch(int iMatchID);

	/**
	 * Unlike the handlers above, this posts without any lock or log around the UI call. Its name
	 * differs only in case from the native UpdateFriendInfoForMatch, which takes a match id
	 * instead of a MatchInfo.
	 */
	public static void updateFriendInfoForMatch(final MatchInfo match)
	{
		Log.i("UpdateFriendInfoForMatch", "UpdateFriendInfoForMatch");
		Global.mainAct.runOnUiThread(new Runnable() {
			public void run() {
				Global.mainAct.updateFriendInfoForMatch(match);
			}
        });
	}

	public static native MatchInfo GetServerMatchInfo(int iMatchID);

	public static native int CheckMatchExistFromServer(int iMatchID);

	public static native MatchInfo GetMatchInfo(int iMatchID);

	/**
	 * setTeamForUser returns nothing, while setPostureMatchTeam, with the same three ints, returns
	 * an int.
	 */
	public static native void setTeamForUser(int iMatchID, int iID, int iTeamID);
	
	public static native int setPostureMatchTeam(int iMatchID, int iID, int iTeamID);

	public static native int SendMatchData(int iMatchID, int iTeamID, String szMove);

	public static native int GetProtocolVersion();

	public static native void AddFriend(String szId, String szName, int iType);
	
	public static native int SearchUserMatch(int iUserId);
	
	/**
	 * bIsPublic is declared int, not boolean, so callers pass a numeric flag.
	 */
	public static native int AutoMatch(int iTeam, int bIsPublic);
	
	public static native int RejectAutoMatch();
	
	public static native int AcceptAutoMatch();
	
	public static native int CancelAutomatch();

	public static native void Disconnect();

	public static native int pingUser(int iUserId, int iMatchId);

	public static native int SetScore(int iMatchId, int iUserId, int iScore, boolean bIsWin);

	// ==== Matches ======
	public static native String[] getFriendArr();

	public static native void getFriendInfoArray();
	
	public static native String GetMatchListEx();

	/**
	 * The list and the Point are passed as object references, so any result beyond the int can
	 * come back only through them.
	 */
	public static native int GetMatchList(ArrayList<MatchInfo> m, Point pVisibility);

	/**
	 * Takes a MatchInfo along with the settings, so details of the new match can come back through
	 * that object as well as the int result.
	 */
	public static native int RequestCreateMatch(String name, int gameType,
			String password, int visibility, MatchInfo match);

	public static native int StartMatch(int iMatchId);

	/**
	 * Team ids are shorts here and in the reject, accept, joined, not-joined and invite calls
	 * below, while setTeamForUser and SendMatchData take ints.
	 */
	public static native int RequestJoiningMatch(int userId, int matchId,
			short teamId, String message);

	/**
	 * The message comes before the match id here, unlike in RequestJoiningMatch, so keep the
	 * argument order as declared.
	 */
	public static native int RequestRejectMatch(int userId, String message,
			int matchId, short teamId);

	public static native int RequestAcceptMatch(int userId, int matchId,
			short teamId);

	public static native int RequestJoinedMatch(int userId, int matchId,
			short teamId, String message);

	public static native int RequestNotJoinedMatch(int userId, int matchId,
			short teamId);

	public static native int RequestLeaveMatch(int matchId, String reason);

	public static native int RequestInviteFriend(int id, String name,
			int matchId, short teamId);

	public static native ClientContext getClientContext();

	public static native int UpdateClientContext();

	public static native void StopMatch(int iMatchID);
	
	public static native int resumeMatch(int iMatchID);
	
	public static native int DeleteMatch();
	
	public static native int GetClientContextGameID();  //Need to call updateClientContext before
	
	public static native String GetClientContextNickName();  //Need to call updateClientContext before
	
	public static native int GetClientContextScore();  //Need to call updateClientContext before
	
	public static native int GetClientContextIUserID();  //Need to call updateClientContext before
	
	public static native String GetClientContextSzId();  //Need to call updateClientContext before
	public static native int GetClientContextState(); //Need to call updateClientContext before
	public static native String GetClientContextSzAvatar(); //Need to call updateClientContext before
	
	public static native int AddNewFriendToList (int userId);

	public static native int SetStatus (int status, String message, String contactNumber);

	public static native int SendMessage (String chatId, int command, String message);
	
	public static native int SendMessageByID(int iFriendID, String message);
	
	/**
	 * Thirteen positional arguments, eight of them strings. The compiler cannot tell adjacent
	 * strings apart, so keep the order exactly as declared.
	 */
	public static native int AddFacebookFriend (int userId, String facebookId, String email,
			String nickName, String phone, String avatar, String name, 
			String contactNumber, int state, float score, String message,
			int command, int type);
	
	public static native int RequestDeleteFriend (int userId);

	public static native int RequestRejectFriend (String chatId, int command);

	public static native Friend QueryFriendInfo (int userId);
	
	public static native Friend getFriendInfo (int id);
	
	public static native int RequestAcceptFriend (String chatId, int command);
	
	/**
	 * Two overloads share this name and differ only in the order of int and String after the id.
	 * Passing (id, text, command) picks this one, and (id, command, text) picks the next.
	 */
	public static native int RequestAddFriend (String id, String friendName, int command);
	
	public static native int RequestAddFriend (String id, int command, String message);
}
