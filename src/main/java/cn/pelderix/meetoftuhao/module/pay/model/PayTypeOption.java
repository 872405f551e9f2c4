/*
 * Holds only the kind of one expandable payment option.
 */
package cn.pelderix.meetoftuhao.module.pay.model;

/**
 * 支付方式下展开的一项：type 1 银行卡、2 充值卡
 */
public class PayTypeOption {

    public int type;

    public PayTypeOption(int type) {
        this.type = type;
    }
}
