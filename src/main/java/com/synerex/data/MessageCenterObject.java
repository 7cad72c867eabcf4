/*
 * Holds one row of a message list: an avatar id, full name, short message and date as strings,
 * plus a friend id and a score.
 */
package com.synerex.data;

public class MessageCenterObject {

	private String avatarId = "";
	private String fullName = "";
	private String shortMessage = "";
	private String date = "";

	private int friendId = 0;
	private int score = 0;

	public String getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * The strings start empty rather than null, and friendId and score stay 0.
	 */
	public MessageCenterObject() {
		this.avatarId = "";
		this.fullName = "";
		this.date = "";
		this.shortMessage = "";
	}

	public MessageCenterObject(int friendId, String avatarId, String fullname,
			String shortMess, String date, int score) {
		this.friendId = friendId;
		this.avatarId = avatarId;
		this.fullName = fullname;
		this.shortMessage = shortMess;
		this.date = date;
		this.score = score;
	}

	public int getFriendId() {
		return friendId;
	}

	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}

	/**
	 * score has no setter, so only the six-argument constructor sets it.
	 */
	public int getScore() {
		return score;
	}
}
