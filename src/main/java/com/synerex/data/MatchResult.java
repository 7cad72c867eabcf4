/*
 * Tallies wins, losses and draws between a red-side index and a black-side index, counted from
 * red's side: a red win adds to win and a black win adds to lose.
 */
package com.synerex.data;

public class MatchResult {
	private int red_Index = 0;
	private int black_Index = 1;
	
	private int win = 0;
	private int lose = 0;
	private int draw = 0;
	
	public MatchResult(){
		
	}
	
	/**
	 * Records a single decided game, so exactly one of win and lose is 1 and draw is 0.
	 */
	public MatchResult(int red_Index, int black_Index, boolean isRedWin){
		this.red_Index = red_Index;
		this.black_Index = black_Index;
		
		if(isRedWin){
			this.win = 1;
			this.lose = 0;
		}
		else{
			this.win = 0;
			this.lose = 1;
		}
		
		this.draw = 0;
	}
	
	public MatchResult(int red_Index, int black_Index, int win, int lose, int draw){
		this.red_Index = red_Index;
		this.black_Index = black_Index;
		
		this.win = win;
		this.lose = lose;
		this.draw = draw;
	}
	
	/**
	 * Adds only decided games; draw changes only through setDraw or the five-argument constructor.
	 */
	public void addResult(boolean isRedWin){
		if(isRedWin){
			this.win++;
		}
		else{
			this.lose++;
		}
	}
	
	public int getMatchNumber(){
		return win + lose + draw;
	}
	
	/**
	 * Order matters: a result for red 0 and black 1 matches (0, 1) but not (1, 0). It overloads
	 * rather than overrides Object.equals.
	 */
	public boolean equals(int red_Index, int black_Index){
		if(this.red_Index == red_Index && this.black_Index == black_Index){
			return true;
		}
		return false;
	}
	//------------------------------------------------
	// Getters Setters
	//------------------------------------------------
	public int getWin() {
		return win;
	}

	public void setWin(int win) {
		this.win = win;
	}

	public int getLose() {
		return lose;
	}

	public void setLose(int lose) {
		this.lose = lose;
	}

	public int getDraw() {
		return draw;
	}

	public void setDraw(int draw) {
		this.draw = draw;
	}

	public int getRed_Index() {
		return red_Index;
	}
	public void setRed_Index(int red_Index) {
		this.red_Index = red_Index;
	}
	public int getBlack_Index() {
		return black_Index;
	}
	public void setBlack_Index(int black_Index) {
		this.black_Index = black_Index;
	}

	
}
