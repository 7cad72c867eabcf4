/*
 * Holds another user's twelve profile values, which change only through update and setScore.
 * update overwrites every field from another Friend but keeps this object, so whatever already
 * holds it, such as a Player whose getRealNickName reads the Friend's nickname, sees the new
 * values without being handed a new reference.
 */
package com.synerex.data;

/**
 * Profile of another user of the game server, as the online library reports it.
 */
public class Friend {

	private int userId;
	private String email;
	private String facebookId;
	private String fullname;
	private String nickname;
	private String gender;
	private String szAvatar;
	private String szStatus;
	private int score;
	private int bStatus;
	private int gameId;
	private int accountType;

	/**
	 * Takes seven Strings and five ints by position, so two swapped values of the same type
	 * compile silently.
	 */
	public Friend(int userId, String email, String facebookId, String fullname,
			String nickname, String gender, String szAvatar, String szStatus,
			int score, int bStatus, int gameId, int accountType) {
		this.userId = userId;
		this.email = email;
		this.facebookId = facebookId;
		this.fullname = fullname;
		this.nickname = nickname;
		this.gender = gender;
		this.szAvatar = szAvatar;
		this.szStatus = szStatus;
		this.score = score;
		this.bStatus = bStatus;
		this.gameId = gameId;
		this.accountType = accountType;
	}

	/**
	 * Copies every field, userId included, from the given Friend, sharing its String objects; a
	 * null argument throws NullPointerException on the first read.
	 */
	public void update(Friend friend) {
		this.userId = friend.userId;
		this.email = friend.email;
		this.facebookId = friend.facebookId;
		this.fullname = friend.fullname;
		this.nickname = friend.nickname;
		this.gender = friend.gender;
		this.szAvatar = friend.szAvatar;
		this.szStatus = friend.szStatus;
		this.score = friend.score;
		this.bStatus = friend.bStatus;
		this.gameId = friend.gameId;
		this.accountType = friend.accountType;
	}

	public int getUserId() {
		return userId;
	}

	public String getEmail() {
		return email;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public String getFullname() {
		return fullname;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getSzAvatar() {
		return szAvatar;
	}

	public String getSzStatus() {
		return szStatus;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getbStatus() {
		return bStatus;
	}

	public int getGameId() {
		return gameId;
	}

	public int getAccountType() {
		return accountType;
	}
}
