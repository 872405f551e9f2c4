// Stand-in for the Agora RTC SDK (a call media engine, a device and renderer, not served): the engine's event callbacks, all empty by default.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

	public static class RtcStats {
		public int totalDuration;
		public int users;
	}

	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onError(int err) {
	}

	public void onLeaveChannel(RtcStats stats) {
	}

	public void onUserJoined(int uid, int elapsed) {
	}

	public void onUserOffline(int uid, int reason) {
	}

	public void onUserMuteAudio(int uid, boolean muted) {
	}

	public void onRtcStats(RtcStats stats) {
	}

	public void onAudioRouteChanged(int routing) {
	}

	public void onConnectionInterrupted() {
	}

	public void onConnectionLost() {
	}
}
