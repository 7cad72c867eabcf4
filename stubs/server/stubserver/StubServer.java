package stubserver;

/**
 * Stand-in for the app's game servers: one program, one in-memory {@link State}, behind an HTTP side
 * (every URL the app calls on its *.example hosts, port 80) and the TCP game server that online-core
 * talks to. stubs/hosts points the host names at this machine. Tests start it in-process with
 * {@link #start()}; on its own: java -cp target/test-classes stubserver.StubServer
 */
public final class StubServer {
	/** Port of the TCP side; the remote config served over HTTP names it. */
	public static final int TCP_PORT = Integer.getInteger("stubserver.tcpPort", 5210);

	private static StubServer running;

	public final State state = new State();

	private StubServer() {}

	/** Starts the server once per JVM and returns it. */
	public static synchronized StubServer start() {
		if (running == null) {
			StubServer s = new StubServer();
			try {
				HttpSide.start(s.state, 80);
				TcpSide.start(s.state, TCP_PORT);
			} catch (java.io.IOException e) {
				throw new IllegalStateException("stand-in server could not start", e);
			}
			running = s;
		}
		return running;
	}

	public static void main(String[] args) {
		start();
		System.out.println("stand-in server: HTTP on port 80, TCP on port " + TCP_PORT);
	}
}
