package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The stand-in server's one in-memory state, shared by its HTTP and TCP sides. Guard it with its own lock. */
public final class State {
	/** A user account: registered over HTTP (type 0, e-mail) or made at a Facebook login (type 1). */
	public static final class Account {
		public int userId;
		public int accountType;
		public String email = "";
		public String passwordHash = "";
		public String facebookId = "";
		public String fullname = "";
		public String nickname = "";
		public String gender = "";
		public String avatar = "";
		public String statusText = "";
		public int state;
		public int score;
		/** Ids of the user's friends (both ways), and of users whose friend request waits, with its text. */
		public final Set<Integer> friends = new LinkedHashSet<>();
		public final Map<Integer, String> friendRequests = new LinkedHashMap<>();
	}

	/** A private message between two users. */
	public static final class Message {
		public int from;
		public int to;
		public String time;
		public String text;
		public boolean delivered;
	}

	public final Map<Integer, Account> accounts = new LinkedHashMap<>();
	public final List<Message> messages = new ArrayList<>();
	private int nextUserId = 1;

	/** The server message of the remote config (JSON text {title, text, button{title, link}}); null: none. */
	public volatile String messageWeb;
	/** The app version and the update URL that the remote config reports; null: the asking app's version, no URL. */
	public volatile String version = System.getProperty("stubserver.version");
	public volatile String updateUrl = System.getProperty("stubserver.updateUrl");
	/** While set, the HTTP side drops every request unanswered, as a server that is down. */
	public volatile boolean httpDown;
	/** Reward points per advertising id (lower case), earned by ad installs and clicks. */
	public final Map<String, Integer> rewardPoints = new HashMap<>();
	/** House-ad notifications (keys as the app reads them), the notification policy, clicks per notification id. */
	public final List<Map<String, Object>> notifications = new ArrayList<>();
	public final Map<String, Object> notificationConfig = new LinkedHashMap<>(
			Map.of("FreeAdsRate", 1, "Ads", 1, "PaidAdsRate", 1, "MinFreeAdsRate", 1, "message_enable", 1));
	public final Map<String, Integer> notificationClicks = new HashMap<>();
	/** Tournaments (keys Id, Name, Description, DescriptionLink, RegisterLink, State, GameId), their players' ids,
	 * and their matches (keys TournamentMatchId, Result, TournamentId, MatchId, MatchName, RedUserId, BlackUserId,
	 * TimeStart, TimeEnd, Round, MatchData). */
	public final List<Map<String, Object>> tournaments = new ArrayList<>();
	public final Map<Integer, Set<Integer>> tournamentPlayers = new HashMap<>();
	public final List<Map<String, Object>> tournamentMatches = new ArrayList<>();

	/** Adds an account with the next user id. */
	public synchronized Account addAccount(int accountType) {
		Account a = new Account();
		a.userId = nextUserId++;
		a.accountType = accountType;
		accounts.put(a.userId, a);
		return a;
	}

	public synchronized Account byEmail(String email) {
		for (Account a : accounts.values())
			if (a.accountType == 0 && a.email.equalsIgnoreCase(email)) return a;
		return null;
	}
}
