/*
 * Sends analytics events through MobclickAgent, using event IDs taken from Strings.text, and sends
 * nothing unless isChannelMatched accepts the current channel. Many reporters send two events: one
 * whose ID pickByMode chooses from MyApplication.sessionFlag, the current user's type and
 * hasValidProfile, then one with a fixed ID. The view and text reporters also write the chosen ID
 * to Logger before the channel check, so that log line appears even when nothing is sent.
 * Reporters that take a value attach it as a single-entry map. reportByActivity and
 * reportByActivityValue pick a private reporter from MyApplication.homeClass, and all of these
 * decisions read MyApplication's static state at call time.
 */
package cn.pelderix.meetoftuhao.utils;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.date.activity.ChargeCreateDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ChargeReplyDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.FreeReplyDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ReplyListActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;

import com.umeng.analytics.MobclickAgent;

import frame.util.Logger;
import frame.util.PrefsStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Static-only holder with no instance state; the only mutable field is channel, and every other
 * decision reads MyApplication at the moment of the call.
 */
public class EventReporter {

	/**
	 * Public and mutable, and isChannelMatched reads it on every report, so reassigning it at
	 * runtime changes which later calls send events; if it is set to null, isChannelMatched throws
	 * a NullPointerException from channel.contains.
	 */
	public static String channel = Strings.text("");

	/** 仅在渠道标识匹配时才上报 */
	private static boolean isChannelMatched() {
		// Matches either when channel contains the Strings.text marker, or when
		// MyApplication.getStoredStringI returns a non-empty string that contains channel;
		// TextUtils.isEmpty handles a null stored string, so the second contains call is reached
		// only with a non-empty value.
		return channel.contains(Strings.text(""))
				|| (!TextUtils.isEmpty(MyApplication.getStoredStringI()) && MyApplication.getStoredStringI().contains(channel));
	}

	/** 按会话标志、用户类型与资料状态在五个候选事件 ID 中选取一个 */
	private static String pickByMode(String fallbackId, String typedId, String untypedId, String sessionTypedId, String sessionUntypedId) {
		// Outside a session: a type-1 user without a valid profile gets typedId, and a null user
		// or any other type gets untypedId. In a session the profile is ignored: type 1 gets
		// sessionTypedId and everyone else gets sessionUntypedId. For example, sessionFlag false,
		// userType 2 returns untypedId; sessionFlag true, userType 1 returns sessionTypedId.
		if (!MyApplication.sessionFlag) {
			if (MyApplication.currentUser != null && MyApplication.currentUser.getUserType() == 1) {
				if (!MyApplication.hasValidProfile()) {
					return typedId;
				}
			} else {
				return untypedId;
			}
		} else {
			if (MyApplication.currentUser != null && MyApplication.currentUser.getUserType() == 1) {
				return sessionTypedId;
			} else {
				return sessionUntypedId;
			}
		}
		// Reached only when sessionFlag is false, the user is type 1 and hasValidProfile is true,
		// because each other branch has already returned.
		return fallbackId;
	}

	/**
	 * Sends the pickByMode-chosen event first and then a fixed event, so one call always adds two
	 * counts when the channel matches; many of the later parameterless reporters follow this same
	 * two-step shape with their own ID sets.
	 */
	public static void reportLaunch() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Uses no pickByMode and ignores sessionFlag and the profile: the int stored in PrefsStore
	 * selects one of three branches and the user type selects one of two IDs, giving six possible
	 * events.
	 */
	public static void reportState() {
		if (isChannelMatched()) {
			int mode = PrefsStore.getInt(Strings.text(""));
			// Only 1 and 2 are told apart; every other stored value, including whatever PrefsStore
			// returns for a missing key, falls into the final else branch.
			if (mode == 1) {
				if (MyApplication.currentUser != null && MyApplication.currentUser.getUserType() == 1) {
					MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
				} else {
					MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
				}
			} else if (mode == 2) {
				if (MyApplication.currentUser != null && MyApplication.currentUser.getUserType() == 1) {
					MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
				} else {
					MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
				}
			} else {
				if (MyApplication.currentUser != null && MyApplication.currentUser.getUserType() == 1) {
					MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
				} else {
					MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
				}
			}
		}
	}

	/**
	 * The log call and the event each call pickByMode separately, so if MyApplication state
	 * changes between the two calls the logged ID can differ from the ID that is sent.
	 */
	public static void reportEntry() {
		Logger.log(Strings.text(""),
				Strings.text("") + pickByMode(
						Strings.text(""), Strings.text(""),
						Strings.text(""), Strings.text(""), Strings.text("")));
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Passing null for the fallback, untyped and session-untyped slots means only type-1 users get
	 * a real ID: outside a session only when the profile is invalid, and in a session regardless
	 * of profile. In every other case pickByMode returns null, and the log line shows the text
	 * "null" because of string concatenation.
	 */
	public static void reportDetailView() {
		Logger.log(Strings.text(""),
				Strings.text("") + pickByMode(null,
						Strings.text(""), null, Strings.text(""), null));
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null, Strings.text(""), null));
			// The fixed event here depends only on hasValidProfile, not on user type or session,
			// so a non-type-1 user without a valid profile still produces this count.
			if (!MyApplication.hasValidProfile()) {
				MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
			}
		}
	}

	/**
	 * Same null-slot selection as reportDetailView, so the chosen ID exists only for type-1 users,
	 * with its own pair of IDs and its own fixed invalid-profile event.
	 */
	public static void reportListView() {
		Logger.log(Strings.text(""),
				Strings.text("") + pickByMode(null,
						Strings.text(""), null, Strings.text(""), null));
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null, Strings.text(""), null));
			if (!MyApplication.hasValidProfile()) {
				MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
			}
		}
	}

	/**
	 * Follows the reportDetailView pattern: log first, then, when the channel matches, send the
	 * chosen ID and, without a valid profile, a fixed ID.
	 */
	public static void reportSearchView() {
		Logger.log(Strings.text(""),
				Strings.text("") + pickByMode(null,
						Strings.text(""), null,
						Strings.text(""), null));
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null));
			if (!MyApplication.hasValidProfile()) {
				MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
			}
		}
	}

	/**
	 * Same three-step pattern as the other view reporters; only the Strings.text IDs differ.
	 */
	public static void reportProfileView() {
		Logger.log(Strings.text(""),
				Strings.text("") + pickByMode(null,
						Strings.text(""), null,
						Strings.text(""), null));
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null));
			if (!MyApplication.hasValidProfile()) {
				MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
			}
		}
	}

	/**
	 * Same null-slot pickByMode selection; the second event is again conditioned only on
	 * hasValidProfile.
	 */
	public static void reportFeedView() {
		Logger.log(Strings.text(""),
				Strings.text("") + pickByMode(null,
						Strings.text(""), null,
						Strings.text(""), null));
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null));
			if (!MyApplication.hasValidProfile()) {
				MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
			}
		}
	}

	/**
	 * The value is appended to the log line and also put into a one-entry map; the same map object
	 * goes with both the chosen event and, without a valid profile, the fixed event.
	 */
	public static void reportTextEvent(String value) {
		Logger.log(Strings.text(""),
				Strings.text("") + pickByMode(null,
						Strings.text(""), null,
						Strings.text(""), null) + Strings.text("") + value);
		if (isChannelMatched()) {
			// A fresh map on each call, so values from earlier calls never carry over; HashMap
			// accepts a null value, so a null argument is stored as-is.
			Map<String, String> map = new HashMap<>();
			map.put(Strings.text(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null), map);
			if (!MyApplication.hasValidProfile()) {
				MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
			}
		}
	}

	/**
	 * Same structure as reportTextEvent but with a separate set of IDs, so the two count
	 * independently.
	 */
	public static void reportTextEventAlt(String value) {
		Logger.log(Strings.text(""),
				Strings.text("") + pickByMode(null,
						Strings.text(""), null,
						Strings.text(""), null) + Strings.text("") + value);
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			map.put(Strings.text(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null), map);
			if (!MyApplication.hasValidProfile()) {
				MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
			}
		}
	}

	/** 同一事件按总量与序号各上报一次 */
	public static void reportIndexedEvent(String value, int index) {
		// Logs two lines: the base chosen ID, and a second ID built by appending index in decimal
		// to a Strings.text prefix. For example, index 3 yields the prefix followed by "3" and
		// index -1 yields the prefix followed by "-1".
		Logger.log(Strings.text(""),
				Strings.text("") + pickByMode(null,
						Strings.text(""), null,
						Strings.text(""), null) + Strings.text("") + value);
		Logger.log(Strings.text(""),
				Strings.text("") + pickByMode(null,
						Strings.text("") + index, null,
						Strings.text("") + index, null) + Strings.text("") + value);
		if (isChannelMatched()) {
			// One raw-typed map, holding the single value entry, is shared by up to four onEvent
			// calls below.
			Map map = new HashMap<>();
			map.put(Strings.text(""), value);
			// The base event and the per-index event are sent back to back, so a total count and a
			// count per index both grow from the same call.
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null), map);
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text("") + index, null,
					Strings.text("") + index, null), map);
			// Without a valid profile both the fixed base ID and the fixed ID with index appended
			// are also sent, so one call can send four events.
			if (!MyApplication.hasValidProfile()) {
				MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
				MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text("") + index, map);
			}
		}
	}

	/** 同一事件按总量与序号各上报一次 */
	public static void reportIndexedEventAlt(String value, int index) {
		// Mirrors reportIndexedEvent with its own ID set; the index is appended in decimal in
		// exactly the same way.
		Logger.log(Strings.text(""),
				Strings.text("") + pickByMode(null,
						Strings.text(""), null,
						Strings.text(""), null) + Strings.text("") + value);
		Logger.log(Strings.text(""),
				Strings.text("") + pickByMode(null,
						Strings.text("") + index, null,
						Strings.text("") + index, null) + Strings.text("") + value);
		if (isChannelMatched()) {
			// Shared single-entry map, as in reportIndexedEvent, reused for every event in this
			// call.
			Map map = new HashMap<>();
			map.put(Strings.text(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null), map);
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text("") + index, null,
					Strings.text("") + index, null), map);
			if (!MyApplication.hasValidProfile()) {
				MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
				MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text("") + index, map);
			}
		}
	}

	/**
	 * Two events per call: the pickByMode choice across all five slots, then a fixed ID.
	 */
	public static void reportLogout() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Same five-slot selection; every slot is a real ID, so each mode combination sends something.
	 */
	public static void reportSignup() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Same two-event shape as reportSignup, with its own IDs.
	 */
	public static void reportLogin() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportPublish() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Private; reached only through reportByActivity when homeClass is ChatFragmentActivity.
	 */
	private static void reportMessageOpen() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Private; reached only through reportByActivityValue for ChatFragmentActivity, and sends the
	 * same map with both events.
	 */
	private static void reportChatValue(String value) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			map.put(Strings.text(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
		}
	}

	/**
	 * Only choices 1, 2 and 3 put an entry into the map; any other value still sends both events,
	 * but with an empty map.
	 */
	public static void reportChoice(int choice) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			if (choice == 1) {
				map.put(Strings.text(""), Strings.text(""));
			} else if (choice == 2) {
				map.put(Strings.text(""), Strings.text(""));
			} else if (choice == 3) {
				map.put(Strings.text(""), Strings.text(""));
			}
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
		}
	}

	/**
	 * Uses null slots with no null check, so for non-type-1 users, and for type-1 users with a
	 * valid profile outside a session, the first onEvent call receives a null ID.
	 */
	public static void reportRecharge() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportVip() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/** 按当前记录的页面类型分派上报 */
	public static void reportByActivity() {
		// Compares Class objects by identity, so a subclass of a listed activity does not match. A
		// null homeClass, or any other class, sends nothing.
		if (MyApplication.homeClass != null) {
			if (MyApplication.homeClass == ChargeCreateDateActivity.class) {
				reportChargeCreate();
			} else if (MyApplication.homeClass == ReplyListActivity.class) {
				// reportReplyListOpen2 skips sending when pickByMode yields null, unlike the other
				// four targets, which always send a chosen ID.
				reportReplyListOpen2();
			} else if (MyApplication.homeClass == FreeReplyDateActivity.class) {
				reportFreeReply();
			} else if (MyApplication.homeClass == ChargeReplyDateActivity.class) {
				reportChargeReply();
			} else if (MyApplication.homeClass == ChatFragmentActivity.class) {
				reportMessageOpen();
			}
		}
	}

	/** 按当前记录的页面类型分派带参数的上报 */
	public static void reportByActivityValue(String value) {
		// Same identity-based dispatch as reportByActivity, passing value through to the matching
		// private reporter; an unlisted homeClass drops the value silently.
		if (MyApplication.homeClass != null) {
			if (MyApplication.homeClass == ChargeCreateDateActivity.class) {
				reportCreateValue(value);
			} else if (MyApplication.homeClass == ReplyListActivity.class) {
				reportReplyValue(value);
			} else if (MyApplication.homeClass == FreeReplyDateActivity.class) {
				reportFreeValue(value);
			} else if (MyApplication.homeClass == ChargeReplyDateActivity.class) {
				reportChargeReplyValue(value);
			} else if (MyApplication.homeClass == ChatFragmentActivity.class) {
				reportChatValue(value);
			}
		}
	}

	/**
	 * Private; used only by reportByActivityValue for ChargeCreateDateActivity.
	 */
	private static void reportCreateValue(String value) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			map.put(Strings.text(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
		}
	}

	/**
	 * Accepts 0, 1 and 2; other values leave the map empty but both events are still sent.
	 */
	public static void reportOption(int optionType) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			if (optionType == 0) {
				map.put(Strings.text(""), Strings.text(""));
			} else if (optionType == 1) {
				map.put(Strings.text(""), Strings.text(""));
			} else if (optionType == 2) {
				map.put(Strings.text(""), Strings.text(""));
			}
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
		}
	}

	/**
	 * Two events: the five-slot chosen ID, then a fixed ID.
	 */
	public static void reportGift() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportInputValue(String value) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			map.put(Strings.text(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Same two-event shape with a full five-slot ID set.
	 */
	public static void reportShare() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * One map holding value is passed to both the chosen and the fixed event.
	 */
	public static void reportCustomValue(String value) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			map.put(Strings.text(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
		}
	}

	/**
	 * Same as reportCustomValue but with its own ID set and map key.
	 */
	public static void reportTextOption(String value) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			map.put(Strings.text(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
		}
	}

	/**
	 * Chosen ID, then fixed ID.
	 */
	public static void reportRank() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportSetting() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportNotice() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Two events per matched call, like the other parameterless reporters.
	 */
	public static void reportHome() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Private; reached only from reportByActivity when homeClass is FreeReplyDateActivity.
	 */
	private static void reportFreeReply() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Private; reached only from reportByActivityValue for FreeReplyDateActivity.
	 */
	private static void reportFreeValue(String v) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			map.put(Strings.text(""), v);
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
		}
	}

	/**
	 * Chosen ID followed by a fixed ID.
	 */
	public static void reportBanner() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Checks for null before sending, so only type-1 users, outside a session with an invalid
	 * profile or inside a session, produce an event, and this reporter sends no fixed second
	 * event.
	 */
	public static void reportOpenSummary() {
		if (isChannelMatched()) {
			String event = pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null);
			if (event != null) {
				MobclickAgent.onEvent(MyApplication.getInstance(), event);
			}
		}
	}

	/**
	 * Private, reached only via reportByActivity for ReplyListActivity; it uses the same
	 * null-guarded, single-event pattern as reportOpenSummary.
	 */
	private static void reportReplyListOpen2() {
		if (isChannelMatched()) {
			String event = pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null);
			if (event != null) {
				MobclickAgent.onEvent(MyApplication.getInstance(), event);
			}
		}
	}

	/**
	 * Builds the map before the null check, so when pickByMode returns null the map is discarded
	 * and nothing is sent.
	 */
	private static void reportReplyValue(String value) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			map.put(Strings.text(""), value);
			String event = pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null);
			if (event != null) {
				MobclickAgent.onEvent(MyApplication.getInstance(), event, map);
			}
		}
	}

	/**
	 * Two events: the five-slot choice, then a fixed ID.
	 */
	public static void reportCoupon() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportWallet() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportOrder() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Two events per call, like its neighbouring reporters.
	 */
	public static void reportFilter() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportTag() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportAlbum() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Same two-event shape; only the IDs differ.
	 */
	public static void reportSearch() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportComment() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportVideo() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Chosen ID, then fixed ID.
	 */
	public static void reportAudio() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportMap() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportCamera() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportScan() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Same two-event shape as the reporters around it.
	 */
	public static void reportPay() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportRefund() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportInvite() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Chosen ID followed by a fixed ID.
	 */
	public static void reportDraft() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportHistory() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportFavorite() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Two events per matched call.
	 */
	public static void reportBlock() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Null slots without a guard, like reportRecharge: the fixed second event is still sent even
	 * when the chosen ID is null.
	 */
	public static void reportCache() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Same unguarded null-slot selection as reportCache, with its own IDs.
	 */
	public static void reportUpdate() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(null,
					Strings.text(""), null,
					Strings.text(""), null));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Private; reached only through reportByActivity for ChargeCreateDateActivity.
	 */
	private static void reportChargeCreate() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Private; reached only through reportByActivity for ChargeReplyDateActivity.
	 */
	private static void reportChargeReply() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * Private; reached only through reportByActivityValue for ChargeReplyDateActivity, sending one
	 * map with both events.
	 */
	private static void reportChargeReplyValue(String value) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			map.put(Strings.text(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
		}
	}

	/**
	 * Same choice mapping as reportChoice, 1 to 3, with other values giving an empty map, but with
	 * its own ID set.
	 */
	public static void reportChoiceAlt(int choice) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			if (choice == 1) {
				map.put(Strings.text(""), Strings.text(""));
			} else if (choice == 2) {
				map.put(Strings.text(""), Strings.text(""));
			} else if (choice == 3) {
				map.put(Strings.text(""), Strings.text(""));
			}
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
		}
	}

	public static void reportVip2() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), pickByMode(
					Strings.text(""), Strings.text(""),
					Strings.text(""), Strings.text(""), Strings.text("")));
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * From here on each reporter sends exactly one fixed ID and is unaffected by session, user
	 * type or profile; only the channel check applies.
	 */
	public static void reportSingleEvent() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void onChatOpened() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void onFreeChatUsedUp() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void onBuyVipPromptShown() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void onGiftGiven() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void onGreetBuyVip() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void onGiftPromptClicked() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void onQuickReplyClicked() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void onGiveGiftClicked() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void onCoinRecharge() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void onGreetReplied() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportGreet() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportAppointmentView() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportMatchDone() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	public static void reportFollow() {
		if (isChannelMatched()) {
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""));
		}
	}

	/**
	 * The int is turned into its decimal string by concatenation, for example source 2 becomes
	 * "2", and sent as the single map entry.
	 */
	public static void reportSignUpClick(int source) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			map.put(Strings.text(""), "" + source);
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
		}
	}

	/**
	 * Same encoding of source as reportSignUpClick, under a different fixed event ID.
	 */
	public static void reportSignUp(int source) {
		if (isChannelMatched()) {
			Map<String, String> map = new HashMap<>();
			map.put(Strings.text(""), "" + source);
			MobclickAgent.onEvent(MyApplication.getInstance(), Strings.text(""), map);
		}
	}
}
