/*
 * Shows a web page in a WebView, using the URL taken from the launching intent. A wait dialog
 * stays up until the page reports progress 100. The page runs with JavaScript, wide viewport,
 * overview mode and zoom controls enabled. Every link is loaded in the same view, and the back key
 * steps back through the WebView history before leaving the page.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;

import frame.util.Logger;

public class GiftbenefitsActivity extends BaseActivity {
	private String url;

	private TextView titleView;
	private LinearLayout backLayout;
	private WebView webView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// May be null when the intent carries no such extra, and is later passed straight to
		// loadUrl.
		url = getIntent().getStringExtra(Strings.text("")); // 获取字符串extra

		setContentView(R.layout.yh_setting_userhelp);
		checkDateChange();
	}

	/**
	 * Binds the title, configures and loads the WebView, and hooks the back button; it must run
	 * after setContentView because it looks views up by id.
	 */
	void checkDateChange() {
		titleView = (TextView) findViewById(R.id.yh_prompt_top_tx);
		titleView.setText(Strings.text(""));
		showWaitDialog(null);
		webView = (WebView) findViewById(R.id.webview);
		// Wide viewport together with overview mode lets the page fit the screen width at first
		// display.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Logger.log(Strings.text(""),
						"" + newProgress);
				// Only full progress dismisses the dialog opened above, so it stays up for the
				// whole page load.
				if (newProgress == 100) // 加载完毕后隐藏进度条
				{
					dismissDialog();
				}
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		// Set after loadUrl, but it still governs every link the user taps later.
		webView.setWebViewClient(new UrlOverrideWebViewClient()); // 设置webView客户端
		backLayout = (LinearLayout) findViewById(R.id.setting_userhelp_back_ly);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Goes back inside the page history when possible and consumes the key; otherwise the
		// default handling leaves the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning true from shouldOverrideUrlLoading after calling loadUrl keeps every followed link
	 * inside this WebView instead of handing it to another app.
	 */
	private class UrlOverrideWebViewClient extends WebViewClient {
		// 在本WebView中打开跳转的链接

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
