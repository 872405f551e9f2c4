/*
 * A reply screen for a date invitation that sends a typed or recorded voice message, optionally
 * with a gift. onCreate binds the views and, unless the app config is empty, requests the gift
 * list (request 456). The gift adapter reports a chosen gift back through uiHandler message 12,
 * which sets currentGoods and the balance hint. The reply button either submits at once or first
 * shows a charge dialog when needCharge is set. A voice reply uploads the recording (455) and then
 * calls sendReply; its result (444) stores the reply data, sends an IM text message and finishes.
 * The input mode lives as a string tag on modeToggleImg, which the click, record and submit paths
 * all read and change.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.ReplyData;
import cn.pelderix.meetoftuhao.bean.ReplyMessage;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.date.adapter.GoodsAdapter;
import cn.pelderix.meetoftuhao.module.date.view.HorizontalListView;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog2;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.JsonBuilder;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.EventHelper;
import frame.util.PrefsStore;
import frame.util.Logger;
import frame.http.model.ResponseWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 免费回复约会
 */

public class FreeReplyDateActivity extends BaseActivity implements
		View.OnClickListener {
	/*****************/
	/********UI*******/
	/*****************/

	private RelativeLayout messageLayout, balanceRemindLayout, playLayout;
	private Button replyButton, recordButton, playButton;
	private EditText messageEdit;
	private ImageView modeToggleImg, twinkleImg, giftTipImg;
	private HorizontalListView giftListView;
	private TextView timeTx, themeTx, goChargeTx, balanceCoinTx, replyRemindTx,
			giftPromptTx;
	private LinearLayout backLayout, giftTipLayout, additionalGiftLayout,
			giftListLayout;

	private AnimationDrawable animationDrawable;

	/**
	 * giftBenefitsUrl is filled from the gift list response and opened by the gift prompt click;
	 * chargeTag is copied from goChargeTx's tag on each charge click.
	 */
	private String giftBenefitsUrl, chargeTag, giftText;
	/**
	 * userId is read once in onCreate for the gift list request. lastReplyTime and lastSendTime
	 * are re-read on every onResume and passed as strings to ImMessageHelper.
	 */
	private long userId, lastReplyTime, lastSendTime;
	/**
	 * The 444 handler unboxes this with longValue, and it is also concatenated into preference
	 * keys.
	 */
	private Long dateTargetId;
	private ArrayList<Goods> giftGoodsList;
	private Goods currentGoods;
	private PromptDialog2 promptDialog;
	/**
	 * needCharge decides whether the reply button submits or shows the charge dialog. giftApplied
	 * is recomputed after each successful reply and read by handler message 1.
	 */
	private boolean needCharge, giftApplied;
	Date recordStartDate, recordStopDate;
	long recordStartMillis, recordStopMillis;
	/**
	 * recordSeconds holds whole seconds, truncated; for example 2999 ms gives 2.
	 */
	int recordSeconds;
	/**
	 * Set only by a successful upload (455). While it stays empty, sendReply sends no voice URL or
	 * duration.
	 */
	public String uploadedVoiceUrl = "";
	private String voiceMessageId = "";
	public int replyType = 0;
	public boolean textEnabled = true;
	/**
	 * Built in the 444 handler and handed either to the detail screen or to the caller as the
	 * activity result.
	 */
	private ReplyData replyData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_date_free_replydate);

		// This must be read before requestGiftList, because the request is built from it.
		userId = PrefsStore.getLong(Strings.decode("ownerId"));

		// With an empty config no gift list is requested, so the gift area keeps its layout
		// default.
		if (!MyApplication.isConfigEmpty()) {
			requestGiftList();
		}

		// Binds every view and listener; all later methods expect these fields to be set.
		checkDateChange();
	}

	/**
	 * Picks one of two branches by whether the selected goods is free. The free branch formats one
	 * user value and tests getOriginalPrice with isAboveMaxL; the paid branch formats another
	 * value and tests getPrice with isAboveMaxK. When the test passes, the charge link is shown
	 * and needCharge is set, so the reply button shows the charge dialog instead of submitting.
	 */
	protected void updateBalanceRemind(Goods currentGoods) {
		if (isFreeGoods(currentGoods)) {
			balanceCoinTx.setText(
					CommonUtils.getFormattedString(getSelf(),
							new String[] { CommonUtils.formatNumber(MyApplication.currentUser.getLatitude()) },
							R.string.free_reply_date_balance_remind)
							+ Strings.decode(""));
			if (CommonUtils.isAboveMaxL(currentGoods.getOriginalPrice())) {
				goChargeTx.setVisibility(View.VISIBLE);
				goChargeTx.setTag(Strings.decode(""));
				needCharge = true;
			} else {
				goChargeTx.setVisibility(View.GONE);
				needCharge = false;
			}
		} else {
			balanceCoinTx.setText(
					CommonUtils.getFormattedString(getSelf(),
							new String[] { CommonUtils.formatNumber(MyApplication.currentUser.getLongitude()) },
							R.string.free_reply_date_balance_remind)
							+ Strings.decode(""));
			if (CommonUtils.isAboveMaxK(currentGoods.getPrice())) {
				goChargeTx.setVisibility(View.VISIBLE);
				goChargeTx.setTag(Strings.decode(""));
				needCharge = true;
			} else {
				goChargeTx.setVisibility(View.GONE);
				needCharge = false;
			}
		}
	}

	/**
	 * The result depends on the currentGoods field, which each caller also passes as the argument;
	 * a price of exactly 0 counts as free.
	 */
	private boolean isFreeGoods(Goods currentGoods) {
		return this.currentGoods.getPrice() == 0;
	}

	/*****************/
	/********数据*******/
	/*****************/
	private void requestGiftList() {
		// The wait dialog is dismissed in the 456 branch of onSuccess2, which receives this
		// response because of request id 456.
		showWaitDialog(Strings.decode(""));
		ApiRequests.buildGiftListRequest(userId).execute(getSelf(), 456,
				Strings.decode(""));
	}

	@Override
	protected void onResume() {
		// Preferences are re-read on each resume, and the balance hint is recomputed when a gift
		// is selected. Coming back from the recharge screen can therefore clear needCharge.
		dateTargetId = PrefsStore.getLong(Strings.decode("dateId"));
		lastReplyTime = PrefsStore.getLong(Strings.decode("ownerId"));
		giftText = PrefsStore.getString(Strings.decode(""));
		lastSendTime = PrefsStore.getLong(Strings.decode("ownerSex"));

		if (currentGoods != null) {
			updateBalanceRemind(currentGoods);
		}
		super.onResume();
	}

	/*****************/
	/********事件*******/
	/*****************/
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Full state is saved only when the reply just sent included a gift.
				if (giftApplied) {
					ImMessageHelper.saveFullState("" + lastReplyTime, null,
							null, null, null, "" + lastSendTime, null, null,
							null);
				}
				break;

			case 12:
				currentGoods = (Goods) msg.obj;

				// A non-negative arg1 selects the goods in obj. A negative arg1 clears the
				// selection and needCharge, so the reply button submits directly again.
				if (msg.arg1 >= 0) {
					balanceRemindLayout.setVisibility(View.VISIBLE);

					updateBalanceRemind(currentGoods);
				} else {
					balanceRemindLayout.setVisibility(View.GONE);
					currentGoods = null;
					needCharge = false;
				}
				break;
			}
		}
	};

	void checkDateChange() {

		goChargeTx = (TextView) findViewById(R.id.date_replydate_gocharge_tx);
		balanceCoinTx = (TextView) findViewById(R.id.date_replydate_balance_coin_num_tx);
		balanceRemindLayout = (RelativeLayout) findViewById(R.id.date_replydate_balance_remind_rl);
		replyRemindTx = (TextView) findViewById(R.id.date_replydate_reply_remind_tx);
		giftPromptTx = (TextView) findViewById(R.id.date_replydate_additional_gift_promt_tx);
		giftListLayout = (LinearLayout) findViewById(R.id.date_replydate_gift_hlv_ll);
		giftTipImg = (ImageView) findViewById(R.id.date_replydate_additional_gift_tine_img);
		giftTipLayout = (LinearLayout) findViewById(R.id.date_replydate_additional_gift_tine_ll);
		additionalGiftLayout = (LinearLayout) findViewById(R.id.date_replydate_additional_gift_ll);
		giftListView = (HorizontalListView) findViewById(R.id.date_replydate_gift_hlv);
		// The gift strip gets one third of the screen height; for example, a height of 1920 gives
		// 640.
		giftListView.getLayoutParams().height = MyApplication.deviceInfo.height / 3;
		timeTx = (TextView) findViewById(R.id.date_replydate_time_tx);
		themeTx = (TextView) findViewById(R.id.date_replydate_theme_tx);
		backLayout = (LinearLayout) findViewById(R.id.setting_replydate_back_ly);
		backLayout.setOnClickListener(this);
		messageEdit = (EditText) findViewById(R.id.date_replydate_message_et);
		messageLayout = (RelativeLayout) findViewById(R.id.date_replydate_message1_rl);
		playLayout = (RelativeLayout) findViewById(R.id.date_replydate_play_rl);
		modeToggleImg = (ImageView) findViewById(R.id.date_replydate_message1_right_img);
		// The initial tag "text" means the text field is showing; switchInputMode treats this tag
		// as the current mode.
		modeToggleImg.setTag(Strings.decode("text"));
		modeToggleImg.setOnClickListener(this);
		replyButton = (Button) findViewById(R.id.date_replydate_reply_btn);
		replyButton.setOnClickListener(this);
		recordButton = (Button) findViewById(R.id.date_replydate_record_btn);
		// The record button uses a touch listener rather than a click listener, because recording
		// lasts from finger down to finger up.
		recordButton.setOnTouchListener(recordTouchListener);
		playButton = (Button) findViewById(R.id.date_replydate_play_btn);
		playButton.setOnClickListener(this);
		giftTipLayout.setOnClickListener(this);
		goChargeTx.setOnClickListener(this);
		giftPromptTx.setOnClickListener(this);
		twinkleImg = (ImageView) findViewById(R.id.date_replydate_twinkle_img);
		// The animation drawable is loaded once here and reused by each playVoice call.
		animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.voice_play_animation);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The keyboard is hidden through the focused view's window token before the screen closes.
		case R.id.setting_replydate_back_ly:// 返回
			InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getSelf().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;

		// The charge dialog's buttons route here because showChargeDialog sets this activity as
		// their listener.
		case R.id.jm_main_prompt_cancle_btn:
			if (promptDialog != null && promptDialog.isShowing()) {
				promptDialog.dismiss();
			}
			break;

		case R.id.jm_main_prompt_confirm_btn:
			// Clearing the gift means sendReply sends goods id 0, so the reply goes out without
			// the gift that needed a charge.
			currentGoods = null;
			submitReply();
			break;

		case R.id.date_replydate_reply_btn:
			InputMethodManager imm2 = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			if (imm2.isActive()) {
				imm2.hideSoftInputFromWindow(messageEdit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// When no charge is needed the reply is submitted; otherwise the dialog lets the user
			// either cancel or send without the gift.
			if (!needCharge) {
				submitReply();
			} else {
				showChargeDialog();
			}
			break;

		// Toggles the gift list, its prompt and the reply reminder together; the event is reported
		// only when opening.
		case R.id.date_replydate_additional_gift_tine_ll:
			if (giftListLayout.getVisibility() == View.VISIBLE) {
				giftListLayout.setVisibility(View.GONE);
				giftPromptTx.setVisibility(View.GONE);
				replyRemindTx.setVisibility(View.GONE);
			} else {
				EventReporter.reportTag();
				giftListLayout.setVisibility(View.VISIBLE);
				giftPromptTx.setVisibility(View.VISIBLE);
				replyRemindTx.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.date_replydate_additional_gift_promt_tx:
			if (!TextUtils.isEmpty(giftBenefitsUrl)) {
				startActivityWithExtra(GiftbenefitsActivity.class,
						Strings.decode(""), giftBenefitsUrl);
			}
			break;
		case R.id.date_replydate_gocharge_tx:
			// Both matching branches open the recharge screen with this class as an extra; the
			// second also reports an event.
			chargeTag = (String) goChargeTx.getTag();
			if (TextUtils.equals(chargeTag, Strings.decode(""))) {
				startActivityWithClassExtra(RechargeVoiceActivity.class,
						Strings.decode(""), FreeReplyDateActivity.class);
			} else if (TextUtils.equals(chargeTag, Strings.decode(""))) {
				EventReporter.reportSearch();
				startActivityWithClassExtra(RechargeVoiceActivity.class,
						Strings.decode(""), FreeReplyDateActivity.class);
			}
			break;
		case R.id.date_replydate_message1_right_img:
			// The current tag decides which mode comes next.
			this.switchInputMode(modeToggleImg.getTag());
			break;

		case R.id.date_replydate_play_btn:
			// Replays the file from the most recent recording, if any recording has been started.
			if (recordPath != null) {
				this.playVoice(recordPath);
			}
			break;
		}
	}

	/**
	 * In "recorded" mode the recording is uploaded first (455), and sendReply runs from that
	 * response. Any other mode sends at once. The loading dialog is dismissed in the 444 branch.
	 */
	private void submitReply() {
		showLoading(Strings.decode(""), Strings.decode(""));
		if (TextUtils.equals((String) modeToggleImg.getTag(),
				Strings.decode("recorded"))) {
			ApiRequests.buildVoiceUploadRequest(new File(recordPath)).execute(getSelf(), 455, Strings.decode(""));
		} else {
			sendReply();
		}

	}

	/**
	 * A new dialog is built on each call; its button clicks arrive in onClick under the prompt
	 * button ids.
	 */
	private void showChargeDialog() {
		promptDialog = new PromptDialog2(getSelf(), R.style.Dialog);
		promptDialog.confirmBtn.setText(Strings.decode(""));
		promptDialog.promptText.setText(Strings.decode(""));
		promptDialog.confirmBtn.setTextColor(getResources().getColor(
				R.color.subject_color));

		promptDialog.cancelBtn.setOnClickListener(this);
		promptDialog.confirmBtn.setOnClickListener(this);
		promptDialog.show();
	}

	/**
	 * Text is taken only while the text field is visible, so voice modes send null text. The voice
	 * URL and duration are sent only after an upload; for example, an uploaded 5-second recording
	 * sends "5". The goods id is 0 when no gift is selected.
	 */
	public void sendReply() {
		String message = null;
		if (messageEdit.getVisibility() == View.VISIBLE) {
			message = messageEdit.getText().toString();
		}
		String voiceUrl = uploadedVoiceUrl;
		String voiceSecond = String.valueOf(recordSeconds);
		if (uploadedVoiceUrl.equals("") || uploadedVoiceUrl == null) {
			voiceUrl = null;
			voiceSecond = null;
		}
		ApiRequests.buildApplyDateRequest(dateTargetId, message, voiceUrl,
			voiceSecond, currentGoods == null ? 0L : currentGoods.getGoodsId(), 0).execute(getSelf(), 444, Strings.decode(""));

	}

	/**
	 * Moves through a small state machine on the tag. "text" switches to the record button and
	 * hides the keyboard. "voice" switches back to the text field. "recorded" drops the playback
	 * view and returns to the record button. "stopped" (set by the recording code) shows the
	 * playback view and sets the tag to "recorded".
	 */
	protected void switchInputMode(Object object) {
		String mode = (String) object;

		if (TextUtils.equals(mode, Strings.decode("text"))) {
			messageEdit.setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
			modeToggleImg.setTag(Strings.decode("voice"));
			modeToggleImg
					.setBackgroundResource(R.drawable.btn_leave_message_word1);
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
		}
		else if (TextUtils.equals(mode, Strings.decode("voice"))) {
			messageEdit.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
			modeToggleImg.setTag(Strings.decode("text"));
			modeToggleImg
					.setBackgroundResource(R.drawable.btn_leave_message_voice1);

		} else if (TextUtils.equals(mode, Strings.decode("recorded"))) {

			messageEdit.setVisibility(View.GONE);
			playLayout.setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
			modeToggleImg.setTag(Strings.decode("voice"));
			modeToggleImg
					.setBackgroundResource(R.drawable.btn_leave_message_word1);

		} else if (TextUtils.equals(mode, Strings.decode("stopped"))) {
			messageEdit.setVisibility(View.GONE);
			recordButton.setVisibility(View.GONE);
			playLayout.setVisibility(View.VISIBLE);
			modeToggleImg.setTag(Strings.decode("recorded"));
			modeToggleImg
					.setBackgroundResource(R.drawable.x_yh_btn_leave_message_deleat);
		}
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onSuccess2(ResponseWrapper response, int requestId) {

		// Responses are dispatched by the request id given at execute time: 444 is the reply, 455
		// is the voice upload and 456 is the gift list.
		JSONObject json = response.getJson();
		switch (requestId) {
		case 444:
			dismissDialog();
			// An optInt result of 0 takes the success path; org.json's optInt also returns 0 when
			// the field is missing.
			if (json.optInt(Strings.decode("")) == 0) {
				showToast2(Strings.decode(""));

				replyData = new ReplyData();
				List<User> users = JsonBeanParser.parseUserList(json);
				replyData.setUsers(users);

				ReplyMessage message = new ReplyMessage();

				message.setContent(json.optString(Strings.decode("")));
				// Reuses the goods already attached to the message if there is one, otherwise a
				// new Goods; its id then comes from the response.
				Goods goods = message.getGoods() == null ? new Goods()
						: message.getGoods();
				goods.setGoodsId(json.optLong(Strings.decode("")));
				message.setGoods(goods);

				replyData.setMessage(message);

				// Only non-VIP users have their reply counter raised, by one per successful reply.
				if (!MyApplication.isVip()) {
					MyApplication.userConfig
							.setUnloggedReplyCount(MyApplication.userConfig.getUnloggedReplyCount() + 1);
					Logger.log(Strings.decode(""),
							Strings.decode("")
									+ MyApplication.userConfig.getUnloggedReplyCount());
				}

				if (promptDialog != null && promptDialog.isShowing()) {
					promptDialog.dismiss();
				}
				// optDouble returns NaN when a field is absent, and that value is passed to
				// updateBalance as is.
				MyApplication.updateBalance(json
						.optDouble(Strings.decode("coins")), json
						.optDouble(Strings.decode("balance")));

				// If the preference stored under this date's key matches, the same string is
				// parsed as the option to report, the preference is cleared, and the detail screen
				// opens with replyData. Otherwise option 0 is reported and replyData is returned
				// to the caller as the result.
				if (TextUtils.equals(PrefsStore.getString(Strings.decode("")
						+ dateTargetId), Strings.decode(""))) {
					EventReporter.reportOption(Integer.parseInt(PrefsStore
							.getString(Strings.decode("") + dateTargetId)));
					PrefsStore.putString(Strings.decode("") + dateTargetId, null);

					startActivityNoHistoryWithExtra(DetailTestActivitiy.class,
							Strings.decode(""), replyData);
				} else {
					EventReporter.reportOption(0);
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable(Strings.decode(""), replyData);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
				}

				// Reset first, then set true only when the response gave a non-zero goods id;
				// handler message 1 reads it after the IM send.
				giftApplied = false;

				ImMessageHelper.saveStateFlags("" + lastReplyTime, null, true,
						false, "" + dateTargetId.longValue());

				if (goods != null && goods.getGoodsId() != 0) {
					EventReporter.reportAlbum();
					giftApplied = true;

				}

				// The gift text goes into the IM message only when a gift was applied.
				String messageContent = giftApplied ? Strings.decode("")
						+ giftText + Strings.decode("")
						: Strings.decode("");
				// Long.parseLong throws NumberFormatException if the response string is missing or
				// not numeric, and that stops the rest of this branch.
				String extra = JsonBuilder.buildEventJson(
						Strings.decode(""), dateTargetId.longValue(),
						Long.parseLong(json.optString(Strings.decode(""))),
						MyApplication.currentUser.getVipId().longValue(),
						Strings.decode(""));
				// Passing uiHandler and 1 makes the send completion arrive as handler message 1.
				ImMessageHelper.sendTextMessage(messageContent, "" + lastReplyTime,
						extra, uiHandler, 1);

				ImMessageHelper.saveCountIfAbsent("" + lastReplyTime, 1);
				ImMessageHelper.flushPendingNotice("" + lastReplyTime);

				EventHelper.logEventUpperT();

				// finish runs last, so the result set above is delivered to the caller.
				finish();
			} else {
				showToast2(response
						.getString3(Strings.decode("")));

			}
			break;
		// 上传录音文件
		case 455:
			// On success the URL and id are stored before sendReply runs, because sendReply reads
			// uploadedVoiceUrl.
			if (response.getJson().optInt(Strings.decode("")) == 0) {
				uploadedVoiceUrl = response.getJson().optString(
						Strings.decode(""));
				voiceMessageId = response.getJson().optString(Strings.decode(""));
				sendReply();
			} else {
				showToast2(response
						.getString3(Strings.decode("")));
			}
			break;

		case 456:
			dismissDialog();
			if (response.getJson().optInt(Strings.decode("")) == 0) {
				giftGoodsList = JsonBeanParser.parseGoodsList(response
						.getJson());
				// The gift list is shown only when it is non-empty, and even then it is hidden if
				// the config has since become empty.
				if (giftGoodsList != null && giftGoodsList.size() > 0) {
					showGiftList(giftGoodsList);
					additionalGiftLayout
							.setVisibility(MyApplication.isConfigEmpty() ? View.GONE
									: View.VISIBLE);
				} else {
					additionalGiftLayout.setVisibility(View.GONE);
				}
				giftBenefitsUrl = response.getJson().optString(
						Strings.decode("benefitsUrl"));
			} else {
				showToast2(response
						.getString3(Strings.decode("")));
			}
			break;
		}
	}

	private void showGiftList(ArrayList<Goods> goodsList) {
		// The adapter gets uiHandler, so a gift tap comes back as handler message 12.
		GoodsAdapter adapter = new GoodsAdapter(getSelf(), uiHandler,
				goodsList);
		giftListView.setAdapter(adapter);
	}

	/*****************/
	/********录音*******/
	/*****************/

	public String recordPath = null;
	private MediaRecorder recorder = null;
	/**
	 * isRecording is true only after prepare and start have both succeeded, and false again after
	 * stopRecording.
	 */
	private boolean isRecording = false;
	View.OnTouchListener recordTouchListener = new View.OnTouchListener() {

		// The button's visible bounds are captured on finger down; a move outside them cancels the
		// recording.
		private Rect visibleRect = new Rect();

		@SuppressWarnings("incomplete-switch")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				v.getLocalVisibleRect(visibleRect);
				// A recorder still running from an earlier press is stopped and released first;
				// errors are ignored.
				if (isRecording) {
					try {
						recorder.stop();
					} catch (Exception e) {
					}
					try {
						recorder.release();
					} catch (Exception e) {
					}
				}

				// Audio permission is checked before storage permission, both with request code 7.
				// If either is missing, recording starts later in onRequestPermissionsResult.
				if (checkPermission(
						recordPermissions[0], 7)) {
					if (checkPermission(
							recordPermissions[1], 7)) {
						// Nulling the recorder makes startRecording build a new one, since it only
						// does so when the field is null.
						recorder = null;
						recordStartDate = new Date();
						recordStartMillis = recordStartDate.getTime();
						startRecording();
					}
				}

				break;
			case MotionEvent.ACTION_UP:

				if (isRecording) {
					finishRecording();
				}

				break;
			case MotionEvent.ACTION_MOVE:

				if (isRecording) {
					if (x > visibleRect.right || x < visibleRect.left
							|| y < visibleRect.top || y > visibleRect.bottom) {
						// A drag off the button stops recording without setting a duration or
						// mode, so nothing is kept for sending.
						stopRecording();

						showToast2(Strings.decode(""));
					}
					// The 40-second limit is checked here, on move events only.
					checkRecordTimeout();
				}

				break;
			}
			// Returning false leaves the event to the Button's own handling, which keeps its
			// pressed state that onRequestPermissionsResult checks.
			return false;
		}

	};
	private MediaPlayer mediaPlayer = null;

	/**
	 * Records AMR-NB audio to a fixed file in external storage, deleting any previous file first,
	 * so each recording replaces the last. A failure in prepare or start leaves isRecording false
	 * and shows a toast.
	 */
	public void startRecording() {
		if (recorder == null) {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recordPath = Environment.getExternalStorageDirectory()
					+ Strings.decode("/date_reply.amr");
			File recordFile = new File(recordPath);
			recordFile.getParentFile().mkdirs();
			if (recordFile.exists()) {
				recordFile.delete();
			}
			recorder.setOutputFile(recordPath);

			try {
				recorder.prepare();
				recorder.start();
				isRecording = true;

			} catch (Exception e) {
				e.printStackTrace();
				showToast2(Strings.decode(""));
			}

		}
	}

	/**
	 * stop can throw, for example when almost no audio was captured, so its errors are ignored.
	 * Nulling the field lets the next startRecording build a new recorder.
	 */
	private void stopRecording() {
		isRecording = false;
		try {
			recorder.stop();
		} catch (Exception e) {
		}
		try {
			recorder.release();
		} catch (Exception e) {
		}
		recorder = null;
	}

	@SuppressWarnings("deprecation")
	private void finishRecording() {
		stopRecording();

		recordStopDate = new Date();
		recordStopMillis = recordStopDate.getTime();
		if (recordStopMillis - recordStartMillis < 1000L) {// 语音时间太短

			showToast2(Strings.decode(""));
		} else {
			recordSeconds = (int) ((recordStopMillis - recordStartMillis) / 1000L);

			modeToggleImg.setTag(Strings.decode("stopped"));
			switchInputMode(modeToggleImg.getTag());

			twinkleImg.setBackgroundResource(R.drawable.content_chat_speak_1);
			timeTx.setText(String.valueOf(recordSeconds) + Strings.decode(""));
		}
	}

	private void checkRecordTimeout() {

		recordStopDate = new Date();
		recordStopMillis = recordStopDate.getTime();
		// The recording is capped at 40 s; for example, a move at 40250 ms stops it and records 40
		// seconds.
		if (recordStopMillis - recordStartMillis >= 40000L) {
			stopRecording();
			recordSeconds = (int) ((recordStopMillis - recordStartMillis) / 1000L);

			modeToggleImg.setTag(Strings.decode("stopped"));
			switchInputMode(modeToggleImg.getTag());

			timeTx.setText(String.valueOf(recordSeconds) + Strings.decode(""));
		}
	}

	/**
	 * Releases any earlier player and creates a new one per call. The speaking animation runs
	 * until the completion listener restores the static image.
	 */
	private void playVoice(String path) {

		if (path != null) {
			try {
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
				twinkleImg.setBackgroundDrawable(animationDrawable);
				animationDrawable.start();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								animationDrawable.stop();
								twinkleImg
										.setBackgroundResource(R.drawable.content_chat_speak_1);
							}
						});
			} catch (Exception e) {
				mediaPlayer.release();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Nulling the field keeps a later playVoice or onDestroy from releasing the same player again.
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		try {
			releasePlayer();
		} catch (Exception e) {
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		try {
			releasePlayer();
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean r = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;

		case KeyEvent.KEYCODE_ENTER:
			break;

		default:
			r = super.dispatchKeyEvent(event);
			break;
		}
		return r;
	}
	
	/**
	 * Index 0 (audio) is checked before index 1 (storage) in the touch listener, but both are
	 * requested together.
	 */
	private static final String[] recordPermissions = { android.Manifest.permission.RECORD_AUDIO,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * If the given permission is missing, both record permissions are requested and false is
	 * returned; the caller then waits for onRequestPermissionsResult.
	 */
	public boolean checkPermission(String permission, int requestCode) {
		Logger.log(Strings.decode(""), Strings.decode("") + permission + " " + requestCode);
		if (ContextCompat.checkSelfPermission(FreeReplyDateActivity.this,
				permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(FreeReplyDateActivity.this,
					recordPermissions, requestCode);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Success requires a non-empty result array with every entry granted, so a cancelled
		// request with no results counts as a denial.
		boolean success = grantResults.length > 0;
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_GRANTED) {
				success = true;
			} else {
				success = false;
				break;
			}
		}

		if (success) {
			recorder = null;
			recordStartDate = new Date();
			recordStartMillis = recordStartDate.getTime();
			// 手指仍按着录音键时才开始，已抬起的手指不会再送来结束录音的抬起事件
			if (recordButton.isPressed()) {
				startRecording();
			}
		} else {
			showToast2(Strings.decode(""));
		}
	}
}
