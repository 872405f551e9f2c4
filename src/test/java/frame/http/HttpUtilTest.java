package frame.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import frame.http.model.ResponseWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			byte[] answer = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"path\":\""
					+ exchange.getRequestURI().getPath() + "\",\"body\":\"" + body + "\"}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getReadsTheServersAnswer() throws Exception {
		ResponseWrapper response = new HttpUtil().doGet(base + "/config", null);
		assertEquals("GET", response.getJson().getString("method"));
		assertEquals("/config", response.getString3("path"));
	}

	@Test
	public void postSendsItsBody() throws Exception {
		ResponseWrapper response = new HttpUtil().postBytes(base + "/report", "a=1".getBytes("UTF-8"), "text/plain");
		assertEquals("POST", response.getString3("method"));
		assertEquals("a=1", response.getString3("body"));
	}

	@Test
	public void nothingListeningGivesAnEmptyAnswer() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertNull(new HttpUtil().doGet("http://127.0.0.1:" + port + "/", null).getRaw());
		assertNull(new HttpUtil().postBytes("http://127.0.0.1:" + port + "/", new byte[0], "text/plain").getJson());
	}
}
