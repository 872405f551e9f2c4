/*
 * Sends a byte body by HTTP POST with Commons HttpClient and wraps the reply in a ResponseWrapper.
 * postText encodes text as UTF-8 and hands it to postBytes. postBytes adds headers, applies a
 * proxy from PrefsStore when one is stored, sets timeouts and executes. A wrapper holding null is
 * returned on dry run, non-200 status, blank body or any exception.
 */
package frame.analytics.report;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;
import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;

/**
 * 用于数据上传。
 */
public class HttpUploader {

	/**
	 * Both timeouts are in milliseconds, giving 20 seconds each.
	 */
	private int readTimeout = 20000;
	private int connectTimeout = 20000;
	/**
	 * When true, postBytes builds the request but returns before executing it.
	 */
	private Boolean dryRun = false;

	public HttpUploader() {
	}

	public HttpUploader(Boolean dryRun) {
		this.dryRun = dryRun;
	}

	public ResponseWrapper postText(String action, Map<String, String> headers,
			String text, String contentType) {
		ResponseWrapper response = null;
		try {
			Logger.log(Strings.text(""), text);
			response = postBytes(action, headers,
					text.getBytes(Strings.text("UTF-8")), contentType);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// An encoding failure yields an empty wrapper rather than null.
			response = new ResponseWrapper(null);
		}
		return response;
	}

	public ResponseWrapper postBytes(String action,
			Map<String, String> headers, byte[] bytes, String contentType) {
		Logger.log(Strings.text(""), action);
		String responseString = null;
		try {
			long startTime = System.currentTimeMillis();
			PostMethod method = new PostMethod(action);
			ByteArrayRequestEntity e = new ByteArrayRequestEntity(bytes,
					contentType);
			method.setRequestEntity(e);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					String key = header.getKey();
					// Headers whose key is null or empty are skipped.
					if (!TextUtils.isEmpty(key))
						method.addRequestHeader(key, header.getValue());
				}
			}

			HttpClient client = new HttpClient();
			// The proxy is used only when a host is stored, and its port comes from the same
			// store.
			if (!TextUtils.isEmpty(PrefsStore.getString(Strings.text("proxyHost")))) {
				HttpHost proxy = new HttpHost(PrefsStore.getString(Strings.text("proxyHost")),
						PrefsStore.getInt(Strings.text("proxyPort"))); // 设置代理
				client.getHostConfiguration().setProxy(proxy.getHostName(), proxy.getPort());
			}
			// connectTimeout becomes the wait for a connection from the manager, not the socket
			// connect timeout.
			client.getParams().setConnectionManagerTimeout((long) connectTimeout);
			client.getParams().setSoTimeout(readTimeout);
			if (dryRun)
				return new ResponseWrapper(null);
			int status = client.executeMethod(method);
			// Only status 200 with a non-blank body fills the wrapper, so other 2xx codes fall
			// through.
			if (status == HttpStatus.SC_OK) {
				responseString = method.getResponseBodyAsString();
				// The elapsed time includes building the method and the whole exchange.
				long time = System.currentTimeMillis() - startTime;
				Logger.log(Strings.text(""), Strings.text("")
						+ time + Strings.text(""));
				if (responseString != null
						&& responseString.trim().length() > 0) {
					Logger.log(Strings.text(""), responseString);
					return new ResponseWrapper(responseString);
				}
			}

			// Reached for a non-200 status or a blank 200 body.
			Logger.log(Strings.text(""), Strings.text("")
					+ status);
		} catch (Exception e) {
			// Any exception, including a timeout, ends in the empty wrapper below.
			e.printStackTrace();
		}
		return new ResponseWrapper(null);
	}
}
