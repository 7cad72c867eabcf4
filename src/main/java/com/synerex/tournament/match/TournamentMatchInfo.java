/*
 * A mutable holder for one tournament match: ids, name, mode, counts, state, visibility, start and
 * end times, the two player ids, a round and a free-form data string. Every field is reached
 * through a plain getter and setter, with no validation and no logic between fields. The
 * constructor gives most fields starting values.
 */
package com.synerex.tournament.match;

public class TournamentMatchInfo
{
	/**
	 * Kept separate from `MatchId`; each id has its own getter and setter, and no code here
	 * relates the two.
	 */
	private int tournamentMatchId;
	private String matchData;
	private int MatchId;
	private String Result;
	private int TournamentId;
	private String MatchName;
	private int MatchMode;
	private int GameId;
	private int PlayerCount;
	private int TeamCount;
	private int State;
	private int Visibility;
	/**
	 * Times are kept as strings and never parsed here; the constructor sets both to "0".
	 */
	private String timeStart;
	private String timeEnd;
	/**
	 * The two player ids are not set in the constructor, so they start at 0 until a setter is
	 * called.
	 */
	private int redUserId;
	private int blackUserId;
	private int round;
	
	/**
	 * Sets defaults: numbers 0, result "0-0", name "Test", times "0". `tournamentMatchId`,
	 * `redUserId` and `blackUserId` are left at Java's default of 0, and `matchData` stays null,
	 * so a caller that reads it before `setMatchData` gets null.
	 */
	public TournamentMatchInfo()
	{
		MatchId = 0;
		Result = "0-0";
		TournamentId = 0;
		MatchName = "Test";
		MatchMode = 0;
		GameId = 0;
		PlayerCount = 0;
		TeamCount = 0;
		State = 0;
		Visibility = 0;
		timeStart = "0";
		timeEnd = "0";
		round = 0;
	}
	
	public String getMatchData()
	{
		return matchData;
	}
	
	public void setMatchData(String matchData)
	{
		this.matchData = matchData;
	}
	
	public int getTournamentMatchId()
	{
		return tournamentMatchId;
	}
	
	public void setTournamentMatchId(int tournamentMatchId)
	{
		this.tournamentMatchId = tournamentMatchId;
	}
	
	public int getMatchId()
	{
		return MatchId;
	}

	public void setMatchId(int matchId)
	{
		MatchId = matchId;
	}

	public String getResult()
	{
		return Result;
	}

	public void setResult(String result)
	{
		Result = result;
	}

	public int getTournamentId()
	{
		return TournamentId;
	}

	public void setTournamentId(int tournamentId)
	{
		TournamentId = tournamentId;
	}

	public String getMatchName()
	{
		return MatchName;
	}

	public void setMatchName(String matchName)
	{
		MatchName = matchName;
	}

	public int getMatchMode()
	{
		return MatchMode;
	}

	public void setMatchMode(int matchMode)
	{
		MatchMode = matchMode;
	}

	public int getGameId()
	{
		return GameId;
	}

	public void setGameId(int gameId)
	{
		GameId = gameId;
	}

	public int getPlayerCount()
	{
		return PlayerCount;
	}

	public void setPlayerCount(int playerCount)
	{
		PlayerCount = playerCount;
	}

	public int getTeamCount()
	{
		return TeamCount;
	}

	public void setTeamCount(int teamCount)
	{
		TeamCount = teamCount;
	}

	public int getState()
	{
		return State;
	}

	public void setState(int state)
	{
		State = state;
	}

	public int getVisibility()
	{
		return Visibility;
	}

	public void setVisibility(int visibility)
	{
		Visibility = visibility;
	}

	public String getTimeStart()
	{
		return timeStart;
	}

	public void setTimeStart(String timeStart)
	{
		this.timeStart = timeStart;
	}

	public String getTimeEnd()
	{
		return timeEnd;
	}

	public void setTimeEnd(String timeEnd)
	{
		this.timeEnd = timeEnd;
	}
	
	public int getRedUserId()
	{
		return redUserId;
	}
	
	public void setRedUserId(int redUserId)
	{
		this.redUserId = redUserId;
	}
	
	public int getBlackUserId()
	{
		return blackUserId;
	}
	
	public void setBlackUserId(int blackUserId)
	{
		this.blackUserId = blackUserId;
	}

	public int getRound()
	{
		return round;
	}

	public void setRound(int round)
	{
		this.round = round;
	}

}
