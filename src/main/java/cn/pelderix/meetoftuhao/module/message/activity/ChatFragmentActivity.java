package cn.pelderix.meetoftuhao.module.message.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.MessageExtra;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.bean.QuestionOption;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.callback.ResultCallback;
import cn.pelderix.meetoftuhao.database.UserInfoDao;
import cn.pelderix.meetoftuhao.dispatch.MessageDispatcher;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.date.view.HorizontalListView;
import cn.pelderix.meetoftuhao.module.message.adapter.GiftsAdapter;
import cn.pelderix.meetoftuhao.module.message.adapter.PresentAdapter;
import cn.pelderix.meetoftuhao.module.message.adapter.QuestionOptionAdapter;
import cn.pelderix.meetoftuhao.module.message.command.MessageLimiter;
import cn.pelderix.meetoftuhao.module.message.command.MessageRecallHelper;
import cn.pelderix.meetoftuhao.module.message.fragment.MessageConversationFragment;
import cn.pelderix.meetoftuhao.module.message.message.OptionsMessage;
import cn.pelderix.meetoftuhao.module.pay.activity.QuickPayFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog2;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.JsonBuilder;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.LinearLayoutForListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import frame.analytics.EventHelper;
import frame.http.model.ResponseWrapper;
import frame.listener.ThrottleClickListener;
import frame.util.JsonParser;
import frame.util.Logger;
import frame.util.PrefsStore;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the click, stub-inflate and item-click listeners, it acts as a ResultCallback: the
 * overridden onMessageReceived, onTitleChanged, onCallUser and resendPendingMessages are how the
 * dispatcher and the conversation fragment reach it, and onRequestSuccess and onRequestError
 * receive the results of every ApiRequests call made with this activity.
 */
public class ChatFragmentActivity extends BaseActivity implements
		View.OnClickListener, ViewStub.OnInflateListener,
		AdapterView.OnItemClickListener, ResultCallback {
	private TextView chatNameView;
	private LinearLayout backLayout;
	private String chatTitle;
	/**
	 * Taken from the intent data's query parameters and then used everywhere as the Rong target
	 * id, as the ImMessageHelper state key and as the suffix of the PrefsStore keys built from the
	 * current VIP id.
	 */
	public String targetUserId;
	/**
	 * Re-fetched from ImMessageHelper right before most decisions, so it reflects what other code
	 * last saved. The keys read here include "chatState", "finished", "result", "timeState",
	 * "unread", "entryDate", "agreeDate", "dateId", "chatIn", "requestId" and "entryId".
	 */
	private ConcurrentHashMap<String, Object> conversationState;
	/**
	 * Recomputed through isFreeChat whenever a chat state is read, in handler message 11 and in
	 * responses 100, 200/300 and 401. Case 11 uses it to let ordinary messages go straight to the
	 * main panel.
	 */
	private boolean hasFreeChat; // 是否有免费聊
	/**
	 * Loaded in handler message 11 from the key passed in the message. Message 3, the option
	 * reply, responses 204, 401 and 402, and the date click handlers read its fields, so they
	 * depend on message 11 having run first.
	 */
	private MessageExtra messageExtra;

	private RelativeLayout bottomCommonLayout; // 底部正常栏
	private LinearLayout replyDatePromptLayout; // 回应约会提示
	private RelativeLayout sayHelloLayout;
	private RelativeLayout dateOperationLayout; // 约会操作
	private TextView freeChatPromptText; // 免费聊提示
	private LinearLayout agreeDatePromptLayout; // 同意约会提示
	private ViewStub optionGroupStub; // 问题选项
	private ViewStub giftStub; // 礼物商店
	private RelativeLayout quickReplyLayout; // 快速回复
	private LinearLayout giftPromptLayout;
	private LinearLayout buyVipPromptLayout; // 购买vip提示
	private LinearLayout freeChatLayout; // 免费聊天入口
	private Button giftCancelButton;
	private Button giftGiveButton;
	private RelativeLayout bottomCoverLayout;
	private HorizontalListView giftList;

	private RelativeLayout optionGroupLayout;
	private LinearLayoutForListView optionListView;
	private TextView helloContentText;
	private TextView quickReplyContentText;
	private Greet greet;

	private GiftsAdapter giftAdapter;

	private ViewStub acceptGiftStub;

	private Button acceptGiftCancelButton;
	private Button acceptGiftConfirmButton;
	private SimpleDraweeView acceptGiftImage;
	private TextView acceptGiftCoinText;
	private TextView acceptGiftNameText;
	private TextView acceptGiftDescText;
	private TextView giftRechargeText;
	private TextView acceptGiftPriceText;
	private TextView topReportText;
	private LinearLayout tipsLayout;
	private ImageView tipsCloseImage;
	private RelativeLayout acceptGiftLayout;

	private TextView buyVipPromptText;
	private TextView replyDatePromptText;
	private TextView agreeDatePromptText;
	private TextView tempPromptText;
	private TextView giftPromptText;
	private LinearLayout tempPromptLayout;
	private LinearLayout bottomMenuLayout;
	private RelativeLayout voiceButtonLayout;
	private RelativeLayout giftButtonLayout;
	private RelativeLayout replyButtonLayout;
	private PopupWindow presentPopup;
	private Present selectedPresent;
	/**
	 * Zero means the popup has not yet been measured. showPresentPopup fills it on the first show
	 * and reuses it afterwards as the upward drop-down offset.
	 */
	private int presentPopupHeight;
	/**
	 * The key that onMessageReceived was given. It is used to load the message extra and later to
	 * save it again (option reply) or remove it (quick reply, gift accept or reject).
	 */
	private String currentMessageId;
	/**
	 * The goods that the gift panels act on. It is set from the first item of response 201, from
	 * message 12, from the extra's goods in inflateAcceptGift and in response 204, and it is read
	 * by the give, accept and reject buttons.
	 */
	private Goods currentGoods;
	/**
	 * Set by handler message 12 from the balance check. The give button uses it to choose between
	 * opening the recharge screen and calling sendGift.
	 */
	private boolean goodsAffordable;
	/**
	 * Set in handler message 3 when that message itself sends a chat request, so the 200 response
	 * shows the chat VIP prompt once and clears the flag. Otherwise message 3 decides the panel
	 * itself.
	 */
	private boolean needsRefresh;
	private User chatUser;
	private PresentAdapter presentAdapter;
	/**
	 * Set by the free-chat entry click. The next successful 200/300 response adds one to the
	 * free-chat used count and clears the flag, so each successful free-chat entry counts once.
	 */
	private boolean pendingFreeChat;
	/**
	 * Created lazily on the first message 11 and then reused for every later load of a message
	 * extra.
	 */
	private JsonParser<MessageExtra> extraParser;

	/**
	 * 界面状态
	 */
	private int stateHidden = 0;
	/**
	 * The panel codes, starting with stateHidden above. showState, showCommonState, showDateState
	 * and showSayHelloState test the literal numbers 0 to 10 rather than these fields, so the
	 * values must not change. Names do not always match the panel shown: 5 shows the question
	 * options and 6 shows the gift card.
	 */
	private int stateMain = 1;
	private int stateGiftPrompt = 2;
	private int stateBuyVipPrompt = 3;
	private int stateQuickReply = 4;
	private int stateAcceptGift = 5;
	private int stateDateAgreed = 6;
	private int stateFreeChat = 7;
	private int stateReplyDate = 8;
	private int stateAgreeDate = 9;
	private int stateTempPrompt = 10;

	/**
	 * While true, onResume re-runs panel selection from the stored key. onCreate and onNewIntent
	 * set it false when they send chat request 100, whose reply runs the selection instead, and
	 * onPause sets it back to true.
	 */
	private boolean initialLoad = true;

	/**
	 * Created once and reused. initConversationFragment clears its adapter and gives it a new URI
	 * when the target changes through onNewIntent.
	 */
	private MessageConversationFragment conversationFragment = null;
	/**
	 * A ViewStub can be inflated only once, so these three flags, set in onInflate, decide whether
	 * a panel is merely shown again or inflated for the first time.
	 */
	private boolean optionGroupInflated = false;
	private boolean giftStubInflated = false;
	private boolean acceptGiftInflated = false;
	/**
	 * Set by handler message 12 to one of two Strings constants, depending on whether the goods is
	 * priced in coins or in cash. The give button compares against it to choose the recharge path
	 * and the 1 or 0 argument passed to sendGift.
	 */
	String priceKey = "";
	/**
	 * A Handler created with the activity on the main thread, so every case here runs on the UI
	 * thread. Message 3 comes from the sendTextMessage call in the temp-prompt click, 10 from a
	 * chosen question option, 11 from onMessageReceived, and 12 from the gift list. The codes 1
	 * and 2 passed after date replies have no case and fall to default.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs after the temporary-prompt message. It records the current request id as
			// entered, and when the chat state calls for it, it saves a new state and sends a
			// cached chat request. The panel choice is then left to that request's 200 response.
			case 3: {
				needsRefresh = false;
				conversationState = ImMessageHelper.getConversationState(targetUserId);
				String chatState = (String) conversationState.get(Strings.text("chatState"));
				ImMessageHelper.updateChatState(targetUserId, null,
						"" + messageExtra.getRequestId(), true);
				if (!TextUtils.equals(chatState, Strings.text(""))
						|| !TextUtils.equals(chatState, Strings.text(""))) {
					ImMessageHelper.updateChatState(targetUserId,
							Strings.text(""), null, null);
					needsRefresh = true;
					sendChatRequest(1, 200, null, true);
				}
				// A chat request was just sent, so responses 200/300 will pick the panel using
				// needsRefresh.
				if (!needsRefresh) {// 避免重复计算
					if ((MyApplication.isVip() && TextUtils.equals(chatState, Strings.text("")))
							|| TextUtils.equals(chatState, Strings.text(""))) {
						showState(stateMain, null);
					} else {
						showState(stateBuyVipPrompt, MyApplication.userConfig.getChatBuyVipPrompt());
					}
				}
				break;
			}
			// A question option was picked. Its reply text is sent with the extra's content as the
			// Rong extra in mode 1, so sendReply's callback advances the panel. When the extra's
			// source is 1, the answer is also reported under request code 102, whose reply only
			// logs or shows a toast.
			case 10: {
				QuestionOption option = (QuestionOption) msg.obj;
				sendReply(option.getReply(), messageExtra.getContent(), 1);
				ImMessageHelper.flushPendingNotice(targetUserId);
				if (messageExtra.getSource() == 1) {
					ApiRequests.reportAnswer(targetUserId, option.getId(),
							messageExtra.getQuestionId())
							.requestWithLabel(getActivity(), 102, Strings.text(""));
					EventHelper.onOptionAnswered();
				}
				break;
			}
			// The central panel selection. msg.obj is the stored-extra key that onMessageReceived
			// received. The state map is read first, then the extra is parsed. Ordinary messages
			// go straight to main for free-chat or exempt targets, a missing extra is decided from
			// the "finished", "result" and "timeState" flags, and each known extra type has its
			// own branch below.
			case 11: {
				Logger.log(Strings.text(""), Strings.text(""));
				Logger.log(Strings.text(""), Strings.text("") + targetUserId);
				currentMessageId = (String) msg.obj;
				Logger.log(Strings.text("") + targetUserId + Strings.text(""),
						"" + currentMessageId);
				conversationState = ImMessageHelper.getConversationState(targetUserId);
				// An empty map in place of a missing one makes the get calls below return null
				// instead of throwing.
				if (conversationState == null) {
					conversationState = new ConcurrentHashMap<String, Object>();
				}
				String entryState = (String) conversationState.get(Strings.text("chatState"));
				Boolean entryFinished = (Boolean) conversationState.get(Strings.text("finished"));
				String resultState = (String) conversationState.get(Strings.text("result"));
				String timeState = (String) conversationState.get(Strings.text("timeState"));
				Logger.log(Strings.text(""),
						Strings.text("") + entryState + Strings.text("")
								+ entryFinished + Strings.text("") + resultState
								+ Strings.text("") + timeState);
				hasFreeChat = isFreeChat(entryState);
				if (extraParser == null) {
					extraParser = new JsonParser<MessageExtra>(MessageExtra.class);
				}
				Logger.log(Strings.text(""), Strings.text("") + currentMessageId);
				messageExtra = extraParser.load(currentMessageId);
				String type = null;
				if (messageExtra != null) {
					type = messageExtra.getType();
				}
				// isPlainMessage is true for a null extra and for any type outside its excluded
				// list, so free-chat or exempt conversations skip every prompt for those messages.
				if ((hasFreeChat || MessageLimiter.isExempt(targetUserId))
						&& isPlainMessage(messageExtra, type)) {
					showState(stateMain, null);
					break;
				} else if (messageExtra == null) {
					Logger.log(Strings.text(""), Strings.text(""));
					if (entryFinished != null && entryFinished) {
						if (TextUtils.equals(entryState, Strings.text(""))) {
							if (TextUtils.equals(resultState, Strings.text(""))) {
								showState(stateGiftPrompt, MyApplication.userConfig.getGiftPrompt());
							} else if (TextUtils.equals(resultState, Strings.text(""))) {
								if (MyApplication.isVip()) {
									showState(stateMain, null);
								} else {
									showState(stateBuyVipPrompt, MyApplication.userConfig.getBuyVipPrompt());
								}
							}
						} else if (!TextUtils.isEmpty(timeState)
								&& TextUtils.equals(timeState, Strings.text(""))) {
							Logger.log(Strings.text(""), Strings.text(""));
							showState(stateGiftPrompt, MyApplication.userConfig.getGiftPrompt());
						} else {
							Logger.log(Strings.text(""), Strings.text(""));
							if (!MyApplication.isVip()
									&& !TextUtils.equals(entryState, Strings.text(""))) {
								showState(stateBuyVipPrompt, MyApplication.userConfig.getBuyVipPrompt());
							} else {
								showState(stateMain, null);
							}
						}
					} else if (!TextUtils.equals(entryState, Strings.text(""))
							&& (!MyApplication.isVip() || !TextUtils.equals(entryState, Strings.text("")))) {
						showState(stateBuyVipPrompt, MyApplication.userConfig.getBuyVipPrompt());
					} else {
						showState(stateMain, null);
					}
					break;
				} else if (messageExtra != null && TextUtils.equals(type, Strings.text(""))) {
					JSONObject json;
					try {
						json = new JSONObject(messageExtra.getContent());
					} catch (JSONException e) {
						e.printStackTrace();
						json = null;
					}
					String customText = json != null
							&& !TextUtils.isEmpty(json.optString(Strings.text("")))
							? json.optString(Strings.text("")) : Strings.text("");

					// 修改消息内容
					ImMessageHelper.saveFullState(targetUserId, null,
							customText, false, null, null, null, null, null);

					if (messageExtra.getOptions() != null) {
						Logger.log(Strings.text(""), Strings.text(""));
						showState(stateAcceptGift, null);
					} else if (MyApplication.isVip()) {// vip
						showState(stateMain, null);
					} else {
						Boolean entered = (Boolean) conversationState.get(Strings.text("unread"));
						if (entered != null && entered) {
							showState(stateHidden, null);
						} else {
							showState(stateBuyVipPrompt, MyApplication.userConfig.getBuyVipPrompt());
						}
					}
				} else if (messageExtra != null && TextUtils.equals(type, Strings.text(""))) {
					Logger.log(Strings.text(""), Strings.text(""));
					Logger.log(Strings.text(""), Strings.text("") + messageExtra.getContent());
					String answerText;
					if (messageExtra.getContent() != null && messageExtra.getAnswer() != null) {
						answerText = "" + messageExtra.getAnswer().intValue();
					} else {
						answerText = Strings.text("");
					}

					if (MyApplication.isVip()) {// 是否是VIP
						ImMessageHelper.saveFullState(targetUserId,
								Strings.text(""), answerText, true,
								null, null, null, null, null);
						showState(stateMain, null);
					} else if (TextUtils.equals(answerText, Strings.text(""))) {
						Logger.log(Strings.text(""), Strings.text(""));
						requestQuickReply(Integer.parseInt(answerText));
					} else {
						ImMessageHelper.saveFullState(targetUserId,
								Strings.text(""), answerText, true,
								null, null, null, null, null);
						sendChatRequest(1, 200, null, true);
						showState(stateBuyVipPrompt, MyApplication.userConfig.getBuyVipPrompt());
					}
				} else if (messageExtra != null && TextUtils.equals(type, Strings.text(""))) {
					Logger.log(Strings.text(""), Strings.text(""));
					requestServerTime();
				} else if (messageExtra != null && TextUtils.equals(type, Strings.text(""))) {
					if (!TextUtils.equals(entryState, Strings.text(""))) {
						ImMessageHelper.saveStateFlags(targetUserId,
								Strings.text(""), null, true, null);
						sendChatRequest(1, 200, null, true);
					}
					if (!TextUtils.equals(entryState, Strings.text(""))
							&& !MyApplication.isVip()) {
						showState(stateBuyVipPrompt, MyApplication.userConfig.getDateBuyVipPrompt());
					} else {
						showState(stateMain, null);
					}
				} else if (messageExtra != null && TextUtils.equals(type, Strings.text(""))) {
					Boolean entryDate = (Boolean) conversationState.get(Strings.text("entryDate"));
					Boolean agreeDate = (Boolean) conversationState.get(Strings.text("agreeDate"));
					if (entryDate != null && entryDate) {
						if (MyApplication.isVip() && TextUtils.equals(entryState, Strings.text(""))
								|| TextUtils.equals(entryState, Strings.text(""))) {
							showState(stateMain, null);
						} else {
							showState(stateBuyVipPrompt, MyApplication.userConfig.getDateBuyVipPrompt());
						}
					} else if (agreeDate != null && !agreeDate) {
						if (!TextUtils.equals(entryState, Strings.text(""))
								&& (!MyApplication.isVip() || !TextUtils.equals(entryState, Strings.text("")))
								&& !MyApplication.isPrivileged()) {
							showState(stateBuyVipPrompt, MyApplication.userConfig.getBuyVipPrompt());
						} else {
							showState(stateMain, null);
						}
					} else if (agreeDate != null && agreeDate) {
						showState(stateAgreeDate, MyApplication.userConfig.getAgreeDatePrompt());
					}
				} else if (messageExtra != null && TextUtils.equals(type, Strings.text(""))) {
					Strings.text("");
				} else if (messageExtra != null && TextUtils.equals(type, Strings.text(""))) {
					Boolean enterBecoming = (Boolean) conversationState.get(Strings.text("entryDate"));
					String nameBecoming = (String) conversationState.get(Strings.text("dateId"));
					String goToBecoming;
					if (messageExtra.getDateId() != 0L) {
						goToBecoming = "" + messageExtra.getDateId();
					} else {
						goToBecoming = null;
					}

					if (TextUtils.equals(nameBecoming, goToBecoming)) {
						if (enterBecoming != null && enterBecoming) {
							if ((MyApplication.isVip() && TextUtils.equals(entryState, Strings.text("")))
									|| TextUtils.equals(entryState, Strings.text(""))
									|| MyApplication.isPrivileged()) {
								showState(stateMain, null);
							} else {
								showState(stateBuyVipPrompt, MyApplication.userConfig.getDateBuyVipPrompt());
							}
						} else {
							showState(stateReplyDate, MyApplication.userConfig.getReplyDatePrompt());
						}
					} else {
						ImMessageHelper.saveStateFlags(targetUserId, null,
								false, false, goToBecoming);
						showState(stateReplyDate, MyApplication.userConfig.getReplyDatePrompt());
					}
				} else if (messageExtra != null && TextUtils.equals(type, Strings.text(""))) {
					Boolean entryChatIn = (Boolean) conversationState.get(Strings.text("chatIn"));

					if (TextUtils.equals((String) conversationState.get(Strings.text("requestId")),
							"" + messageExtra.getRequestId())) {
						if (entryChatIn) {
							if ((MyApplication.isVip() && TextUtils.equals(entryState, Strings.text("")))
									|| TextUtils.equals(entryState, Strings.text(""))) {
								showState(stateMain, null);
							} else {
								showState(stateBuyVipPrompt, MyApplication.userConfig.getChatBuyVipPrompt());
							}
						} else {
							showState(stateTempPrompt, MyApplication.userConfig.getTempPrompt());
						}
					} else {
						ImMessageHelper.updateChatState(targetUserId,
								Strings.text(""), "" + messageExtra.getRequestId(), false);
						showState(stateTempPrompt, MyApplication.userConfig.getTempPrompt());
					}
				} else if (messageExtra != null && TextUtils.equals(type, Strings.text(""))) {
					if (!TextUtils.equals(entryState, Strings.text(""))
							|| !TextUtils.equals(entryState, Strings.text(""))) {
						ImMessageHelper.saveStateFlags(targetUserId,
								Strings.text(""), null, null, null);
						sendChatRequest(1, 200, null, true);
					}
					if ((MyApplication.isVip() && TextUtils.equals(entryState, Strings.text("")))
							|| TextUtils.equals(entryState, Strings.text(""))) {
						showState(stateMain, null);
					} else {
						showState(stateBuyVipPrompt, MyApplication.userConfig.getChatBuyVipPrompt());
					}
				}

				Logger.log(Strings.text(""), Strings.text(""));
				break;
			}
			// Recomputes the balance line and the give button for the selected goods. Posted by
			// inflateGifts with the first goods, by refreshGiftBalance in onResume, and presumably
			// by GiftsAdapter, which holds the handler. A goods with any non-zero coin price is
			// checked against coins, otherwise against cash. For example, a coin price of 30
			// against 20 coins compares as greater, so the recharge hint shows and goodsAffordable
			// becomes false.
			case 12: {
				currentGoods = (Goods) msg.obj;
				String priceText;
				if (hasCoinPrice(currentGoods.getCoinPrice(), currentGoods.getPrice())) {
					priceKey = Strings.text("");
					priceText = CommonUtils.formatNumber(MyApplication.currentUser.getCoins()
							.doubleValue()) + Strings.text("");

					// 根据余额，变更按钮文本
					if (Double.compare(currentGoods.getCoinPrice(),
							MyApplication.currentUser.getCoins() == null ? 0.0
									: MyApplication.currentUser.getCoins().doubleValue()) > 0) { // 余额不足
						giftRechargeText.setVisibility(View.VISIBLE);
						giftGiveButton.setTag(Strings.text(""));
						giftGiveButton.setText(Strings.text(""));
						goodsAffordable = false;
					} else { // 余额足够
						giftRechargeText.setVisibility(View.GONE);
						giftGiveButton.setTag(Strings.text(""));
						giftGiveButton.setText(Strings.text(""));
						goodsAffordable = true;
					}
				} else {
					priceKey = Strings.text("");
					priceText = CommonUtils.formatNumber(MyApplication.currentUser.getBalance()
							.doubleValue()) + Strings.text("");

					// 根据余额，变更按钮文本
					if (Double.compare(currentGoods.getPrice(),
							MyApplication.currentUser.getBalance() != null
									? MyApplication.currentUser.getBalance().doubleValue() : 0.0) > 0) { // 余额不足
						giftRechargeText.setVisibility(View.VISIBLE);
						goodsAffordable = false;
						giftGiveButton.setText(Strings.text(""));
						giftGiveButton.setTag(Strings.text(""));
					} else { // 余额足够
						giftRechargeText.setVisibility(View.GONE);
						giftGiveButton.setTag(Strings.text(""));
						giftGiveButton.setText(Strings.text(""));
						goodsAffordable = true;
					}
				}
				// acceptGiftPriceText is actually the balance view inside the gift-list stub,
				// found in inflateGifts, so this message relies on that stub already being
				// inflated.
				acceptGiftPriceText.setText(Strings.text("") + priceText);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Holds the "open" flag from response 501: 1 when presents are available, and 0 when the gift
	 * button was hidden instead.
	 */
	private int presentFlag = 0;

	/**
	 * The order matters. Views must be found before initIntentData changes their visibility, and
	 * targetUserId must be set before initBottomState and isConversationChanged read it. When the
	 * state has changed, request 100 is sent and initialLoad is cleared so that onResume does not
	 * run the selection a second time.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		EventReporter.onChatOpened();
		setContentView(R.layout.activity_test2_fragment);
		initViews();
		initIntentData();
		initBottomState();
		if (isConversationChanged()) {
			// 聊天状态有变化
			initialLoad = false;
			showLoading(null);
			sendChatRequest(-1, 100, null, false);
		}
		initConversationFragment();
		reportLastMessageExtra();
	}

	/**
	 * Loads the extra stored for this conversation under the VIP-id and target key. The first time
	 * an extra of one of four types is seen, it is marked read, analytics events are sent based on
	 * its type and source, and it is saved back with reported set, so those events fire once per
	 * extra.
	 */
	private void reportLastMessageExtra() {
		if (!MessageLimiter.isExempt(targetUserId)) {
			EventHelper.onChatEnter();
		}
		String extraKey = PrefsStore.getString(Strings.text("")
				+ MyApplication.getCurrentVipId().longValue() + targetUserId);
		MessageExtra extra = new JsonParser<MessageExtra>(MessageExtra.class).load(extraKey);
		if (extra != null && !extra.isReported()
				&& (TextUtils.equals(extra.getType(), Strings.text(""))
						|| TextUtils.equals(extra.getType(), Strings.text(""))
						|| TextUtils.equals(extra.getType(), Strings.text(""))
						|| TextUtils.equals(extra.getType(), Strings.text("")))) {
			ImMessageHelper.markExtraRead(targetUserId);

			if (TextUtils.equals(extra.getType(), Strings.text(""))) {
				if (extra.getSource() == 1) {
					EventHelper.onTypedMessageRead();
				} else if (extra.getSource() == 2) {
					EventHelper.onSecondarySourceRead();
				}
			} else if (TextUtils.equals(extra.getType(), Strings.text(""))) {
				if (extra.getSource() == 1) {
					EventHelper.onOtherTypedMessageRead();
				} else if (extra.getSource() == 2) {
					EventHelper.onSecondarySourceRead();
				}
			}

			extra.setReported(true);
			JsonParser.save(extraKey, extra);
		}
	}

	/**
	 * 返回false的消息类型需要单独处理底部状态
	 */
	protected boolean isPlainMessage(MessageExtra extra, String type) {
		boolean isValid = extra == null || !TextUtils.equals(type, Strings.text(""));
		if (extra != null && TextUtils.equals(type, Strings.text(""))) {
			isValid = false;
		}
		if (extra != null && TextUtils.equals(type, Strings.text(""))) {
			isValid = false;
		}
		if (extra != null && TextUtils.equals(type, Strings.text(""))) {
			isValid = false;
		}
		if (extra != null && TextUtils.equals(type, Strings.text(""))) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * The conversation type comes from the data URI's last path segment, upper-cased with
	 * Locale.US; Enum.valueOf throws if no constant matches. The old adapter contents are cleared
	 * before the new URI is set, so messages from a previous target are not left on screen.
	 * commitAllowingStateLoss lets the replacement go through even after the activity's state has
	 * been saved.
	 */
	private void initConversationFragment() {
		if (conversationFragment == null) {
			conversationFragment = new MessageConversationFragment();
		}
		Conversation.ConversationType conversationType;
		if (getIntent().getData() != null) {
			conversationType = Conversation.ConversationType.valueOf(getIntent()
					.getData().getLastPathSegment().toUpperCase(Locale.US));
		} else {
			conversationType = Conversation.ConversationType.PRIVATE;
		}

		if (conversationFragment.getMessageAdapter() != null) {
			conversationFragment.getMessageAdapter().clear();
			conversationFragment.getMessageAdapter()
					.notifyDataSetChanged();
		}

		Uri uri = Uri.parse(Strings.text("") + getApplicationInfo().packageName)
				.buildUpon().appendPath(Strings.text(""))
				.appendPath(conversationType.getName().toLowerCase())
				.appendQueryParameter(Strings.text(""), targetUserId)
				.appendQueryParameter(Strings.text(""), chatNameView.toString()).build();
		conversationFragment.setUri(uri);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.conversation_layout, conversationFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The response arrives as request code 204, where the expiry check takes place.
	 */
	protected void requestServerTime() {
		showLoading(null);
		ApiRequests.getServerTime().request(getActivity(), 204);
	}

	/**
	 * Registering as the dispatcher listener here, and clearing it in onPause, limits
	 * incoming-message callbacks to the foreground. If the VIP prompt is still showing but the
	 * user is now VIP, for instance after returning from VipActivity, a chat request is cached and
	 * sent and the panel switches to main. Cached failures are then replayed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MessageDispatcher.getInstance().setListener(this);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, Strings.text(""));
		Logger.log(Strings.text(""), Strings.text("") + targetUserId);
		if (giftStubInflated) {
			Logger.log(Strings.text(""), Strings.text(""));
			refreshGiftBalance();
		}
		if (initialLoad) {
			onMessageReceived(PrefsStore.getString(Strings.text("")
					+ MyApplication.getCurrentVipId().longValue() + targetUserId));
		}
		if (buyVipPromptLayout.getVisibility() == View.VISIBLE && MyApplication.isVip()) {
			sendChatRequest(1, 200, null, true);
			ImMessageHelper.saveFullState(targetUserId,
					Strings.text(""), null, null, null, null,
					null, null, null);
			showState(stateMain, null);
		}

		resendPendingMessages();

		// 清理发送失败消息
		MessageRecallHelper.processPending(targetUserId);
	}

	@Override
	public void resendPendingMessages() {
		// 重发缓存的文本消息
		String s = PrefsStore.getString(Strings.text("failedMessage")
				+ MyApplication.currentUser.getVipId().longValue() + targetUserId);
		if (!TextUtils.isEmpty(s)) {
			String[] msg = s.split(Strings.text("@@"));
			resendTextMessage(msg[0], msg[1], msg[2], msg[3]);
		}
		// 重发缓存的请求
		String s2 = PrefsStore.getString(Strings.text("failedRequest")
				+ MyApplication.currentUser.getVipId().longValue() + targetUserId);
		if (!TextUtils.isEmpty(s2)) {
			String[] parts = s2.split(Strings.text("@@"));
			resendChatRequest(parts[0], parts[1], 300);
		}
	}

	/**
	 * 发送缓存的消息
	 */
	private void resendTextMessage(final String msg, final String customMsg,
			final String msgType, String msgId) {
		try {
			int id = Integer.parseInt(msgId);
			RongIM.getInstance().deleteMessages(new int[] { id }, null);
		} catch (NumberFormatException e) {
		}

		TextMessage rongMessage = TextMessage.obtain(msg);
		if (!TextUtils.isEmpty(customMsg)) {
			rongMessage.setExtra(customMsg);
		}
		RongIM.getInstance().sendMessage(
				Conversation.ConversationType.PRIVATE, "" + targetUserId,
				rongMessage, null, null,
				new RongIMClient.SendMessageCallback() {

					@Override
					public void onSuccess(Object t) {
						onSent((Integer) t);
					}

					public void onSent(Integer t) {
						Logger.log(Strings.text(""), Strings.text(""));
						PrefsStore.putString(Strings.text("failedMessage")
								+ MyApplication.currentUser.getVipId().longValue()
								+ targetUserId, null);
					}

					@Override
					public void onError(Integer errorCode, RongIMClient.ErrorCode e) {
						Logger.log(Strings.text(""), Strings.text(""));
						PrefsStore.putString(Strings.text("failedMessage")
								+ MyApplication.currentUser.getVipId().longValue()
								+ targetUserId,
								msg + Strings.text("@@") + customMsg + Strings.text("@@")
										+ msgType + Strings.text("@@") + errorCode);
					}
				}, null);
	}

	/**
	 * Code 300 shares the 200 handling in onRequestSuccess, and onRequestError skips the base
	 * error handling for 300, so a failed background retry shows nothing. A non-numeric code is
	 * dropped silently.
	 */
	private void resendChatRequest(String serCode, String method, int requestCode) {
		try {
			int code = Integer.parseInt(serCode);
			ApiRequests.enterChat(targetUserId, code, method).request(this, requestCode);
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Only the replay code 300 is kept away from BaseActivity's error handling.
	 */
	@Override
	public void onRequestError(int requestCode) {
		if (requestCode != 300) {
			super.onRequestError(requestCode);
		}
	}

	/**
	 * Re-posts message 12 so the balance and button text catch up after returning from recharge
	 * screens.
	 */
	private void refreshGiftBalance() {
		handler.obtainMessage(12, currentGoods).sendToTarget();
	}

	/**
	 * With a data URI, the title and target id come from its query parameters, the target is also
	 * stored in MyApplication.pendingTarget and the title is persisted. Without one, the title is
	 * read back from prefs and targetUserId keeps its previous value. The tips bar shows only the
	 * first time, because the boolean pref is flipped to false.
	 */
	private void initIntentData() {
		chatTitle = "";
		if (getIntent().getData() != null) {
			chatTitle = getIntent().getData().getQueryParameter(Strings.text(""));
			targetUserId = getIntent().getData().getQueryParameter(Strings.text(""));
			MyApplication.pendingTarget = targetUserId;
			chatNameView.setText(chatTitle);
			PrefsStore.putString(Strings.text(""), chatTitle);
		} else {
			chatTitle = PrefsStore.getString(Strings.text(""));
			if (chatTitle == null) {
				chatTitle = "";
			}
		}
		if (MessageLimiter.isLimitEnabled(targetUserId)) {
			topReportText.setVisibility(View.VISIBLE);
			if (PrefsStore.getBoolean(Strings.text(""), true)) {
				PrefsStore.putBoolean(Strings.text(""), false);
				tipsLayout.setVisibility(View.VISIBLE);
			}
		}
		voiceButtonLayout.setVisibility((MyApplication.isPrivileged()
				&& CallManager.isUserReady() && !MessageLimiter.isExempt(targetUserId))
				? View.VISIBLE : View.GONE);
		giftButtonLayout.setVisibility((MyApplication.isPrivileged()
				&& !MyApplication.isConfigEmpty() && !MessageLimiter.isExempt(targetUserId))
				? View.VISIBLE : View.GONE);
		replyButtonLayout.setVisibility(!TextUtils.equals(targetUserId,
				Strings.text("")) ? View.GONE : View.VISIBLE);
	}

	/**
	 * The default panel before any message is processed: VIP prompt for non-VIP users who are not
	 * exempt, main otherwise.
	 */
	private void initBottomState() {
		if (!MessageLimiter.isExempt(targetUserId) && !MyApplication.isVip()) {
			showState(stateBuyVipPrompt, MyApplication.userConfig.getChatBuyVipPrompt());
		} else {
			showState(stateMain, null);
		}
	}

	/**
	 * Repeats onCreate's intent handling for the new target. The views, the default bottom state
	 * and the read report are left as they were.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initIntentData();
		if (isConversationChanged()) {
			// 聊天状态有变化
			initialLoad = false;
			showLoading(null);
			sendChatRequest(-1, 100, null, false);
		}
		initConversationFragment();
	}

	/**
	 * Compares a per-target stored timestamp with a global one, both parsed as epoch-millisecond
	 * strings, so Long.parseLong throws on anything else. An empty per-target value is filled in
	 * and counts as changed. A negative compareDate result copies the global value in and counts
	 * as changed. The final line forces true unless a state map exists whose chat state matches
	 * the constant.
	 */
	private boolean isConversationChanged() {
		boolean changed;
		String processActivedConversationId = PrefsStore.getString(Strings.text("")
				+ MyApplication.getCurrentVipId().longValue() + targetUserId);
		String thisActivedConversationId = PrefsStore.getString(Strings.text(""));
		if (TextUtils.isEmpty(processActivedConversationId)) {
			PrefsStore.putString(Strings.text("")
					+ MyApplication.getCurrentVipId().longValue() + targetUserId,
					thisActivedConversationId);
			changed = true;
		} else {
			int compareResult = CommonUtils.compareDate(
					new Date(Long.parseLong(processActivedConversationId)),
					new Date(Long.parseLong(thisActivedConversationId)));
			if (compareResult == 0) {
				changed = false;
			} else if (compareResult < 0) {
				PrefsStore.putString(Strings.text("")
						+ MyApplication.getCurrentVipId().longValue() + targetUserId,
						thisActivedConversationId);
				changed = true;
			} else {
				changed = false;
			}
		}
		ConcurrentHashMap<String, Object> state = ImMessageHelper.getConversationState(targetUserId);
		return state != null && TextUtils.equals(Strings.text(""),
				(String) state.get(Strings.text("chatState"))) ? changed : true;
	}

	/**
	 * Targets under MessageLimiter limits cannot be left on the cover or the VIP prompt: they get
	 * a notice and the main panel instead. Codes 2, 4, 5 and 6 use the say-hello container, 8 and
	 * 9 the date container, and all others the common container. For example, quick reply (4)
	 * makes sayHelloLayout visible and shows quickReplyLayout.
	 */
	private void showState(int state, String statelDefaultPrompt) {
		if ((state == stateHidden || state == stateBuyVipPrompt)
				&& MessageLimiter.isLimited(targetUserId)) {
			MessageLimiter.showLimitNotice(this);
			state = stateMain;
		}
		setStatePrompt(state, statelDefaultPrompt);
		if (state != 2 && state != 4 && state != 5 && state != 6) {
			if (state != 8 && state != 9) {
				dateOperationLayout.setVisibility(View.GONE);
				sayHelloLayout.setVisibility(View.GONE);
				bottomCommonLayout.setVisibility(View.VISIBLE);
				showCommonState(state);
			} else {
				bottomCommonLayout.setVisibility(View.GONE);
				sayHelloLayout.setVisibility(View.GONE);
				dateOperationLayout.setVisibility(View.VISIBLE);
				showDateState(state);
			}
		} else {
			bottomCommonLayout.setVisibility(View.GONE);
			dateOperationLayout.setVisibility(View.GONE);
			sayHelloLayout.setVisibility(View.VISIBLE);
			showSayHelloState(state);
		}
	}

	/**
	 * An empty or null prompt leaves the view's existing text in place, so calls with null keep
	 * whatever text was set last.
	 */
	private void setStatePrompt(int state, String statelDefaultPrompt) {
		if (!TextUtils.isEmpty(statelDefaultPrompt)) {
			if (state == stateGiftPrompt) {
				giftPromptText.setText(statelDefaultPrompt);
			} else if (state == stateBuyVipPrompt) {
				buyVipPromptText.setText(statelDefaultPrompt);
			} else if (state == stateReplyDate) {
				replyDatePromptText.setText(statelDefaultPrompt);
			} else if (state == stateAgreeDate) {
				agreeDatePromptText.setText(statelDefaultPrompt);
			} else if (state == stateTempPrompt) {
				tempPromptText.setText(statelDefaultPrompt);
			}
		}
	}

	/**
	 * Code 0 shows the cover over the input. Code 1 hides every prompt and any inflated stub. Code
	 * 3 hands over to showFreeChatState. Code 7 shows the remaining free chats as limit minus
	 * used; for example, a limit of 3 with 1 used shows 2. Code 10 shows the temporary prompt. Any
	 * other code changes nothing.
	 */
	private void showCommonState(int state) {
		switch (state) {
		case 0:
			quickReplyLayout.setVisibility(View.GONE);
			optionGroupStub.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			buyVipPromptLayout.setVisibility(View.GONE);
			freeChatLayout.setVisibility(View.GONE);
			tempPromptLayout.setVisibility(View.GONE);
			bottomCoverLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			bottomCoverLayout.setVisibility(View.GONE);
			quickReplyLayout.setVisibility(View.GONE);
			optionGroupStub.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			buyVipPromptLayout.setVisibility(View.GONE);
			freeChatLayout.setVisibility(View.GONE);
			tempPromptLayout.setVisibility(View.GONE);
			if (acceptGiftInflated) {
				acceptGiftStub.setVisibility(View.GONE);
			}
			if (giftStubInflated) {
				giftStub.setVisibility(View.GONE);
			}
			break;
		case 3:
			bottomCoverLayout.setVisibility(View.GONE);
			quickReplyLayout.setVisibility(View.GONE);
			optionGroupStub.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			tempPromptLayout.setVisibility(View.GONE);
			showFreeChatState();
			if (giftStubInflated) {
				Logger.log(Strings.text(""), Strings.text(""));
				giftStub.setVisibility(View.GONE);
			}
			break;
		case 7:
			bottomCoverLayout.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			buyVipPromptLayout.setVisibility(View.GONE);
			quickReplyLayout.setVisibility(View.GONE);
			freeChatLayout.setVisibility(View.VISIBLE);
			tempPromptLayout.setVisibility(View.GONE);
			// 设置免费试聊次数
			freeChatPromptText.setText(Strings.text("")
					+ (MyApplication.userConfig.getFreeChatLimit() - MyApplication.userConfig.getFreeChatUsed())
					+ Strings.text(""));
			break;
		case 10:
			quickReplyLayout.setVisibility(View.GONE);
			optionGroupStub.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			buyVipPromptLayout.setVisibility(View.GONE);
			freeChatLayout.setVisibility(View.GONE);
			bottomCoverLayout.setVisibility(View.GONE);
			tempPromptLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Switches between the two prompts inside the date container. Codes other than 8 and 9 leave
	 * both as they are.
	 */
	private void showDateState(int state) {
		switch (state) {
		case 9:
			replyDatePromptLayout.setVisibility(View.GONE);
			agreeDatePromptLayout.setVisibility(View.VISIBLE);
			break;
		case 8:
			agreeDatePromptLayout.setVisibility(View.GONE);
			replyDatePromptLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Code 2 shows the gift prompt only when the config switch is 1, otherwise it falls back to
	 * showChatOrVipPrompt, which calls showState again. Code 5 shows or inflates the option group,
	 * and code 6 the gift card. An inflated card is rebound only when both currentGoods and the
	 * extra's goods exist.
	 */
	private void showSayHelloState(int state) {
		switch (state) {
		case 2:
			bottomCoverLayout.setVisibility(View.GONE);
			quickReplyLayout.setVisibility(View.GONE);
			optionGroupStub.setVisibility(View.GONE);
			buyVipPromptLayout.setVisibility(View.GONE);
			freeChatLayout.setVisibility(View.GONE);
			if (giftStubInflated) {
				giftStub.setVisibility(View.GONE);
			}
			if (MyApplication.userConfig.getGiftPromptSwitch() == 1) {
				giftPromptLayout.setVisibility(View.VISIBLE);
			} else {
				showChatOrVipPrompt();
			}
			break;
		case 4:
			bottomCoverLayout.setVisibility(View.GONE);
			optionGroupStub.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			buyVipPromptLayout.setVisibility(View.GONE);
			freeChatLayout.setVisibility(View.GONE);
			quickReplyLayout.setVisibility(View.VISIBLE);
			if (giftStubInflated) {
				Logger.log(Strings.text(""), Strings.text(""));
				giftStub.setVisibility(View.GONE);
			}
			break;
		case 5:
			bottomCoverLayout.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			buyVipPromptLayout.setVisibility(View.GONE);
			freeChatLayout.setVisibility(View.GONE);
			quickReplyLayout.setVisibility(View.GONE);
			if (optionGroupInflated) {
				optionGroupStub.setVisibility(View.VISIBLE);
			} else {
				inflateOptionGroup(messageExtra);
			}
			break;
		case 6:
			bottomCoverLayout.setVisibility(View.GONE);
			giftPromptLayout.setVisibility(View.GONE);
			buyVipPromptLayout.setVisibility(View.GONE);
			freeChatLayout.setVisibility(View.GONE);
			quickReplyLayout.setVisibility(View.GONE);
			if (optionGroupInflated) {
				optionGroupStub.setVisibility(View.GONE);
			}
			if (acceptGiftInflated) {
				if (currentGoods != null && messageExtra.getGoods() != null) {
					bindAcceptGift(messageExtra.getFromName());
				}
				acceptGiftStub.setVisibility(View.VISIBLE);
			} else {
				inflateAcceptGift(messageExtra);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Main for VIP users with the matching state, for the other matching state, or for privileged
	 * users, and the VIP prompt otherwise. With no state map, nothing changes.
	 */
	private void showChatOrVipPrompt() {
		conversationState = ImMessageHelper.getConversationState(targetUserId);
		if (conversationState != null) {
			String chatState = (String) conversationState.get(Strings.text("chatState"));
			if ((MyApplication.isVip() && TextUtils.equals(chatState, Strings.text("")))
					|| TextUtils.equals(chatState, Strings.text(""))
					|| MyApplication.isPrivileged()) {// vip
				showState(stateMain, null);
			} else {// 超过次数
				showState(stateBuyVipPrompt, MyApplication.userConfig.getBuyVipPrompt());
			}
		}
	}

	/**
	 * A free-chat limit of -1 means unlimited and goes to main. When the used count reaches the
	 * limit, the VIP prompt layout is shown directly rather than through showState, so no limiter
	 * check or prompt text applies. Otherwise code 7 shows the free-chat entry.
	 */
	private void showFreeChatState() {
		if (MyApplication.userConfig.getFreeChatLimit() == -1) {
			showState(stateMain, null);
		} else if (MyApplication.userConfig.getFreeChatUsed() >= MyApplication.userConfig.getFreeChatLimit()) {// 免费聊天完毕
			EventReporter.onFreeChatUsedUp();
			buyVipPromptLayout.setVisibility(View.VISIBLE);
			freeChatLayout.setVisibility(View.GONE);
		} else {
			showState(stateFreeChat, null);
		}
	}

	/**
	 * An empty stored entry id is replaced with a constant, and a missing state map leaves it
	 * null. The reply comes back as request code 101.
	 */
	private void requestQuickReply(int dialogId) {
		String entryId = null;
		showLoading(null);
		conversationState = ImMessageHelper.getConversationState(targetUserId);
		if (conversationState != null) {
			entryId = (String) conversationState.get(Strings.text("entryId"));
			if (TextUtils.isEmpty(entryId)) {
				entryId = Strings.text("");
			}
		}
		ApiRequests.getQuickReply(targetUserId, entryId, dialogId)
				.requestWithLabel(getActivity(), 101, Strings.text(""));
	}

	/**
	 * 收取或拒绝礼物
	 */
	private void handleGift(Goods goods, boolean accept) {
		showLoading(Strings.text(""));
		ApiRequests.acceptGift(goods.getId(), accept)
				.requestWithLabel(getActivity(), 202, Strings.text(""));
	}

	/**
	 * Long.parseLong throws for a non-numeric target id. The list comes back as request code 201.
	 */
	private void requestGifts() {
		showLoading(Strings.text(""));
		ApiRequests.getGiftList(Long.parseLong(targetUserId))
				.requestWithLabel(getActivity(), 201, Strings.text(""));
	}

	/**
	 * The result comes back as request code 203. The only caller passes enterId 2 and dialogId 0,
	 * with numIn set to 1 or 0 according to priceKey.
	 */
	private void sendGift(int enterId, long gid, int numIn, String toId, int dialogId) {
		showLoading(Strings.text(""));
		ApiRequests.giveGift(gid, numIn, dialogId, Long.parseLong(toId), enterId, 0L)
				.requestWithLabel(getActivity(), 203, Strings.text(""));
	}

	private void sendChatRequest(int msgType, int serCode, String method, boolean setCache) {
		Logger.log(Strings.text(""), Strings.text("") + targetUserId);
		showLoading(null);
		ApiRequests.enterChat(targetUserId, msgType, method).request(this, serCode);
		// 缓存请求参数，失败后重发
		if (setCache && serCode == 200) {
			PrefsStore.putString(Strings.text("failedRequest")
					+ MyApplication.currentUser.getVipId().longValue() + targetUserId,
					msgType + Strings.text("@@") + method);
		}
	}

	/**
	 * error is read once from the response JSON, and 0 means success in the cases that check it.
	 * Most cases hide the loading view first, because each matching request showed it.
	 */
	@Override
	public void onRequestSuccess(ResponseWrapper resp, int serCode) {
		JSONObject json = resp.getJson();
		int error = json.optInt(Strings.text(""));
		switch (serCode) {
		// The initial chat entry from onCreate or onNewIntent. It saves the returned chat state
		// and character id, then runs message 11 with the stored key, because initialLoad was
		// cleared and onResume skipped that step.
		case 100: {
			hideLoading();
			if (error == 0) {
				int characterId = json.optInt(Strings.text(""));
				String chatState = json.optString(Strings.text(""));
				// 请求成功，转换消息
				ImMessageHelper.saveFullState(targetUserId,
						chatState, null, null, "" + characterId,
						null, null, null, null);
				hasFreeChat = isFreeChat(chatState);
				onMessageReceived(PrefsStore.getString(Strings.text("")
						+ MyApplication.getCurrentVipId().longValue() + targetUserId));
			} else {
				showToast(resp.getJson().optString(Strings.text("")));
			}
			break;
		}
		// A quick reply with content shows that panel; without content, the result is main for VIP
		// users and the VIP prompt otherwise. In every successful case, a chat request is cached
		// and sent, and the greet id is saved, or a constant when there is none.
		case 101:
			hideLoading();
			if (error == 0) {
				greet = JsonBeanParser.parseGreet(resp.getJson());
				if (!TextUtils.isEmpty(greet.getContent())) {
					quickReplyContentText.setText(greet.getContent());
					showState(stateQuickReply, null);
				} else if (MyApplication.isVip()) {
					showState(stateMain, null);
				} else {
					showState(stateBuyVipPrompt, MyApplication.userConfig.getBuyVipPrompt());
					EventReporter.onBuyVipPromptShown();
				}
				sendChatRequest(1, 200, null, true);
				ImMessageHelper.saveFullState(targetUserId,
						Strings.text(""), greet != null && greet.getId() != null
								? "" + greet.getId().intValue() : Strings.text(""),
						true, null, null, null, null, null);
			} else {
				showToast(resp.getJson().optString(Strings.text("")));
			}
			break;
		case 102:
			if (error == 0) {
				Logger.log(Strings.text(""), Strings.text(""));
			} else {
				showToast(resp.getJson().optString(Strings.text("")));
			}
			break;
		// The reply to the call-status report sent by case 331. Only the order id is logged.
		case 110: // 礼物支付订单
			if (json.optInt(Strings.text("")) == 0) {
				int orderId = JsonBeanParser.parseOrder(resp.getJson()).getOrderId();
				Logger.log(Strings.text(""), Strings.text("") + orderId);
			}
			break;
		// The cached request is cleared before error is checked, so a failed reply is not retried.
		// A non-VIP user gets the chat VIP prompt here only when message 3 set needsRefresh. A
		// pending free chat is counted at most once.
		case 200:
		case 300: {
			hideLoading();
			// 删除缓存的请求
			PrefsStore.putString(Strings.text("failedRequest")
					+ MyApplication.currentUser.getVipId().longValue() + targetUserId, null);
			if (error == 0) {
				// 请求成功，转换消息
				int serial = json.optInt(Strings.text(""));
				String chatState = json.optString(Strings.text(""));
				hasFreeChat = isFreeChat(chatState);
				if ((MyApplication.isVip() && TextUtils.equals(chatState, Strings.text("")))
						|| TextUtils.equals(chatState, Strings.text(""))) {// vip
					showState(stateMain, null);
				} else if (needsRefresh) {
					needsRefresh = false;
					showState(stateBuyVipPrompt, MyApplication.userConfig.getChatBuyVipPrompt());
				}
				ImMessageHelper.saveFullState(targetUserId, chatState, null,
						null, "" + serial, null, null, null, null);
				if (pendingFreeChat) {
					pendingFreeChat = false;
					MyApplication.userConfig.setFreeChatUsed(MyApplication.userConfig.getFreeChatUsed() + 1);
				}
			} else {
				showToast(resp.getJson().optString(Strings.text("")));
			}
			break;
		}
		// The first goods becomes the selection and the prompt is hidden. The existing adapter is
		// refilled, or the stub is inflated the first time. An empty or null list leaves the panel
		// unchanged.
		case 201: {// 获取礼物列表
			hideLoading();
			if (error == 0) {
				ArrayList<Goods> goodArray = JsonBeanParser.parseGoodsList(json);
				if (goodArray != null && goodArray.size() > 0) {
					currentGoods = goodArray.get(0);
					giftPromptLayout.setVisibility(View.GONE);
					if (giftStubInflated) {
						giftAdapter.updateGoods(goodArray);
						giftStub.setVisibility(View.VISIBLE);
					} else {
						inflateGifts(goodArray);
					}
				}
			} else {
				showToast(resp.getJson().optString(Strings.text("")));
			}
			break;
		}
		// Updates a user field and the coin or cash balance, chosen by currency type 0 or 1, when
		// present. It then saves the user, removes the stored extra, clears the flag and runs the
		// panel selection again.
		case 202:// 收礼物与拒绝礼物
			hideLoading();
			if (error == 0) {
				if (!json.isNull(Strings.text(""))) {
					MyApplication.currentUser.setHeight(Integer.valueOf(json.optInt(Strings.text(""))));
				}
				if (!json.isNull(Strings.text(""))) {
					// 更新余额
					if (MyApplication.currentUser.getCurrencyType().intValue() == 0) {
						MyApplication.currentUser.setCoins(Long.valueOf(json.optLong(Strings.text(""))));
					} else if (MyApplication.currentUser.getCurrencyType().intValue() == 1) {
						MyApplication.currentUser.setBalance(Long.valueOf(json.optLong(Strings.text(""))));
					}
				}
				MyApplication.saveUserData();
				JsonParser.remove(currentMessageId);
				ImMessageHelper.saveFullState(targetUserId, null, null, false,
						null, null, null, null, null);
				onMessageReceived(PrefsStore.getString(Strings.text("")
						+ MyApplication.getCurrentVipId().longValue() + targetUserId));
			} else {
				showToast(resp.getJson().optString(Strings.text("")));
			}
			break;
		// A non-zero returned id triggers sendGiftMessage, whose success callback hides the gift
		// panel and re-selects. Coin and cash balances are then updated from the response.
		case 203: {
			hideLoading();
			long charmid = 0L;
			if (error == 0) {
				EventReporter.onGiftGiven();
				if (!json.isNull(Strings.text(""))) {
					int height = json.optInt(Strings.text(""));
					MyApplication.currentUser.setHeight(Integer.valueOf(height));
				}
				if (!json.isNull(Strings.text(""))) {
					charmid = json.optLong(Strings.text(""));
				}
				if (!json.isNull(Strings.text(""))) {
					currentGoods.setRecordId(json.optLong(Strings.text("")));
				}
				if (charmid != 0L) {
					sendGiftMessage(currentGoods, charmid);
				}
				MyApplication.updateBalance(Double.valueOf(json.optDouble(Strings.text("coins"))),
						Double.valueOf(json.optDouble(Strings.text("balance"))));
			} else {
				showToast(resp.getJson().optString(Strings.text("")));
			}
			break;
		}
		// The server date is parsed at day precision ("yyyy-MM-dd") and compared with the extra's
		// expiry in milliseconds. Before expiry, code 6 shows the gift card for the extra's goods.
		// Otherwise the flag is cleared and the chat state picks main or the VIP prompt.
		case 204: {
			hideLoading();
			if (error == 0) {
				String serverTime = json.optString(Strings.text(""));
				long expireTime = messageExtra.getExpireTime();
				Date currentDate = CommonUtils.parseDate(serverTime, Strings.text("yyyy-MM-dd"));
				Date expireDate = new Date(expireTime);

				if (messageExtra.getGoods() != null) {
					currentGoods = messageExtra.getGoods();
				}
				if (currentDate.before(expireDate)) {
					Logger.log(Strings.text(""), Strings.text(""));
					showState(stateDateAgreed, null);
					break;
				}
				String entryEnter = (String) ImMessageHelper.getConversationState(
						targetUserId).get(Strings.text("chatState"));
				ImMessageHelper.saveFullState(targetUserId, null, null,
						false, null, null, null, null, null);
				if (TextUtils.equals(entryEnter, Strings.text(""))) {
					if (MyApplication.isVip()) {// vip
						showState(stateMain, null);
					} else {// 超过次数
						showState(stateBuyVipPrompt, MyApplication.userConfig.getBuyVipPrompt());
					}
				} else {
					showState(stateBuyVipPrompt, MyApplication.userConfig.getBuyVipPrompt());
				}
			} else {
				showToast(resp.getJson().optString(Strings.text("")));
			}
			break;
		}
		// Status 1 opens the call screen as an outgoing call in mode 1002, unless caller and
		// callee are the same. chatUser can still be null while request 601 is pending, which
		// shows a toast. Any response with error 0 also updates the cash balance. Other errors
		// report a failed call under code 110.
		case 331: {
			hideLoading();
			JSONObject respJson = resp.getJson();
			if (respJson.optInt(Strings.text("")) == 0) {
				if (respJson.optInt(Strings.text("status")) == 1) {
					EventHelper.logEventUpperA();
					Agora agora = JsonBeanParser.parseAgora(resp.getJson());
					if (TextUtils.equals(agora.getCallerId(), agora.getCalleeId())) {
						showToast(Strings.text(""));
						break;
					}
					if (chatUser != null) {
						launch(ChatSingleCallActivity.class, Strings.text("user"), chatUser,
								Strings.text("agora"), agora, Strings.text("incoming"),
								Boolean.valueOf(false), Strings.text("callMode"), Integer.valueOf(1002));
					} else {
						showToast(Strings.text(""));
					}
				} else {
					EventHelper.logEventUpperB();
					String message = json.optString(Strings.text(""));
					showToast(TextUtils.isEmpty(message) ? Strings.text("") : message);
				}

				// 获取余额并保存
				if (!respJson.isNull(Strings.text(""))) {
					MyApplication.updateBalance(null,
							Double.valueOf(respJson.optDouble(Strings.text("balance"))));
				}
				break;
			}
			showToast(Strings.text(""));
			ApiRequests.reportCallStatus(2, 4, System.currentTimeMillis(), 0, 0)
					.requestWithLabel(getActivity(), 110, Strings.text(""));
			break;
		}
		// Records the date as entered with its id, and counts the reply against the daily limit
		// for non-VIP users, which the reply-date click checks. It then picks the panel, sends the
		// reply event with handler code 1, flushes the pending notice and clears a per-date pref
		// entry when it holds the constant.
		case 401: {// 回应约会
			hideLoading();
			if (error == 0) {
				showToast(Strings.text(""));
				ImMessageHelper.saveStateFlags(targetUserId, null, true,
						false, "" + messageExtra.getDateId());

				if (!MyApplication.isVip()) {
					MyApplication.userConfig.setUsedCount(MyApplication.userConfig.getUsedCount() + 1);
					Logger.log(Strings.text(""),
							Strings.text("") + MyApplication.userConfig.getUsedCount());
				}

				// 处理页面状态
				conversationState = ImMessageHelper.getConversationState(targetUserId);
				if (conversationState != null) {
					String chatState = (String) conversationState.get(Strings.text("chatState"));
					hasFreeChat = isFreeChat(chatState);
					if (!TextUtils.equals(chatState, Strings.text(""))
							&& (!MyApplication.isVip() || !TextUtils.equals(chatState, Strings.text("")))
							&& !MyApplication.isPrivileged()) {
						showState(stateBuyVipPrompt, MyApplication.userConfig.getDateBuyVipPrompt());
					} else {
						showState(stateMain, null);
					}
				}

				String eventJson = JsonBuilder.buildDateReply(Strings.text(""),
						messageExtra.getDateId(), json.optLong(Strings.text("")),
						MyApplication.currentUser.getVipId().longValue(), Strings.text(""));
				ImMessageHelper.sendTextMessage(Strings.text(""), targetUserId, eventJson, handler, 1);

				ImMessageHelper.flushPendingNotice(targetUserId);

				if (messageExtra.getSource() == 1) {
					EventHelper.onDateReplied();
				}
				if (TextUtils.equals(PrefsStore.getString(Strings.text("")
						+ messageExtra.getDateId()), Strings.text(""))) {
					PrefsStore.putString(Strings.text("") + messageExtra.getDateId(), null);
				}
			} else {
				showToast(resp.getJson().optString(Strings.text("")));
			}
			break;
		}
		// The agreed count grows only when a limit is set (not -1), which matches the check in the
		// agree click. The state is saved with the agree flag, and the agree event is sent with
		// handler code 2.
		case 402: {// 同意约会返回
			hideLoading();
			if (error == 0) {
				showToast(Strings.text(""));
				if (MyApplication.userConfig.getAgreeDateLimit() != -1) {
					MyApplication.userConfig.setAgreeDateUsed(MyApplication.userConfig.getAgreeDateUsed() + 1);
				}
				conversationState = ImMessageHelper.getConversationState(targetUserId);
				String chatState = (String) conversationState.get(Strings.text("chatState"));
				if (!TextUtils.equals(chatState, Strings.text(""))) {
					ImMessageHelper.saveStateFlags(targetUserId,
							Strings.text(""), null, true, null);
				} else {
					ImMessageHelper.saveStateFlags(targetUserId,
							null, null, true, null);
				}
				if (!TextUtils.equals(chatState, Strings.text("")) && !MyApplication.isVip()) {
					showState(stateBuyVipPrompt, MyApplication.userConfig.getDateBuyVipPrompt());
				} else {
					showState(stateMain, null);
				}
				String eventJson = JsonBuilder.buildDateAgree(Strings.text(""),
						messageExtra.getDateId(), json.optLong(Strings.text("")));
				ImMessageHelper.sendTextMessage(Strings.text(""), targetUserId, eventJson, handler, 2);
			} else {
				showToast(resp.getJson().optString(Strings.text("")));
			}
			break;
		}
		// When presents are open, the popup is built and shown; an empty list shows nothing. When
		// closed, the gift button is hidden. showPresentPopup requests this only while
		// presentPopup is null.
		case 501: {// 获取礼物列表
			hideLoading();
			if (error == 0) {
				if (json.optBoolean(Strings.text("open"))) {
					presentFlag = 1;
					List<Present> presentList = JsonBeanParser.parsePresentList(json);
					if (presentList != null && presentList.size() > 0) {
						initPresentPopup(presentList);
						showPresentPopup();
					}
				} else {
					presentFlag = 0;
					giftButtonLayout.setVisibility(View.GONE);
				}
			} else {
				showToast(resp.getJson().optString(Strings.text("")));
			}
			break;
		}
		// On success, a text message describing the chosen present is sent and the cash balance is
		// updated. On failure, the selection is cleared.
		case 502:// 赠送礼物
			hideLoading();
			if (error == 0) {
				if (selectedPresent != null) {
					sendPresentMessage(selectedPresent.getId(), selectedPresent.getName(),
							"" + selectedPresent.getPrice(), selectedPresent.getCount(),
							selectedPresent.getCharm());
				}
				// 更新余额
				MyApplication.updateBalance(null, Double.valueOf(json.optDouble(Strings.text("balance"))));
				break;
			}
			showToast(resp.getJson().optString(Strings.text("")));
			selectedPresent = null;
			break;
		// Builds chatUser from the fetched profile with fixed type 1, gender 0 and age 22, and
		// stores the profile in the local database for later lookups.
		case 601:// 获取用户信息
			hideLoading();
			if (error == 0) {
				UserInfo userInfo = JsonBeanParser.parseUserInfo(json);
				UserInfoDao.saveUserInfo(userInfo);

				chatUser = new User();
				chatUser.setType(1);
				chatUser.setId(Long.valueOf(targetUserId));
				chatUser.setNickname(userInfo.getName());
				chatUser.setGender(Integer.valueOf(0));
				chatUser.setAge(Integer.valueOf(22));
				chatUser.setAvatar(userInfo.getPortraitUri().toString());
				chatUser.setExtra(MyApplication.getStoredStringI());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks in the memory cache, then the database, then the network. The network path is
	 * asynchronous, so chatUser stays null until response 601 arrives.
	 */
	private void loadChatUser() {
		// 确定当前单聊对象
		UserInfo targetInfo = MyApplication.userInfoCache.get(targetUserId);
		if (targetInfo == null) {
			// 缓存里面没有该对象信息，取本地数据库
			targetInfo = UserInfoDao.getUserInfo(targetUserId);
		}
		if (targetInfo == null) {
			// 如果仍然为空，则调接口
			ApiRequests.getUserInfo(targetUserId).request(getActivity(), 601);
		} else if (targetInfo != null) {
			chatUser = new User();
			chatUser.setType(1);
			chatUser.setId(Long.valueOf(targetUserId));
			chatUser.setNickname(targetInfo.getName());
			chatUser.setGender(Integer.valueOf(0));
			chatUser.setAge(Integer.valueOf(22));
			chatUser.setAvatar(targetInfo.getPortraitUri().toString());
			chatUser.setExtra(MyApplication.getStoredStringI());
		}
	}

	/**
	 * True only when the state equals one Strings constant. A null state is false unless that
	 * constant is null.
	 */
	private boolean isFreeChat(String state) {
		return TextUtils.equals(state, Strings.text(""));
	}

	/**
	 * Only views outside the stubs are looked up here. Stub contents are found after each stub is
	 * inflated, and the three stubs report their inflation to onInflate.
	 */
	private void initViews() {
		tempPromptLayout = (LinearLayout) findViewById(R.id.yh_chat_temp_prompt_ll);
		tempPromptText = (TextView) findViewById(R.id.yh_chat_temp_prompt_tx);
		bottomCommonLayout = (RelativeLayout) findViewById(R.id.conversation_common_buttom_rl);
		replyDatePromptLayout = (LinearLayout) findViewById(R.id.yh_chat_replydate_prompt_ll);
		replyDatePromptText = (TextView) findViewById(R.id.yh_chat_replydate_prompt_tx);
		sayHelloLayout = (RelativeLayout) findViewById(R.id.conversation_sayhello_buttom_rl);
		dateOperationLayout = (RelativeLayout) findViewById(R.id.conversation_dateOperation_buttom_rl);
		freeChatPromptText = (TextView) findViewById(R.id.yh_chat_free_chat_promt_tx);
		agreeDatePromptLayout = (LinearLayout) findViewById(R.id.yh_chat_agreedate_prompt_ll);
		agreeDatePromptText = (TextView) findViewById(R.id.yh_chat_agreedate_prompt_tx);
		freeChatLayout = (LinearLayout) findViewById(R.id.yh_chat_free_chat_ll);
		acceptGiftStub = (ViewStub) findViewById(R.id.yh_chat_accept_gift_viewstub);
		giftPromptLayout = (LinearLayout) findViewById(R.id.yh_chat_gift_prompt_ll);
		giftPromptText = (TextView) findViewById(R.id.yh_chat_gift_prompt_tx);
		buyVipPromptLayout = (LinearLayout) findViewById(R.id.yh_chat_buyvip_prompt_ll);
		buyVipPromptText = (TextView) findViewById(R.id.yh_chat_buyvip_prompt_tx);
		optionGroupStub = (ViewStub) findViewById(R.id.yh_chat_option_group_viewstub);
		giftStub = (ViewStub) findViewById(R.id.yh_chat_gift_viewstub);
		quickReplyLayout = (RelativeLayout) findViewById(R.id.yh_chat_quick_reply_rl);
		quickReplyContentText = (TextView) findViewById(R.id.yh_chat_quick_reply_content_tx);
		chatNameView = (TextView) findViewById(R.id.chat_name);
		backLayout = (LinearLayout) findViewById(R.id.yh_chat_back_ly);
		bottomCoverLayout = (RelativeLayout) findViewById(R.id.yh_chat_buttom_cover_rl);

		// 事件
		backLayout.setOnClickListener(this);
		bottomCoverLayout.setOnClickListener(this);
		quickReplyLayout.setOnClickListener(this);
		optionGroupStub.setOnInflateListener(this);
		buyVipPromptLayout.setOnClickListener(this);
		giftPromptLayout.setOnClickListener(this);
		giftStub.setOnInflateListener(this);
		acceptGiftStub.setOnInflateListener(this);
		freeChatLayout.setOnClickListener(this);
		replyDatePromptLayout.setOnClickListener(this);
		agreeDatePromptLayout.setOnClickListener(this);
		tempPromptLayout.setOnClickListener(this);

		topReportText = (TextView) findViewById(R.id.conversation_top_report_tv);
		tipsLayout = (LinearLayout) findViewById(R.id.conversation_tips_ll);
		tipsCloseImage = (ImageView) findViewById(R.id.conversation_tips_close_iv);
		topReportText.setOnClickListener(this);
		tipsCloseImage.setOnClickListener(this);

		bottomMenuLayout = (LinearLayout) findViewById(R.id.yh_conversation_bottom_menu_layout);
		voiceButtonLayout = (RelativeLayout) findViewById(R.id.yh_chat_bottom_voice_btn);
		giftButtonLayout = (RelativeLayout) findViewById(R.id.yh_chat_bottom_gift_btn);
		voiceButtonLayout.setOnClickListener(this);
		giftButtonLayout.setOnClickListener(this);
		replyButtonLayout = (RelativeLayout) findViewById(R.id.yh_chat_bottom_reply_btn);
		replyButtonLayout.setOnClickListener(this);
	}

	/**
	 * currentGoods is set before binding, because bindAcceptGift reads it. Inflating triggers
	 * onInflate, which sets acceptGiftInflated, so later calls only toggle visibility.
	 */
	private void inflateAcceptGift(MessageExtra extra) {
		currentGoods = extra.getGoods();

		acceptGiftStub.inflate();
		acceptGiftLayout = (RelativeLayout) findViewById(R.id.conversation_accept_gift_main_rl);
		acceptGiftCancelButton = (Button) findViewById(R.id.jm_conversation_accept_gift_cacle_btn);
		acceptGiftConfirmButton = (Button) findViewById(R.id.jm_conversation_accept_gift_accept_btn);
		acceptGiftImage = (SimpleDraweeView) findViewById(R.id.jm_conversation_accept_gift_img);
		acceptGiftCoinText = (TextView) findViewById(R.id.jm_conversation_accept_gift_coin_num_tx);
		acceptGiftNameText = (TextView) findViewById(R.id.jm_conversation_accept_gift_name_tx);
		acceptGiftDescText = (TextView) findViewById(R.id.conversation_accept_gift_desc_tx);
		acceptGiftCancelButton.setOnClickListener(this);
		acceptGiftConfirmButton.setOnClickListener(this);

		acceptGiftLayout.setOnClickListener(this);

		bindAcceptGift(extra != null ? extra.getFromName() : "");
	}

	/**
	 * Shows the cash price when it is non-zero, otherwise the coin price multiplied by 100. For
	 * example, a coin price of 1.5 is shown as 150.
	 */
	private void bindAcceptGift(String fromName) {
		acceptGiftImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(currentGoods.getImage())));
		String result;
		double temp;
		if (currentGoods.getPrice() != 0.0) {
			result = Strings.text("");
			temp = currentGoods.getPrice();
		} else {
			result = Strings.text("");
			temp = currentGoods.getCoinPrice() * 100.0;
		}
		acceptGiftNameText.setText(currentGoods.getName());
		acceptGiftCoinText.setText(CommonUtils.formatNumber(temp) + result);
		acceptGiftDescText.setText(Strings.text("") + fromName + Strings.text(""));
	}

	/**
	 * Reached from message 11 only when the extra has options, so the options list is non-null
	 * here. A single option fills the area, and tapping it posts message 10 through a throttled
	 * listener. Several options go to a QuestionOptionAdapter that receives the handler, with the
	 * greeting shown above them when one exists.
	 */
	private void inflateOptionGroup(MessageExtra extra) {
		final List<QuestionOption> options = extra.getOptions();
		optionGroupStub.inflate();
		optionGroupLayout = (RelativeLayout) findViewById(R.id.jm_conversation_option_group_rl);
		optionGroupLayout.setOnClickListener(this);
		optionListView = (LinearLayoutForListView) findViewById(R.id.jm_conversation_option_llforlv);
		helloContentText = (TextView) findViewById(R.id.jm_conversation_option_hello_content_tx);
		if (options.size() == 1) {
			helloContentText.setText(options.get(0).getTitle());
			helloContentText.setTextColor(Color.parseColor(Strings.text("#333333")));
			helloContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
			helloContentText.setGravity(Gravity.CENTER);
			helloContentText.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			helloContentText.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
			helloContentText.setOnClickListener(new ThrottleClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							handler.obtainMessage(10, options.get(0)).sendToTarget();
						}
					}));
			optionListView.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(messageExtra.getGreeting())) {
				helloContentText.setVisibility(View.GONE);
			} else {
				helloContentText.setText(messageExtra.getGreeting());
			}
			QuestionOptionAdapter adapter = new QuestionOptionAdapter(this, handler, options);
			optionListView.setAdapter(adapter);
		}
	}

	/**
	 * The list height is set to a third of the device height. Posting message 12 with the first
	 * goods fills the balance line and the give button. The caller passes only non-empty lists, so
	 * get(0) is safe.
	 */
	private void inflateGifts(final ArrayList<Goods> goodArray) {
		giftStub.inflate();

		giftCancelButton = (Button) findViewById(R.id.jm_conversation_gifts_cancle_btn);
		giftGiveButton = (Button) findViewById(R.id.jm_conversation_gifts_give_btn);
		giftRechargeText = (TextView) findViewById(R.id.jm_conversation_gifts_recharge_tx);
		acceptGiftPriceText = (TextView) findViewById(R.id.jm_conversation_gifts_balance_tx);
		giftGiveButton.setOnClickListener(this);
		giftCancelButton.setOnClickListener(this);

		giftList = (HorizontalListView) findViewById(R.id.jm_conversation_gifts_hlv);
		giftList.getLayoutParams().height = MyApplication.deviceInfo.height / 3;
		LinearLayout giftLayout = (LinearLayout) findViewById(R.id.jm_conversation_gift_ll);
		giftAdapter = new GiftsAdapter(this, handler, goodArray);
		giftList.setAdapter(giftAdapter);
		handler.obtainMessage(12, goodArray.get(0)).sendToTarget();
		giftLayout.setOnClickListener(this);
	}

	/**
	 * Only the coin price decides, and the second argument is ignored. For example, (0.0, 10.0)
	 * returns false and (5.0, 0.0) returns true.
	 */
	private boolean hasCoinPrice(double prefersVcd, double prefersRmb) {
		if (prefersVcd != 0.0) {
			return true;
		}
		return false;
	}

	/**
	 * Each case maps a view id to an action. The stub views and the present popup's buttons are
	 * wired to this same listener when they are created.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.yh_chat_back_ly:
			finish();
			break;
		// 顶部举报
		case R.id.conversation_top_report_tv:
			showLoading(null);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					hideLoading();
					showToast(Strings.text(""));
				}
			}, 500L);
			break;
		// 关闭顶部tips
		case R.id.conversation_tips_close_iv:
			tipsLayout.setVisibility(View.GONE);
			break;
		// 语音按钮
		case R.id.yh_chat_bottom_voice_btn:
			if (chatUser == null) {
				loadChatUser();
			}
			if (CallManager.isUserReady()) {
				if (MyApplication.currentUser.getBalance() >= MyApplication.userConfig.getVoiceCallPrice()) {
					showPayDialog(1, 1);
					break;
				}

				EventHelper.logEventUpperK();
				if (!MyApplication.isPrivileged() && MyApplication.userConfig != null) {
					if (MyApplication.userConfig.getVipGuideMode() == 1 && PrefsStore.isSet(Strings.text(""))
							|| MyApplication.userConfig.getVipGuideMode() == 2) {
						showToast(Strings.text(""));
						launch(VipActivity.class);
						break;
					}
					if (MyApplication.userConfig.getQuickPayMode() == 1) {
						launch(QuickPayFcoinActivity.class, Strings.text(""), Integer.valueOf(1));
						break;
					}
					showPayDialog(2, 1);
					break;
				}
				showPayDialog(2, 1);
				break;
			}
			showToast(Strings.text(""));
			break;
		// 礼物按钮
		case R.id.yh_chat_bottom_gift_btn:
			showPresentPopup();
			break;
		// 回复按钮
		case R.id.yh_chat_bottom_reply_btn:
			launch(EmbedHtmlActivity.class, Strings.text(""),
					Strings.text(""),
					Strings.text("title"),
					Strings.text(""));
			break;
		// 拒绝礼物（礼物展示页面）
		case R.id.jm_conversation_accept_gift_cacle_btn:
			handleGift(currentGoods, false);
			break;
		// 收取礼物（礼物展示页面）
		case R.id.jm_conversation_accept_gift_accept_btn:
			handleGift(currentGoods, true);
			break;
		// vip进入提示
		case R.id.yh_chat_buyvip_prompt_ll: {
			EventHelper.onBuyVipClicked();
			Intent intent = new Intent(this, VipActivity.class);
			if (messageExtra != null) {
				String type = messageExtra.getType();
				if (TextUtils.equals(type, Strings.text(""))) {
					if (messageExtra.getSource() == 1) {
						EventHelper.onTypedMessageBuyVip();
					} else if (messageExtra.getSource() == 2) {
						EventHelper.onSecondarySourceBuyVip();
					}
				} else if (TextUtils.equals(type, Strings.text(""))) {
					if (messageExtra.getSource() == 1) {
						EventHelper.onOtherTypedMessageBuyVip();
					} else if (messageExtra.getSource() == 2) {
						EventHelper.onSecondarySourceBuyVip();
					}
				}

				if (TextUtils.equals(type, Strings.text(""))
						|| TextUtils.equals(type, Strings.text(""))) {
					EventReporter.onGreetBuyVip();
					intent.putExtra(Strings.text(""), true);
				}
			}

			intent.putExtra(Strings.text(""), ChatFragmentActivity.class);
			intent.putExtra(Strings.text(""), targetUserId);
			startActivity(intent);
			break;
		}
		// 免费聊
		case R.id.yh_chat_free_chat_ll:
			pendingFreeChat = true;
			sendChatRequest(2, 200, Strings.text(""), false);
			break;
		// Handler code 3 makes the send result come back to handler message 3, which records the
		// request and refreshes the panel.
		case R.id.yh_chat_temp_prompt_ll:
			ImMessageHelper.sendTextMessage(Strings.text(""), targetUserId,
					JsonBuilder.buildText(Strings.text("")), handler, 3);
			break;
		// 回应约会提示
		case R.id.yh_chat_replydate_prompt_ll:
			EventReporter.reportChoiceAlt(2);
			if (MyApplication.userConfig.getDailyLimit() == -1) {
				showLoading(Strings.text(""));
				ApiRequests.replyDate(Long.valueOf(messageExtra.getDateId()), null, null, null, 0L, 0)
						.requestWithLabel(getActivity(), 401, Strings.text(""));
				break;
			}
			if (MyApplication.userConfig.getUsedCount() >= MyApplication.userConfig.getDailyLimit()) {
				showToast(Strings.text(""));
				launch(VipActivity.class, Strings.text(""), ChatFragmentActivity.class,
						Strings.text(""), targetUserId);
				break;
			}
			showLoading(Strings.text(""));
			ApiRequests.replyDate(Long.valueOf(messageExtra.getDateId()), null, null, null, 0L, 0)
					.requestWithLabel(getActivity(), 401, Strings.text(""));
			break;
		// 同意约会提示
		case R.id.yh_chat_agreedate_prompt_ll:
			EventReporter.reportChoice(2);
			if (MyApplication.userConfig.getAgreeDateLimit() != -1
					&& MyApplication.userConfig.getAgreeDateUsed() >= MyApplication.userConfig.getAgreeDateLimit()) {
				showToast(Strings.text(""));
				launch(VipActivity.class, Strings.text(""), ChatFragmentActivity.class,
						Strings.text(""), targetUserId);
				break;
			}
			showLoading(Strings.text(""));
			ApiRequests.agreeDate("" + messageExtra.getInviterId(), messageExtra.getDateId(), null, null)
					.requestWithLabel(getActivity(), 402, Strings.text(""));
			break;
		// 收取礼物提示
		case R.id.yh_chat_gift_prompt_ll:
			EventReporter.onGiftPromptClicked();
			requestGifts();
			break;
		// 快速回复
		case R.id.yh_chat_quick_reply_rl:
			EventReporter.onQuickReplyClicked();
			sendReply(greet.getContent(), greet.getExtra(), 2);
			break;
		// 送出礼物
		case R.id.jm_conversation_gifts_give_btn:
			EventReporter.onGiveGiftClicked();
			if (!goodsAffordable) {
				if (TextUtils.equals(priceKey, Strings.text(""))) {
					EventReporter.onCoinRecharge();
					launch(RechargeVoiceActivity.class, Strings.text(""),
							ChatFragmentActivity.class);
					break;
				}
				launch(RechargeVoiceActivity.class, Strings.text(""),
						ChatFragmentActivity.class);
				break;
			}
			sendGift(2, currentGoods.getId(),
					TextUtils.equals(priceKey, Strings.text("")) ? 1 : 0, targetUserId, 0);
			break;
		// 取消赠与
		case R.id.jm_conversation_gifts_cancle_btn:
			giftStub.setVisibility(View.GONE);
			showState(stateGiftPrompt, MyApplication.userConfig.getGiftPrompt());
			break;
		// 打开充值页面
		case R.id.jm_conversation_presents_recharge_ll:
			launch(RechargeVoiceActivity.class, Strings.text(""), ChatFragmentActivity.class);
			break;
		// 赠送礼物
		case R.id.jm_conversation_presents_give_btn:
			if (selectedPresent != null) {
				presentPopup.dismiss();
				if (!TextUtils.isEmpty(targetUserId)) {
					sendPresent(Long.parseLong(targetUserId), null, selectedPresent.getId());
				}
				break;
			}
			showToast(Strings.text(""));
			break;
		default:
			break;
		}
	}

	/**
	 * The gift is sent as a rich-content message whose extra carries the gift JSON. On success, a
	 * toast is shown, the gift panel is hidden, the flag is set and the panel selection runs
	 * again. Send errors are ignored.
	 */
	private void sendGiftMessage(Goods goods, long charmid) {
		String productContent = buildGiftExtra(goods, charmid);
		String productUrl = Strings.text("");
		RichContentMessage rongMessage = RichContentMessage.obtain(
				goods.getName(), productUrl, goods.getImage());
		rongMessage.setExtra(productContent);
		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetUserId,
				rongMessage, "", "", new RongIMClient.SendMessageCallback() {

					@Override
					public void onSuccess(Object arg0) {
						onSent((Integer) arg0);
					}

					public void onSent(Integer t) {
						showToast(Strings.text(""));
						giftStub.setVisibility(View.GONE);
						ImMessageHelper.saveFullState(targetUserId, null, null, true,
								null, null, null, null, null);
						onMessageReceived(PrefsStore.getString(Strings.text("")
								+ MyApplication.getCurrentVipId().longValue() + targetUserId));
					}

					@Override
					public void onError(Integer i, RongIMClient.ErrorCode e) {
					}
				}, null);
	}

	/**
	 * 礼物发送自定义消息
	 */
	private String buildGiftExtra(Goods goods, long charmid) {
		JSONObject json = new JSONObject();
		try {
			json.put(Strings.text(""), Strings.text(""));
			json.put(Strings.text(""), MyApplication.currentUser.getNickname());
			json.put(Strings.text(""), charmid);
			json.put(Strings.text(""), goods.getId());
			json.put(Strings.text(""), goods.getName());
			json.put(Strings.text(""), goods.getId());
			json.put(Strings.text(""), goods.getImage());
			json.put(Strings.text(""), goods.getCoinPrice());
			json.put(Strings.text(""), goods.getPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Resetting initialLoad makes the next onResume run the panel selection again. Clearing the
	 * listener stops dispatcher callbacks while the activity is in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!initialLoad) {
			initialLoad = true;
		}
		MessageDispatcher.getInstance().setListener(null);
		MobclickAgent.onPause(this);
	}

	/**
	 * 发送回复消息，mode 1 为选项回复，2 为快速回复
	 */
	protected void sendReply(final String msg, final String customMsg, final int mode) {
		TextMessage rongMessage = TextMessage.obtain(msg);
		if (!TextUtils.isEmpty(customMsg)) {
			rongMessage.setExtra(customMsg);
		}
		RongIM.getInstance().sendMessage(
				Conversation.ConversationType.PRIVATE, "" + targetUserId,
				rongMessage, null, null,
				new RongIMClient.SendMessageCallback() {

					@Override
					public void onSuccess(Object t) {
						onSent((Integer) t);
					}

					public void onSent(Integer t) {
						updateStateAfterReply();
						Logger.log(Strings.text(""), Strings.text(""));
						if (mode == 1) {
							EventReporter.onGreetReplied();
						}
					}

					@Override
					public void onError(Integer errorCode, RongIMClient.ErrorCode e) {
						updateStateAfterReply();
						Logger.log(Strings.text(""), Strings.text(""));
						PrefsStore.putString(Strings.text("failedMessage")
								+ MyApplication.currentUser.getVipId().longValue() + targetUserId,
								msg + Strings.text("@@") + customMsg + Strings.text("@@")
										+ mode + Strings.text("@@") + errorCode);
					}

					// Mode 1 saves the state, caches and sends a chat request, and saves the extra
					// with its options cleared, so message 11 no longer offers them. When greet
					// cover is enabled, non-VIP users get the cover. Mode 2 removes the stored
					// extra.
					private void updateStateAfterReply() {
						switch (mode) {
						case 1:
							ImMessageHelper.saveFullState(targetUserId,
									Strings.text(""), null, false,
									null, null, null, null, null);
							sendChatRequest(1, 200, null, true);
							if (MyApplication.isVip()) {// vip
								showState(stateMain, null);
							} else {
								if (MyApplication.userConfig.isGreetCoverEnabled()) {
									ImMessageHelper.saveFlag(targetUserId, Boolean.valueOf(true));
									showState(stateHidden, null);
								} else {
									showState(stateBuyVipPrompt, MyApplication.userConfig.getBuyVipPrompt());
								}
								EventReporter.onBuyVipPromptShown();
							}
							messageExtra.setOptions((List) null);// 清空选项
							JsonParser.save(currentMessageId, messageExtra);
							break;
						case 2:// 快速回复
							if (MyApplication.isVip()) {// vip
								showState(stateMain, null);
							} else {
								showState(stateBuyVipPrompt, MyApplication.userConfig.getBuyVipPrompt());
								EventReporter.onBuyVipPromptShown();
							}
							JsonParser.remove(currentMessageId);
							break;
						default:
							break;
						}
					}
				}, null);
	}

	/**
	 * Accepts an empty key or one ending with the target id; for example, a key ending in "42"
	 * matches target "42". The work is posted as message 11, so it always runs on the UI thread.
	 */
	@Override
	public void onMessageReceived(String userId) {
		Logger.log(Strings.text(""), Strings.text(""));
		if (TextUtils.isEmpty(userId) || userId.endsWith(targetUserId)) {
			handler.obtainMessage(11, userId).sendToTarget();
			Logger.log(Strings.text(""), Strings.text(""));
		}
	}

	/**
	 * Dispatched to the UI thread, because the callback may arrive on another thread. An empty
	 * name falls back to the intent title.
	 */
	@Override
	public void onTitleChanged(final String conversationName) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				chatNameView.setText(TextUtils.isEmpty(conversationName) ? chatTitle
						: conversationName);
			}
		});
	}

	/**
	 * Records which stub has been inflated, since ViewStub.inflate cannot be called a second time.
	 */
	@Override
	public void onInflate(ViewStub viewStub, View inflated) {
		switch (viewStub.getId()) {
		case R.id.yh_chat_option_group_viewstub:
			Logger.log(Strings.text(""), Strings.text(""));
			optionGroupInflated = true;
			break;
		case R.id.yh_chat_gift_viewstub:
			Logger.log(Strings.text(""), Strings.text(""));
			giftStubInflated = true;
			break;
		case R.id.yh_chat_accept_gift_viewstub:
			acceptGiftInflated = true;
			break;
		default:
			break;
		}
	}

	/**
	 * The fragment gets the back press first. If it does not consume it, the activity finishes.
	 * Without a fragment, default handling applies.
	 */
	@Override
	public void onBackPressed() {
		if (conversationFragment == null) {
			super.onBackPressed();
		} else {
			if (!conversationFragment.onBackPressed()) {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Works like the voice button, except that with enough balance a non-privileged user may still
	 * be sent to the VIP guide. When the call service is not ready, a toast is shown instead.
	 */
	@Override
	public void onCallUser(final User chatUser) {
		this.chatUser = chatUser;
		if (CallManager.isUserReady()) {
			if (MyApplication.currentUser.getBalance() >= MyApplication.userConfig.getVoiceCallPrice()) {
				if (!MyApplication.isPrivileged() && MyApplication.userConfig != null) {
					if (MyApplication.userConfig.getVipGuideMode() == 1 && PrefsStore.isSet(Strings.text(""))
							|| MyApplication.userConfig.getVipGuideMode() == 2) {
						showToast(Strings.text(""));
						launch(VipActivity.class);
					} else {
						showPayDialog(1, 1);
					}
				} else {
					showPayDialog(1, 1);
				}
			} else {
				EventHelper.logEventUpperK();
				if (!MyApplication.isPrivileged() && MyApplication.userConfig != null) {
					if (MyApplication.userConfig.getVipGuideMode() == 1 && PrefsStore.isSet(Strings.text(""))
							|| MyApplication.userConfig.getVipGuideMode() == 2) {
						showToast(Strings.text(""));
						launch(VipActivity.class);
					} else if (MyApplication.userConfig.getQuickPayMode() == 1) {
						launch(QuickPayFcoinActivity.class, Strings.text(""), Integer.valueOf(1));
					} else {
						showPayDialog(2, 1);
					}
				} else {
					showPayDialog(2, 1);
				}
			}
		} else {
			showToast(Strings.text(""));
		}
	}

	/**
	 * 充值提示框
	 * @param dialogType 1 发起通话，2 去充值
	 * @param callType 通话类型
	 */
	private void showPayDialog(final int dialogType, final int callType) {
		final PayDialog2 dialog = new PayDialog2(getActivity(), dialogType);
		dialog.setOnRechargeListener(new PayDialog2.OnRechargeListener() {
			@Override
			public void onCancel() {
				dialog.dismiss();
			}

			@Override
			public void onConfirm() {
				switch (dialogType) {
				case 1:
					requestVoiceCall(callType, 0);
					dialog.dismiss();
					break;
				case 2:
					launch(RechargeVoiceActivity.class, Strings.text("payType"), Integer.valueOf(1));
					dialog.dismiss();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Does nothing when signaling is offline, with no message to the user. Otherwise the result
	 * comes back as request code 331.
	 */
	private void requestVoiceCall(int dialogId, int aimId) {
		if (CallManager.isSignalingOnline()) {
			showLoading(Strings.text(""));
			ApiRequests.startVoiceCall(Long.valueOf(targetUserId).longValue(), dialogId, aimId)
					.requestWithLabel(getActivity(), 331, Strings.text(""));
		}
	}

	/**
	 * The first call only requests the present list, and response 501 builds and shows the popup.
	 * Later calls refresh it, measure it once and show it above the gift button using a negative
	 * offset. For example, a 200 px popup plus a 60 px button plus 12 dp at 36 px gives -296.
	 */
	private void showPresentPopup() {
		if (presentPopup == null) {
			// 获取礼物信息
			requestPresents(2, 501);
		} else {
			refreshPresentPopup();
			if (presentPopupHeight == 0) {
				presentPopup.getContentView().measure(0, 0);
				presentPopupHeight = presentPopup.getContentView().getMeasuredHeight()
						+ giftButtonLayout.getMeasuredHeight()
						+ CommonUtils.dpToPx(this, 12.0F);
			}
			if (!isFinishing()) {
				presentPopup.showAsDropDown(giftButtonLayout, 0, -presentPopupHeight);
			}
		}
	}

	/**
	 * Shows loading and asks for the present list of the given kind, with the reply returned under
	 * code.
	 */
	private void requestPresents(int kind, int code) {
		showLoading(Strings.text(""));
		ApiRequests.getPresentList(kind).requestWithLabel(getActivity(), code, Strings.text(""));
	}

	/**
	 * The result comes back as request code 502, which sends the present message and updates the
	 * balance.
	 */
	private void sendPresent(long gid, String toId, int number) {
		showLoading(Strings.text(""));
		ApiRequests.givePresent(gid, toId, number)
				.requestWithLabel(getActivity(), 502, Strings.text(""));
	}

	/**
	 * The first present starts selected. The balance TextView is stored as the content view's tag
	 * so that refreshPresentPopup can find it later. Focusable and outside-touchable let taps
	 * outside the popup dismiss it.
	 */
	private void initPresentPopup(List<Present> allList) {
		// 将所有礼物全部展示出来
		presentPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(R.layout.jm_conversation_presents, null);
		HorizontalListView horizontalListView = (HorizontalListView) view
				.findViewById(R.id.jm_conversation_presents_hlv);
		TextView totalCoinText = (TextView) view
				.findViewById(R.id.jm_conversation_presents_coin_tv);
		LinearLayout rechareLayout = (LinearLayout) view
				.findViewById(R.id.jm_conversation_presents_recharge_ll);
		Button giveButton = (Button) view
				.findViewById(R.id.jm_conversation_presents_give_btn);

		selectedPresent = allList.get(0);
		selectedPresent.setSelected(true);
		presentAdapter = new PresentAdapter(this, handler, allList);
		horizontalListView.setAdapter(presentAdapter);
		horizontalListView.setDividerWidth(CommonUtils.dpToPx(this, 10.0F));

		horizontalListView.setOnItemClickListener(this);

		rechareLayout.setOnClickListener(this);
		giveButton.setOnClickListener(this);
		view.setTag(totalCoinText);

		presentPopup.setContentView(view);
		presentPopup.setFocusable(true);// 使其聚集
		presentPopup.setOutsideTouchable(true);// 设置允许在外点击消失
		presentPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Each time the popup opens, the cash balance is refreshed and the selection resets to the
	 * first present.
	 */
	private void refreshPresentPopup() {
		// 余额显示
		String s = CommonUtils.formatNumber(MyApplication.currentUser.getBalance().doubleValue());
		((TextView) presentPopup.getContentView().getTag()).setText(s);
		selectedPresent = presentAdapter.getPresent(0);
		presentAdapter.selectItem(0);
		presentAdapter.notifyDataSetChanged();
	}

	/**
	 * The present details travel in the extra of an empty text message, and all three callbacks
	 * are empty. A JSONException means nothing is sent.
	 */
	private void sendPresentMessage(int goodsId, String goodsName, String goodsPrice,
			int goodsCount, int charmId) {
		TextMessage content = TextMessage.obtain("");
		io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(targetUserId,
				Conversation.ConversationType.PRIVATE, content);
		try {
			JSONObject otherJson = new JSONObject();
			otherJson.put(Strings.text(""), Strings.text(""));
			otherJson.put(Strings.text(""), goodsId);
			otherJson.put(Strings.text(""), goodsName);
			otherJson.put(Strings.text(""), goodsPrice);
			otherJson.put(Strings.text(""), goodsCount);
			otherJson.put(Strings.text(""), charmId);

			content.setExtra(otherJson.toString());
			message.setContent(content);
			RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
				@Override
				public void onAttached(io.rong.imlib.model.Message message) {
				}

				@Override
				public void onSuccess(io.rong.imlib.model.Message message) {
				}

				@Override
				public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Moves the selection to the tapped present and redraws the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedPresent = presentAdapter.getPresent(position);
		presentAdapter.selectItem(position);
		presentAdapter.notifyDataSetChanged();
	}

	/**
	 * Only for matchmaker mode 1 and the configured matchmaker target. Up to 100 history messages
	 * are fetched, and only an empty history schedules, at 1, 2 and 3 seconds, an outgoing text,
	 * an incoming text and an incoming options message. This runs on every focus change, so the
	 * empty check is what stops the sequence from repeating once messages exist.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 与指定对象的空会话中自动插入开场消息
		if (MyApplication.userConfig.getMatchmakerMode() == 1
				&& TextUtils.equals(targetUserId, "" + MyApplication.userConfig.getMatchmakerId())) {
			RongIMClient.getInstance().getHistoryMessages(
					Conversation.ConversationType.PRIVATE, targetUserId, -1, 100,
					new RongIMClient.ResultCallback() {

						@Override
						public void onSuccess(Object t) {
							onHistoryLoaded((List) t);
						}

						public void onHistoryLoaded(List<io.rong.imlib.model.Message> t) {
							if (t == null || t.size() == 0) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										TextMessage myTextMessage = new TextMessage(Strings.text(""));
										io.rong.imlib.model.Message myMessage = io.rong.imlib.model.Message.obtain(
												targetUserId, Conversation.ConversationType.PRIVATE, myTextMessage);
										RongIM.getInstance().sendMessage(myMessage, null, null, null, null);
									}
								}, 1000L);

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										TextMessage myTextMessage = new TextMessage(Strings.text(""));
										RongIM.getInstance().insertIncomingMessage(
												Conversation.ConversationType.PRIVATE, targetUserId, targetUserId,
												new io.rong.imlib.model.Message.ReceivedStatus(8), myTextMessage, null);
									}
								}, 2000L);

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										OptionsMessage optionsMessage = new OptionsMessage();
										RongIM.getInstance().insertIncomingMessage(
												Conversation.ConversationType.PRIVATE, targetUserId, targetUserId,
												new io.rong.imlib.model.Message.ReceivedStatus(8), optionsMessage, null);
									}
								}, 3000L);
							}
						}

						@Override
						public void onError(RongIMClient.ErrorCode e) {
						}
					});
		}
	}
}
