/*
 * Holds one chat line's sender id, nickname and text, each set once by the constructor since the
 * class has no setters.
 */
package com.synerex.data;

/**
 * One chat line of a match.
 */
public class ChatObject {

	private int userId;
	private String nickName;
	private String message;

	public ChatObject(int userId, String nickName, String message) {
		this.userId = userId;
		this.nickName = nickName;
		this.message = message;
	}

	public String getNickName() {
		return nickName;
	}

	public String getMessage() {
		return message;
	}
}
