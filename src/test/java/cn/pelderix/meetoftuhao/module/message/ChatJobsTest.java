package cn.pelderix.meetoftuhao.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.agoracall.CallRulesTest;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.module.base.activity.LaunchMiniProActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.message.activity.RecallActivity;
import cn.pelderix.meetoftuhao.module.message.activity.VideoCallActivity;
import cn.pelderix.meetoftuhao.module.message.command.MessageLimiter;
import cn.pelderix.meetoftuhao.module.message.message.OptionsMessage;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.setting.SettingJobsTest;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;

import io.agora.signaling.SignalingServer;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Chat and the incoming call screen, from the news tab, on the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/** The IM cloud's part: a peer's message is stored, then handed to the program's receive listener. */
	static class Cloud extends RongIMClient {
		static void deliver(String peer, MessageContent content) {
			RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, peer, peer,
					new Message.ReceivedStatus(0), content, new ResultCallback<Message>() {
						public void onSuccess(Message m) {
							receiveListener.onReceived(m, 0);
						}

						public void onError(ErrorCode e) {
						}
					});
		}

		// a command is not stored, only handed on
		static void command(String peer, String name, String data) {
			Message m = Message.obtain(peer, Conversation.ConversationType.PRIVATE, CommandMessage.obtain(name, data));
			m.setSenderUserId(peer);
			receiveListener.onReceived(m, 0);
		}
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("screen: " + screen.getSimpleName());
		return activity;
	}

	/** The host has no task list: the activity on top is set as a phone's would report it. */
	static void onTop(Activity activity, Class<?> top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, top);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	static String text(View row, int child) {
		return ((TextView) ((ViewGroup) row).getChildAt(child)).getText().toString();
	}

	@Before
	public void nonVipUser() throws Exception {
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":1}"));
		MyApplication.currentUser.setAge(0);
		MyApplication.userConfig = new UserDataConfig();
		MyApplication.saveUserData();
		// the IM stand-in's store outlives a test: each test starts with no conversations
		for (Conversation c : RongIMClient.getInstance().getConversations()) {
			RongIMClient.getInstance().removeConversation(c.getConversationType(), c.getTargetId(), null);
		}
	}

	static NewsActivity news() {
		Activity nearby = open(NearbyActivity.class, new Intent());
		nearby.findViewById(R.id.main_bottom_btn2).performClick();
		NewsActivity news = open(NewsActivity.class, shadowOf(nearby).getNextStartedActivity());
		onTop(news, NewsActivity.class);
		return news;
	}

	/** The chat with a peer whose message is the latest in the news list, opened from its row. */
	static ChatFragmentActivity chat(String peer) {
		NewsActivity news = news();
		Cloud.deliver(peer, TextMessage.obtain("hi"));
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) ((ViewGroup) news.findViewById(R.id.yh_news_viewpager)).getChildAt(0);
		shadowOf(list).performItemClick(0);
		return open(ChatFragmentActivity.class, shadowOf(news).getNextStartedActivity());
	}

	/** Runs the main looper until the condition holds, as the server's answers arrive. */
	static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** The JSON of the latest request that carries the key, once the server has got one. */
	static JSONObject request(Loopback server, String key) throws Exception {
		until(() -> server.sent(key) != null);
		return server.sent(key);
	}


	@Test
	public void conversationListShowsTheImConversationsAndIgnoringUnreadClearsThem() {
		NewsActivity news = news();
		Cloud.deliver("20001", TextMessage.obtain("hi"));
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) ((ViewGroup) news.findViewById(R.id.yh_news_viewpager)).getChildAt(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("20001 (1)", text(row, 0));
		assertEquals("hi", text(row, 1));

		news.findViewById(R.id.news_title_more).performClick();
		shadowOf(news.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.yh_user_news_lgnore_unread_ll).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, RongIM.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE));
		assertEquals("20001", text(list.getAdapter().getView(0, null, list), 0));
	}

	@Test
	public void aChatOpensBehindTheVipGateAndShowsItsMessagesThroughTheProviders() throws Exception {
		Loopback server = new Loopback("{\"\":0}");
		try {
			ChatFragmentActivity chat = chat("20004");
			// the chat-state request names the peer; its answer keeps a non-VIP user behind the gate
			assertEquals("20004", request(server, "text").getString("text"));
			ShadowLooper.idleMainLooper();
			assertEquals(View.VISIBLE, chat.findViewById(R.id.yh_chat_buyvip_prompt_ll).getVisibility());
			// opening the chat sent the peer nothing: its conversation holds the peer's message alone
			assertEquals(1, RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "20004").size());

			// what the kit's input sends, and what the server's messages carry
			RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "20004", TextMessage.obtain("hello"), null, null, null);
			RichContentMessage rich = RichContentMessage.obtain("title", "rich", null);
			rich.setExtra("{\"\":1}");
			RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "20004", "20004", rich, null);
			RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "20004", "20004", new OptionsMessage(), null);
			// plain rich content carries no extra; a text's extra names a word to colour, in a colour or in none
			RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "20004", "20004",
					RichContentMessage.obtain("title", "plain", null), null);
			TextMessage red = TextMessage.obtain("a red word");
			red.setExtra("{\"keyword\":\"red\",\"color\":\"#ff0000\"}");
			RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "20004", "20004", red, null);
			TextMessage odd = TextMessage.obtain("an odd word");
			odd.setExtra("{\"keyword\":\"odd\",\"color\":\"odd\"}");
			RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "20004", "20004", odd, null);
			ShadowLooper.idleMainLooper();
			ListView messages = (ListView) ((ViewGroup) chat.findViewById(R.id.conversation_layout)).getChildAt(0);
			// the last six rows, each made by the provider of its content
			int last = messages.getAdapter().getCount() - 1;
			assertEquals("hello", ((TextView) messages.getAdapter().getView(last - 5, null, messages)).getText().toString());
			assertNotNull(messages.getAdapter().getView(last - 4, null, messages).getTag());
			assertNotNull(messages.getAdapter().getView(last - 3, null, messages).getTag());
			assertNotNull(messages.getAdapter().getView(last - 2, null, messages).getTag());
			Spanned redRow = (Spanned) ((TextView) messages.getAdapter().getView(last - 1, null, messages)).getText();
			ForegroundColorSpan[] spans = redRow.getSpans(0, redRow.length(), ForegroundColorSpan.class);
			assertEquals(0xffff0000, spans[0].getForegroundColor());
			assertEquals("red", redRow.subSequence(redRow.getSpanStart(spans[0]), redRow.getSpanEnd(spans[0])).toString());
			assertEquals("an odd word", ((TextView) messages.getAdapter().getView(last, null, messages)).getText().toString());

			chat.findViewById(R.id.yh_chat_buyvip_prompt_ll).performClick();
			assertEquals(VipActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	/** A peer logged in to the signalling server, as the test answers for it: it accepts the invite it gets. */
	static class Peer implements SignalingServer.Session {
		final String account;
		final List<String> events = new CopyOnWriteArrayList<String>();

		Peer(String account) {
			this.account = account;
			SignalingServer.login(account, this);
		}

		public void onInviteReceived(String channel, String from, int uid, String extra) {
			events.add("invite " + channel);
			SignalingServer.accept(account, channel, from, 0, "");
		}

		public void onInviteAccepted(String channel, String from, int uid, String extra) {
		}

		public void onInviteRefused(String channel, String from, int uid, String extra) {
		}

		public void onInviteEnded(String channel, String from, int uid) {
			events.add("end " + channel);
		}

		public void onUserStatus(String of, String status) {
			events.add("status " + of + " " + status);
		}
	}

	@Test
	public void aVoiceCallFromTheChatJoinsTheChannelAndHangsUp() throws Exception {
		// the config: its data object turns calls on, bills by the minute and names the user's id as its call account
		// (the answer's code, under the same blank key as the data, reads as 0)
		Loopback server = new Loopback("{\"\":{\"\":true,\"billingSeconds\":60,\"callUserId\":\"1\"}}");
		ServiceController<SignalingService> signalling = CallRulesTest.signallingOnline();
		Peer peer = new Peer("20009");
		try {
			// another logged-in account finds the user online under its id, as a caller checks before it invites
			SignalingServer.queryUserStatus(peer.account, "1");
			assertEquals(Collections.singletonList("status 1 1"), peer.events);
			peer.events.clear();
			// pay is open (the boolean pref under the blank key), so the chat offers calls; the phone lets it record
			PrefsStore.putBoolean("", true);
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
			ChatFragmentActivity chat = chat("20009");
			server.answer = "{\"\":0,\"status\":1,\"callerId\":\"1\",\"calleeId\":\"20009\",\"channel\":\"20009\","
					+ "\"channelName\":\"room9\",\"token\":\"t\"}";
			chat.findViewById(R.id.yh_chat_bottom_voice_btn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.yh_pay_dialog2_confirm_btn).performClick();
			ChatSingleCallActivity call = open(ChatSingleCallActivity.class, Loopback.nextStarted(chat));
			TextView time = (TextView) call.findViewById(R.id.yh_chat_video_voice_call_time);
			until(() -> time.getVisibility() == View.VISIBLE && time.length() > 0);
			assertEquals(Collections.singletonList("invite room9"), peer.events);
			assertTrue(time.getText().toString().matches("00:0\\d"));

			call.findViewById(R.id.yh_chat_voip_call_hang_up).performClick();
			assertEquals(4, request(server, "param4").getInt("param2"));
			assertTrue(peer.events.contains("end room9"));
		} finally {
			SignalingServer.logout(peer.account);
			signalling.destroy();
			server.stop();
		}
	}

	@Test
	public void aGiftIsGivenFromTheChatsPopup() throws Exception {
		Loopback server = new Loopback("{\"\":0}");
		try {
			// pay is open and the config is not empty, so the chat offers gifts
			PrefsStore.putBoolean("", true);
			MyApplication.userConfig.setStartHour(8);
			ChatFragmentActivity chat = chat("20008");
			server.answer = "{\"\":0,\"open\":true,\"presents\":[{\"\":7}]}";
			chat.findViewById(R.id.yh_chat_bottom_gift_btn).performClick();
			until(() -> shadowOf(chat.getApplication()).getLatestPopupWindow() != null);
			shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.jm_conversation_presents_give_btn).performClick();
			JSONObject gift = request(server, "presentId");
			assertEquals(20008L, gift.getLong("toUid"));
			assertEquals(7, gift.getInt("presentId"));
			// its answer is handled before the server stops
			SettingJobsTest.idle(1000);
		} finally {
			server.stop();
		}
	}

	@Test
	public void theFreeQuotaCountsMessagesPerTargetAndTargetsPerUser() {
		onTop(news(), NewsActivity.class);
		MyApplication.userConfig.setFreeChatUserLimit(1);
		MyApplication.userConfig.setFreeMessageLimit(2);
		MyApplication.currentUser.setChatLimitFlag(1);
		assertTrue(MessageLimiter.isLimited("30001"));
		assertNotNull(MessageLimiter.applyLimit(Message.obtain("30001", Conversation.ConversationType.PRIVATE, TextMessage.obtain("a"))));
		assertNotNull(MessageLimiter.applyLimit(Message.obtain("30001", Conversation.ConversationType.PRIVATE, TextMessage.obtain("b"))));
		assertNull(MessageLimiter.applyLimit(Message.obtain("30001", Conversation.ConversationType.PRIVATE, TextMessage.obtain("c"))));
		// a second target is over the one-target quota; system accounts (uid <= 10000) are exempt
		assertNull(MessageLimiter.applyLimit(Message.obtain("30002", Conversation.ConversationType.PRIVATE, TextMessage.obtain("a"))));
		assertFalse(MessageLimiter.isLimitEnabled("10000"));
		// a user with a valid profile has no quota
		MyApplication.currentUser.setAge(20);
		assertFalse(MessageLimiter.isLimitEnabled("30002"));
	}

	@Test
	public void aRecallTextShowsOnTheRecallScreenWhichOpensItsChat() throws Exception {
		// the sender's profile, as the recall screen's request reads it
		Loopback server = new Loopback("{\"\":{\"\":{\"\":\"Lily\"}}}");
		try {
			NewsActivity news = news();
			MyApplication.userConfig.setRecallActivityEnabled(true);
			TextMessage text = TextMessage.obtain("come back");
			text.setExtra("{\"\":\"show\"}");
			Cloud.deliver("20003", text);
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(news).getNextStartedActivity();
			assertEquals(RecallActivity.class.getName(), next.getComponent().getClassName());

			RecallActivity recall = open(RecallActivity.class, next);
			TextView content = (TextView) recall.findViewById(R.id.message_notification_content_tv);
			until(() -> content.getText().length() > 0);
			assertEquals("come back", content.getText().toString());
			assertEquals(20003L, request(server, "uid").getLong("uid"));
			recall.findViewById(R.id.message_notification_response_tv).performClick();
			assertEquals("20003", shadowOf(recall).getNextStartedActivity().getData().getQueryParameter(""));
			assertTrue(recall.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void commandsReachTheirOwnScreens() {
		NewsActivity news = news();
		Cloud.command("20005", "chat", "{\"\":\"20005\"}");
		ShadowLooper.idleMainLooper();
		Intent chat = shadowOf(news).getNextStartedActivity();
		assertEquals("20005", chat.getData().getQueryParameter(""));
		Cloud.command("20006", "text", "{\"\":\"20006\"}");
		ShadowLooper.idleMainLooper();
		assertEquals(RecallActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCallCommandIsHeldBackOnADoNotInterruptScreenAndElseShowsItsCaller() {
		NewsActivity news = news();
		Cloud.deliver("20002", TextMessage.obtain("hi"));
		// the call notices' switch (the boolean pref under the blank key) is on
		PrefsStore.putBoolean("", true);
		onTop(news, VipActivity.class);
		Cloud.command("20002", "videoCall", "{\"\":1}");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(news).getNextStartedActivity());
		onTop(news, NewsActivity.class);
		Cloud.command("20002", "videoCall", "{\"peerId\":\"20002\",\"nickname\":\"Lily\",\"timeout\":45}");
		VideoCallActivity call = open(VideoCallActivity.class, callScreen(news, "20002"));
		assertEquals("Lily", ((TextView) call.findViewById(R.id.yh_message_video_call_header_title)).getText().toString());
		// a second call while the call screen is on top opens nothing over it
		onTop(call, VideoCallActivity.class);
		Cloud.command("20003", "videoCall", "{\"peerId\":\"20003\",\"nickname\":\"Amy\"}");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(call).getNextStartedActivity());
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	/** The screen a call command opens (the latest started), over the chat with its caller that opens beneath it. */
	static Intent callScreen(Activity from, String caller) {
		ShadowLooper.idleMainLooper();
		Intent screen = shadowOf(from).getNextStartedActivity();
		assertEquals(caller, shadowOf(from).getNextStartedActivity().getData().getQueryParameter(""));
		return screen;
	}

	/** The call screen's caller: its id, the voice call type, and the nickname the screen shows. */
	static void assertCaller(Intent screen, long id, String nickname) {
		User caller = (User) screen.getSerializableExtra("user");
		assertEquals(id, caller.getUserId().longValue());
		assertEquals(1, caller.getCallType());
		ChatSingleCallActivity call = open(ChatSingleCallActivity.class, screen);
		assertEquals(nickname, ((TextView) call.findViewById(R.id.yh_chat_video_voice_call_header_nick_name)).getText().toString());
	}

	@Test
	public void withCallsOnACallCommandOpensTheCallScreenWithItsSenderAsCaller() throws Exception {
		// the config turns calls on
		Loopback server = new Loopback("{\"\":{\"\":true}}");
		ServiceController<SignalingService> signalling = CallRulesTest.signallingOnline();
		try {
			NewsActivity news = news();
			// a video call's data names its peer; a voice call's data is its caller
			Cloud.command("20010", "videoCall", "{\"peerId\":\"20010\",\"nickname\":\"Lily\"}");
			assertCaller(callScreen(news, "20010"), 20010L, "Lily");
			Cloud.command("20011", "voiceCall", "{\"userId\":20011,\"nickname\":\"Amy\",\"callType\":1}");
			assertCaller(callScreen(news, "20011"), 20011L, "Amy");
		} finally {
			signalling.destroy();
			server.stop();
		}
	}

	@Test
	public void theMiniProgramCommandOpensItsPageWithTheSender() {
		NewsActivity news = news();
		Cloud.command("20007", "miniProgram", "{\"nickname\":\"Lily\"}");
		ShadowLooper.idleMainLooper();
		LaunchMiniProActivity mini = open(LaunchMiniProActivity.class, shadowOf(news).getNextStartedActivity());
		assertEquals("Lily", ((TextView) mini.findViewById(R.id.yh_launch_mini_pro_nick_tv)).getText().toString());
	}

	@Test
	public void theIncomingCallScreenSendsAUserWithoutAProfileToVip() {
		VideoCallActivity call = open(VideoCallActivity.class, new Intent(news(), VideoCallActivity.class));
		call.findViewById(R.id.yh_conversation_video_call_receive_tv).performClick();
		assertEquals(VipActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
	}
}
