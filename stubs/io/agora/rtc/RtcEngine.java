// Stand-in for the Agora RTC SDK (a call media engine, a device and renderer, not served): join and leave are reported to the handler at once; no media is carried.
// An engine needs an app id, and a join needs a channel key that carries it (the key's signature is not checked).
package io.agora.rtc;

import android.content.Context;

public class RtcEngine {

	private final String appId;
	private final IRtcEngineEventHandler handler;
	private long joinedAt = -1;

	private RtcEngine(String appId, IRtcEngineEventHandler handler) {
		this.appId = appId;
		this.handler = handler;
	}

	public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
		if (appId == null || appId.isEmpty()) {
			throw new Exception("no app id");
		}
		return new RtcEngine(appId, handler);
	}

	public static void destroy() {
	}

	// an invalid channel key is reported as the SDK's error 110
	public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
		if (token == null || !token.contains(appId)) {
			handler.onError(110);
			return -110;
		}
		joinedAt = System.currentTimeMillis();
		handler.onJoinChannelSuccess(channelName, uid, 0);
		return 0;
	}

	// leave is reported only after a join; duration in seconds
	public int leaveChannel() {
		if (joinedAt >= 0) {
			IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
			stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
			joinedAt = -1;
			handler.onLeaveChannel(stats);
		}
		return 0;
	}

	public int muteLocalAudioStream(boolean muted) {
		return 0;
	}

	public int setChannelProfile(int profile) {
		return 0;
	}

	public int setEnableSpeakerphone(boolean enabled) {
		return 0;
	}
}
