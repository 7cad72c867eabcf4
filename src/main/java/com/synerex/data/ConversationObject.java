/*
 * Mutable record of one private message, built empty and then filled by setters; ints start at 0
 * and strings at "", so an unset time or text reads as an empty string rather than null.
 */
package com.synerex.data;

/**
 * One private message between the user and a friend.
 */
public class ConversationObject {

	private int senderId = 0;
	private int friendId = 0;
	private String time = "";
	private String text = "";
	private int delivered = 0;

	public ConversationObject() {
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDelivered(int delivered) {
		this.delivered = delivered;
	}
}
