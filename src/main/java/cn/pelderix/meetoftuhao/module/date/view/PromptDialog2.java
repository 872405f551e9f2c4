/*
 * Generic confirm prompt. It inflates a layout holding a message and cancel and confirm buttons,
 * and closes when the user touches outside it. The three views are public, so callers set the text
 * and attach click handlers.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

/**
 * 自定义提示对话框
 */
public class PromptDialog2 extends Dialog {

	public TextView promptText;// 提示语
	public Button cancelBtn;// 取消
	public Button confirmBtn;// 确定
	private Window window = null;// 得到对话框的窗口．
	private View contentView;

	public PromptDialog2(Context context, int theme) {
		super(context, theme);
		// 点击外部区域关闭
		setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.yh_main_promptdialog, null);// 得到加载view
		this.setContentView(contentView);// 设置布局
		window = this.getWindow(); // 得到对话框
		// Unlike the gift and share dialogs, this window stretches to full width while its height
		// wraps the content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 设置窗口高宽
		initViews();
	}

	void initViews() {
		promptText = (TextView) contentView.findViewById(R.id.jm_main_prompt_tx);
		cancelBtn = (Button) contentView.findViewById(R.id.jm_main_prompt_cancle_btn);
		confirmBtn = (Button) contentView.findViewById(R.id.jm_main_prompt_confirm_btn);
	}

}
