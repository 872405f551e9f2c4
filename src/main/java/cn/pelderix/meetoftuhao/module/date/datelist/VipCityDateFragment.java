/*
 * Shows a web page in a WebView. The address is built from the current VIP user id and the app's
 * server prefix with its trailing slash removed. The WebView runs JavaScript, fits pages to the
 * screen width, and answers the Back key by going back in its own history while it can.
 * CityWebViewClient decides for each URL whether to hand it to another app through an Intent or
 * let the WebView load it. On destroy, the WebView is hidden and then destroyed on the UI thread
 * after the zoom-controls timeout.
 */
package cn.pelderix.meetoftuhao.module.date.datelist;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.fragment.BaseFragment;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

public class VipCityDateFragment extends BaseFragment {
    private WebView webView;

    public static VipCityDateFragment newInstance(int catagory) {
        return new VipCityDateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_city_date, container, false);
        webView = (WebView) view.findViewById(R.id.fragment_vip_city_date_wb);
        WebSettings settings = webView.getSettings();
        //修改缩放空间层
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        //设置缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);//启用缓存
        // From KitKat on, images load with the page. On older versions, image loading starts off
        // and is switched on in onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        // The prefix is trimmed first so that the host parameter does not end with a slash.
        String url = Strings.text("https://h5.example.com/vipCityDates?uid=") + MyApplication.getCurrentVipId() + Strings.text("&host=") + trimTrailingSlash(cn.pelderix.meetoftuhao.constants.Constants.prefix);
        webView.loadUrl(url);

        webView.setWebViewClient(new CityWebViewClient());
        //按返回键 让webView 返回
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are acted on. Returning true consumes Back while the
                // WebView has history; returning false leaves every other key, and Back with no
                // history, to the rest of the view system.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }

                return false;
            }
        });
        return view;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onDestroy() {
        if (webView != null) {

            // 彻底销毁WebView
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            //获取WebView缩放控件消失的默认时间
            System.out.println(Strings.text("") + timeout);
            //让销毁WebView的操作延时操作==timeout值
            Timer timer = new Timer();
            // The Timer runs on its own thread, so destroy is posted back to the UI thread after
            // the timeout. It is skipped if the fragment has no activity by then.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.destroy();
                            }
                        });
                    }
                }
            }, timeout);

        }

        super.onDestroy();
    }

    /**
     * Removes at most one trailing slash, so a value ending in "//" keeps one slash. Null or empty
     * input is returned unchanged.
     */
    private String trimTrailingSlash(String raw) {
        if (!TextUtils.isEmpty(raw) && raw.endsWith(Strings.text("/")))
            return raw.substring(0, raw.length() - 1);
        return raw;
    }

    /**
     * True when the URL contains either of the first two strings. Above API level M, it is also
     * true when the URL contains the third string together with either of the last two.
     */
    public boolean shouldHandleExternally(String url) {
        return url.contains(Strings.text(""))
                || url.contains(Strings.text(""))
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && url.contains(Strings.text("")) && (url.contains(Strings.text("")) || url.contains(Strings.text(""))));
    }

    private class CityWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Stays true, which tells the WebView not to load the URL itself, whenever an Intent
            // is started below.
            boolean canOverride = true;
            // URLs with this prefix go to an activity through an Intent that carries the URL as
            // its data.
            if (url.startsWith(Strings.text(""))) {
                Intent in = new Intent();
                in.setAction(Strings.text(""));
                in.setData(Uri.parse(url));
                getActivity().startActivity(in);
            } else {
                if (shouldHandleExternally(url)) {
                    try {
                        // The URL is parsed as an intent-scheme URI. Component and selector are
                        // cleared so that only the action, data and categories decide which
                        // activity receives it. If parsing or starting fails, the stack trace is
                        // printed and the URL falls through to the default handling.
                        Intent in = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        in.addCategory(Strings.text(""));
                        in.setComponent(null);
                        in.setSelector(null);
                        startActivity(in);
                        return canOverride;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The default WebViewClient returns false here, so the WebView loads the URL
                // itself.
                canOverride = super.shouldOverrideUrlLoading(view, url);
            }
            return canOverride;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //如果关闭了图片加载功能，只显示文字给用户
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                // Turning image loading on after the page has finished makes the WebView fetch the
                // images it skipped.
                view.getSettings().setLoadsImagesAutomatically(true);
            }
            super.onPageFinished(view, url);
        }
    }
}
