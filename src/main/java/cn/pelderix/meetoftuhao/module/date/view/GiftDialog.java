/*
 * Builds a gift dialog docked to the bottom of the screen and exposes its grid, balance text,
 * recharge tip and two buttons as public fields. The caller fills the grid's adapter and attaches
 * click handlers after construction. The goods list passed to the constructor is neither stored
 * nor read here.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Goods;

import java.util.ArrayList;

/**
 * 约会详情-送礼物弹窗，礼物列表的适配器和按钮点击由调用方设置
 */
public class GiftDialog extends Dialog {
	public GridView goodsGrid;
	/** 余额 */
	public TextView balanceText;
	/** 余额不足时的充值提示 */
	public TextView rechargeTip;
	public Button cancelButton;
	public Button giveButton;

	public GiftDialog(Context context, int theme, ArrayList<Goods> goods) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.jm_gifts_dialog);
		// The window spans the full screen width and fits its height to the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		goodsGrid = (GridView) findViewById(R.id.jm_gifts_gv);
		balanceText = (TextView) findViewById(R.id.jm_gifts_balance_tx);
		rechargeTip = (TextView) findViewById(R.id.jm_gifts_recharge_tx);
		cancelButton = (Button) findViewById(R.id.jm_gifts_cancle_btn);
		giveButton = (Button) findViewById(R.id.jm_gifts_give_btn);
	}
}
