/*
 * Tests HttpUtil's GET and POST against a Loopback server answering {"name":"ok"}, started before
 * and stopped after each test. It also checks the result when nothing listens on the port. A
 * response can be read as JSON or through getString3, and the server keeps the raw POST body for
 * checking.
 */
package frame.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.constants.Constants;

import frame.http.model.ResponseWrapper;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private Loopback server;

	@Before
	public void startServer() throws Exception {
		server = new Loopback("{\"name\":\"ok\"}");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void getReadsTheServersAnswer() throws Exception {
		// The URL is built on Constants.prefix so the request reaches the Loopback server.
		ResponseWrapper response = new HttpUtil().doGet(Constants.prefix + "config", null);
		assertEquals("ok", response.getJson().getString("name"));
		assertEquals("ok", response.getString3("name"));
	}

	@Test
	public void postSendsItsBody() throws Exception {
		ResponseWrapper response = new HttpUtil().postBytes(Constants.prefix + "report", "a=1".getBytes("UTF-8"), "text/plain");
		assertEquals("ok", response.getString3("name"));
		// The first recorded request is the raw POST body, a=1.
		assertEquals("a=1", server.requests.get(0));
	}

	@Test
	public void nothingListeningGivesAnEmptyAnswer() throws Exception {
		// Binds an ephemeral port and closes it at once, leaving nothing listening; both calls
		// then return a wrapper with null content and throw nothing.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertNull(new HttpUtil().doGet("http://127.0.0.1:" + port + "/", null).getRaw());
		assertNull(new HttpUtil().postBytes("http://127.0.0.1:" + port + "/", new byte[0], "text/plain").getJson());
	}
}
