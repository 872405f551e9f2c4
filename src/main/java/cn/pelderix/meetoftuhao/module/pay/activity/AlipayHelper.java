/*
 * Launches an Alipay payment for an order string and reports the outcome. PayTask.pay blocks, so
 * it runs on a new thread, and its raw result string is passed to the Handler, which processes it
 * on the thread that created the helper. A resultStatus equal to STATUS_PAID sends the pay-done
 * broadcast; any other status shows the memo, if there is one.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;

import com.alipay.sdk.app.PayTask;

import frame.base.FrameActivity;

/**
 * 支付宝支付：子线程调起支付，返回结果交给 handler，按 resultStatus 区分已支付和未支付
 */
public class AlipayHelper {
	// 支付宝"订单支付成功"，其余状态都是未支付
	private static final String STATUS_PAID = Strings.text("9000");

	private final FrameActivity activity;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onPayResult((String) msg.obj);
		}
	};

	public AlipayHelper(FrameActivity activity) {
		this.activity = activity;
	}

	public void pay(final String orderInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				// The message carries the raw result string; its what value is not read.
				handler.obtainMessage(1, result).sendToTarget();
			}
		}).start();
	}

	private void onPayResult(String result) {
		if (TextUtils.equals(valueOf(result, Strings.text("resultStatus")), STATUS_PAID)) {
			activity.sendBroadcast(new Intent(PayActivity1.ACTION_PAY_DONE)
					.putExtra(PayActivity1.EXTRA_PAY_TYPE, 1));
		} else {
			// 未支付只提示 memo，不发支付完成广播
			String memo = valueOf(result, Strings.text("memo"));
			if (!TextUtils.isEmpty(memo)) {
				activity.showToast2(memo);
			}
		}
	}

	// 结果形如 resultStatus={..};memo={..};result={..}，取出 key 对应的值
	static String valueOf(String result, String key) {
		if (result != null) {
			for (String part : result.split(Strings.text(";"))) {
				if (part.startsWith(key + Strings.text("={")) && part.endsWith(Strings.text("}"))) {
					// Skips the key plus the two characters that follow it and drops the closing
					// brace. For the part memo={abc} and the key memo, this returns abc.
					return part.substring(key.length() + 2, part.length() - 1);
				}
			}
		}
		return null;
	}
}
