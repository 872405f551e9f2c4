/*
 * Drives the mall screen's top bar. It finds its buttons and layouts inside a given root view,
 * registers itself as their click listener, and swaps between a default layout and a search
 * layout. Opening search shows the search layout and raises the soft keyboard after a short delay.
 * Cancelling hides the keyboard and restores the default layout. A back tap, on either the button
 * or its surrounding layout, calls finishActivity from the base listener.
 */
package cn.pelderix.meetoftuhao.module.mall.search;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

import frame.base.BaseClickListener;

public class MallTopBar extends BaseClickListener{
	// 标题
	public TextView titleView;
	public View rootView;
	// 搜索按钮
	public Button searchButton;
	public Button cancelButton;
	public Button backButton;
	// 默认状态布局
	public RelativeLayout baseLayout;
	//顶部返回键所在布局
	public LinearLayout topBackLayout;
	// 搜索状态布局
	public RelativeLayout searchLayout;
	//顶部确定按钮所在布局
	public LinearLayout confirmLayout;
	// 搜索框
	public EditText searchInput;
	/**
	 * new Handler() binds to the constructing thread's Looper, so MallTopBar must be built on a
	 * thread that has one, normally the main thread. The handler is used only for the delayed
	 * keyboard call.
	 */
	private Handler handler=new Handler();
	public Context context;
	/**
	 * rootView must contain every id looked up below. findViewById returns null for a missing id,
	 * and the setOnClickListener calls then throw NullPointerException.
	 */
	public MallTopBar(Context context,View rootView) {
		super(context);
		this.context = context;
		this.rootView=rootView;
		topBackLayout = (LinearLayout) rootView.findViewById(R.id.mall_top_back_ly);
		backButton = (Button) rootView.findViewById(R.id.mall_top_back_btn);
		searchButton = (Button) rootView.findViewById(R.id.mall_top_search_btn);
		cancelButton = (Button) rootView.findViewById(R.id.mall_top_cancel_btn);
		baseLayout = (RelativeLayout) rootView.findViewById(R.id.mall_top_base_rl);
		searchLayout=(RelativeLayout)rootView.findViewById(R.id.mall_top_search_rl);
		confirmLayout=(LinearLayout)rootView.findViewById(R.id.mall_top_confirm_ly);
		titleView=(TextView)rootView.findViewById(R.id.mall_top_title_tx);
		searchInput = (EditText) rootView.findViewById(R.id.mall_top_search_et);
		confirmLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		topBackLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back layout and the back button share one case, so a tap on either closes the
		// screen.
		case R.id.mall_top_back_ly:
		case R.id.mall_top_back_btn:
			finishActivity();
			break;
		case R.id.mall_top_search_btn:// 搜索
			// Shows the search layout in place of the default one, then asks for the keyboard.
			searchLayout.setVisibility(View.VISIBLE);
			baseLayout.setVisibility(View.GONE);
			showKeyboard();
			break;
		case R.id.mall_top_cancel_btn:
			// Hides the keyboard using the search input's window token, then reverses the
			// visibility swap made by the search case.
			hideKeyboard();
			searchLayout.setVisibility(View.GONE);
			baseLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	private void showKeyboard() {
		// Focus is taken at once, while the keyboard request waits 100 ms on the handler, so the
		// input already has focus when showSoftInput runs.
		searchInput.requestFocus();
		// 延迟弹出键盘
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchInput, 2);
				inputManager.toggleSoftInput(2, 2);

			}
		}, 100);
	}

	void hideKeyboard() {
		// 隐藏键盘
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
}
