/*
 * Dialog for sharing an image with a short message. The constructor stores an image id and a
 * description, inflates the layout and wraps the window size. initViews then binds every view and
 * fills the private image and description from those stored values. The message box, the cancel
 * and confirm buttons, and the giver layout and name are public, so callers attach listeners and
 * set their contents.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 邀请分享留言弹框
 * 
 */
public class InviteShareDialog extends Dialog {
	/** 分享图片对话框-分享的图片 */
	private SimpleDraweeView shareImage;
	/** 分享图片对话框-分享的描述 */
	private TextView descText;
	/** 分享图片对话框-输入留言的文本框 */
	public EditText titleEdit;
	/** 分享图片对话框-取消按钮 */
	public Button cancelBtn;
	/** 分享图片对话框-确认按钮 */
	public Button confirmBtn;
	/** 赠送人信息的布局 */
	public LinearLayout giveLayout;
	/** 赠送人的名字 */
	public TextView giveNameText;
	private Window window = null;// 得到对话框的窗口．
	private String msg, imageId;
	private View contentView;

	public InviteShareDialog(Context context, int theme, String imageId, String msg) {
		super(context, theme);
		// Both values must be stored before initViews runs, because it reads them.
		this.msg = msg;
		this.imageId = imageId;
		// 点击外部区域关闭
		setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.yh_invite_share_msg_dialog, null);// 得到加载view
		this.setContentView(contentView);// 设置布局
		window = this.getWindow(); // 得到对话框
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 设置窗口高宽
		// Runs last, after the fields are set and the content view is in place.
		initViews();
	}

	void initViews() {
		/** 分享图片对话框-分享的图片 */
		shareImage = (SimpleDraweeView) contentView.findViewById(R.id.yh_invite_share_msg_img);
		/** 分享图片对话框-分享的描述 */
		descText = (TextView) contentView.findViewById(R.id.yh_invite_share_msg_desc_tx);
		/** 分享图片对话框-输入留言的文本框 */
		titleEdit = (EditText) contentView.findViewById(R.id.yh_invite_share_msg_edit_title);
		/** 分享图片对话框-取消按钮 */
		cancelBtn = (Button) contentView.findViewById(R.id.yh_invite_share_msg_cancle_btn);
		/** 分享图片对话框-确认按钮 */
		confirmBtn = (Button) contentView.findViewById(R.id.yh_invite_share_msg_confirm_btn);
		/** 赠送人信息的布局 */
		giveLayout = (LinearLayout) contentView.findViewById(R.id.yh_invite_share_msg_give_ll);
		/** 赠送人的名字 */
		giveNameText = (TextView) contentView.findViewById(R.id.yh_invite_share_msg_give_name_tx);
		descText.setText(msg);
		// imageId goes through CommonUtils.sanitizePrefix before it is parsed into the Uri that
		// SimpleDraweeView loads.
		shareImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(imageId)));
	}

}
