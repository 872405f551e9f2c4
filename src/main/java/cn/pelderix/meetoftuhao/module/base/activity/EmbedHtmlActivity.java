/*
 * Shows a web page in a WebView, taking the title, URL, referer and inline HTML from the launching
 * intent. onCreate reads the extras, binds the views, then configures and loads the WebView.
 * PayUrlWebViewClient steers navigation. URLs with one prefix go to another activity. URLs with
 * one ending are launched or downloaded as apps. In HTML mode, other URLs pass through the Alipay
 * PayTask interceptor. Several branches set finishOnResume, so the screen closes when the user
 * returns to it. JsBridge lets page script show toasts or close the activity.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.AppUtil;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;

import frame.analytics.EventHelper;
import frame.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EmbedHtmlActivity extends BaseActivity {

	private LinearLayout backLayout;
	private TextView titleView;

	private String title = null;
	private String url = null;
	private String referer = null;

	/**
	 * Set when a link hands off to another activity or a payment; onResume reads it so that
	 * returning to this screen finishes it.
	 */
	private boolean finishOnResume = false;

	/**
	 * 直接加载的html内容
	 */
	private String htmlData = null;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_setting_userhelp);

		// The extras must be read first, because initViews shows the title and initWebView chooses
		// what to load from them.
		checkDateChange();
		initViews();
		initWebView();
	}

	private void checkDateChange() {
		title = getIntent().getStringExtra(Strings.text("title"));
		url = getIntent().getStringExtra(Strings.text(""));
		referer = getIntent().getStringExtra(Strings.text("referer"));
		htmlData = getIntent().getStringExtra(Strings.text("htmlData"));
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.setting_userhelp_back_ly);
		titleView = (TextView) findViewById(R.id.yh_prompt_top_tx);
		webView = (WebView) findViewById(R.id.webview);

		titleView.setText(title);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false); // 设置隐藏缩放按钮
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);

		// Page script reaches JsBridge under the name from Strings.text; only its
		// @JavascriptInterface methods can be called.
		webView.addJavascriptInterface(new JsBridge(),
				Strings.text(""));
		// Below API 19, images start off and onPageFinished turns them on after the first page
		// load.
		if (Build.VERSION.SDK_INT >= 19) {
			settings.setLoadsImagesAutomatically(true);
		} else {
			settings.setLoadsImagesAutomatically(false);
		}
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Logger.log("" + newProgress);
				// Only progress 100 dismisses the dialog, so a page that never completes leaves it
				// showing.
				if (newProgress == 100) {
					dismissDialog();
				}
			}
		});

		webView.setWebViewClient(new PayUrlWebViewClient());
		// The referer wins: if both referer and htmlData are supplied, the URL is loaded with a
		// Referer header and the HTML is ignored.
		if (!TextUtils.isEmpty(referer)) {
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put(Strings.text("Referer"), referer);
			webView.loadUrl(url, extraHeaders);
		} else if (!TextUtils.isEmpty(htmlData)) {
			webView.getSettings().setDefaultTextEncodingName(Strings.text(""));
			// No base URL or history URL is given for the inline HTML.
			webView.loadDataWithBaseURL(null, htmlData,
					Strings.text(""), Strings.text(""), null);
		} else {
			webView.loadUrl(url);
		}
	}

	/**
	 * Called from page script; an empty or null toast message is ignored.
	 */
	class JsBridge {

		@JavascriptInterface
		public void showToast(String msg) {
			if (!TextUtils.isEmpty(msg)) {
				Toast.makeText(getSelf(), msg, Toast.LENGTH_SHORT).show();
			}
		}

		@JavascriptInterface
		public void webViewClose() {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history; only when there is none does the default key
		// handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理页面内的链接跳转
	 * 
	 */
	private class PayUrlWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// For every handled branch, the method ends by returning true, so the WebView does not
			// also load the URL itself.
			boolean hasPrefix = url.startsWith(Strings.text(""));
			if (hasPrefix) {
				Intent intent = new Intent();
				intent.setAction(Strings.text(""));
				intent.setData(Uri.parse(url));
				startActivity(intent);
				finishOnResume = true;
			} else if (url.endsWith(Strings.text(""))) {
				// The package name comes from the launching intent. Without one, the URL is handed
				// to an outside activity instead.
				String packageName = getIntent().getStringExtra(
						Strings.text(""));
				if (!TextUtils.isEmpty(packageName)) {
					openOrDownloadFile(packageName, url);
				} else {
					Intent intent = new Intent();
					intent.setAction(Strings.text(""));
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			} else {
				// Without inline HTML, any other URL gets the default WebView handling. With it,
				// payInterceptorWithUrl decides whether the URL is a payment. If it is not, the
				// URL is loaded directly. Either way the screen closes on the next resume.
				if (!TextUtils.isEmpty(htmlData)) {
					PayTask alipay = new PayTask(EmbedHtmlActivity.this);
					if (!alipay.payInterceptorWithUrl(url, true,
							new H5PayCallback() {

								@Override
								public void onPayResult(com.alipay.sdk.util.H5PayResultModel result) {
									final String url = result.a();
									if (!TextUtils.isEmpty(url)) {
										// The payment result arrives through a callback, and the
										// returned URL is loaded through runOnUiThread because the
										// WebView must be used on the main thread.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												view.loadUrl(url);
											}
										});
									}
								}
							})) {
						view.loadUrl(url);
					}
					finishOnResume = true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Turns images back on after the first load on devices below API 19.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			super.onPageFinished(view, url);
		}
	}

	/**
	 * 打开链接点击指定的文件
	 */
	private void openOrDownloadFile(String packageName, String url) {
		// An installed app is launched and dropped from tracking. Otherwise a saved APK in the
		// public Downloads folder is installed and tracked. With no saved file, the download
		// starts if the network is up.
		if (AppUtil.isPackageInstalled(getSelf(), packageName)) { // 如果安装了
			AppUtil.launchPackage(getSelf(), packageName); // 根据包名打开
			AppUtil.removeTracked(packageName); // 移除跟踪
		} else { // 如果没安装，那么判断已下的有没，有就安装，并加入跟踪队列，没有就下
			// The file name is packageName plus a fixed suffix. The download below saves under the
			// same name, so the next tap finds it here.
			File saveFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
					packageName + Strings.text(""));
			boolean exists = AppUtil.fileExists(saveFile);
			if (exists) {
				// A file that fails the APK check is neither installed nor deleted; only a toast
				// is shown.
				if (AppUtil.isApkFile(getSelf(), saveFile.getPath())) {
					AppUtil.installApk(getSelf(), Uri.fromFile(saveFile));
					// 加入跟踪
					AppUtil.addTracked(packageName);
				} else {
					showToast(Strings.text(""));
				}
			} else {
				// With no network, nothing is downloaded, tracked or logged.
				if (NetworkUtils.isNetworkAvailable(getSelf())) {
					AppUtil.downloadFile(getSelf(), url, saveFile.getName());
					AppUtil.addTracked(packageName);
					// 记录下载行为
					EventHelper.logDownload(packageName);
					// 显示提示:
					showToast(Strings.text(""));
				} else {
					showToast(Strings.text(""));
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (finishOnResume) {
			finish();
			// Cleared after finish, so a later onResume before destruction does not call finish
			// again.
			finishOnResume = false;
		}
	}

	@Override
	public void onDestroy() {
		// Zoom controls are turned back on and the view is hidden. destroy is then delayed by the
		// zoom-controls timeout. The Timer task runs on its own thread, so it hops back to the
		// main thread before touching the WebView.
		if (webView != null) {
			// 先恢复缩放控制器并隐藏，待缩放控制器超时后再销毁
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			long timeout = ViewConfiguration.getZoomControlsTimeout(); // 获取默认延时时间
			Logger.log(Strings.text("") + timeout);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.destroy();
							webView = null;
						}
					});
				}
			}, timeout);
		}
		super.onDestroy();
	}
}
