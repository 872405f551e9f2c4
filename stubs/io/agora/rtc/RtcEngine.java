// Stand-in for the Agora RTC SDK (a call media engine, a device and renderer, not served): join and leave are reported to the handler at once; no media is carried.
package io.agora.rtc;

import android.content.Context;

public class RtcEngine {

	private final IRtcEngineEventHandler handler;
	private long joinedAt = -1;

	private RtcEngine(IRtcEngineEventHandler handler) {
		this.handler = handler;
	}

	public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
		return new RtcEngine(handler);
	}

	public static void destroy() {
	}

	public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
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
