/*
 * Activity base that ties HTTP tasks to the screen's lifecycle and bundles toast, dialog and
 * navigation helpers. onTaskAdded passes tasks to TaskManager with this activity as owner, and
 * onDestroy cancels every one of them and closes the loading dialog. One Toast and one loading
 * dialog field are shared by the helpers; each dialog helper dismisses the previous dialog before
 * creating a new one, and a non-null tag makes cancelling the dialog cancel the matching requests.
 * The startActivity variants build explicit intents with optional extras and flags.
 */
package frame.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.Strings;

import frame.http.ResultListener;
import frame.http.TaskManager;
import frame.http.model.ResponseWrapper;
import frame.util.DialogFactory;

import java.io.Serializable;

public class FrameActivity extends FragmentActivity implements ResultListener{
	/**
	 * The first toast helper called creates this; later calls reuse it.
	 */
	protected Toast toast = null;
	public Dialog loadingDialog;

	// 封装一个onClick监听， 用于finish当前activity

	public View.OnClickListener finishOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 回调函数
	 */
	@Override
	public void onTaskAdded(LoopThread task, String tag) {
		// Hands the task to TaskManager with this activity as owner, so cancelAll in onDestroy can
		// find it.
		TaskManager.startTask(this, task, tag);
	}

	public void cancelTaskWithTag(String tag) {
		TaskManager.cancelTask(this, null, tag);
	}

	// HTTP回调的一系列方法开始

	/**
	 * Called when request created.
	 */
	@Override
	public void onStart2(int requestCode) {

	}

	/**
	 * Called during http connection.
	 */
	@Override
	public void onProgress(int requestCode) {

	}

	/**
	 * Called when http request completed.
	 */
	@Override
	public void onComplete(ResponseWrapper w, int requestCode) {

	}

	/**
	 * Called when success.
	 */
	@Override
	public void onSuccess2(ResponseWrapper w, int requestCode) {

	}

	/**
	 * Called when casual error occurred.
	 */
	@Override
	public void onError2(int requestCode) {
		// Closes any loading dialog, then shows a generic failure message.
		dismissDialog();
		showToast2(Strings.text(""));
	}

	// HTTP回调的一系列方法结束

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * activity对应窗口销毁时，所有未终止的http请求全部终止
	 * 
	 * 被覆写后此方法必须被调用
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; together with dismissDialog it stops pending callbacks and
		// closes a dialog whose window belongs to this activity.
		TaskManager.cancelAll(this);
		dismissDialog();
	}

	public FrameActivity getSelf() {
		return this;
	}

	// 封装了一个toast ， 默认居下弹出 ，时长相对较短

	public void showToast2(String content) {
		if (toast == null) {
			// Built with the activity context here but with the application context in
			// showToastCentered; whichever runs first decides the context for the shared toast.
			toast = Toast.makeText(getSelf(), content, Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

	// 封装了一个toast ，居中弹出 ，时长相对较短

	public void showToastCentered(String content) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), content,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		// Gravity stays on the shared toast, so later showToast2 calls also show centered.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// 以下都是封装的一些跳转方法

	// 最简单的一个跳转

	public void startActivity2(Class<?> activity) {
		Intent itn = new Intent(getSelf(), activity);
		getSelf().startActivity(itn);
	}

	// 带有一个参数传递的跳转

	public void startActivityWith(Class<?> activity, String key,
								  Serializable object) {
		Intent itn = new Intent(getSelf(), activity);
		itn.putExtra(key, object);
		getSelf().startActivity(itn);
	}

	// 带有两个参数传递的跳转

	public void startActivityWithTwoExtras(Class<?> activity, String key,
										   Serializable object, String key2, Serializable object2) {
		Intent itn = new Intent(getSelf(), activity);
		itn.putExtra(key, object);
		itn.putExtra(key2, object2);
		getSelf().startActivity(itn);
	}

	// 带有四个参数传递的跳转

	public void startActivityWithFourExtras(Class<?> activity, String key,
											Serializable object, String key2, Serializable object2,
											String key3, Serializable object3, String key4,
											Serializable object4) {
		Intent itn = new Intent(getSelf(), activity);
		itn.putExtra(key, object);
		itn.putExtra(key2, object2);
		itn.putExtra(key3, object3);
		itn.putExtra(key4, object4);
		getSelf().startActivity(itn);
	}

	// 带有参数传递的跳转
	public void startActivityWithMixedExtras(Class<?> activity, String key,
											 Serializable object, String key2, Serializable object2,
											 String key3, String object3) {
		Intent itn = new Intent(getSelf(), activity);
		itn.putExtra(key, object);
		itn.putExtra(key2, object2);
		itn.putExtra(key3, object3);

		getSelf().startActivity(itn);
	}

	// 带有跳转至下一个activity的Class参数的跳转

	public void startActivityWithClassExtra(Class<?> activity, String key,
											Class<?> referenceActivity) {
		Intent itn = new Intent(getSelf(), activity);
		itn.putExtra(key, referenceActivity);
		getSelf().startActivity(itn);
	}

	// 关闭所有除本身外所处的上，下逻辑层的activity

	public void startActivityClearTop(Class<?> activity) {
		Intent itn = new Intent(getSelf(), activity);
		// setFlags replaces any existing flags instead of adding to them. A boolean true extra is
		// added under a key from Strings.text.
		itn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		itn.putExtra(Strings.text(""), true);
		getSelf().startActivity(itn);
	}

	// 带有参数传递的关闭所有除本身外所处的上，下逻辑层的activity的跳转方法

	public void startActivityClearTopWithExtra(Class<?> activity, String key,
											   Serializable object) {
		Intent itn = new Intent(getSelf(), activity);
		itn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		itn.putExtra(key, object);
		getSelf().startActivity(itn);
	}

	// 跳转时若目标activity已存在，则将其移至前台

	public void startActivityReorderToFront(Class<?> activity) {
		Intent itn = new Intent(getSelf(), activity);
		// Brings an existing instance of the target to the front instead of creating a new one.
		itn.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		getSelf().startActivity(itn);
	}

	// 将已存在的目标activity移至前台，带有参数传递的跳转

	public void startActivityReorderToFrontWithExtra(Class<?> activity, String key,
												Serializable object) {
		Intent itn = new Intent(getSelf(), activity);
		itn.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		itn.putExtra(key, object);
		getSelf().startActivity(itn);
	}

	// 解决重复显示dialog的问题

	public void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	// 封装了一个加载框

	public void showLoading(String message, String cancelTag) {
		showProgressDialog(null, message, cancelTag);
	}

	// 封装了一个加载框

	public void showLoadingMessage(String message) {
		showProgressDialog(null, message, null);
	}

	// 一个加载框。 title : 加载框顶部的标题   message : 加载框内部的文字提示    cancelTag : 加载框被取消时，取消请求的标签

	public void showProgressDialog(String title, String message,
								   final String cancelTag) {
		dismissDialog();
		// ProgressDialog.show creates an indeterminate, cancelable dialog that is already visible;
		// the later show call is repeated on it.
		loadingDialog = ProgressDialog.show(getSelf(), title, message, true,
				true);
		if (cancelTag != null) {
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelTaskWithTag(cancelTag);
				}
			});
		}
		loadingDialog.show();
	}

	// 封装一个系统版本显示框

	public void showVersionDialog() {
		dismissDialog();
		// This dialog is not stored in loadingDialog, so dismissDialog cannot close it.
		new AlertDialog.Builder(this)
				.setTitle(null)
				.setMessage(
						Strings.text("")
								+ android.os.Build.VERSION.RELEASE
								+ Strings.text(""))
				.setPositiveButton(Strings.text(""), null).show();
	}

	// 封装了一个加载框，tag为加载框被取消时要取消请求的标签

	public void showWaitDialog(final String tag) {
		dismissDialog();
		loadingDialog = DialogFactory.createLoadingDialog(getSelf());
		if (tag != null) {
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelTaskWithTag(tag);
				}
			});
		}
		// Skips showing when the activity is already finishing, since its window is being torn
		// down.
		if (!isFinishing()) {
			loadingDialog.show();
		}
	}

	// 封装一个获取text类型控件显示文字的方法

	public String getTextOf(TextView textField) {
		String ret = null;
		// The instanceof test is false only for null, so a null argument returns null; otherwise
		// the text is trimmed.
		if (textField instanceof TextView) {
			ret = textField.getText().toString().trim();
		}
		return ret;
	}
}
