/*
 * Abstract periodic callback on a named java.util.Timer thread that reports elapsed scheduled time
 * to subclasses.
 */
package com.synerex.util;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CustomTimer {
	private Timer timer;
	private long totalTime;
	private long period;
	private long delay;
	private String name;
	
	public CustomTimer(long delay,long period,String name){
		this.timer = new Timer(name);
		this.name=name;
		this.period=period;
		this.delay=delay;
		this.totalTime=0;
	}
	
	
	
	public long getTotalTime() {
		return totalTime;
	}
	
	
	public void start(){
		// The callback gets totalTime before it advances: with period 1000, the calls see 0, 1000,
		// 2000, and they run on the Timer thread, not the caller's.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {				
				onUpdateTimer(timer,totalTime);
				totalTime+=period;
			}
		}, delay, period);
	}
	
	public void cancel(){
		timer.cancel();
		timer.purge();
	}
	
	public void updateTotalTime(){
		totalTime+=period;
	}
	
	public abstract void onUpdateTimer(Timer timer,long totalTime);
	
}
