/*
 * Plain Dialog subclass that only forwards the context and theme resource to Dialog.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 回复列表的确认框；ReplyListActivity 只判断它是否在显示并关闭它
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}
}
