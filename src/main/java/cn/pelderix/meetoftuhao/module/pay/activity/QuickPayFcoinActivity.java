/*
 * Shows recharge packages in a dialog-styled window and takes the user through paying for the
 * chosen one with Alipay or WeChat. onCreate binds the views, requests the package list (110) and
 * the pay-channel config (87), and keeps the pay buttons unclickable until a non-empty list
 * arrives. A pay click goes through payHandler to startPay, which requests an order (111 or 112);
 * onSuccess2 hands the order to Alipay, the WeChat SDK or an embedded web page. After a WeChat or
 * H5 payment, onResume queries the order status (212), and the outcome is broadcast back to
 * payResultReceiver. On "payDone" the receiver requests the balance (120), and that response
 * finishes the activity.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import static cn.pelderix.meetoftuhao.Strings.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.pay.adapter.PayTagAdapter;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog;
import cn.pelderix.meetoftuhao.module.pay.view.PayPromptDialog;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import frame.analytics.EventHelper;
import frame.analytics.service.MyBackService;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;
import frame.listener.ThrottleClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快捷充值爱币
 */
public class QuickPayFcoinActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/** 充值方式列表 */
	private GridView gridView;
	/** 爱币说明 */
	private TextView describeView;
	private FrameLayout alipayLayout;
	private FrameLayout wechatPayLayout;
	private ImageView closeIv;
	private PayTagAdapter payTagAdapter;
	private List<PayTag> payTags;
	private String orderNo;
	/**
	 * Package the next payment is for; set to the first package when the list loads and changed by
	 * grid taps, so it is non-null whenever the pay buttons are clickable.
	 */
	private PayTag selectedTag = null;
	private IWXAPI wxApi;
	/**
	 * Set to true only after a WeChat or H5 order is handed off, so that the next onResume runs
	 * exactly one status query for orderNo.
	 */
	private boolean pendingWechatPay = false;
	/**
	 * Built with the no-argument constructor, so messages are handled on the thread that created
	 * the activity; a pay click posts 111 or 112 here and startPay runs after onClick has
	 * returned.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 111:
				// The message number is reused as the request id of the order, so its response
				// comes back to onSuccess2 under the same case.
				startPay(PayActivity1.getChannelCode(1), 111);
				break;

			case 112:
				startPay(PayActivity1.getChannelCode(2), 112);
				break;

			default:
				break;
			}
		};
	};
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registered in registerPayReceiver lets through only these two actions, so
			// every intent takes one of the two branches.
			if (action.equals(text("payDone"))) {

				// 上报充值成功事件到后台。
				startService(new Intent(QuickPayFcoinActivity.this,
						MyBackService.class)
						.setAction(
								text(""))
						.putExtra(text(""),
								text(""))
						.putExtra(text(""),
								selectedTag.getSubject()));

				// The package subject is passed through toIntString, so a subject of "30.9" is
				// logged as "30" and one that does not parse is logged as an empty string.
				String productAmount = selectedTag.getSubject() != null ? toIntString(selectedTag
						.getSubject()) : "";
				PrefsStore.putBoolean(text(""),
						true);
				EventHelper.logPaySuccess();// 充值成功
				EventHelper.logPaySuccessAmount(productAmount);
				pendingWechatPay = false;
				// Request 120 fetches the balance; both onProgress and onSuccess2 finish the
				// activity for that id.
				QuickPayFcoinActivity.this.showWaitDialog(null);
				ApiRequests.buildAccountBalanceRequest().sendWithTag(
						QuickPayFcoinActivity.this.getSelf(), 120,
						text(""));
			} else if (action.equals(text("payResult"))) {
				int pid = intent.getIntExtra(text(""), -1);
				String account = intent.getStringExtra(text(""));
				String name = intent.getStringExtra(text(""));
				boolean retry = intent.getBooleanExtra(
						text(""), false);

				if (!text("").equals(text(""))
						&& !TextUtils.isEmpty(orderNo)) {
					ApiRequests.buildFormRequest(pid, orderNo, account, name,
							retry).sendWithTag(QuickPayFcoinActivity.this.getSelf(), 0,
							text(""));
				}
				// Cleared so that a later onResume does not query the status again for this order.
				pendingWechatPay = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		wxApi = WXAPIFactory.createWXAPI(this, null);
		setContentView(R.layout.yh_quick_pay_fcoin_layout);
		// Full width and content height, together with the window animation below, make the
		// activity appear as a bottom dialog.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setWindowAnimations(R.style.photo_detail_dialog_style);
		// Despite its name, this call only binds the views and attaches the click listeners.
		checkDateChange();
		// Must come after checkDateChange: setOnClickListener makes a view clickable, so disabling
		// the pay buttons any earlier would be undone.
		loadPayTags();
		registerPayReceiver();
		EventHelper.logQuickPayShow();// 快捷入口充值展示
		ApiRequests.buildPayConfigRequest().send(
				getSelf(), 87);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() pointing at the latest intent when the activity is reused.
		this.setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从微信支付返回后查询订单支付状态
		if (pendingWechatPay) {
			this.showWaitDialog(null);
			ApiRequests.buildPayStatusRequest(text(""),
					orderNo).send(getSelf(), 212);
			pendingWechatPay = false;
		}
	}

	private void checkDateChange() {
		gridView = (GridView) findViewById(R.id.quick_pay_fcoin_type_gv);
		describeView = (TextView) findViewById(R.id.quick_pay_fcoin_describe_tv);
		alipayLayout = (FrameLayout) findViewById(R.id.quick_pay_type_alipay_fl);
		wechatPayLayout = (FrameLayout) findViewById(R.id.quick_pay_type_wechatpay_fl);
		closeIv = (ImageView) findViewById(R.id.quick_pay_fcoin_close_iv);

		// The price line is shown only when CallManager.isUserReady() is true, and it is built
		// from the voice call price plus getFcoinText().
		if (CallManager.isUserReady()) {
			describeView.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat(text(""));  
			describeView.setText(df.format(MyApplication.userConfig.getVoiceCallPrice())
					+ text("") + getFcoinText());
		} else {
			describeView.setVisibility(View.GONE);
		}
		gridView.setOnItemClickListener(this);
		describeView.setOnClickListener(this);
		// Only the two pay buttons go through the ThrottleClickListener wrapper; the close button
		// and the description call this activity directly.
		ThrottleClickListener safeClickListener = new ThrottleClickListener(this,
				1500);
		alipayLayout.setOnClickListener(safeClickListener);
		wechatPayLayout.setOnClickListener(safeClickListener);
		closeIv.setOnClickListener(this);
	}

	/**
	 * Builds the billing period text from the billing seconds: 120 gives "2" plus the suffix, 60
	 * gives only the suffix, and 90 or 150 are replaced by the full seconds "90" or "150" plus the
	 * other suffix.
	 */
	private String getFcoinText() {
		String text = "";

		if (MyApplication.userConfig.getBillingSeconds() / 60 > 1) {
			text += MyApplication.userConfig.getBillingSeconds() / 60;
		}

		if (MyApplication.userConfig.getBillingSeconds() % 60 == 0) {
			text += text("");
		} else {
			text = MyApplication.userConfig.getBillingSeconds()
					+ text("");
		}

		return text;
	}

	private void loadPayTags() {
		this.showWaitDialog(null);
		ApiRequests.buildRechargePackagesRequest(true).send(getSelf(),
				110);
		setPayButtonsEnabled(false);
	}

	/**
	 * Clickability alone gates payments; the buttons stay visible while disabled.
	 */
	private void setPayButtonsEnabled(boolean enabled) {
		alipayLayout.setClickable(enabled);
		wechatPayLayout.setClickable(enabled);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.quick_pay_fcoin_close_iv:
			showExitDialog();
			break;

		case R.id.quick_pay_type_wechatpay_fl:
			// WeChat orders are only requested when the WeChat app is installed; otherwise a toast
			// is shown and nothing else happens.
			if (!wxApi.isWXAppInstalled()) {
				showToast2(text(""));
			} else {
				payHandler.obtainMessage(112).sendToTarget();
			}
			break;

		case R.id.quick_pay_type_alipay_fl:
			payHandler.obtainMessage(111).sendToTarget();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes payTags directly, which matches the adapter because both come from the
		// same list.
		selectedTag = payTags.get(position);
		payTagAdapter.setSelectedPosition(position);
	}

	/**
	 * Sends the report to MyBackService, then creates the order on the server; the buttons stay
	 * disabled until onProgress or onSuccess2 re-enables them for this request id.
	 */
	private void startPay(int channelCode, int actionSource) {
		startService(new Intent(QuickPayFcoinActivity.this,
				MyBackService.class).setAction(
				text("")).putExtra(
				text(""),
				text("")).putExtra(
				text(""), selectedTag.getSubject()));
		EventHelper.logPayConfirm();// 确认充值
		this.showWaitDialog(null);
		ApiRequests.buildRechargeOrderRequest(selectedTag.getPayId(),
				channelCode, null, -1).send(getSelf(),
				actionSource);
		setPayButtonsEnabled(false);
	}

	@Override
	public void onProgress(int requestId) {
		super.onProgress(requestId);
		// For the order ids this re-enables the pay buttons, and for the balance id (120) it
		// closes the activity, so it closes even when that request has no success response.
		switch (requestId) {
		case 111:
		case 112:
			setPayButtonsEnabled(true);
			break;

		case 120:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess2(ResponseWrapper respWrapper, int actionId) {
		// Every response first dismisses the wait dialog, and the code field decides the branch in
		// most cases below.
		dismissDialog();
		JSONObject jsonO = respWrapper.getJson();
		int code = jsonO.optInt(text(""));
		switch (actionId) {
		case 87:
			if (code == 0) {
				// A channel is hidden only when the config has its key and the value is false; a
				// missing key leaves the button visible.
				if (jsonO.has(text("wxpay"))) {
					if (!jsonO.optBoolean(text("wxpay"))) {
						wechatPayLayout.setVisibility(View.GONE);
					}
				}
				if (jsonO.has(text("alipay"))) {
					if (!jsonO.optBoolean(text("alipay"))) {
						alipayLayout.setVisibility(View.GONE);
					}
				}
			}
			break;

		case 110:// 爱币
			if (code == 0) {
				payTags = parseTags(jsonO);
				// An empty or missing list leaves the pay buttons disabled, so startPay is never
				// reached with a null selectedTag.
				if (payTags == null || payTags.isEmpty()) {
					showToast2(text(""));
				} else {
					payTagAdapter = new PayTagAdapter(this, payTags);

					gridView.setAdapter(payTagAdapter);
					// With more than two packages the grid height is set to toPixels(100); with
					// one or two it keeps its layout height.
					if (payTags.size() > 2) {
						gridView.getLayoutParams().height = MyApplication.deviceInfo
								.toPixels(100);
					}
					selectedTag = payTags.get(0);
					setPayButtonsEnabled(true);
				}
			} else {
				showToast2(jsonO.optString(text("")));
			}
			break;

		case 111:
			if (code == 0) {
				final JSONObject payO = jsonO.optJSONObject(text(""));
				final String form = payO.optString(text(""));
				orderNo = jsonO.optString(text(""));
                int flag = jsonO.optInt(text(""));
                // Flags 1 to 3 show only a toast and start no payment; any other value hands the
                // order form either to an embedded web page or to AlipayHelper.
                if (flag == 1) {
                    showToast2(text(""));
                } else if (flag == 2) {
                    showToast2(text(""));
                } else if (flag == 3) {
                    showToast2(text(""));
                } else {
                    if (!payO.isNull(text(""))
                            && TextUtils.equals(payO.optString(text("")), text(""))) {
                        String url = text("") + form + text("");
                        startActivityWithTwoExtras(EmbedHtmlActivity.class, text(""), url, text("title"), text(""));
                    } else {
                        new AlipayHelper(this).pay(form);//向支付宝发起支付请求
                    }
                }
			} else if (code == -1) {
				if (!TextUtils.isEmpty(jsonO.optString(text("url")))) {
					openEmbedHtml(jsonO.optString(text("url")));
				} else if (!TextUtils.isEmpty(jsonO.optString(text("msg")))) {
					showPayDialog(jsonO.optString(text("msg")));
				}
			} else {
				showToast2(jsonO.optString(text("")));
			}
			setPayButtonsEnabled(true);
			break;

		case 112:
			if (code == 0) {
				final JSONObject payinfoJson = jsonO.optJSONObject(text("payInfo"));
				orderNo = jsonO.optString(text("orderNo"));

                int flag = jsonO.optInt(text(""));
                if (flag == 1) {
                    showToast2(text(""));
                } else if (flag == 2) {
                    showToast2(text(""));
                } else if (flag == 3) {
                    showToast2(text(""));
                } else {

                    // The H5 branch and the native SDK branch both set pendingWechatPay, so in
                    // either case the order status is queried when the user comes back.
                    if (payinfoJson != null) {
                        if (TextUtils.equals(payinfoJson.optString(text("type")), text("h5"))) {
                            startActivityWithMixedExtras(EmbedHtmlActivity.class, text(""), payinfoJson.optString(text("url")),
                                    text("referer"), payinfoJson.optString(text("referer")), text("title"),
                                    text(""));
                        } else {
                            // 发送请求给微信
                            PayReq req = new PayReq();
                            req.appId = payinfoJson.optString(text("appid"));
                            req.partnerId = payinfoJson.optString(text("partnerid"));
                            req.prepayId = payinfoJson.optString(text("prepayid"));
                            req.packageValue = payinfoJson.optString(text("package"));
                            req.nonceStr = payinfoJson.optString(text("noncestr"));
                            req.timeStamp = payinfoJson.optString(text("timestamp"));
                            req.sign = payinfoJson.optString(text("sign"));
                            // wxApi was created with a null app id in onCreate, so the app id from
                            // each order is registered right before the request is sent.
                            wxApi.registerApp(payinfoJson.optString(text("appid")));
                            wxApi.sendReq(req);
                        }
                        pendingWechatPay = true;// 返回界面时查询订单支付状态
                    } else {
                        showToast2(text(""));
                    }
                }
			} else if (code == -1) {
				if (!TextUtils.isEmpty(jsonO.optString(text("url")))) {
					openEmbedHtml(jsonO.optString(text("url")));
				} else if (!TextUtils.isEmpty(jsonO.optString(text("msg")))) {
					showPayDialog(jsonO.optString(text("msg")));
				}
			} else {
				showToast2(jsonO.optString(text("")));
			}
			setPayButtonsEnabled(true);
			break;

		// The three status ids share one handler: on success "payDone" is broadcast; otherwise
		// "payResult" carries 1 for 311 and 2 for the other two, and a retry flag that is false
		// only for 212.
		case 311:
		case 312:
		case 212:// 查询支付是否成功
			if (code == 0) {
				String status = jsonO.optString(text("")); // 订单支付情况
				if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase(text(""))) {
					showToast2(text(""));
					sendBroadcast(new Intent(text("payDone")));
					// Returning here skips the break; the effect is the same, since nothing
					// follows the switch.
					return;
				} else {
					showToast2(text(""));
					sendBroadcast(new Intent(text("payResult"))
							.putExtra(
									text(""),
									actionId == 311 ? 1
											: 2)
							.putExtra(text(""), text(""))
							.putExtra(text(""), text(""))
							.putExtra(
									text(""),
									actionId == 212 ? false
											: true));
				}
			} else {
				showToast2(jsonO.optString(text("")));
			}
			break;

		case 120:
			if (code == 0) {
				MyApplication.updateBalance(
						jsonO.optDouble(text("coins")),
						jsonO.optDouble(text("balance")));
			}
			// The activity finishes whatever code the balance response carries; the stored balance
			// is updated only when the code is 0.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 在内嵌网页中打开url链接。
	 * 
	 * @param url
	 */
	private void openEmbedHtml(String url) {
		startActivityWithTwoExtras(EmbedHtmlActivity.class,
				text(""), url, text("title"),
				text(""));
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param msg
	 */
	private void showPayDialog(String msg) {
		PayDialog payDialog = new PayDialog(getSelf());
		payDialog.setMessage(msg);
		payDialog.show();
		// Touches outside the dialog do not dismiss it, so the user has to close it through the
		// dialog itself.
		payDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销支付结果广播接收器
		unregisterReceiver(payResultReceiver);
	}

	private void registerPayReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(text("payDone"));
		filter.addAction(text("payResult"));
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(payResultReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(payResultReceiver, filter);
		}
	}

	private String toIntString(String doubleString) {
		String intString = "";
		try {
			double pay = Double.parseDouble(doubleString);
			// The cast truncates toward zero, so "30.9" becomes "30"; text that does not parse
			// returns the initial empty string.
			intString = String.valueOf((int) pay);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return intString;
	}

	/**
	 * 显示退出充值窗口提示
	 */
	private void showExitDialog() {
		PayPromptDialog promptDialog = new PayPromptDialog(this,
				1);
		// Staying does nothing and leaves the dialog to close itself; exiting finishes the
		// activity without waiting for any open order.
		promptDialog.setListener(new PayPromptDialog.PromptListener() {

			@Override
			public void onStayClick() {

			}

			@Override
			public void onExitClick() {
				QuickPayFcoinActivity.this.finish();
			}
		});
		promptDialog.show();
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Every key passed to this method opens the exit prompt and is consumed, so back never
		// closes the window directly.
		showExitDialog();
		return true;
	}

	/**
	 * Splits the packages by pay type: 1 goes to one list and any other type to the second. With
	 * fcoinShowStyle 0 or a restricted user only the second list is kept; style 1 keeps the first
	 * list, style 2 its first entry, style 3 its second entry, and any other style both lists. For
	 * type-1 tags A, B, C and another tag D, style 3 gives [B] and style 5 gives [A, B, C, D].
	 */
	private List<PayTag> parseTags(JSONObject resultJson) {
		List<PayTag> result = new ArrayList<PayTag>();

		final JSONArray listJA = resultJson.optJSONArray(text(""));
		if (listJA != null) {
			List<PayTag> tempAlis = new ArrayList<PayTag>();
			List<PayTag> thidPayList = new ArrayList<PayTag>();
			for (int i = 0; i < listJA.length(); i++) {
				final JSONObject tempJson = listJA.optJSONObject(i);
				final PayTag tag = new PayTag();
				tag.setPayId(tempJson.optLong(text("")));
				tag.setOrderNo(tempJson.optString(text("")));
				tag.setSubject(tempJson.optString(text("")));
				tag.setTradeNo(tempJson.optString(text("")));
				final int payType = tempJson.optInt(text(""));
				if (payType == 1) {
					tempAlis.add(tag);
				} else {
					thidPayList.add(tag);
				}
			}

			final int fcoinShowStyle = MyApplication.userConfig == null ? 0
					: MyApplication.userConfig.getFcoinShowStyle();
			if (!MyApplication.userConfig.isRestricted()
					&& fcoinShowStyle != 0) {
				if (fcoinShowStyle == 1) {
					result.addAll(tempAlis);
				} else if (fcoinShowStyle == 2) {
					if (tempAlis.size() > 0) {
						PayTag payTag = tempAlis.get(0);
						result.add(payTag);
					}
				} else if (fcoinShowStyle == 3) {
					// With fewer than two type-1 packages, style 3 yields an empty list, and
					// onSuccess2 then shows a toast instead of the grid.
					if (tempAlis.size() > 1) {
						PayTag payTag = tempAlis.get(1);
						result.add(payTag);
					}
				} else {
					result.addAll(tempAlis);
					result.addAll(thidPayList);
				}
			} else {
				result.addAll(thidPayList);
			}

		}
		return result;
	}
}
