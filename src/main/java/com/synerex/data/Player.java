/*
 * Mutable match-seat record whose ids, role, state and score start at 0 and are set one by one.
 * The name comes from one of two places: the stored nickname, or a Friend profile attached later.
 */
package com.synerex.data;

/**
 * A participant of an online match, with the profile of that user once it is known.
 */
public class Player {

	private int userId = 0;
	private int teamId = 0;
	private int matchRole = 0;
	private int playerState = 0;
	private int score = 0;
	private String nickname = "";
	private Friend friend = null;

	public Player() {
	}

	/**
	 * Prefers the attached Friend's nickname, so once setFriend has run the stored nickname is
	 * ignored; with no Friend it returns the stored one, "" by default. A Friend whose nickname is
	 * null yields null, with no fallback.
	 */
	public String getRealNickName() {
		return friend != null ? friend.getNickname() : nickname;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public int getMatchRole() {
		return matchRole;
	}

	public void setMatchRole(int matchRole) {
		this.matchRole = matchRole;
	}

	public int getPlayerState() {
		return playerState;
	}

	public void setPlayerState(int playerState) {
		this.playerState = playerState;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Friend getFriend() {
		return friend;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}
}
