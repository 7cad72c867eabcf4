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
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the TCP game server that online-core talks to: accounts, presence and status, friends
 * and friend requests, private messages, all in the one {@link State} (locked while a message is
 * handled; replies and pushes are written under that lock, so they keep their order).
 *
 * The protocol between online-core (src/main/jni/online-core) and the stand-in's TCP side
 * (stubs/server/stubserver/TcpSide.java), this project's own; the same text heads both files.
 *
 * One message a line, UTF-8, ended by \n: a command word, then its fields, each after a tab. Inside a
 * field a backslash, tab, newline and carriage return are written \\ \t \n \r.
 * - Request, client to server:  WORD seq field...   (seq: the client's own number, rising)
 * - Reply to it:                OK seq field...  or  ERR seq code text
 *   (code: a return code of native-api.md: 4 bad parameter or no such user, 6 wrong login or not logged in)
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
 * Matches (issue 8) add their words to both lists; a match is to travel as the fields matchId name gameId
 * visibility bMode state metadata playerCount, then per player userId teamId role score state nickname.
 */
public final class TcpSide {
	private final State state;
	/** The session of each logged-in user. Guarded by state. */
	private final Map<Integer, Session> online = new HashMap<>();

	private TcpSide(State state) {
		this.state = state;
	}

	static void start(State state, int port) throws IOException {
		TcpSide side = new TcpSide(state);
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

		private void logout() {
			if (user == null) return;
			if (online.get(user.userId) == this) online.remove(user.userId);
			toFriends(user, line("FRIEND", profile(user)));
			user = null;
		}
	}
}
