/*
 * Fragment base that sends HTTP work through TaskManager with itself as owner and turns results
 * into on-screen feedback. onTaskAdded hands a LoopThread and tag to TaskManager, and onDestroy
 * cancels every task this fragment owns. onSuccess2 reads an integer status from the response JSON
 * and dispatches to onServerError for non-zero values or onResponseData for zero; subclasses
 * override those two. One Toast and one loading dialog are reused across calls, and cancelling the
 * dialog can cancel the requests sharing a tag.
 */
package frame.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.Strings;

import frame.http.ResultListener;
import frame.http.TaskManager;
import frame.http.model.ResponseWrapper;
import frame.util.DialogFactory;

import org.json.JSONObject;

/**
 * http请求fragment的基类
 */
public class BaseFragment extends Fragment implements ResultListener {

    /**
     * Created on first use and then reused, so a new message replaces the text of the current
     * toast instead of queuing another one.
     */
    protected Toast toast = null;
    public Dialog loadingDialog;

    /**
     * 回调函数
     */
    @Override
    public void onTaskAdded(LoopThread task, String tag) {
        /**
         * FRAGMENT调用 TASKMANAGER 发送请求
         */
        TaskManager.startTask(this, task, tag);
    }

    /**
     * Passes null in place of a task, so only the tag identifies what to cancel.
     */
    public void cancelTaskWithTag(String tag) {
        TaskManager.cancelTask(this, null, tag);
    }

    /**
     * activity对应窗口销毁时，所有未终止的http请求全部终止
     * <p/>
     * 被覆写后此方法必须被调用
     */
    @Override
    public void onDestroy() {
        TaskManager.cancelAll(this);
        super.onDestroy();
    }

    // HTTP回调方法开始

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
        JSONObject json = w.getJson();
        // optInt yields 0 when the key is missing or not numeric, so a response without a status
        // field goes down the success path.
        int code = json.optInt(Strings.text(""));
        if (code != 0) {
            onServerError(code, json, requestCode);
        } else {
            onResponseData(json, requestCode);
        }
    }

    /**
     * 服务器返回 json ， 错误码不为0
     */
    public void onServerError(int code, JSONObject result, int requestCode) {
        // optString yields an empty string when the key is missing, so the toast can appear with
        // no text.
        showToast(result.optString(Strings.text("")));
    }

    /**
     * 服务器返回 json ， 成功
     */
    public void onResponseData(JSONObject result, int requestCode) {

    }

    /**
     * Called when casual error occurred.
     */
    @Override
    public void onError2(int requestCode) {
        // Closes any loading dialog first so the error message is not left behind a spinner.
        dismissDialog();
        showToast(Strings.text(""));
    }

    public void showToast(String content) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.show();
    }

    public void showToastCentered(String content) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        // Gravity is set on the shared toast and never reset, so later showToast calls also appear
        // centered.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public BaseFragment getSelf() {
        return this;
    }

    // HTTP回调方法结束


    // 解决重复显示dialog的问题

    public void dismissDialog() {
        // The null check lets this run before any dialog was ever created.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoadingDialog(final String cancelTag) {
        // Dismisses the previous dialog before replacing the reference; otherwise the old one
        // would stay on screen with nothing left to close it.
        dismissDialog();
        loadingDialog = DialogFactory.createLoadingDialog(getActivity());
        // With a null tag, cancelling the dialog closes it but leaves requests running.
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
}
