/*
 * Loads a URL from the starting intent into a WebView with JavaScript on, copies each page's title
 * into the header, and lets the back key walk back through the page history before leaving the
 * screen.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;

/**
 * 聊天消息中的链接在此打开
 */
public class RongWebviewActivity extends BaseActivity {

	private WebView webView;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_base_rong_webview);

		titleView = (TextView) findViewById(R.id.rong_webview_title_tx);
		findViewById(R.id.rong_webview_back_ly).setOnClickListener(finishOnClick);
		webView = (WebView) findViewById(R.id.rong_webview_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView rather than handing them
		// to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setText(title);
			}
		});
		webView.loadUrl(getIntent().getStringExtra(Strings.text("")));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, back steps one page back and is consumed; only on the
		// first page does the key reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
