/*
 * Stand-in for GoldenCat's content server (node1..node4.service.example), which can't be had: a
 * small HTTP server that registers devices and serves comics, covers and covers archives from a
 * data folder holding comics/<cid>.cbz, covers/<cid>.jpg and covers-<thq>.zip.
 *
 * Run it on its own: java stubs/contentserver/ContentServer.java DATA_FOLDER [PORT]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Routes every context through handler, which parses the query into a Request and closes the
 * exchange even when the service throws; register hands out ids counted up from 1000, each with a
 * 32-character token, and serveFile refuses any acid not registered here. Accounts live only in
 * this object's map, so a restart forgets every id the app still holds.
 */
public final class ContentServer {

	// failure codes, in the app's DownloadError terms: server errors carry 0x1000
	static final int kBadRequest = 0x1000 + 1;
	static final int kNotFound = 0x1000 + 4;
	static final int kUnknownAccount = 0x1000 + 54;
	static final int kAuthError = 0x01000000 + 1;

	static final String kTokenChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	static final int kTokenLength = 32;

	private final HttpServer server;
	private final File data;
	private final Map<String, String> accounts = new ConcurrentHashMap<>();
	private final AtomicInteger nextAccount = new AtomicInteger(1000);
	private final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		start(new File(args[0]), port);
		System.out.println("Content server serving " + args[0] + " on port " + port);
	}

	public static ContentServer start(File dataFolder, int port) throws IOException {
		return new ContentServer(dataFolder, port);
	}

	private ContentServer(File dataFolder, int port) throws IOException {
		data = dataFolder;
		// Listens on the loopback address only, so only clients on the same machine can connect.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/account.ashx", handler(this::register));
		server.createContext("/getcomic.ashx", handler(q -> serveFile(q, "cid", "comics/%s.cbz", "No such comic.")));
		server.createContext("/getcover.ashx", handler(q -> serveFile(q, "cid", "covers/%s.jpg", "No such cover.")));
		server.createContext("/getcatalog.ashx", handler(q -> serveFile(q, "thq", "covers-%s.zip", "No covers of that quality.")));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	interface Service {
		void answer(Request request) throws IOException;
	}

	static final class Request {
		final HttpExchange exchange;
		final Map<String, String> params = new HashMap<>();

		Request(HttpExchange inExchange) {
			exchange = inExchange;
			String query = inExchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
	}

	private HttpHandler handler(Service service) {
		return exchange -> {
			try {
				service.answer(new Request(exchange));
			} finally {
				exchange.close();
			}
		};
	}

	// rqt=register: a known previous account (acid) gets its own id and token back, none gets a new one
	private void register(Request q) throws IOException {
		String previous = q.params.get("acid");
		if (!"register".equals(q.params.get("rqt"))) {
			fail(q, kBadRequest, "Unknown request.");
		} else if (previous != null && !accounts.containsKey(previous)) {
			fail(q, kUnknownAccount, "Unknown account.");
		} else {
			String id = previous != null ? previous : String.valueOf(nextAccount.getAndIncrement());
			String token = accounts.computeIfAbsent(id, k -> newToken());
			reply(q, "success", 0, id + ":" + token);
		}
	}

	private String newToken() {
		StringBuilder token = new StringBuilder(kTokenLength);
		for (int i = 0; i < kTokenLength; i++)
			token.append(kTokenChars.charAt(random.nextInt(kTokenChars.length())));
		return token.toString();
	}

	// the file named by the id parameter, from the rst offset on, with its whole size and MD5
	private void serveFile(Request q, String idParam, String pathFormat, String notFound) throws IOException {
		String id = q.params.get(idParam);
		long offset = parse(q.params.getOrDefault("rst", "0"));
		if (!accounts.containsKey(q.params.getOrDefault("acid", ""))) {
			fail(q, kAuthError, "Unknown account.");
			return;
		}
		if (parse(id) < 0 || offset < 0) {
			fail(q, kBadRequest, "Bad request.");
			return;
		}
		File file = new File(data, String.format(pathFormat, id));
		if (!file.isFile()) {
			fail(q, kNotFound, notFound);
			return;
		}
		long size = file.length();
		if (offset > size) {
			fail(q, kBadRequest, "Bad restart offset.");
			return;
		}
		q.exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		q.exchange.getResponseHeaders().set("file-size", String.valueOf(size));
		q.exchange.getResponseHeaders().set("file-checksum", md5(file));
		long length = size - offset;
		// A zero length is sent as -1, which HttpServer takes as no body; 0 would start a chunked
		// reply.
		q.exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = q.exchange.getResponseBody()) {
			in.seek(offset);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		}
	}

	private static long parse(String number) {
		try {
			return Long.parseLong(number);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String md5(File file) throws IOException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				digest.update(buffer, 0, read);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest())
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private void fail(Request q, int code, String message) throws IOException {
		reply(q, "failure", code, message);
	}

	// the XML answer that the app's ProtocolHandler.parseResponse reads
	private void reply(Request q, String status, int code, String message) throws IOException {
		byte[] body = ("<response><status>" + status + "</status><code>" + code + "</code><data>" + message
				+ "</data></response>").getBytes(StandardCharsets.UTF_8);
		q.exchange.getResponseHeaders().set("Content-Type", "application/xml");
		q.exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = q.exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
