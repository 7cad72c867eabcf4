/*
 * Keeps two players' clocks in milliseconds on a background java.util.Timer that fires once a
 * second and charges that second to whichever side isRedTurn names. totalTime counts every tick,
 * and the active side's count is recomputed as totalTime minus the other side's. Each displayed
 * value is its tick count plus a start offset, formatted as hh : mm : ss. The text is written
 * through View.post so the change happens on the UI thread.
 */
package com.synerex.layout;

import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Play_Timer {

	private long totalTime = 0;
	private long blackTick;
	private long redTick;
	private long startRed;
	private long startBlack;
	private boolean isRedTurn;
	private Timer timer;
	private TextView R_Time, B_Time;
	
	public Play_Timer(TextView RedTime, TextView BlackTime, final long stRed, final long stBlack, final boolean redTurn) {
		R_Time = RedTime;
		B_Time = BlackTime;
		isRedTurn = redTurn;
		startRed = stRed;
		startBlack = stBlack;
		// Ticks are still zero here, so only the start offsets show; e.g. 3723000 ms displays as
		// 01 : 02 : 03.
		R_Time.setText(String.format("%02d : %02d : %02d", (redTick + startRed)/3600000, (redTick + startRed)/60000%60, (redTick + startRed)/1000%60));
		B_Time.setText(String.format("%02d : %02d : %02d", (blackTick + startBlack)/3600000, (blackTick + startBlack)/60000%60, (blackTick + startBlack)/1000%60));
	}
	
	public void setRedTurn() {
		isRedTurn = true;
	}
	
	public void setBlackTurn() {
		isRedTurn = false;
	}
	
	public void change(boolean isRedTurn) {
		this.isRedTurn = isRedTurn;
	}
	
	public void startTimer(boolean redTurn) {
		isRedTurn = redTurn;
		timer = new Timer("Play Timer");
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				if (isRedTurn) {
					// Trace: red ticks at totalTime 0, 1000 and 2000 give redTick 0, 1000 and
					// 2000; after a switch to black, the tick at 3000 gives blackTick 3000 - 2000
					// = 1000.
					redTick = totalTime - blackTick;
					R_Time.post(new Runnable() {
						
						@Override
						public void run() {
							R_Time.setText(String.format("%02d : %02d : %02d", (redTick + startRed)/3600000, (redTick + startRed)/60000%60, (redTick + startRed)/1000%60));
						}
					});
				} else {
					blackTick = totalTime - redTick;
					B_Time.post(new Runnable() {
						
						@Override
						public void run() {
							B_Time.setText(String.format("%02d : %02d : %02d", (blackTick + startBlack)/3600000, (blackTick + startBlack)/60000%60, (blackTick + startBlack)/1000%60));
						}
					});
				}
				totalTime += 1000;
			}
		}, 0, 1000);
	}
	
	/**
	 * Nulling the field makes repeated calls no-ops; ticks and totalTime are kept, so a later
	 * startTimer continues counting from them.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public long getRedTime() {
		return redTick + startRed;
	}
	
	public long getBlackTime() {
		return blackTick + startBlack;
	}
	
	/**
	 * Does not cancel a running timer; its next tick counts again from zero.
	 */
	public void reset() {
		redTick = 0;
		startRed = 0;
		blackTick = 0;
		startBlack = 0;
		totalTime = 0;
		R_Time.setText("00 : 00 : 00");
		B_Time.setText("00 : 00 : 00");
	}
	
	public void setStartTime(long startRed, long startBlack) {
		this.startRed = startRed;
		this.startBlack = startBlack;
		R_Time.setText(String.format("%02d : %02d : %02d", (redTick + startRed)/3600000, (redTick + startRed)/60000%60, (redTick + startRed)/1000%60));
		B_Time.setText(String.format("%02d : %02d : %02d", (blackTick + startBlack)/3600000, (blackTick + startBlack)/60000%60, (blackTick + startBlack)/1000%60));
	}
}
