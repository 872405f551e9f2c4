package cn.pelderix.meetoftuhao.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.message.activity.RecallActivity;
import cn.pelderix.meetoftuhao.module.message.activity.VideoCallActivity;
import cn.pelderix.meetoftuhao.module.message.command.MessageLimiter;
import cn.pelderix.meetoftuhao.module.message.message.OptionsMessage;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Chat (JOBS.md §2 E) and the incoming call screen (F2), from the news tab, on the IM stand-in. */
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
		static void command(String peer, String data) {
			Message m = Message.obtain(peer, Conversation.ConversationType.PRIVATE, CommandMessage.obtain("", data));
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
	}

	static NewsActivity news() {
		Activity nearby = open(NearbyActivity.class, new Intent());
		nearby.findViewById(R.id.main_bottom_btn2).performClick();
		NewsActivity news = open(NewsActivity.class, shadowOf(nearby).getNextStartedActivity());
		onTop(news, NewsActivity.class);
		return news;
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
	public void aChatOpensBehindTheVipGateAndShowsItsMessagesThroughTheProviders() {
		NewsActivity news = news();
		Cloud.deliver("20004", TextMessage.obtain("hi"));
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) ((ViewGroup) news.findViewById(R.id.yh_news_viewpager)).getChildAt(0);
		shadowOf(list).performItemClick(0);
		ChatFragmentActivity chat = open(ChatFragmentActivity.class, shadowOf(news).getNextStartedActivity());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.yh_chat_buyvip_prompt_ll).getVisibility());

		// what the kit's input sends, and what the server's messages carry
		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "20004", TextMessage.obtain("hello"), null, null, null);
		RichContentMessage rich = RichContentMessage.obtain("title", "rich", null);
		rich.setExtra("{\"\":1}");
		RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "20004", "20004", rich, null);
		RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "20004", "20004", new OptionsMessage(), null);
		ShadowLooper.idleMainLooper();
		ListView messages = (ListView) ((ViewGroup) chat.findViewById(R.id.conversation_layout)).getChildAt(0);
		// the last three rows, each made by the provider of its content
		int last = messages.getAdapter().getCount() - 1;
		assertEquals("hello", ((TextView) messages.getAdapter().getView(last - 2, null, messages)).getText().toString());
		assertNotNull(messages.getAdapter().getView(last - 1, null, messages).getTag());
		assertNotNull(messages.getAdapter().getView(last, null, messages).getTag());

		chat.findViewById(R.id.yh_chat_buyvip_prompt_ll).performClick();
		assertEquals(VipActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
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
	public void aRecallTextOpensTheRecallScreen() {
		NewsActivity news = news();
		MyApplication.userConfig.setRecallActivityEnabled(true);
		TextMessage text = TextMessage.obtain("come back");
		text.setExtra("{\"\":\"show\"}");
		Cloud.deliver("20003", text);
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(news).getNextStartedActivity();
		assertEquals(RecallActivity.class.getName(), next.getComponent().getClassName());

		RecallActivity recall = open(RecallActivity.class, next);
		recall.findViewById(R.id.message_notification_close_tv).performClick();
		assertTrue(recall.isFinishing());
	}

	@Test
	public void aCallCommandIsHeldBackOnADoNotInterruptScreen() {
		NewsActivity news = news();
		Cloud.deliver("20002", TextMessage.obtain("hi"));
		onTop(news, VipActivity.class);
		Cloud.command("20002", "{\"\":1}");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void theIncomingCallScreenSendsAUserWithoutAProfileToVip() {
		VideoCallActivity call = open(VideoCallActivity.class, new Intent(news(), VideoCallActivity.class));
		call.findViewById(R.id.yh_conversation_video_call_receive_tv).performClick();
		assertEquals(VipActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
	}
}
