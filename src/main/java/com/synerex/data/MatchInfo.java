/*
 * Describes one online match, with its ids, name, visibility, mode, state and JSON metadata,
 * together with its players and teams. The match type and the password flag are parsed from
 * metaData each time they are asked for. findPlayer finds a player through the match that
 * ChessCore returns for an id.
 */
package com.synerex.data;

import com.synerex.core.ChessCore;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchInfo {

	/**
	 * Values for matchState; a new instance starts in MATCH_STATE_WAITING.
	 */
	public final static int MATCH_STATE_WAITING 	= 0;
	public final static int MATCH_STATE_PLAYING 	= 1;
	public final static int MATCH_STATE_FROOZEN 	= 2;
	public final static int MATCH_STATE_FINISHED 	= 3;
	
	private int matchId = 0;
	private int gameId = 0;
	private String matchName = "";
	private int visibility = 0;
	private int bMode = 0;
	private int matchState = MATCH_STATE_WAITING;
	private String metaData = "";
	private ArrayList<Player> alPlayer = new ArrayList<Player>();
	private ArrayList<Team> alTeam = new ArrayList<Team>();
	
	public MatchInfo()
	{
	}
	
	/**
	 * Copies every field of temp except metaData. The player and team lists are shared rather than
	 * copied, so later changes through either object show in both. A null temp leaves this object
	 * unchanged.
	 */
	public void setMatchInfo(MatchInfo temp)
	{
		if(temp != null)
		{
			this.matchId = temp.matchId;
			this.gameId = temp.gameId;
			this.matchName = temp.matchName;
			this.visibility = temp.visibility;
			this.matchState = temp.matchState;
			this.alPlayer = temp.alPlayer;
			this.alTeam = temp.alTeam;
			this.bMode = temp.bMode;
		}
	}
		
	public int getMatchId() {
		return matchId;
	}
	
	public void setMatchId(int matchId) {
		this.matchId = matchId;
	}
	
	public int getGameId() {
		return gameId;
	}
	
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
	
	public String getMatchName() {
		return matchName;
	}
	
	public void setMatchName(String matchName) {
		this.matchName = matchName;
	}
	
	public int getVisibility() {
		return visibility;
	}
	
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
		
	public int getbMode() {
		return bMode;
	}

	public void setbMode(int bMode) {
		this.bMode = bMode;
	}


	public int getMatchState() {
		return matchState;
	}

	public void setMatchState(int matchState) {
		this.matchState = matchState;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public ArrayList<Player> getAlPlayer() {
		return alPlayer;
	}
	
	public void setAlPlayer(ArrayList<Player> alPlayer) {
		this.alPlayer = alPlayer;
	}
	
	public void AddAPlayerToList(Player player)
	{
		alPlayer.add(player);
	}
	
	/**
	 * Removes every player whose user id matches, not only the first. i is stepped back after each
	 * removal because the next element shifts into index i.
	 */
	public void removePlayer(Player pPlayer)
	{
		for(int i = 0; i < alPlayer.size(); i++)
		{
			if(alPlayer.get(i).getUserId() == pPlayer.getUserId())
			{
				alPlayer.remove(i);
				i--;
			}
		}
	}
		
	
	public void AddATeamToList(Team team)
	{
		alTeam.add(team);
	}
	
	/**
	 * Reads MatchType as an int; if that fails, reads it as text, where MatchPosture maps to 1 and
	 * any other text to 0. Returns -1 when metaData is empty or neither read succeeds.
	 */
	public int getMatchType()
	{
		int result = -1;
		if(metaData != ""){
			try
			{
				result = new JSONObject(metaData).getInt("MatchType");
			} catch (JSONException e) {
				e.printStackTrace();
				try
				{
					result = new JSONObject(metaData).getString("MatchType").equalsIgnoreCase("MatchPosture")?
								1 : 0;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} 
		}
			
		return result;
	}
	
	/**
	 * Returns false unless metaData holds a Match_Password value of true; parse errors are logged
	 * and also give false.
	 */
	public boolean isNeedPass()
	{
		boolean result = false;
		if(metaData != ""){
			try {
				result = new JSONObject(metaData).getBoolean("Match_Password");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the first player with the given user id in the match ChessCore returns for iMatchId,
	 * or null if there is no such match or player.
	 */
	@SuppressWarnings("static-access")
	public static Player findPlayer(int iUserId, int iMatchId) {
		MatchInfo mi = ChessCore.GetMatchInfo(iMatchId);
		if (mi != null) {
			for (Iterator<Player> it = mi.getAlPlayer().iterator(); it
					.hasNext();) {
				Player p = it.next();
				if (p.getUserId() == iUserId) {
					return p;
				}
			}
		}
		return null;
	}
}
