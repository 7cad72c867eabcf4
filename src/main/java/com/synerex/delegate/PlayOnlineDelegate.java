/*
 * Has two groups of methods. The game screen calls the button callbacks and sendMatchData on its
 * host. The handle methods deliver game-server events to the implementer: match packets,
 * invitations, friend requests, messages and status, auto matching, player state and errors.
 */
package com.synerex.delegate;

import com.synerex.data.Friend;
import com.synerex.data.MatchInfo;
import com.synerex.data.Player;

/**
 * Callbacks of the online game screen to its host, and the game server's events the host handles.
 */
public interface PlayOnlineDelegate {

	/**
	 * Sends a match packet; returns the server call's code, 0 when sent.
	 */
	public int sendMatchData(int iUserId, int packetType, int matchId, Object... params);

	public void onClickButtonHomeOnline(boolean isRequestLeave, int matchTeam, boolean askRematch);

	public void onClickButtonTalkOnline();

	public void onClickButtonHistoryOnline();

	public void onClickButtonSettingOnline();

	/**
	 * One incoming packet for the given match and player; the payload arrives as a String, with
	 * its length passed as a separate int.
	 */
	public void handleMatchData(MatchInfo pMatch, Player pPlayer, String data, int length);

	/**
	 * iTeamId is a short, unlike the int ids elsewhere, so implementations must declare it the
	 * same way.
	 */
	public void handleInviteMatch(int iUserId, String szUserName, String szMessage, MatchInfo pMatch, short iTeamId);

	public void handleError(int iErrorCode);

	public void handleFriendReject(String aFriendUserName, int playerAvatar);

	public void handleFriendAccept(int aFriendUserID, String aFriendUserName);

	public void handleAutoMatch(MatchInfo pAutoMatch, int iState);

	public void handleFriendRequest(int aUserID, String aFriendID, String aPlayerName, int aPlayerAvatar);

	public void handleFriendMessage(String szFrom, String szTime, String szMessage, int type, int iSender);

	public void handleFriendStatusChanged(Friend pFriend);

	public void handlePlayerState(MatchInfo pMatch, Player pPlayer);

	public void handleNotJoinedMatch(int iUserId, String szId, String szMessage);

	/**
	 * This method and the last are named with the handler prefix, not handle, so a search for
	 * handle alone misses them.
	 */
	public void handlerStopMatch(MatchInfo pMatch);

	public void handlerPingBack(int iUserId, int iMatchId);
}
