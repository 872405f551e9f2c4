/*
 * Base fragment that links page visibility, async tasks and server responses. setUserVisibleHint
 * records userVisible, then calls onVisible, which runs the subclass's loadData, or onInvisible,
 * which calls the empty onHide hook. Tasks go through TaskManager with this fragment as owner, and
 * onDestroy cancels them all. onSuccess2 reads an error code from the JSON and sends nonzero codes
 * to handleErrorCode and zero to onJsonResponse, both open to overriding. A loading dialog can
 * cancel a tagged task when the user cancels it.
 */
package cn.pelderix.meetoftuhao.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.Strings;

import frame.base.LoopThread;
import frame.util.DialogFactory;
import frame.util.Logger;
import frame.http.ResultListener;
import frame.http.TaskManager;
import frame.http.model.ResponseWrapper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment implements ResultListener
{
	/**
	 * At most one dialog is kept here, because showLoading dismisses the previous one before
	 * replacing it.
	 */
	public Dialog loadingDialog;
	protected boolean userVisible;

	/**
	 * Called every time the fragment becomes visible to the user, so it can run several times over
	 * the fragment's life.
	 */
	protected abstract void loadData();

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		Logger.log(Strings.text(""), Strings.text(""));
		// Reads back the hint that super just stored, so it equals isVisibleToUser.
		if (getUserVisibleHint())
		{
			userVisible = true;
			onVisible();
		}
		else
		{
			userVisible = false;
			onInvisible();
		}
	}

	protected void onVisible()
	{
		loadData();
	}

	protected void onInvisible()
	{
		onHide();
	}

	protected void onHide()
	{
	}

	public void startActivityWithExtra(final Class<?> clz, final String key, final Serializable data)
	{
		final Intent intent = new Intent(getActivity(), clz);
		// setFlags replaces any flags already on the intent with this single value;
		// startActivityNoHistory uses the same value.
		intent.setFlags(131072);
		intent.putExtra(key, data);
		// self() returns this fragment, so the start goes through Fragment.startActivity rather
		// than the host activity.
		self().startActivity(intent);
	}

	public void startActivityWithExtras(final Class<?> clz, final String key1, final Serializable data1, final String key2, final Serializable data2)
	{
		final Intent intent = new Intent(getActivity(), clz);
		intent.putExtra(key1, data1);
		intent.putExtra(key2, data2);
		self().startActivity(intent);
	}

	/**
	 * Unlike startActivityWithExtra, this sets no flags on the intent.
	 */
	public void startActivityWithExtraNoHistory(final Class<?> clz, final String key, final Serializable data)
	{
		final Intent intent = new Intent(getActivity(), clz);
		intent.putExtra(key, data);
		self().startActivity(intent);
	}

	/**
	 * 开始异步任务
	 *
	 * @param tag
	 *             异步任务名称
	 */
	@Override
	public void onTaskAdded(final LoopThread task, final String tag)
	{
		TaskManager.startTask(this, task, tag);
	}

	/**
	 * 取消该页面做的正在进行异步操作
	 */
	public void cancelTask(final String tag)
	{
		// No task object is passed, only the tag, with this fragment as owner.
		TaskManager.cancelTask(this, null, tag);
	}

	@Override
	public void onDestroy()
	{
		// Cancels every task registered with this fragment as owner before the superclass finishes
		// destroying it.
		TaskManager.cancelAll(this);
		super.onDestroy();
	}

	@Override
	public void onProgress(final int progress)
	{
		// Hides the loading dialog and shows a toast; the progress value itself is not used.
		dismissLoading();
		showToast(Strings.text(""));
	}

	@Override
	public void onStart2(final int requestCode)
	{
	}

	@Override
	public void onError2(final int requestCode)
	{
	}

	@Override
	public void onSuccess2(final ResponseWrapper data, final int requestCode)
	{
		// 同一处理错误码等异常
		final JSONObject json = data.getJson();
		// optInt returns 0 when the key is missing or not numeric, so such responses count as
		// success and reach onJsonResponse.
		final int errcode = json.optInt(Strings.text(""));
		if (errcode != 0)
		{
			handleErrorCode(errcode, json, requestCode);
		}
		else
		{
			onJsonResponse(json, requestCode);
		}
	}

	@Override
	public void onComplete(final ResponseWrapper data, final int requestCode)
	{
	}

	public void handleErrorCode(final int code, final JSONObject json, final int requestCode)
	{
		// Default handling only toasts a message taken from the JSON; code and requestCode are
		// left for subclasses that override this.
		showToast(json.optString(Strings.text("")));
	}

	public void onJsonResponse(final JSONObject json, final int requestCode)
	{
	}

	public void showToast(final String text)
	{
		// The toast uses getActivity() as its context, so the fragment must be attached when this
		// is called.
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	public void showCenterToast(final String text)
	{
		final Toast myToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
		myToast.setGravity(Gravity.CENTER, 0, 0);
		myToast.show();
	}

	public BaseFragment self()
	{
		return this;
	}

	public void startActivityOf(final Class<?> clz)
	{
		final Intent intent = new Intent(getActivity(), clz);
		// Starts from the host activity, unlike the WithExtra helpers, which go through the
		// fragment.
		getActivity().startActivity(intent);
	}

	public void startActivityNoHistory(final Class<?> clz)
	{
		final Intent intent = new Intent(getActivity(), clz);
		intent.setFlags(131072);
		getActivity().startActivity(intent);
	}

	public void startActivitySingleTop(final Class<?> clz)
	{
		final Intent intent = new Intent(getActivity(), clz);
		// Uses a different flag value from startActivityNoHistory, again replacing any existing
		// flags.
		intent.setFlags(67108864);
		getActivity().startActivity(intent);
	}

	public void dismissLoading()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}

	public void showLoading(final String cancelTag)
	{

		// Dismissing first keeps only one loading dialog on screen when showLoading is called
		// repeatedly.
		dismissLoading();
		loadingDialog = DialogFactory.createLoadingDialog(getActivity());

		// With a null tag the dialog still shows, but cancelling it cancels no task.
		if (cancelTag != null)
		{
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(final DialogInterface dialog)
				{
					// The listener captures cancelTag, so cancelling the dialog stops only the
					// task started under that tag.
					cancelTask(cancelTag);
				}
			});
		}
		loadingDialog.show();
	}
}
