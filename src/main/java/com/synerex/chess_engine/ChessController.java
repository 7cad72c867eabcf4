/*
 * Holds the settings and state of one game: two Player objects, a level and a time value per side,
 * whether the local user is red, the game type and mode, the move History, saved start times and a
 * stop flag. Turn queries come from the History cursor, so whose move it is follows from how many
 * moves have been applied. getJSONData and the JSONObject constructor use the same keys to save
 * and restore a game, with the history turned into a string by ChessCommon. gameMode is not among
 * those keys, so a restored controller keeps ChessCore.NORMAL.
 */
package com.synerex.chess_engine;

import com.synerex.core.ChessCore;
import com.synerex.data.ChessCommon;

import org.json.JSONException;
import org.json.JSONObject;

public class ChessController {
    /**
     * These integer codes are stored in gameType and written as "GameType". This class never
     * branches on them.
     */
    public static final int HUMvsCOM = 0;
    public static final int COMvsHUM = 1;
    public static final int HUMvsHUM = 2;
    public static final int COMvsCOM = 3;
    public static final int HUMvsWifi = 4;
    public static final int WifivsWifi = 5;
    public static final int HUMvsBLUETOOTH = 6;

    private Player redPlayer;
    private Player blackPlayer;
    private int redLevel = 1;
    private int blackLevel = 1;
    private int redTime = 1;
    private int blackTime = 1;
    private boolean isYouRed = true;
    private History mHistory;
    /**
     * Public and saved under "Stop". Nothing in this class reads it.
     */
    public boolean stop = false;

    private int gameType;

    private int gameMode = ChessCore.NORMAL;

    //Timer for game.
    private long red_Start_Time;
    private long black_Start_Time;

    // set up ChessController default
    public ChessController() {
        // Default setup: both sides human, every level and time set to 7, type HUMvsHUM.
        this.mHistory = new History();
        this.redPlayer = new Player("Red", Player.PlayerType.HUMAN);
        this.blackPlayer = new Player("Black", Player.PlayerType.HUMAN);
        this.redLevel = 7;
        this.blackLevel = 7;
        this.redTime = 7;
        this.blackTime = 7;
        this.isYouRed = true;
        this.gameType = HUMvsHUM;
        gameMode = ChessCore.NORMAL;
    }

    /**
     * Each side's time value starts equal to its level, and stays so until setRedTime or
     * setBlackTime is called.
     */
    public ChessController(Player redPlayer, Player Black_Player, int redLevel, int blackLevel, boolean isYouRed, int gameType, int gameMode) {
        this.mHistory = new History();
        this.redPlayer = redPlayer;
        this.blackPlayer = Black_Player;
        this.redLevel = redLevel;
        this.blackLevel = blackLevel;
        this.redTime = redLevel;
        this.blackTime = blackLevel;
        this.isYouRed = isYouRed;
        this.gameType = gameType;
        this.gameMode = gameMode;
    }

    // For load from data
    public ChessController(JSONObject jsData) {
        // Reading stops at the first missing or mistyped key, and the remaining fields keep their
        // defaults. If that happens before the History is created, mHistory stays null.
        try {
            this.redPlayer = new Player(jsData.getJSONObject("RedPlayer"));
            this.blackPlayer = new Player(jsData.getJSONObject("BlackPlayer"));
            this.redLevel = jsData.getInt("RedLevel");
            this.blackLevel = jsData.getInt("BlackLevel");
            this.redTime = jsData.getInt("RedTime");
            this.blackTime = jsData.getInt("BlackTime");
            this.isYouRed = jsData.getBoolean("YouRed");
            mHistory = new History();
            ChessCommon.convertStringHistory(jsData.getString("History"), mHistory);

            this.red_Start_Time = jsData.getLong("R_S_Time");
            this.black_Start_Time = jsData.getLong("B_S_Time");
            this.gameType = jsData.getInt("GameType");
            this.stop = jsData.getBoolean("Stop");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the constructors, this keeps the current history and start times; call reset to clear
     * them.
     */
    public void setNewController(Player Red_Player, Player Black_Player, int redLevel, int blackLevel, boolean isYouRed, int gameType, int gameMode) {
        this.redPlayer = Red_Player;
        this.blackPlayer = Black_Player;
        this.redLevel = redLevel;
        this.blackLevel = blackLevel;
        this.redTime = redLevel;
        this.blackTime = blackLevel;
        this.isYouRed = isYouRed;
        this.gameType = gameType;
        this.gameMode = gameMode;
    }

    public int getGameMode() {
        return gameMode;
    }

    public void setGameMode(int new_Mode) {
        this.gameMode = new_Mode;
    }

    /**
     * Only the history and start times are cleared. Players, levels and mode stay as they are.
     */
    public void reset() {
        mHistory = new History();
        this.black_Start_Time = 0;
        this.red_Start_Time = 0;
    }

    public Player getBlack_Player() {
        return blackPlayer;
    }

    public Player getRed_Player() {
        return redPlayer;
    }

    public History getHistory() {
        return mHistory;
    }

    public void setHistory(History mHistory) {
        this.mHistory = mHistory;
    }

    public boolean isYouRed() {
        return isYouRed;
    }

    /**
     * These getters turn any value of zero or below into 1, so a stored 0 reads as 1. getJSONData
     * writes the raw field, not the adjusted value.
     */
    public int getRedLevel() {
        return (redLevel > 0) ? redLevel : 1;
    }

    public void setRedLevel(int redLevel) {
        this.redLevel = redLevel;
    }

    public int getRedTime() {
        return (redTime > 0) ? redTime : 1;
    }

    public void setRedTime(int redTime) {
        this.redTime = redTime;
    }

    public int getBlackLevel() {
        return (blackLevel > 0) ? blackLevel : 1;
    }

    public void setBlackLevel(int blackLevel) {
        this.blackLevel = blackLevel;
    }

    public int getBlackTime() {
        return (blackTime > 0) ? blackTime : 1;
    }

    public void setBlackTime(int blackTime) {
        this.blackTime = blackTime;
    }

    public String getBlackName() {
        return blackPlayer.getName();
    }

    public String getRedName() {
        return redPlayer.getName();
    }

    public int getGame_type() {
        return gameType;
    }

    /**
     * Only PlayerType.HUMAN counts here, so a WIFI side's turn returns false.
     */
    public boolean isHumanTurn() {
        return (isRedTurn() && redPlayer.getType() == Player.PlayerType.HUMAN)
                || (!isRedTurn() && blackPlayer.getType() == Player.PlayerType.HUMAN);
    }

    /**
     * The History cursor starts at -1, and -1 % 2 is -1, so red moves first. After one move the
     * cursor is 0 and it is black's turn.
     */
    public boolean isRedTurn() {
        return mHistory.getTurn() % 2 != 0;
    }

    /**
     * Returns 0 for one human against one computer, 1 for two humans and 4 for two computers. Any
     * other pairing, such as one involving a WIFI player, also returns 0.
     */
    public int get_PlayFooter_Mode() {
        int mode = 0;
        if ((blackPlayer.getType() == Player.PlayerType.COMPUTER
                && redPlayer.getType() == Player.PlayerType.HUMAN)
                || (blackPlayer.getType() == Player.PlayerType.HUMAN
                && redPlayer.getType() == Player.PlayerType.COMPUTER))
            mode = 0;
        else if (blackPlayer.getType() == Player.PlayerType.HUMAN
                && redPlayer.getType() == Player.PlayerType.HUMAN)
            mode = 1;
        else if (blackPlayer.getType() == Player.PlayerType.COMPUTER
                && redPlayer.getType() == Player.PlayerType.COMPUTER) {
            mode = 4;
        }
        return mode;
    }

    public long getBlack_Start_Time() {
        return black_Start_Time;
    }

    public long getRed_Start_Time() {
        return red_Start_Time;
    }

    public void setSaveTime(long r_StartTime, long b_StartTime) {
        this.red_Start_Time = r_StartTime;
        this.black_Start_Time = b_StartTime;
    }

    public Player getRedPlayer() {
        return redPlayer;
    }

    public Player getBlackPlayer() {
        return blackPlayer;
    }

    public Player.PlayerType getRedType() {
        return redPlayer.getType();
    }

    public Player.PlayerType getBlackType() {
        return blackPlayer.getType();
    }

    /**
     * If put throws, the object is returned holding only the keys written before the failure.
     */
    public JSONObject getJSONData() {
        JSONObject jsData = new JSONObject();
        try {
            jsData.put("RedPlayer", redPlayer.getJSONData());
            jsData.put("BlackPlayer", blackPlayer.getJSONData());
            jsData.put("RedLevel", redLevel);
            jsData.put("BlackLevel", blackLevel);
            jsData.put("RedTime", redTime);
            jsData.put("BlackTime", blackTime);
            jsData.put("YouRed", isYouRed);
            jsData.put("History", ChessCommon.convertHistoryString(mHistory));
            jsData.put("R_S_Time", red_Start_Time);
            jsData.put("B_S_Time", black_Start_Time);
            jsData.put("GameType", gameType);
            jsData.put("Stop", stop);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsData;
    }
}
