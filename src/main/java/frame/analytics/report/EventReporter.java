/*
 * Builds HttpRequest objects for three kinds of report: a legacy single-value post, a user post
 * and a signed event post. The first two go through createRequest, which attaches fixed headers
 * plus the version code and channel from AppInfo. It passes the JSON text through setEncoding and
 * targets an address from AppVersion.instance. The event request builds its own headers with a
 * timestamp and a hash signature, and it sets a different result class. These methods only build
 * requests and never send them.
 */
package frame.analytics.report;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;

import frame.analytics.config.AppInfo;
import frame.analytics.config.AppVersion;
import frame.analytics.upload.UploadTask;
import frame.util.HashUtil;
import frame.http.model.HttpRequest;
import frame.http.task.ParamRequestTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上传格式类
 */
public class EventReporter {

	/**
	 * Result class for requests from createRequest, while parserClass serves createEventRequest.
	 */
	private static final Class handlerClass = UploadTask.class;
	private static final Class parserClass = ParamRequestTask.class;

	private static HttpRequest createRequest(String url, String enc) {
		HttpRequest req = new HttpRequest(url);
		Map<String, String> headers = new HashMap<String, String>();

		headers.put(Strings.text(""), Strings.text(""));
		headers.put(Strings.text(""), Strings.text(""));
		headers.put(Strings.text(""), Strings.text(""));

		headers.put(Strings.text(""), AppInfo.versionCode);
		headers.put(Strings.text(""), AppInfo.channel);

		req.setHeaders(headers);
		// The JSON body text reaches the request only through this setEncoding call.
		req.setEncoding(enc);
		req.setResultClass(handlerClass);
		return req;
	}

	@Deprecated
	public static HttpRequest createLegacyRequest(String s) {
		final JSONObject json = new JSONObject();
		try {
			json.put(Strings.text(""), s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String url = AppVersion.instance.legacyBase;
		final HttpRequest req = createRequest(url, json.toString());
		return req;
	}

	public static HttpRequest createUserRequest(User user, boolean result,
			JSONObject data) {
		final JSONObject json = new JSONObject();
		try {
			// With a null user, only the data entry is written.
			if (user != null) {
				json.put(Strings.text(""), user.getVipId());
				json.put(Strings.text(""),
						user.getSex());
				json.put(Strings.text(""), user.getAge());
				// The boolean is stored as 1 or 0.
				json.put(Strings.text(""), result ? 1 : 0);
			}
			json.put(Strings.text(""), data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String url = AppVersion.instance.baseUrl;
		final HttpRequest req = createRequest(url, json.toString());
		return req;
	}
	
	/**
	 * 构建带时间戳和签名请求头的上报请求
	 */
	public static HttpRequest createEventRequest(String sessionId,
			String channelName, String payCode, String key, String spec, String pointEvents,
			Double rmb) {
		// The request address is a fixed template with sessionId substituted into it.
		String action = Strings.text("")
				.replace(Strings.text(""), sessionId);
		String payId = payCode;

		// Timestamp in whole seconds, for example 12345678 ms becomes 12345.
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		// spec is lowercased and hashed, and that hashed form both enters the signature and is
		// sent as a header. A null spec throws NullPointerException here.
		spec = HashUtil.hash(spec.toLowerCase());
		String raw = Strings.text("") + pointEvents + Strings.text("")
				+ ts + Strings.text("") + spec + Strings.text("")
				+ payId;
		// The signature covers pointEvents, ts, hashed spec and payCode in that order, so changing
		// any value or the order changes sign.
		String sign = HashUtil.hash(raw);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put(Strings.text(""), "");
		headers.put(Strings.text(""), sessionId);
		headers.put(Strings.text(""), spec);
		headers.put(Strings.text(""), ts);
		headers.put(Strings.text(""), pointEvents);
		headers.put(Strings.text(""), sign);
		headers.put(Strings.text(""), Strings.text(""));
		headers.put(Strings.text(""), channelName);
		headers.put(Strings.text(""),
				Strings.text(""));
		headers.put(Strings.text(""), key);

		// A null or non-positive amount adds no header. Otherwise it is scaled by 10000 and
		// truncated, for example 1.5 becomes 15000.
		if (rmb != null && rmb > 0) {
			rmb = rmb * 10000;
			headers.put(Strings.text(""), String.valueOf(rmb.intValue()));
		}

		HttpRequest req = new HttpRequest(action);
		req.setHeaders(headers);
		req.setResultClass(parserClass);
		return req;
	}

}
