/*
 * Builds an indeterminate ProgressDialog that the back key can dismiss.
 */
package frame.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * 创建加载框：可取消，取消时由调用方取消对应的请求
 */
public class DialogFactory {

	public static Dialog createLoadingDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		// Touches outside do not cancel it, so a stray tap does not trigger the caller's cancel
		// handling.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
