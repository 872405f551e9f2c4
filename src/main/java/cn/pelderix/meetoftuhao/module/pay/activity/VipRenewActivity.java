/*
 * Lists the VIP packages offered for renewal and opens the payment page for the one picked.
 * onCreate shows a wait dialog and sends the package request with request code 123. handleResponse
 * parses the answer into vip and builds the list adapter, giving it the package list, payHandler
 * and the cash coupon. payHandler expects messages whose obj is an index into that package list.
 * It turns the indexed package and the coupon into a PayTag and starts PayActivity1 with both.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.Vip;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.pay.adapter.VipTagAdapter;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import org.json.JSONObject;

/**
 * vip续费：选择vip套餐后进入支付页
 */
public class VipRenewActivity extends BaseActivity {
	private ListView packageListView;
	private Vip vip;
	private VipTagAdapter packageAdapter;

	/**
	 * Relies on vip and packageAdapter, which are set only by a successful handleResponse.
	 */
	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ignores other message codes and any message that carries no package index.
			if (msg.what != 123 || msg.obj == null) {
				return;
			}
			VipTag vipTag = vip.getVipTags().get((Integer) msg.obj);
			double amount = vipTag.getDiscount();
			if (packageAdapter.getCoupon() != null) {
				// The coupon is subtracted from the package's discounted price, with a floor of
				// zero: a price of 30 with a 50 coupon gives 0, and with a 10 coupon gives 20.
				amount = Math.max(amount - packageAdapter.getCoupon().getAmount(), 0);
			}
			PayTag payTag = new PayTag();
			payTag.setPayId(vipTag.getVipTagId());
			payTag.setPayType(vipTag.getTagType());
			payTag.setSubject("" + amount);
			payTag.setOrderNo(vipTag.getTagName());
			payTag.setDescription(Strings.text(""));
			payTag.setRemark(vipTag.getStartDate());
			// A state of 0 maps to false, and any other state maps to true.
			payTag.setSuccess(vipTag.getState() != 0);
			Intent intent = new Intent(getSelf(), PayActivity1.class);
			intent.putExtra(Strings.text(""), packageAdapter.getCoupon());
			intent.putExtra(Strings.text(""), payTag);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_renew_main);
		findViewById(R.id.vip_renew_back_ly).setOnClickListener(finishOnClick);
		packageListView = (ListView) findViewById(R.id.vip_renew_package_lv);
		showWaitDialog("");
		ApiRequests.buildVipPackagesRequest(1).send(getSelf(), 123, Strings.text(""));
	}

	@Override
	public void handleResponse(JSONObject json, int code, int requestCode) {
		// The dialog is dismissed before the request code is checked, so any response closes the
		// wait dialog shown in onCreate.
		dismissDialog();
		if (requestCode != 123) {
			return;
		}
		if (code == 0) {
			vip = JsonBeanParser.parseVip(json);
			packageAdapter = new VipTagAdapter(getSelf(), vip.getVipTags(), payHandler);
			packageAdapter.setCoupon(vip.getCashCoupon());
			packageListView.setAdapter(packageAdapter);
		} else {
			// On failure no adapter is built, so the list stays empty and payHandler is never
			// handed out.
			showToast2(json.optString(Strings.text("")));
		}
	}
}
