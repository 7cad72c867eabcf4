package com.synerex.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.synerex.layout.game_tour.event.Event;
import com.synerex.layout.game_tour.gamelist.GameList;
import com.synerex.layout.game_tour.matchlist.MatchData;

import java.io.File;
import java.util.ArrayList;

/**
 * Read-only access to the game-tour database of classic games (ChineseChessDB.db). Schema:
 *
 * CREATE TABLE GameList (ListId INTEGER PRIMARY KEY, Name TEXT NOT NULL);
 * CREATE TABLE Event (EventId INTEGER PRIMARY KEY, ListId INTEGER NOT NULL REFERENCES GameList(ListId),
 *                     Name TEXT NOT NULL);
 * CREATE TABLE Game (GameId INTEGER PRIMARY KEY, EventId INTEGER NOT NULL REFERENCES Event(EventId),
 *                    RedName TEXT NOT NULL, BlackName TEXT NOT NULL, Date TEXT NOT NULL,
 *                    Result TEXT NOT NULL,  -- "1-0" red wins, "0-1" black wins, "0.5-0.5" draw
 *                    Data TEXT NOT NULL);   -- moves, read by WatchGameLayout.setHistory
 *
 * Data holds one line per move pair, "n)\tc/r/c/r)\tc/r/c/r\n" (the last line may stop after the
 * red move): from-column, from-row, to-column, to-row of the red then the black move, column 0-8
 * from the left and row 0-9 from the top of a board with red at the bottom; e.g. "1)\t7/7/4/7)\t7/0/6/2\n".
 *
 * Lists are ordered by their ids. A query fails with SQLiteException (also when no database is
 * open); it answers an empty list when nothing matches.
 */
public class DBManager {
	/**
	 * The string ends with a space so that a WHERE clause can follow directly.
	 */
	private static final String GAME_COLUMNS = "SELECT RedName, BlackName, Date, Result, Data, EventId FROM Game ";

	/**
	 * One database is shared by the whole process, and openDB replaces it.
	 */
	private static SQLiteDatabase database;

	/** Opens the file read-only; false when it is missing or no database. */
	public static boolean openDB(String path) {
		// An earlier database is closed even when the new path then fails, so after a failed open
		// none is open.
		closeDB();
		// isFile is also false for a directory.
		if (!new File(path).isFile()) {
			return false;
		}
		try {
			// NO_LOCALIZED_COLLATORS skips the locale setup, which would need to write
			// android_metadata into the read-only file.
			database = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			return true;
		} catch (SQLiteException e) {
			database = null;
			return false;
		}
	}

	public static void closeDB() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	public static ArrayList<GameList> getGameList() {
		ArrayList<GameList> list = new ArrayList<GameList>();
		// Each cursor is closed in finally, so a failure while reading rows still frees it.
		Cursor cursor = query("SELECT ListId, Name FROM GameList ORDER BY ListId");
		try {
			while (cursor.moveToNext()) {
				list.add(new GameList(cursor.getInt(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public static ArrayList<Event> getEventList(int listId) {
		return getEvents("SELECT EventId, Name FROM Event WHERE ListId = ? ORDER BY EventId", listId);
	}

	/** The event with that id; SQLiteException when there is none. */
	public static Event getEventbyID(int eventId) {
		ArrayList<Event> events = getEvents("SELECT EventId, Name FROM Event WHERE EventId = ?", eventId);
		// A missing event is an exception, not null, so callers catch SQLiteException instead of
		// checking for null.
		if (events.isEmpty()) {
			throw new SQLiteException("no event " + eventId);
		}
		return events.get(0);
	}

	public static ArrayList<MatchData> getMatchList(int eventId) {
		// The id is bound as an argument, and rawQuery takes arguments only as strings.
		return getGames(query(GAME_COLUMNS + "WHERE EventId = ? ORDER BY GameId", String.valueOf(eventId)));
	}

	/** Games with a player whose name holds the text. */
	public static ArrayList<MatchData> searchMatch(String name) {
		// Blanks around the name are trimmed, e.g. " Li " becomes "%Li%". A % or _ in the name
		// still acts as a wildcard, an empty name matches every game, and a null name throws
		// NullPointerException.
		String pattern = "%" + name.trim() + "%";
		// The same pattern is bound twice, once for each "?".
		return getGames(query(GAME_COLUMNS + "WHERE RedName LIKE ? OR BlackName LIKE ? ORDER BY GameId",
				pattern, pattern));
	}

	private static ArrayList<Event> getEvents(String sql, int id) {
		ArrayList<Event> list = new ArrayList<Event>();
		Cursor cursor = query(sql, String.valueOf(id));
		try {
			while (cursor.moveToNext()) {
				list.add(new Event(cursor.getInt(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static ArrayList<MatchData> getGames(Cursor cursor) {
		ArrayList<MatchData> list = new ArrayList<MatchData>();
		try {
			while (cursor.moveToNext()) {
				// The column indexes follow GAME_COLUMNS, so a change to one needs the same change
				// in the other.
				list.add(new MatchData(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getInt(5)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Cursor query(String sql, String... args) {
		// The field is read once into a local, so a closeDB on another thread cannot null it
		// between the check and the query.
		SQLiteDatabase db = database;
		if (db == null) {
			throw new SQLiteException("no game-tour database is open");
		}
		return db.rawQuery(sql, args);
	}
}
