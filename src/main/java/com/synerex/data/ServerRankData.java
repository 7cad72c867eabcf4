/*
 * Holds one ranking row's user id, score and nickname, fixed by the constructor and read through
 * getters only.
 */
package com.synerex.data;

/**
 * One row of the online top-players list.
 */
public class ServerRankData {

	private int iUserId;
	private int score;
	private String nickName;

	public ServerRankData(int iUserId, int score, String nickName) {
		this.iUserId = iUserId;
		this.score = score;
		this.nickName = nickName;
	}

	public int getiUserId() {
		return iUserId;
	}

	public int getScore() {
		return score;
	}

	public String getNickName() {
		return nickName;
	}
}
