/*
 * Adds nothing to AlipayHelper beyond forwarding the activity, so payment and result handling are
 * inherited unchanged.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import frame.base.FrameActivity;

/**
 * 充值页（PayActivity1）的支付宝支付，结果的解析和判断同 AlipayHelper
 */
public class PayResultHelper extends AlipayHelper {

    public PayResultHelper(FrameActivity activity) {
        super(activity);
    }
}
