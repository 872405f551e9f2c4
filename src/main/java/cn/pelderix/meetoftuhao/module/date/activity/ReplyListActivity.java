/*
 * Shows the replies to the current user's date as a pull-to-refresh list and handles the actions
 * taken on each reply. Creation reads the date id from preferences and requests page 1. Responses
 * return through onSuccess2, keyed by request code: 111 for the first page or a refresh, 115 for
 * the next page, 114 to agree to a reply, 117 to hide one, and 113 for a balance request. The
 * adapter receives messageHandler, and the messages posted to it pick a reply and store it, with
 * its position, in currentReply and currentPosition for the later response. After a successful
 * agree, the usage count, balance and conversation flags are updated, and a text message is sent
 * to the reply's author over RongIM.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.ReplyMessage;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.view.TopMainBar;
import cn.pelderix.meetoftuhao.module.date.adapter.ReplyListAdapter;
import cn.pelderix.meetoftuhao.module.date.view.BaseInfoDialog;
import cn.pelderix.meetoftuhao.module.date.view.ConfirmDialog;
import cn.pelderix.meetoftuhao.module.date.view.GiftDetailDialog;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http.model.ResponseWrapper;
import frame.util.Logger;
import frame.util.PrefsStore;
import frame.view.RefreshListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Id of the date whose replies are listed. It is set in checkDateChange and sent with the
	 * list, agree, token and balance requests and in the chat message extra.
	 */
	private long dateId;
	private RefreshListView listView;
	private boolean shouldRecord = true;// 是否需要记录上报
	private TopMainBar topBar;
	/**
	 * Shows the back area and title and hides the create-date image. Taps on the back area reach
	 * onClick in this activity.
	 */
	private void initTopBar() {
		topBar = new TopMainBar(getSelf(), findViewById(R.id.yh_reply_list_top));
		topBar.leftLayout.setVisibility(View.VISIBLE);
		topBar.centerText.setVisibility(View.VISIBLE);
		topBar.createDateImage.setVisibility(View.GONE);
		topBar.leftLayout.setOnClickListener(this);
		topBar.centerText.setText(Strings.text(""));
	}

	private Button buyVipBtn;
	private RelativeLayout yhReplyListBuyVipRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a logged-in user it hands off through startActivityIfLoggedIn targeting
		// CreateDateActivity and finishes, so nothing below runs with a null user.
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(),
					CreateDateActivity.class);
			this.finish();
		} else {
			setContentView(R.layout.yh_date_replylist);
			initTopBar();
			// Views and the adapter exist before any response arrives, and checkDateChange sets
			// dateId before requestReplyList sends it. The first page uses code 111, the same code
			// as a pull-to-refresh.
			initViews();
			checkDateChange();
			requestReplyList(1, 111);
		}

	}

	/**
	 * Fills the gift dialog from the goods: the image comes from the sanitized unit URI, then the
	 * name, then the score with wording chosen by totalSold 1 or 2. For any other value the count
	 * text is left untouched.
	 */
	protected void showGoodsDialog(Goods goods) {
		GiftDetailDialog dialog = new GiftDetailDialog(getSelf(), R.style.Dialog);
		dialog.giftImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(goods
				.getUnit())));
		dialog.giftNameText.setText(goods.getName());
		if (goods.getTotalSold() == 1) {
			dialog.giftNumText.setText(Strings.text("")
					+ CommonUtils.formatNumber(goods.getScore())
					+ Strings.text(""));
		} else if (goods.getTotalSold() == 2) {
			dialog.giftNumText.setText(Strings.text("")
					+ CommonUtils.formatNumber(goods.getScore())
					+ Strings.text(""));
		}
		dialog.show();
	}

	/**
	 * Sends status value 1 for the reply under code 117. The wait dialog stays until onSuccess2
	 * dismisses it, and on success the reply is marked level 8.
	 */
	protected void hideReply(String id) {
		showWaitDialog(Strings.text(""));
		ApiRequests.buildReplyStatusRequest(id, 1).send(getSelf(),
				117, Strings.text(""));
	}

	/**
	 * The caller in this class passes null coordinates and code 114. The response in onSuccess2
	 * marks the reply as agreed.
	 */
	protected void sendPayReply(String id, long dateId, Double lat, Double lon,
			int requestId) {
		showWaitDialog(Strings.text(""));
		ApiRequests.buildAgreeDateReplyRequest(id, dateId, lat, lon).send(getSelf(),
				requestId, Strings.text(""));
	}

	private void initViews() {
		listView = (RefreshListView) findViewById(R.id.yh_reply_list_content_listview);
		buyVipBtn = (Button) findViewById(R.id.yh_reply_list_buy_vip_btn);
		yhReplyListBuyVipRl = (RelativeLayout) findViewById(R.id.yh_reply_list_buy_vip_rl);
		setBuyVipClickListener();
		// The header is added before setupListView sets the adapter.
		addListHeader();
		setupListView();
	}

	private void updateVipVisibility() {
		if (MyApplication.isVip()) {
			yhReplyListBuyVipRl.setVisibility(View.GONE);
		} else {
			yhReplyListBuyVipRl.setVisibility(View.VISIBLE);
		}
	}

	private void setBuyVipClickListener() {
		buyVipBtn.setOnClickListener(this);
	}

	private View headerView;

	private void addListHeader() {
		headerView = getSelf().getLayoutInflater().inflate(
				R.layout.yh_date_replylist_header, null);
		listView.addHeaderView(headerView);
	}

	/**
	 * Starts with refresh on, load-more off and no load listener. Load-more is enabled only after
	 * a response reports more pages.
	 */
	private void setupListView() {
		listView.reset();
		listView.setOnRefreshListener(refreshListener);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);
		listView.setOnLoadListener(null);
		replyAdapter = new ReplyListAdapter(messageHandler, getSelf(), replies);
		listView.setAdapter(replyAdapter);
	}

	/**
	 * Reloads page 1 under code 111, so the result replaces the whole list. Without a network it
	 * shows a toast and posts a 200 ms delayed reset of the list's loading state.
	 */
	public RefreshListView.OnRefreshListener refreshListener = new RefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			showProgress(Strings.text(""));
			listView.finishRefresh();
			if (NetworkUtils.isNetworkAvailable(getSelf())) {
				requestReplyList(1, 111);
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Logger.log(Strings.text(""),
								Strings.text(""));
						listView.finishLoadMore();
					}
				}, 200);
				showToastCentered(Strings.text(""));
			}
		}
	};
	/**
	 * Installed only when a response reports more pages. It requests nextPage under code 115, so
	 * the result is appended rather than replacing the list.
	 */
	RefreshListView.OnLoadListener loadMoreListener = new RefreshListView.OnLoadListener() {

		@Override
		public void onLoad() {
			showProgress(Strings.text(""));
			listView.finishLoadMore();
			if (NetworkUtils.isNetworkAvailable(getSelf())) {
				requestReplyList(nextPage, 115);
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.finishRefresh();
					}
				}, 200);
				showToastCentered(Strings.text(""));
			}
		}
	};

	private void requestReplyList(int page, int requestCode) {
		ApiRequests.buildReplyListRequest(dateId, page).send(getSelf(),
				requestCode);
	}

	/**
	 * Backing list for the adapter. It is replaced on a first-page load, appended to on later
	 * pages, and indexed by currentPosition when one reply changes.
	 */
	private ArrayList<ReplyMessage> replies = new ArrayList<ReplyMessage>();

	private int currentPosition;
	private ReplyListAdapter replyAdapter;
	/**
	 * Both come from the last list response. nextPage is the page field plus one, so a response
	 * reporting page 2 makes the next load ask for page 3.
	 */
	private boolean hasMore;
	private int nextPage;
	private ConfirmDialog confirmDialog;
	/**
	 * msg.obj carries the tapped ReplyMessage; for codes 41 and 42, arg1 carries its list
	 * position.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 33:
				if (deductionDialog != null && deductionDialog.isShowing()) {
				}
				break;
			case 34:
				// The reply is kept in a field because the dialog listeners run later and use its
				// content as the id for the token (112) or balance (113) request.
				pendingReply = (ReplyMessage) msg.obj;
				replyDialog = new ListDialog(ReplyListActivity.this, R.style.Dialog);
				replyDialog.setFirstText(Strings.text(""));
				replyDialog.setSecondText(Strings.text(""));
				replyDialog.setFirstListener(new ListDialog.FirstItemListener() {
					@Override
					public void onSelected() {
						showToast2(Strings.text(""));
						replyAdapter.notifyDataSetChanged();
						ApiRequests
								.buildTokenRequest(pendingReply.getContent(),
										dateId).send(getSelf(),
										112,
										Strings.text(""));
					}
				});
				replyDialog.setSecondListener(new ListDialog.SecondItemListener() {
					@Override
					public void onSelected() {
						showWaitDialog(Strings.text(""));
						ApiRequests
								.buildBalanceRequest(pendingReply.getContent(),
										dateId).send(getSelf(),
										113,
										Strings.text(""));
					}
				});
				replyDialog.show();
				break;
			case 35:
				currentReply = (ReplyMessage) msg.obj;
				// The chat target is the author's user id as a decimal string, and the chat title
				// is the author's nickname.
				RongIM.getInstance().startPrivateChat(getSelf(),
						"" + currentReply.getUser().getUserId().longValue(),
						currentReply.getUser().getNickname());
				break;
			case 41:
				EventReporter.reportChoice(1);
				currentReply = (ReplyMessage) msg.obj;
				currentPosition = msg.arg1;
				Logger.log(
						Strings.text(""),
						Strings.text("") + MyApplication.userConfig.getDailyLimit()
								+ Strings.text("")
								+ MyApplication.userConfig.getUsedCount());
				// A daily limit of -1 skips the count check. Otherwise, with a limit of 3, a used
				// count of 3 opens VipActivity, while a used count of 2 sends the agree request
				// under code 114.
				if (MyApplication.userConfig.getDailyLimit() == -1) {
					sendPayReply(currentReply.getContent(), dateId, null, null,
							114);
				} else {
					if (MyApplication.userConfig.getUsedCount() >= MyApplication.userConfig.getDailyLimit()) {
						startActivityWithClassExtra(VipActivity.class, Strings.text(""), ReplyListActivity.class);
					} else {
						sendPayReply(currentReply.getContent(), dateId, null,
								null, 114);
					}
				}
				break;
			case 42:
				currentReply = (ReplyMessage) msg.obj;
				currentPosition = msg.arg1;
				EventReporter.reportWallet();
				// The reply and its position are stored first, because the 117 response writes the
				// updated reply back at currentPosition.
				hideReply(currentReply.getContent());
				break;
			case 43:
				ReplyMessage replyMessage = (ReplyMessage) msg.obj;
				showGoodsDialog(replyMessage.getGoods());
				break;
			default:
				break;
			}

		}

	};
	/**
	 * Chat state for the current reply's author. It is read after a successful agree to choose
	 * which flags to save.
	 */
	private ConcurrentHashMap<String, Object> conversationFlags;
	private ReplyMessage currentReply;
	private BaseInfoDialog deductionDialog;
	/**
	 * Whole-unit price of currentReply and the amount that may be deducted from it, computed in
	 * refreshDeductionDialog. payAmount holds the amount updateDeduction settles on.
	 */
	long price, deductible;
	private long deductionUsed;
	long payAmount;
	private ListDialog replyDialog;
	private ReplyMessage pendingReply;

	/**
	 * Pages are appended in place, so the adapter is only notified. Load-more is kept or switched
	 * off according to hasMore.
	 */
	private void onMoreLoaded() {
		replyAdapter.notifyDataSetChanged();
		listView.finishRefresh();
		if (hasMore) {
			listView.setOnLoadListener(loadMoreListener);
		} else {
			listView.setCanLoadMore(false);
		}
	}

	/**
	 * replies now points at a freshly parsed list, so it is passed to the adapter again before
	 * load-more and refresh are re-enabled.
	 */
	private void onListLoaded() {
		replyAdapter.setReplies(replies);
		listView.finishLoadMore();
		if (hasMore) {
			listView.setOnLoadListener(loadMoreListener);
			listView.setCanLoadMore(true);
		} else {
			listView.setCanLoadMore(false);
		}
		listView.setCanRefresh(true);
	}

	void checkDateChange() {
		dateId = PrefsStore.getLong(Strings.text("dateId"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateVipVisibility();
		// Refreshes the open deduction dialog so its amounts and button follow the balance at the
		// time the screen resumes.
		if (deductionDialog != null && deductionDialog.isShowing()) {
			refreshDeductionDialog();
		}
	}

	/**
	 * Recomputes deductible and price from currentReply; the hint shows deductible times ten and
	 * deductible. It resets payAmount to the full price, then updateDeduction applies the choice
	 * held in the icon's tag.
	 */
	private void refreshDeductionDialog() {
		deductible = CommonUtils.computeLimit(currentReply.getPrice());
		// Passing through formatNumber, parseDouble and a long cast drops any fraction from the
		// price.
		price = (long) Double.parseDouble(CommonUtils.formatNumber(currentReply.getPrice()
				.doubleValue()));
		deductionDialog.subText.setText(CommonUtils.getFormattedString(
				getSelf(), new String[] { "" + deductible * 10, "" + deductible },
				R.string.reply_date_deductible_desc));
		payAmount = price;
		deductionDialog.tipText.setText(CommonUtils.getFormattedString(
				getSelf(), new String[] { "" + price },
				R.string.agree_date_novip_num));
		updateDeduction(deductionDialog.iconImg.getTag());
	}

	/**
	 * One tag value charges the full price. The other subtracts deductible: a price of 50 with a
	 * deductible of 5 gives payAmount 45 and deductionUsed 5. A tag matching neither leaves both
	 * as they were.
	 */
	private void updateDeduction(Object tag) {
		String tagging = (String) tag;
		if (TextUtils.equals(tagging, Strings.text(""))) {
			payAmount = price;
			deductionUsed = 0;
			deductionDialog.iconImg
					.setImageResource(R.drawable.deduction_box);
			deductionDialog.titleText.setText(payAmount + Strings.text(""));
		} else if (TextUtils.equals(tagging, Strings.text(""))) {
			payAmount = price - deductible;
			deductionUsed = deductible;
			deductionDialog.iconImg
					.setImageResource(R.drawable.deduction_box_selct);
			deductionDialog.titleText.setText(payAmount + Strings.text(""));
		}
		deductionDialog.titleText.setText(payAmount + Strings.text(""));
		// The balance is cut to a whole number the same way as the price. A balance of 44.9
		// becomes 44, which is below 45, so the shortfall text is shown and the button gets its
		// other label and tag.
		if ((long) Double.parseDouble(CommonUtils.formatNumber(MyApplication.currentUser
				.getBalance().doubleValue())) >= payAmount) {
			deductionDialog.contentText.setVisibility(View.GONE);
			deductionDialog.actionBtn.setText(Strings.text(""));
			deductionDialog.actionBtn.setTag(Strings.text(""));
		} else {
			deductionDialog.contentText.setVisibility(View.VISIBLE);
			deductionDialog.actionBtn.setText(Strings.text(""));
			deductionDialog.actionBtn.setTag(Strings.text(""));
		}
	}

	@Override
	public void onSuccess2(ResponseWrapper _response, int requestCode) {
		JSONObject json = _response.getJson();
		switch (requestCode) {
		case 111:
			// For each code handled here, a zero status field means success; any other value
			// toasts the server's message.
			if (json.optInt(Strings.text("")) == 0) {
				replies.clear();
				// The old list is emptied before the field is pointed at the parsed one, which is
				// why onListLoaded hands the new list to the adapter.
				replies = JsonBeanParser.parseReplyMessages(_response.getJson());
				hasMore = json.optBoolean(Strings.text(""));
				nextPage = json.optInt(Strings.text("")) + 1;
				onListLoaded();
			} else {
				showToast2(json.optString(Strings.text("")));
				listView.finishLoadMore();
			}
			break;
		case 114:
			dismissDialog();
			if (json.optInt(Strings.text("")) == 0) {
				EventReporter.reportCoupon();
				showToast2(Strings.text(""));
				// Level 1 marks the reply as agreed. It is written back at currentPosition and the
				// list is given to the adapter so the row redraws.
				currentReply.setLevel(1);
				replies.set(currentPosition, currentReply);
				replyAdapter.setReplies(replies);
				if (deductionDialog != null && deductionDialog.isShowing()) {
					deductionDialog.dismiss();
				}
				// The used count advances only when a limit applies, matching the check in handler
				// case 41.
				if (MyApplication.userConfig.getDailyLimit() != -1) {
					MyApplication.userConfig.setUsedCount(MyApplication.userConfig.getUsedCount() + 1);
				}
				if (shouldRecord) {
					EventReporter.reportBanner();
				}
				MyApplication
						.updateBalance(
								json.optDouble(Strings.text("coins")),
								json.optDouble(Strings.text("balance")));
				Logger.log(
						Strings.text(""),
						Strings.text("") + MyApplication.userConfig.getDailyLimit()
								+ Strings.text("")
								+ MyApplication.userConfig.getUsedCount());
				// A missing state map is replaced by an empty one, so the chatState lookups below
				// return null instead of failing.
				conversationFlags = ImMessageHelper
						.getConversationState(currentReply.getUser()
								.getUserId().longValue() + "");
				if (conversationFlags == null) {
					conversationFlags = new ConcurrentHashMap<String, Object>();
				}
				// Depending on chatState, the flags are saved with either a null state or a fixed
				// state string. Both record false, true and the date id for the author's user id.
				if (TextUtils
						.equals((String) conversationFlags
								.get(Strings.text("chatState")),
								Strings.text(""))
						|| TextUtils
								.equals((String) conversationFlags
										.get(Strings.text("chatState")),
										Strings.text(""))) {
					ImMessageHelper
							.saveStateFlags(
									currentReply.getUser().getUserId().longValue() + "",
									null, false, true, dateId + "");
				} else {
					ImMessageHelper.saveStateFlags(
							currentReply.getUser().getUserId().longValue() + "",
							Strings.text(""), false, true, dateId + "");
				}
				// The chat message goes out last, after the reply, the count, the balance and the
				// flags are updated.
				sendReplyMessage(currentReply);
			} else {
				showToast2(json.optString(Strings.text("")));
			}
			break;
		case 115:
			if (json.optInt(Strings.text("")) == 0) {
				ArrayList<ReplyMessage> moreList = JsonBeanParser
						.parseReplyMessages(_response.getJson());
				// New replies are appended to the existing list object, so onMoreLoaded only needs
				// to notify the adapter.
				replies.addAll(moreList);
				hasMore = json.optBoolean(Strings.text(""));
				nextPage = json.optInt(Strings.text("")) + 1;
				onMoreLoaded();
			} else {
				showToast2(json.optString(Strings.text("")));
			}
			break;
		case 113:
			dismissDialog();
			if (json.optInt(Strings.text("")) != 0) {
				showToast2(json.optString(Strings.text("")));
			}
			break;
		case 117://隐藏答案
			dismissDialog();
			if (json.optInt(Strings.text("")) == 0) {
				if (confirmDialog != null && confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
				// Level 8 marks the reply as hidden; any open confirm dialog is closed first.
				currentReply.setLevel(8);
				replies.set(currentPosition, currentReply);
				replyAdapter.setReplies(replies);
			} else {
				showToast2(json.optString(Strings.text("")));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity and still passes the key on to the superclass.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		try {
			// Stops voice playback started from the list. Exceptions are swallowed so the
			// lifecycle call always continues.
			ReplyListAdapter.stopVoice();
		} catch (Exception e) {
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		try {
			ReplyListAdapter.stopVoice();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_main_left_ll:
			finish();
			break;
		case R.id.yh_confirm_reply_vip_left_btn:
			if (confirmDialog != null && confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
			break;
		case R.id.yh_reply_list_buy_vip_btn:
			startActivityWithClassExtra(VipActivity.class, Strings.text(""),
					ReplyListActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * The message goes to the private conversation with the reply's author. Its extra carries the
	 * JSON built by getDeductionExtra, including the date id.
	 */
	protected void sendReplyMessage(ReplyMessage reply) {
		TextMessage content = TextMessage
				.obtain(Strings.text(""));
		content.setExtra(getDeductionExtra());
		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
				"" + reply.getUser().getUserId().longValue(), content, null, null,
				new RongIMClient.SendMessageCallback() {

					@Override
					public void onSuccess(Object arg0) {
						handleSendResult((Integer) arg0);
					}

					@Override
					public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
					}

					public void handleSendResult(Integer arg0) {

					}
				}, null);
	}

	/**
	 * Builds a two-entry JSON object whose second entry holds dateId as a string. On a
	 * JSONException the trace is printed and whatever was already added is returned.
	 */
	private String getDeductionExtra() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(Strings.text(""),
					Strings.text(""));
			obj.put(Strings.text(""), ""
					+ dateId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

}
