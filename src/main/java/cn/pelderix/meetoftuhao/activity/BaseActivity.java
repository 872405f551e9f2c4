package cn.pelderix.meetoftuhao.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.umeng.analytics.MobclickAgent;

import frame.base.FrameActivity;
import frame.http.model.ResponseWrapper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * activity基类
 */
public class BaseActivity extends FrameActivity {
	// 当前显示的activity
	public static BaseActivity currentActivity;
	// 最后创建的activity
	public static BaseActivity instance;

	private long lastBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		MyApplication.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.removeActivity(this);
		if (currentActivity == this) {
			currentActivity = null;
		}
		if (instance == this) {
			instance = null;
		}
	}

	// 返回键交给 handleKeyDown 处理

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return handleKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// 首页类窗口：两秒内再按一次返回键退出

	public void handleBackPress() {
		if (System.currentTimeMillis() - lastBackTime > 2000) {
			lastBackTime = System.currentTimeMillis();
			showToast2(Strings.text(""));
		} else {
			MyApplication.exitApp(this);
		}
	}

	// HTTP回调：onError2 在请求线程里调用，界面上的失败处理在 onProgress（见 RequestTask）

	@Override
	public void onError2(int requestCode) {
	}

	@Override
	public void onProgress(int requestCode) {
		onRequestFailure(requestCode);
	}

	// 失败回调依次传递，子类不调用 super 即不再提示

	public void onRequestFailure(int requestCode) {
		onRequestFailed(requestCode);
	}

	public void onRequestFailed(int requestCode) {
		onRequestError(requestCode);
	}

	public void onRequestError(int requestCode) {
		onFailure2(requestCode);
	}

	public void onFailure2(int requestCode) {
		handleRequestCode(requestCode);
	}

	public void handleRequestCode(int requestCode) {
		super.onError2(requestCode);
	}

	@Override
	public void onSuccess2(ResponseWrapper w, int requestCode) {
		onRequestSuccess(w, requestCode);
		onResult(w, requestCode);
		onResponse(w, requestCode);
		JSONObject json = w.getJson();
		handleResponse(json, json.optInt(Strings.text("")), requestCode);
	}

	public void onRequestSuccess(ResponseWrapper w, int requestCode) {
	}

	public void onResult(ResponseWrapper w, int requestCode) {
	}

	public void onResponse(ResponseWrapper w, int requestCode) {
	}

	public void handleResponse(JSONObject json, int code, int requestCode) {
	}

	public BaseActivity self() {
		return this;
	}

	public BaseActivity getActivity() {
		return this;
	}

	public BaseActivity getContext() {
		return this;
	}

	public void showToast(String content) {
		showToast2(content);
	}

	// 加载框，cancelTag 为加载框被取消时要取消请求的标签

	public void showLoading(String cancelTag) {
		showWaitDialog(cancelTag);
	}

	public void showLoadingDialog(String cancelTag) {
		showWaitDialog(cancelTag);
	}

	public void showProgress(String cancelTag) {
		showWaitDialog(cancelTag);
	}

	public void showTitle(String message) {
		showLoadingMessage(message);
	}

	public void dismissLoading() {
		dismissDialog();
	}

	public void dismissLoadingDialog() {
		dismissDialog();
	}

	public void dismissRequestDialog() {
		dismissDialog();
	}

	public void hideLoading() {
		dismissDialog();
	}

	// 友盟统计事件

	public void trackEvent(String eventId) {
		MobclickAgent.onEvent(this, eventId);
	}

	public String getInputText(EditText editText) {
		return getTextOf(editText);
	}

	// 跳转

	public void startActivity(Class<?> activity) {
		startActivity2(activity);
	}

	public void openActivity(Class<?> activity) {
		startActivity2(activity);
	}

	public void launch(Class<?> activity) {
		startActivity2(activity);
	}

	public void jumpTo(Class<?> activity) {
		startActivity2(activity);
	}

	public void startActivityWithExtra(Class<?> activity, String key, Serializable object) {
		startActivityWith(activity, key, object);
	}

	public void openActivity(Class<?> activity, String key, Serializable object) {
		startActivityWith(activity, key, object);
	}

	public void launch(Class<?> activity, String key, Serializable object) {
		startActivityWith(activity, key, object);
	}

	public void launch(Class<?> activity, String key, Serializable object, String key2, Serializable object2) {
		startActivityWithTwoExtras(activity, key, object, key2, object2);
	}

	public void startActivityWithClassAndTwoExtras(Class<?> activity, String key, Class<?> referenceActivity,
			String key2, Serializable object2) {
		startActivityWithTwoExtras(activity, key, referenceActivity, key2, object2);
	}

	public void launch(Class<?> activity, String key, Serializable object, String key2, Serializable object2,
			String key3, Serializable object3, String key4, Serializable object4) {
		startActivityWithFourExtras(activity, key, object, key2, object2, key3, object3, key4, object4);
	}

	// 目标activity已存在时将其移至前台

	public void startActivityNoHistoryWithExtra(Class<?> activity, String key, Serializable object) {
		startActivityReorderToFrontWithExtra(activity, key, object);
	}
}
