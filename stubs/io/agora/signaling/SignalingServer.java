// Stand-in for the call signalling server behind the Agora signalling plugin (not served, and the server is not
// rebuilt): it relays invites, accepts, refusals and ends between the accounts logged in to it in this process,
// and answers a status query from who is logged in ("1" online, "0" offline). Each event goes at once to the
// session of the account it is sent to.
package io.agora.signaling;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignalingServer {

	/** What an account logged in to the server is sent. */
	public interface Session {
		void onInviteReceived(String channel, String account, int uid, String extra);

		void onInviteAccepted(String channel, String account, int uid, String extra);

		void onInviteRefused(String channel, String account, int uid, String extra);

		void onInviteEnded(String channel, String account, int uid);

		void onUserStatus(String account, String status);
	}

	private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	public static void login(String account, Session session) {
		sessions.put(account, session);
	}

	public static void logout(String account) {
		sessions.remove(account);
	}

	public static void queryUserStatus(String from, String account) {
		Session session = sessions.get(from);
		if (session != null) {
			session.onUserStatus(account, sessions.containsKey(account) ? "1" : "0");
		}
	}

	public static void invite(String from, String channel, String to, String extra) {
		Session session = sessions.get(to);
		if (session != null) {
			session.onInviteReceived(channel, from, 0, extra);
		}
	}

	public static void accept(String from, String channel, String to, int uid, String extra) {
		Session session = sessions.get(to);
		if (session != null) {
			session.onInviteAccepted(channel, from, uid, extra);
		}
	}

	public static void refuse(String from, String channel, String to, int uid, String extra) {
		Session session = sessions.get(to);
		if (session != null) {
			session.onInviteRefused(channel, from, uid, extra);
		}
	}

	public static void end(String from, String channel, String to, int uid) {
		Session session = sessions.get(to);
		if (session != null) {
			session.onInviteEnded(channel, from, uid);
		}
	}
}
