/*
 * Tests two things about ApiRequests against independently computed values. Its private
 * computeSignature must give the MD5 of the MD5 of the params text. A built request must also
 * reach a local Loopback server with params and sign parts and return the answer to its listener
 * under the same request code.
 */
package cn.pelderix.meetoftuhao.request;

import static org.junit.Assert.assertEquals;

import cn.pelderix.meetoftuhao.Loopback;

import frame.base.LoopThread;
import frame.http.ResultListener;
import frame.http.TaskManager;
import frame.http.model.ResponseWrapper;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

	/**
	 * Hex MD5 of the UTF-8 bytes. BigInteger with signum 1 keeps a digest with its high bit set
	 * positive, and %032x restores leading zero digits that BigInteger drops.
	 */
	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void signatureIsTheDigestOfTheDigestOfTheParams() throws Exception {
		// computeSignature is private and static, so it is reached by reflection, made accessible
		// and invoked with a null target.
		Method sign = ApiRequests.class.getDeclaredMethod("computeSignature", String.class);
		sign.setAccessible(true);
		String params = "{\"code\":\"ABC\"}";
		assertEquals(md5(md5(params)), sign.invoke(null, params));
	}

	@Test
	public void requestReachesTheServerAndItsAnswerComesBack() throws Exception {
		Loopback server = new Loopback("{\"\":0,\"name\":\"ok\"}");
		final ResponseWrapper[] answer = new ResponseWrapper[1];
		final int[] code = new int[1];
		try {
			ApiRequests.buildBindInvitationCodeRequest("ABC").send(new ResultListener() {
				// onTaskAdded hands the task to TaskManager to run; the other empty callbacks are
				// left unchecked because only onSuccess2 carries what the test asserts.
				public void onTaskAdded(LoopThread task, String tag) {
					TaskManager.startTask(this, task, tag);
				}
				public void onSuccess2(ResponseWrapper response, int requestCode) {
					answer[0] = response;
					code[0] = requestCode;
				}
				public void onStart2(int requestCode) {
				}
				public void onError2(int requestCode) {
				}
				public void onComplete(ResponseWrapper response, int requestCode) {
				}
				public void onProgress(int requestCode) {
				}
			}, 333);
			// Polls up to 100 times, sleeping 20 ms for the network thread and idling the main
			// looper 50 ms so a callback delivered there can run, stopping once an answer is
			// stored.
			for (int i = 0; i < 100 && answer[0] == null; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			}
			assertEquals(1, server.requests.size());
			String params = Loopback.part(server.requests.get(0), "params");
			assertEquals("ABC", new JSONObject(params).getString("code"));
			// The sign part must equal MD5(MD5(params)) of the exact params text the server
			// received, so any change to params in transit breaks it.
			assertEquals(md5(md5(params)), Loopback.part(server.requests.get(0), "sign"));
			assertEquals(333, code[0]);
			assertEquals("ok", answer[0].getJson().getString("name"));
		} finally {
			server.stop();
		}
	}
}
