/*
 * Records one piece move as old and new board coordinates.
 */
package com.synerex.data;

import android.util.Log;

public class Move_Info {
	
	int nOldX;
	int nOldY;
	int nNewX;
	int nNewY;
	
	public Move_Info(int nOldX, int nOldY, int nNewX, int nNewY){
		this.nOldX = nOldX;
		this.nOldY = nOldY;
		this.nNewX = nNewX;
		this.nNewY = nNewY;
		
		// Each construction writes an info-level log line with all four coordinates.
		Logi();
	}
	
	public void Logi(){
		Log.i("Move_Info", " OldX: " + nOldX + " OldY: " + nOldY + " NewX: " + nNewX + " NewY: " + nNewY);
	}
	
	public int getnOldX() {
		return nOldX;
	}
	public int getnOldY() {
		return nOldY;
	}
	public int getnNewX() {
		return nNewX;
	}
	public int getnNewY() {
		return nNewY;
	}
}
