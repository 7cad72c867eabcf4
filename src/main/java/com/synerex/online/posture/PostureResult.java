/*
 * Records one finished posture game by its red and black player ids and its outcome, coded 0 win,
 * 1 lose, 2 draw.
 */
package com.synerex.online.posture;

import java.util.ArrayList;

public class PostureResult {
	public static final int win=0;
	public static final int lose=1;
	public static final int draw=2;
	private int redId,blackId;
	private int result;
	
	/**
	 * @param _result one of {@link #win}, {@link #lose} or {@link #draw}
	 */
	public PostureResult(int _redId,int _blackId,int _result) {
		super();
		redId=_redId;
		blackId=_blackId;
		result=_result;
	}
	
	/**
	 * Counts results with exactly this red and black pair in that order, ignoring the outcome. For
	 * results (1,2), (2,1), (1,2) and ids 1 and 2 it returns 2, and an empty list gives 0.
	 */
	public static int getMatchNumber(ArrayList<PostureResult> postureResultList,int _redId,int _blackId){
		int numOfMatch=0;
		for(PostureResult postureResult:postureResultList){
			if(postureResult.redId==_redId && postureResult.blackId==_blackId){
				numOfMatch++;
			}
		}
			
		return numOfMatch;
	}

	public int getRedId() {
		return redId;
	}
	public void setRedId(int redId) {
		this.redId = redId;
	}
	public int getBlackId() {
		return blackId;
	}
	public void setBlackId(int blackId) {
		this.blackId = blackId;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
}
