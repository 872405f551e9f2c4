/*
 * Describes one payment method in a list: type, title, icon resource, pay code and an optional
 * tip, plus its expandable options. addOption returns the group so options can be chained while it
 * is built.
 */
package cn.pelderix.meetoftuhao.module.pay.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一种支付方式：type 1 直接支付、2 可展开填写
 */
public class PayTypeGroup {

    public int type;
    public String title;
    public int iconRes;
    public String payCode;
    public String tips;
    public List<PayTypeOption> items = new ArrayList<PayTypeOption>();

    public PayTypeGroup(int type, String title, int iconRes, String payCode) {
        this.type = type;
        this.title = title;
        this.iconRes = iconRes;
        this.payCode = payCode;
    }

    public void setHint(String tips) {
        this.tips = tips;
    }

    public PayTypeGroup addOption(PayTypeOption option) {
        items.add(option);
        return this;
    }
}
