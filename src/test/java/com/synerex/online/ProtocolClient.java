package com.synerex.online;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.State;
import stubserver.StubServer;
import stubserver.TcpSide;

/** A second player for the tests: a client of the stand-in's TCP protocol (see TcpSide). */
public final class ProtocolClient implements Closeable {
	private final Socket socket = new Socket("localhost", StubServer.TCP_PORT);
	private final OutputStream out = socket.getOutputStream();
	private final BlockingQueue<String[]> replies = new LinkedBlockingQueue<>();
	private final BlockingQueue<String[]> pushes = new LinkedBlockingQueue<>();
	private int seq;

	public ProtocolClient() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Thread t = new Thread(() -> {
			try {
				for (String l; (l = in.readLine()) != null;) {
					String[] f = TcpSide.split(l);
					(f[0].equals("OK") || f[0].equals("ERR") ? replies : pushes).add(f);
				}
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** A new e-mail account, as the HTTP side registers it, with some score. */
	public static State.Account account(String email, String password, String name) {
		State state = StubServer.start().state;
		synchronized (state) {
			State.Account a = state.addAccount(0);
			a.email = email;
			a.passwordHash = com.synerex.util.Utils.bin2hex(com.synerex.util.Utils.hashPass(password));
			a.fullname = a.nickname = name;
			a.score = 100;
			return a;
		}
	}

	/** A row of the stand-in's state (tournaments, notifications) from key, value, key, value... */
	public static java.util.Map<String, Object> row(Object... kv) {
		java.util.Map<String, Object> m = new java.util.HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Sends a request and gives the reply's fields (OK or ERR first). */
	public String[] request(String word, Object... fields) throws Exception {
		List<Object> f = new ArrayList<>();
		f.add(++seq);
		for (Object o : fields) f.add(o);
		out.write(TcpSide.line(word, f).getBytes(StandardCharsets.UTF_8));
		String[] r = replies.poll(10, TimeUnit.SECONDS);
		if (r == null) throw new AssertionError("no reply to " + word);
		return r;
	}

	/** Logs in as that account. */
	public ProtocolClient login(State.Account a) throws Exception {
		if (!request("LOGIN", a.email, a.passwordHash)[0].equals("OK")) throw new AssertionError("login");
		return this;
	}

	/** Creates a match (visibility 0 public, 2 private) with that metadata ("": none) and gives its id. */
	public int create(String name, int bMode, int visibility, String metadata) throws Exception {
		int id = Integer.parseInt(request("CREATE", name, bMode, visibility)[2]);
		if (!metadata.isEmpty()) request("META", id, metadata);
		return id;
	}

	/** Sends match data (JSON text) to the match's other members. */
	public void data(int matchId, String json) throws Exception {
		request("DATA", 0, matchId, json);
	}

	/** The JSON text of the next match data with that PACKET_TYPE (other data is skipped). */
	public org.json.JSONObject data(int packetType) throws Exception {
		while (true) {
			org.json.JSONObject o = new org.json.JSONObject(push("DATA")[2]);
			if (o.getInt("PACKET_TYPE") == packetType) return o;
		}
	}

	/** The next push with that word (others are skipped); the app's main looper runs meanwhile. */
	public String[] push(String word) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			com.synerex.TestApp.idle();
			String[] p = pushes.poll(20, TimeUnit.MILLISECONDS);
			if (p != null && p[0].equals(word)) return p;
		}
		throw new AssertionError("no push " + word);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
