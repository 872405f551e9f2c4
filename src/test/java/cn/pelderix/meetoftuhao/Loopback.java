package cn.pelderix.meetoftuhao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.pelderix.meetoftuhao.constants.Constants;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * The API server's place in a test: a loopback HTTP server that answers every request with the test's JSON,
 * and records the requests it got. The program's host setting (Constants.prefix) is pointed at it.
 */
public class Loopback {

	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public volatile String answer;
	private final HttpServer server;

	public Loopback(String answer) throws Exception {
		this.answer = answer;
		// Port 0 lets the system pick a free port, and the server listens on the loopback address
		// only.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buf = new byte[4096];
			// Reads until the end of the stream, where read returns -1.
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			// Recorded before the answer is sent, so a test that sees the answer also sees the
			// request.
			requests.add(body.toString("UTF-8"));
			// Read per request, so a test can change answer between requests.
			byte[] bytes = this.answer.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			// The length is in bytes, not characters: "你好" is 2 characters but 6 bytes in UTF-8.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// the start-up host check ends by clearing the host when it finds none valid: point the setting after it
		for (int i = 0; i < 50 && !Constants.prefix.isEmpty(); i++) {
			Thread.sleep(20);
		}
		Constants.prefix = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Rebuilt only after prefix is set, so the new instance sees the loopback host.
		Constants.instance = new Constants();
	}

	/** The params of the latest request that carries the key. */
	public JSONObject sent(String key) throws JSONException {
		// Searches newest first, so the latest matching request wins.
		for (int i = requests.size() - 1; i >= 0; i--) {
			String params = part(requests.get(i), "params");
			if (params != null && new JSONObject(params).has(key)) {
				return new JSONObject(params);
			}
		}
		return null;
	}

	/** The value of one named part of a multipart form request, as the program's requests post it. */
	public static String part(String body, String name) {
		String head = "name=\"" + name + "\"";
		int at = body.indexOf(head);
		if (at < 0) {
			return null;
		}
		// The value runs from after the blank line that follows the part header up to the next
		// boundary. For name="params" followed by CRLF CRLF, {"uid":7}, then CRLF and --xyz, the
		// value is {"uid":7}.
		int start = body.indexOf("\r\n\r\n", at) + 4;
		return body.substring(start, body.indexOf("\r\n--", start));
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Runs the main looper until the activity starts another one, as the requests' answers arrive. A system screen
	 * asked for on the way (a permission request, started by a real-time timer) is passed over.
	 */
	public static Intent nextStarted(Activity activity) throws InterruptedException {
		// Up to 100 rounds. Each round advances the main looper by 100 ms and sleeps 20 ms of real
		// time, so answers from the server thread can be posted.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Intents without a component, such as a system permission screen, are passed over.
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}
}
