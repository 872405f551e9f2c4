/*
 * Builds small JSON strings for message extras by passing alternating keys and values to build.
 * The public methods differ only in the pairs they supply, and buildAppointmentJson and
 * buildDateReply return exactly what buildEventJson returns.
 */
package cn.pelderix.meetoftuhao.utils;

import cn.pelderix.meetoftuhao.Strings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼装消息附带的json（extra）
 */
public class JsonBuilder {

	public static String buildText(String text) {
		return build(Strings.text(""), text);
	}

	public static String buildTokenJson(String token) {
		return build(Strings.text(""), token);
	}

	// 报名、回应约会的消息
	public static String buildEventJson(String type, long dateId, long replyId, long userId, String content) {
		return build(Strings.text(""), type, Strings.text(""), dateId, Strings.text(""), replyId,
				Strings.text(""), userId, Strings.text(""), content);
	}

	public static String buildAppointmentJson(String type, long dateId, long replyId, long userId, String content) {
		return buildEventJson(type, dateId, replyId, userId, content);
	}

	public static String buildDateReply(String type, long dateId, long replyId, long userId, String content) {
		return buildEventJson(type, dateId, replyId, userId, content);
	}

	public static String buildDateAgree(String type, long dateId, long replyId) {
		return build(Strings.text(""), type, Strings.text(""), dateId, Strings.text(""), replyId);
	}

	// 分享约会的消息
	public static String buildRecordJson(String type, long dateId, int weight, String dateTime, String timeText, int dateType) {
		return build(Strings.text(""), type, Strings.text(""), dateId, Strings.text(""), weight,
				Strings.text(""), dateTime, Strings.text(""), timeText, Strings.text(""), dateType);
	}

	// 语音通话邀请：主叫、被叫的资料
	public static String buildDetailJson(int callType, Long userId, String nickName, Integer sex, Integer marriage,
			String avatar, String clientTag, Long peerId, String peerNickName, Integer peerSex, Integer peerMarriage,
			String peerAvatar, String peerClientTag, int pricingMode) {
		// Boxed parameters may be null and are then left out; callType and pricingMode are
		// primitives and are always present.
		return build(Strings.text(""), callType, Strings.text(""), userId, Strings.text(""), nickName,
				Strings.text(""), sex, Strings.text(""), marriage, Strings.text(""), avatar,
				Strings.text(""), clientTag, Strings.text(""), peerId, Strings.text(""), peerNickName,
				Strings.text(""), peerSex, Strings.text(""), peerMarriage, Strings.text(""), peerAvatar,
				Strings.text(""), peerClientTag, Strings.text(""), pricingMode);
	}

	// 参数依次为 key, value, key, value ...
	private static String build(Object... keyValues) {
		// keyValues must have an even number of entries with a String at each even index;
		// otherwise the cast or the read of i + 1 throws outside the JSONException catch.
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				// In org.json a null value removes the key, so null Long or Integer arguments are
				// left out; a later duplicate key overwrites an earlier one.
				json.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			// A failed put ends the loop, and the pairs put before it are still returned.
			e.printStackTrace();
		}
		return json.toString();
	}
}
