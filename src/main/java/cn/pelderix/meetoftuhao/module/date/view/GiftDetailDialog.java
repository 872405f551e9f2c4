/*
 * Popup that shows a gift's image, name and count. The constructor makes touching outside close
 * it, inflates its layout, wraps the window to its content and centers it. initViews then binds
 * the three public views, which callers fill before showing the dialog.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 约会回复详情-礼物图标点击弹出的礼物展示
 */
public class GiftDetailDialog extends Dialog {
	/** 回复列表-点击礼物显示图片 */
	public SimpleDraweeView giftImage;
	/** 回复列表-点击礼物显示名称 */
	public TextView giftNameText;
	// 回复列表- 点击礼物显示数量
	public TextView giftNumText;
	private Window window = null;// 得到对话框的窗口．
	private View contentView;

	public GiftDetailDialog(Context context, int theme) {
		super(context, theme);
		// 点击外部区域关闭
		setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its root layout params are dropped and the
		// window.setLayout call below sets the size.
		contentView = inflater.inflate(R.layout.yh_date_replylist_gift_dialog, null);// 得到加载view
		this.setContentView(contentView);// 设置布局
		window = this.getWindow(); // 得到对话框
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 设置窗口高宽
		window.setGravity(Gravity.CENTER);// 设置对话框位置

		initViews();
	}

	/**
	 * Looks up children of contentView, so it must run after contentView is inflated.
	 */
	void initViews() {
		/** 回复列表-点击礼物显示图片 */
		giftImage = (SimpleDraweeView) contentView.findViewById(R.id.yh_date_replylist_gift_detail_img);
		/** 回复列表-点击礼物显示名称 */
		giftNameText = (TextView) contentView.findViewById(R.id.yh_date_replylist_gift_detail_name_tx);
		// 回复列表- 点击礼物显示数量
		giftNumText = (TextView) contentView.findViewById(R.id.yh_date_replylist_gift_detail_num_tx);
	}
}
