package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the TCP game server that online-core talks to: accounts, presence and status, friends
 * and friend requests, private messages, scores, all in the one {@link State}, and the matches with
 * their seats and metadata and the automatch queue (guarded by that State: it is locked while a
 * message is handled; replies and pushes are written under that lock, so they keep their order).
 *
 * The protocol between online-core (src/main/jni/online-core) and the stand-in's TCP side
 * (stubs/server/stubserver/TcpSide.java), this project's own; the same text heads both files.
 *
 * One message a line, UTF-8, ended by \n: a command word, then its fields, each after a tab. Inside a
 * field a backslash, tab, newline and carriage return are written \\ \t \n \r.
 * - Request, client to server:  WORD seq field...   (seq: the client's own number, rising)
 * - Reply to it:                OK seq field...  or  ERR seq code text
 *   (code: the library's return code: 4 bad parameter or no such user, 6 wrong login or not logged in)
 * - Push, server to client:     WORD field...   (no seq)
 * A profile is 12 fields: userId accountType(0 e-mail, 1 Facebook) email facebookId fullname nickname
 * gender avatar statusText state score gameId. state: 0 offline, 1 available, 2 invisible, 3 busy (the
 * user's choice; others see 0 while the user is not logged in); gameId 2 (Chinese Chess).
 * A login id is the e-mail of an e-mail account, the Facebook id of a Facebook one.
 *
 * Requests                                     Reply
 * LOGIN seq email passwordHash                 OK seq profile(own) profile(friend)...   or ERR 6
 * LOGINFB seq facebookId name [fbId name]...   the same; the listed Facebook friends become friends
 *                                              (accounts made for ids not yet known)
 * PROFILE seq                                  OK seq profile(own)
 * STATUS seq state statusText nickname         OK seq profile(own); online friends get FRIEND
 * USER seq userId                              OK seq profile   or ERR 4
 * ADDFRIEND seq accountType loginId message    OK seq   or ERR 4; that user gets FRIENDREQ (at login if away)
 * ACCEPTFRIEND seq accountType loginId         OK seq profile(requester)   or ERR 4; requester gets FRIENDACCEPT
 * REJECTFRIEND seq accountType loginId         OK seq; the requester gets FRIENDREJECT
 * DELFRIEND seq userId                         OK seq; the other gets UNFRIEND
 * MSG seq userId text                          OK seq   or ERR 4; kept for the message centre; user gets MSG
 * MSGTO seq accountType loginId text           the same, to the user of that login id
 * LOGOUT seq                                   OK seq; online friends get FRIEND (state 0)
 *
 * Pushes
 * FRIEND profile                               a friend logged in or out, or changed status or profile
 * FRIENDREQ userId loginId message accountType a friend request (answered with its accountType loginId)
 * FRIENDACCEPT profile                         that user accepted our request
 * FRIENDREJECT loginId accountType             that user rejected it
 * UNFRIEND userId                              that user removed us from the friends
 * MSG profile(sender) time text                a private message; time yyyy-MM-dd HH:mm:ss
 * ERROR code                                   5: the server ends the session (same account logged in elsewhere)
 *
 * Matches. A match travels as the fields matchId name gameId visibility(0 public, 1 friends, 2 private,
 * 3 automatch) bMode(0 normal, 1 Cờ Úp) state(0 waiting, 1 playing, 3 stopped) metadata playerCount, then
 * per player its 6 fields: userId teamId(0 red, 1 black, 2 viewer) role(0 host, 1 any other member) score
 * state(0 connection lost, 1 connected) nickname. In a push the match comes last.
 *
 * Requests                                     Reply
 * MATCHES seq                                  OK seq match...   (the public ones, running automatches)
 * CREATE seq name bMode visibility             OK seq match; the creator is its host, on team 0
 * META seq matchId metadata                    OK seq   or ERR 4
 * GETMETA seq matchId                          OK seq metadata   or ERR 4
 * GETMATCH seq matchId                         OK seq match   or ERR 4
 * START seq matchId                            OK seq match; the other members get STARTED
 * STOP seq matchId                             OK seq match; the other members get STOPPED
 * JOINING seq hostId matchId team message      OK seq   or ERR 4; the host gets JOINING
 * JOINED seq userId matchId team               OK seq match: that user is seated (on team if it is free
 *                                              and the game not started, else 2); the others get JOINED.
 *                                              A tournament's match (visibility 1) numbers the teams 1 red
 *                                              player, 2 black player, 3 onlooker: a player takes the free
 *                                              seat of 0 and 1
 * NOTJOINED seq userId matchId                 OK seq; that user gets NOTJOINED
 * INVITE seq userId matchId team text          OK seq   or ERR 4 (not online); that user gets INVITE
 * ACCEPT seq inviterId matchId team            OK seq match (seated as by JOINED); the inviter gets ACCEPTED
 * REJECT seq inviterId matchId reason          OK seq; the inviter gets REJECTED
 * LEAVE seq matchId reason                     OK seq; the others get LEFT (a waiting match ends when
 *                                              its host leaves)
 * DATA seq userId matchId text                 OK seq; the text goes to that member, or with userId 0 to
 *                                              every other member: in order, never back to the sender
 * TEAM seq matchId redId blackId               OK seq match: those two on teams 0 and 1, the others on 2;
 *                                              the others get MATCH
 * SCORE seq matchId userId delta               OK seq score: the delta added to the user's score (not
 *                                              below 0)
 * AUTO seq bMode                               OK seq: queued; two users of one bMode make an automatch
 *                                              (the first its host, on team 0) and both get AUTOMATCH 1
 * AUTOACCEPT seq                               OK seq; the other gets AUTOMATCH 2, both 4 once both accepted
 * AUTOREJECT seq                               OK seq; the other gets AUTOMATCH 3, then 5: the match ends
 * AUTOCANCEL seq                               OK seq: out of the queue
 * PING seq userId matchId                      OK seq; that user gets PING (if online)
 * PONG seq userId matchId                      OK seq; that user gets PINGBACK
 * RESUME seq matchId                           OK seq match   or ERR 4: the seat kept after a lost
 *                                              connection is taken back (state 1); the others get STATE
 *
 * Pushes
 * STARTED match                                its host started the match
 * STOPPED match                                its host stopped it
 * MATCH match                                  it changed
 * JOINING userId nickname message team match   that user asks the host to join
 * JOINED userId match                          that user was seated
 * NOTJOINED hostId reason                      the host refused us ("Wrong match password!")
 * INVITE userId name text team match           an invitation
 * ACCEPTED userId match                        the invited user accepted
 * REJECTED name reason match                   the invited user rejected
 * LEFT player reason match                     that player left
 * DATA userId text match                       match data from that member
 * AUTOMATCH type match                         1 proposed, 2 accepted by the other, 3 rejected by the
 *                                              other, 4 ready, 5 ended
 * PING userId matchId                          that user pings us: the library answers PONG itself
 * PINGBACK userId matchId                      that user answered our PING
 * STATE userId match                           that player's state changed: when a connection drops, a
 *                                              seated player of a running match keeps the seat with state
 *                                              0 (the user leaves other matches) until RESUME
 */
public final class TcpSide {
	private final State state;
	/** The session of each logged-in user. Guarded by state. */
	private final Map<Integer, Session> online = new HashMap<>();
	/** The matches by id, and the automatch queue (user id to bMode). Guarded by state. */
	private final Map<Integer, Match> matches = new LinkedHashMap<>();
	private final Map<Integer, Integer> queue = new LinkedHashMap<>();
	private int nextMatchId = 1;

	/** A match; its seats in the order they were taken. */
	private static final class Match {
		int id, visibility, bMode, state;
		String name, meta = "";
		final List<Seat> seats = new ArrayList<>();
		/** Automatch: the users who accepted. */
		final Set<Integer> accepted = new HashSet<>();
	}

	/** A user in a match: team 0 red, 1 black, 2 viewer; role 0 host, 1 any other member; state 1 connected. */
	private static final class Seat {
		int userId, team, role, state = 1;
	}

	private TcpSide(State state) {
		this.state = state;
	}

	private static TcpSide running;

	static void start(State state, int port) throws IOException {
		TcpSide side = running = new TcpSide(state);
		ServerSocket server = new ServerSocket(port);
		Thread t = new Thread(() -> {
			while (true) {
				Socket s;
				try {
					s = server.accept();
				} catch (IOException e) {
					return;
				}
				try {
					Thread session = new Thread(side.new Session(s));
					session.setDaemon(true);
					session.start();
				} catch (IOException e) {
				}
			}
		}, "stand-in tcp");
		t.setDaemon(true);
		t.start();
	}

	/** Drops the connection of the user, as a network failure does. */
	public static void drop(int userId) {
		synchronized (running.state) {
			Session s = running.online.get(userId);
			if (s != null) s.close();
		}
	}

	/** One protocol line: the word and the fields (arrays and collections give their items), escaped. */
	public static String line(String word, Object... fields) {
		StringBuilder b = new StringBuilder(word);
		for (Object f : fields) append(b, f);
		return b.append('\n').toString();
	}

	private static void append(StringBuilder b, Object f) {
		if (f instanceof Object[]) f = java.util.Arrays.asList((Object[]) f);
		if (f instanceof Collection) {
			for (Object o : (Collection<?>) f) append(b, o);
			return;
		}
		b.append('\t');
		for (char c : String.valueOf(f).toCharArray())
			b.append(c == '\\' ? "\\\\" : c == '\t' ? "\\t" : c == '\n' ? "\\n" : c == '\r' ? "\\r" : String.valueOf(c));
	}

	/** The fields of a line (the word first), unescaped. */
	public static String[] split(String line) {
		List<String> f = new ArrayList<>();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\t') {
				f.add(b.toString());
				b.setLength(0);
			} else if (c == '\\' && i + 1 < line.length()) {
				c = line.charAt(++i);
				b.append(c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c);
			} else b.append(c);
		}
		f.add(b.toString());
		return f.toArray(new String[0]);
	}

	private Object[] profile(State.Account a) {
		return new Object[] { a.userId, a.accountType, a.email, a.facebookId, a.fullname, a.nickname, a.gender,
				a.avatar, a.statusText, online.containsKey(a.userId) ? a.state : 0, a.score, 2 };
	}

	private State.Account byLogin(String type, String loginId) {
		if ("0".equals(type)) return state.byEmail(loginId);
		for (State.Account a : state.accounts.values())
			if (a.accountType == 1 && a.facebookId.equals(loginId)) return a;
		return null;
	}

	private static String loginId(State.Account a) {
		return a.accountType == 1 ? a.facebookId : a.email;
	}

	private void push(int userId, String line) {
		Session s = online.get(userId);
		if (s != null) s.send(line);
	}

	private void toFriends(State.Account a, String line) {
		for (int id : a.friends) push(id, line);
	}

	private Object[] player(Seat s) {
		State.Account a = state.accounts.get(s.userId);
		return new Object[] { s.userId, s.team, s.role, a.score, s.state, a.nickname };
	}

	private Object[] match(Match m) {
		List<Object> r = new ArrayList<>(List.of(m.id, m.name, 2, m.visibility, m.bMode, m.state, m.meta, m.seats.size()));
		for (Seat s : m.seats) r.add(player(s));
		return r.toArray();
	}

	private Match match(String id) {
		Match m = matches.get(Integer.valueOf(id));
		if (m == null) throw new IllegalArgumentException("no match " + id);
		return m;
	}

	private static Seat seat(Match m, int userId) {
		for (Seat s : m.seats)
			if (s.userId == userId) return s;
		return null;
	}

	/** Seats the user (again): on team 0 or 1 if asked for, free and the game not started, else as a viewer. */
	private void take(Match m, int userId, int team, int role) {
		m.seats.remove(seat(m, userId));
		Seat s = new Seat();
		s.userId = userId;
		s.team = team < 2 && m.state == 0 && m.seats.stream().noneMatch(o -> o.team == team) ? team : 2;
		s.role = role;
		m.seats.add(s);
	}

	/** Pushes the line to the members of the match but one. */
	private void toMembers(Match m, int except, String line) {
		for (Seat s : m.seats)
			if (s.userId != except) push(s.userId, line);
	}

	private void leave(Match m, Seat s, String reason) {
		m.seats.remove(s);
		toMembers(m, s.userId, line("LEFT", player(s), reason, match(m)));
		if (m.seats.isEmpty() || s.role == 0 && m.state == 0) matches.remove(m.id);
	}

	/** The automatch proposed to the user, not yet started; null if none. */
	private Match automatch(int userId) {
		for (Match m : matches.values())
			if (m.visibility == 3 && m.state == 0 && seat(m, userId) != null) return m;
		return null;
	}

	/** One client connection; user is set while it is logged in. */
	private final class Session implements Runnable {
		private final Socket socket;
		private final OutputStream out;
		private State.Account user;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void send(String line) {
			try {
				out.write(line.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		@Override
		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				for (String l; (l = in.readLine()) != null;) {
					if (l.isEmpty()) continue;
					String[] f = split(l);
					synchronized (state) {
						handle(f);
					}
				}
			} catch (IOException | RuntimeException e) {
			} finally {
				synchronized (state) {
					logout();
				}
				close();
			}
		}

		private void handle(String[] f) {
			String seq = f.length > 1 ? f[1] : "0";
			Object[] reply;
			try {
				reply = f[0].startsWith("LOGIN") || user != null ? answer(f) : null;
			} catch (RuntimeException e) {
				reply = new Object[] { 4 };
			}
			if (reply == null) send(line("ERR", seq, 6, "not logged in"));
			else if (reply.length == 1 && reply[0] instanceof Integer) send(line("ERR", seq, reply[0], f[0] + " refused"));
			else send(line("OK", seq, reply));
			if (f[0].startsWith("LOGIN") && user != null)
				for (Map.Entry<Integer, String> r : user.friendRequests.entrySet()) {
					State.Account from = state.accounts.get(r.getKey());
					send(line("FRIENDREQ", from.userId, loginId(from), r.getValue(), from.accountType));
				}
		}

		/** The reply's fields for a request, or { code } (one Integer) for an ERR. */
		private Object[] answer(String[] f) {
			switch (f[0]) {
			case "LOGIN": {
				State.Account a = state.byEmail(f[2]);
				if (a == null || !a.passwordHash.equalsIgnoreCase(f[3])) return new Object[] { 6 };
				return login(a);
			}
			case "LOGINFB": {
				State.Account a = facebookAccount(f[2], f[3]);
				for (int i = 4; i + 1 < f.length; i += 2) {
					State.Account friend = facebookAccount(f[i], f[i + 1]);
					a.friends.add(friend.userId);
					friend.friends.add(a.userId);
				}
				return login(a);
			}
			case "PROFILE":
				return profile(user);
			case "STATUS":
				user.state = Integer.parseInt(f[2]);
				user.statusText = f[3];
				user.nickname = f[4];
				toFriends(user, line("FRIEND", profile(user)));
				return profile(user);
			case "USER": {
				State.Account a = state.accounts.get(Integer.valueOf(f[2]));
				return a == null ? new Object[] { 4 } : profile(a);
			}
			case "ADDFRIEND": {
				State.Account a = byLogin(f[2], f[3]);
				if (a == null || a == user || a.friends.contains(user.userId)) return new Object[] { 4 };
				a.friendRequests.put(user.userId, f[4]);
				push(a.userId, line("FRIENDREQ", user.userId, loginId(user), f[4], user.accountType));
				return new Object[0];
			}
			case "ACCEPTFRIEND":
			case "REJECTFRIEND": {
				State.Account a = byLogin(f[2], f[3]);
				if (a == null || user.friendRequests.remove(a.userId) == null) return new Object[] { 4 };
				if (f[0].equals("REJECTFRIEND")) {
					push(a.userId, line("FRIENDREJECT", loginId(user), user.accountType));
					return new Object[0];
				}
				a.friends.add(user.userId);
				user.friends.add(a.userId);
				push(a.userId, line("FRIENDACCEPT", profile(user)));
				return profile(a);
			}
			case "DELFRIEND": {
				int id = Integer.parseInt(f[2]);
				State.Account a = state.accounts.get(id);
				if (a == null || !user.friends.remove(id)) return new Object[] { 4 };
				a.friends.remove(user.userId);
				push(id, line("UNFRIEND", user.userId));
				return new Object[0];
			}
			case "MSG":
			case "MSGTO": {
				State.Account a = f[0].equals("MSG") ? state.accounts.get(Integer.valueOf(f[2])) : byLogin(f[2], f[3]);
				if (a == null) return new Object[] { 4 };
				State.Message m = new State.Message();
				m.from = user.userId;
				m.to = a.userId;
				m.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
				m.text = f[f.length - 1];
				m.delivered = online.containsKey(a.userId);
				state.messages.add(m);
				push(a.userId, line("MSG", profile(user), m.time, m.text));
				return new Object[0];
			}
			case "LOGOUT":
				logout();
				return new Object[0];
			default:
				return matchAnswer(f);
			}
		}

		/** The reply to a match request. */
		private Object[] matchAnswer(String[] f) {
			int me = user.userId;
			switch (f[0]) {
			case "MATCHES": {
				List<Object> r = new ArrayList<>();
				for (Match m : matches.values())
					if (m.visibility == 0 || m.visibility == 3 && m.state == 1) r.add(match(m));
				return r.toArray();
			}
			case "CREATE": {
				Match m = new Match();
				m.id = nextMatchId++;
				m.name = f[2];
				m.bMode = Integer.parseInt(f[3]);
				m.visibility = Integer.parseInt(f[4]);
				matches.put(m.id, m);
				take(m, me, 0, 0);
				return match(m);
			}
			case "META":
				match(f[2]).meta = f[3];
				return new Object[0];
			case "GETMETA":
				return new Object[] { match(f[2]).meta };
			case "GETMATCH":
				return match(match(f[2]));
			case "START":
			case "STOP": {
				Match m = match(f[2]);
				m.state = f[0].equals("START") ? 1 : 3;
				toMembers(m, me, line(f[0].equals("START") ? "STARTED" : "STOPPED", match(m)));
				return match(m);
			}
			case "JOINING": {
				Match m = match(f[3]);
				int host = Integer.parseInt(f[2]);
				if (!online.containsKey(host)) return new Object[] { 4 };
				push(host, line("JOINING", me, user.nickname, f[5], f[4], match(m)));
				return new Object[0];
			}
			case "JOINED":
			case "ACCEPT": {
				Match m = match(f[3]);
				int joiner = f[0].equals("JOINED") ? Integer.parseInt(f[2]) : me, team = Integer.parseInt(f[4]);
				if (m.visibility == 1) // a tournament's numbering: 1 and 2 its players, 3 an onlooker
					team = team > 2 ? 2 : m.seats.stream().anyMatch(o -> o.team == 0 && o.userId != joiner) ? 1 : 0;
				take(m, joiner, team, 1);
				if (joiner == me) push(Integer.parseInt(f[2]), line("ACCEPTED", me, match(m)));
				else toMembers(m, me, line("JOINED", joiner, match(m)));
				return match(m);
			}
			case "NOTJOINED":
				push(Integer.parseInt(f[2]), line("NOTJOINED", me, "Wrong match password!"));
				return new Object[0];
			case "INVITE": {
				Match m = match(f[3]);
				int to = Integer.parseInt(f[2]);
				if (!online.containsKey(to)) return new Object[] { 4 };
				push(to, line("INVITE", me, user.nickname, f[5], f[4], match(m)));
				return new Object[0];
			}
			case "REJECT":
				push(Integer.parseInt(f[2]), line("REJECTED", user.nickname, f[4], match(match(f[3]))));
				return new Object[0];
			case "LEAVE": {
				Match m = match(f[2]);
				Seat s = seat(m, me);
				if (s != null) leave(m, s, f[3]);
				return new Object[0];
			}
			case "DATA": {
				Match m = match(f[3]);
				int to = Integer.parseInt(f[2]);
				String l = line("DATA", me, f[4], match(m));
				if (to != 0) push(to, l);
				else toMembers(m, me, l);
				return new Object[0];
			}
			case "TEAM": {
				Match m = match(f[2]);
				int red = Integer.parseInt(f[3]), black = Integer.parseInt(f[4]);
				for (Seat s : m.seats)
					s.team = s.userId == red ? 0 : s.userId == black ? 1 : 2;
				toMembers(m, me, line("MATCH", match(m)));
				return match(m);
			}
			case "SCORE": {
				State.Account a = state.accounts.get(Integer.valueOf(f[3]));
				a.score = Math.max(0, a.score + Integer.parseInt(f[4]));
				return new Object[] { String.valueOf(a.score) }; // a lone Integer would be an ERR code
			}
			case "AUTO": {
				int mode = Integer.parseInt(f[2]);
				queue.remove(me);
				for (Map.Entry<Integer, Integer> q : queue.entrySet())
					if (q.getValue() == mode) {
						queue.remove(q.getKey());
						Match m = new Match();
						m.id = nextMatchId++;
						m.name = "AutoMatch";
						m.bMode = mode;
						m.visibility = 3;
						matches.put(m.id, m);
						take(m, q.getKey(), 0, 0);
						take(m, me, 1, 1);
						toMembers(m, 0, line("AUTOMATCH", 1, match(m)));
						return new Object[0];
					}
				queue.put(me, mode);
				return new Object[0];
			}
			case "AUTOACCEPT": {
				Match m = automatch(me);
				if (m != null && m.accepted.add(me)) {
					toMembers(m, me, line("AUTOMATCH", 2, match(m)));
					if (m.accepted.size() == 2) toMembers(m, 0, line("AUTOMATCH", 4, match(m)));
				}
				return new Object[0];
			}
			case "AUTOREJECT":
				autoReject(me);
				return new Object[0];
			case "AUTOCANCEL":
				queue.remove(me);
				return new Object[0];
			case "PING":
			case "PONG":
				push(Integer.parseInt(f[2]), line(f[0].equals("PING") ? "PING" : "PINGBACK", me, f[3]));
				return new Object[0];
			case "RESUME": {
				Match m = match(f[2]);
				Seat s = seat(m, me);
				if (s == null) return new Object[] { 4 };
				s.state = 1;
				toMembers(m, me, line("STATE", me, match(m)));
				return match(m);
			}
			default:
				return new Object[] { 4 };
			}
		}

		private State.Account facebookAccount(String facebookId, String name) {
			State.Account a = byLogin("1", facebookId);
			if (a == null) {
				a = state.addAccount(1);
				a.facebookId = facebookId;
				a.fullname = a.nickname = name;
				a.gender = "Male";
				a.avatar = "http://graph.facebook.com/" + facebookId + "/picture?type=large";
			}
			return a;
		}

		/** Logs this session in as the account (ending its other session) and tells the friends. */
		private Object[] login(State.Account a) {
			logout();
			Session other = online.get(a.userId);
			if (other != null) {
				other.send(line("ERROR", 5));
				other.user = null;
				other.close();
			}
			user = a;
			online.put(a.userId, this);
			if (a.state == 0) a.state = 1;
			toFriends(a, line("FRIEND", profile(a)));
			List<Object> r = new ArrayList<>(List.of(profile(a)));
			for (int id : a.friends) r.add(profile(state.accounts.get(id)));
			return r.toArray();
		}

		/** Ends the user's automatch proposal, if any: the other is told, and the match ends. */
		private void autoReject(int me) {
			queue.remove(me);
			Match m = automatch(me);
			if (m == null) return;
			toMembers(m, me, line("AUTOMATCH", 3, match(m)));
			toMembers(m, me, line("AUTOMATCH", 5, match(m)));
			matches.remove(m.id);
		}

		/** The user's matches when the session ends: a seat in a running game is kept with state 0, the rest left. */
		private void leaveMatches() {
			int me = user.userId;
			autoReject(me);
			for (Match m : new ArrayList<>(matches.values())) {
				Seat s = seat(m, me);
				if (s == null) continue;
				if (m.state == 1 && s.team < 2) {
					s.state = 0;
					toMembers(m, me, line("STATE", me, match(m)));
				} else leave(m, s, "Disconnected");
			}
		}

		private void logout() {
			if (user == null) return;
			leaveMatches();
			if (online.get(user.userId) == this) online.remove(user.userId);
			toFriends(user, line("FRIEND", profile(user)));
			user = null;
		}
	}
}
