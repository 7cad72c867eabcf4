package com.synerex.delegate;

import com.synerex.data.MatchInfo;

/**
 * Actions of the match popup in the online lobby.
 */
public interface IChessMatchPopUp {

	/**
	 * pMatch is the match the popup was opened for.
	 */
	public void onClickButtonRequestJoin(MatchInfo pMatch);

	public void onClickButtonViewMatchInfo(MatchInfo pMatch);
}
