/*
 * Stand-in for the home network storage server that the app talks to: no such server can be had
 * here, so this small working replacement serves a folder of files over the same HTTP API (XML
 * answers), its system API on port 8080, HTTPS with a self-signed key made at start, and the UDP
 * finder. Plain JDK code; the tests start it in-process on free ports, the README's start command
 * runs its main(). It names and answers only loopback hosts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	/**
	 * What answers one API path, such as "/MSV2/api/auth_api.php", or one of its act= (else type=)
	 * values, registered as "/MSV2/api/tool_api.php#get_ip_list", or one type and mode, registered
	 * as "/MSV2/api/get_list_api.php#audio#playlist". The most particular one registered answers.
	 */
	public interface Api {
		void handle(Request request) throws IOException;
	}

	public final File root;
	public final Media media;
	public final String name;
	/** User name to password; "admin" is the system administrator. */
	public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	/** Session id to user name. */
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** The addresses that get_ip_list and get_external_ip report: loopback names and addresses only. */
	public final List<String> addresses = new ArrayList<String>(Arrays.asList("localhost", "127.0.0.1"));
	public volatile String externalAddress = "127.0.0.1";
	public volatile boolean webServerOn = true;
	public volatile boolean mediaServiceOn = true;

	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private DatagramSocket finder;
	private int port, sslPort, finderPort;

	public StandInServer(File root, String name) {
		this.root = root;
		this.name = name;
		this.media = new Media(root);
		AuthApi.register(this);
		UploadApi.register(this);
		JukeboxApi.register(this);
		MediaApi.register(this);
		MusicStationApi.register(this);
	}

	public void register(String path, Api api) {
		apis.put(path, api);
	}

	/** What answers a registered path, so that a test may hold an answer back (a slow network). */
	public Api api(String path) {
		return apis.get(path);
	}

	public String login(String user) {
		String sid = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
		sessions.put(sid, user);
		return sid;
	}

	/** Starts HTTP on port (0: a free one); sslPort &lt; 0 leaves HTTPS off, systemPort &lt; 0 the system API. */
	public StandInServer start(int port, int sslPort, int systemPort, int finderPort) throws Exception {
		this.port = serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50));
		if (sslPort >= 0) {
			HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), sslPort), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
			this.sslPort = serve(https);
		}
		if (systemPort >= 0) {
			serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), systemPort), 50));
		}
		if (finderPort >= 0) {
			finder = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), finderPort));
			this.finderPort = finder.getLocalPort();
			Thread thread = new Thread(new Runnable() {
				public void run() {
					answerFinder();
				}
			}, "stand-in finder");
			thread.setDaemon(true);
			thread.start();
		}
		return this;
	}

	public int port() {
		return port;
	}

	public int sslPort() {
		return sslPort;
	}

	public int finderPort() {
		return finderPort;
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
		if (finder != null) {
			finder.close();
		}
	}

	private int serve(HttpServer server) {
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Request request = new Request(StandInServer.this, exchange);
				try {
					String path = exchange.getRequestURI().getRawPath();
					Api api = apis.get(path + "#" + request.param("type") + "#" + request.param("mode"));
					if (api == null) {
						api = apis.get(path + "#" + request.param("act", request.param("type", "")));
					}
					if (api == null) {
						api = apis.get(path);
					}
					if (api == null || (path.startsWith("/MSV2/") && !webServerOn)) {
						request.status(404);
					} else {
						api.handle(request);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					request.status(500);
				} finally {
					exchange.close();
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		servers.add(server);
		return server.getAddress().getPort();
	}

	/** A key pair and certificate for localhost, made with the JDK's keytool. */
	private static SSLContext selfSigned() throws Exception {
		File store = File.createTempFile("stand-in", ".p12");
		store.delete();
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "30", "-dname", "CN=localhost", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "stand-in").inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "stand-in".toCharArray());
		}
		store.delete();
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, "stand-in".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/** Replies "Se" with tag 1 = this server's name to each "Cl" finder request (command 1). */
	private void answerFinder() {
		byte[] buffer = new byte[1024];
		while (!finder.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				finder.receive(packet);
				if (packet.getLength() < 16 || buffer[6] != 'C' || buffer[7] != 'l' || buffer[10] != 1) {
					continue;
				}
				byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
				byte[] reply = new byte[16 + 2 + nameBytes.length];
				reply[6] = 'S';
				reply[7] = 'e';
				reply[10] = 1;
				reply[16] = 1;
				reply[17] = (byte) nameBytes.length;
				System.arraycopy(nameBytes, 0, reply, 18, nameBytes.length);
				finder.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * java standin.StandInServer FOLDER NAME PORT SSLPORT FINDERPORT USER:PASSWORD...
	 * Serves FOLDER until stopped; the system API listens on 8080.
	 */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args[0]), args[1]);
		for (int i = 5; i < args.length; i++) {
			String[] account = args[i].split(":", 2);
			server.accounts.put(account[0], account[1]);
		}
		server.start(Integer.parseInt(args[2]), Integer.parseInt(args[3]), 8080, Integer.parseInt(args[4]));
		System.out.println("stand-in " + server.name + " on http://localhost:" + server.port()
				+ ", https://localhost:" + server.sslPort() + ", finder udp " + server.finderPort());
	}
}
