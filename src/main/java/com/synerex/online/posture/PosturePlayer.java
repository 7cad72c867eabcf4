/*
 * Holds one other player in the posture list together with that player's pending request: its
 * text, its type and the bet score. The one-argument constructor starts with empty text and zeros,
 * and request type 0 is what the list adapter shows as no request.
 */
package com.synerex.online.posture;

import com.synerex.data.Player;

public class PosturePlayer {
	private Player player;
	private String requestText;
	private int requestType;
	private int betScore;
	
	public PosturePlayer(Player player){
		this.player=player;
		requestText="";
		requestType=0;
		betScore=0;
	}
	
	public PosturePlayer(Player player,String requestText,int requestType,int betScore){
		this.player=player;
		this.requestText=requestText;
		this.requestType=requestType;
		this.betScore=betScore;
	}
	
	public Player getPlayer() {
		return player;
	}
	public void setPlayer(Player player) {
		this.player = player;
	}
	public String getRequestText() {
		return requestText;
	}
	public void setRequestText(String requestText) {
		this.requestText = requestText;
	}
	public int getRequestType() {
		return requestType;
	}
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public int getBetScore() {
		return betScore;
	}

	public void setBetScore(int betScore) {
		this.betScore = betScore;
	}
}
