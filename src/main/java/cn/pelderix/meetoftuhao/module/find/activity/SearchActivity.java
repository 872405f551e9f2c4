/*
 * Lets a logged-in user type a keyword and shows the matching users in a NearbyListFragment placed
 * in the result container. Tapping the hint bar swaps it for the input row and opens the keyboard.
 * Confirm builds a fresh page list, adapter and fragment for each search and replaces whatever
 * fragment was there. Without a current user the screen hands off to ActivityNavigator and closes.
 */
package cn.pelderix.meetoftuhao.module.find.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.find.nearby.NearbyListFragment;
import cn.pelderix.meetoftuhao.module.freshfeel.adapter.NearbyAdapter;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;

public class SearchActivity extends BaseActivity {

	private LinearLayout searchLayout;
	private LinearLayout confirmLayout;
	private EditText searchEdit;
	private LinearLayout searchInputLayout;
	private RelativeLayout searchHintLayout;
	private RelativeLayout resultLayout;
	private LinearLayout cancelLayout;

	/**
	 * Passed unchanged to every new result fragment; this class never changes them.
	 */
	private int pageSize = 2;
	private int pageIndex = 0;
	private String keyword;
	PageList<User> users = new PageList<User>();
	private NearbyListFragment resultFragment;
	private LinearLayout returnLayout;
	private InputMethodManager inputMethodManager;
	
	/**
	 * Both callbacks are empty, so the fragment's empty or non-empty state changes nothing on this
	 * screen.
	 */
	private NearbyListFragment.EmptyStateListener resultListener = new NearbyListFragment.EmptyStateListener() {

		@Override
		public void onEmpty() {
		}

		@Override
		public void onNotEmpty() {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(),
					SearchActivity.class);
			finish();
		} else {
			setContentView(R.layout.yh_find_search);
			checkDateChange();
		}

	}
	/**
	 * Binds the views and attaches the shared clickListener to the search bar and to the confirm,
	 * cancel and return rows; it must follow setContentView.
	 */
	private void checkDateChange(){
		this.searchLayout=(LinearLayout)findViewById(R.id.find_search_search_ly);
		searchLayout.setOnClickListener(clickListener);
		this.confirmLayout=(LinearLayout)findViewById(R.id.find_search_searchpage_confirm_ly);
		confirmLayout.setOnClickListener(clickListener);
		this.searchEdit=(EditText)findViewById(R.id.find_search_searchpage_et);
		this.searchInputLayout=(LinearLayout)findViewById(R.id.find_search_searchpage_ly);
		this.searchHintLayout=(RelativeLayout)findViewById(R.id.find_search_rl);
		this.cancelLayout=(LinearLayout)findViewById(R.id.find_search_searchpage_cancel_ly);
		cancelLayout.setOnClickListener(clickListener);
		this.resultLayout=(RelativeLayout)findViewById(R.id.find_search_listview_rl);
		this.returnLayout=(LinearLayout)findViewById(R.id.find_search_return_ll);
		returnLayout.setOnClickListener(clickListener);
	}
	/**
	 * Each search gets a NearbyAdapter over its own PageList, so results from an earlier keyword
	 * are not mixed in.
	 */
	private BasePageAdapter<User> createResultAdapter(PageList<User> items) {
		return new NearbyAdapter(getSelf(), items);
	}
	private void showEmptyKeywordToast(){
		Toast.makeText(this, Strings.text(""), Toast.LENGTH_LONG).show();
	}
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_search_return_ll:
				finish();
				break;
			case R.id.find_search_search_ly:
				// Hides the hint bar, shows the input row, makes the field focusable and focuses
				// it, then toggles the soft keyboard open.
				searchHintLayout.setVisibility(View.GONE);
				searchInputLayout.setVisibility(View.VISIBLE);
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();
				inputMethodManager=(InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.find_search_searchpage_confirm_ly:
				keyword=searchEdit.getText().toString();
				// Only an exactly empty keyword is rejected; the text is not trimmed, so a keyword
				// of spaces alone starts a search.
				if (keyword.equals("")) {
					showEmptyKeywordToast();
				} else {
				
					resultLayout.setVisibility(View.VISIBLE);
					users = new PageList<User>();
					resultFragment = new NearbyListFragment(createResultAdapter(
							users), pageSize, pageIndex, keyword,
							resultListener);
					FragmentTransaction trx = getSupportFragmentManager()
							.beginTransaction();
					// replace drops any previous result fragment in the container before adding
					// the new one.
					trx.replace(R.id.find_search_listview_rl, resultFragment);
					trx.commit();
					// Any exception while hiding the keyboard is ignored, so the search result
					// stays on screen either way.
					try {
					    InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),
					                                0);
					} catch (Exception e) {
					}
				}
				break;
			case R.id.find_search_searchpage_cancel_ly:
				// Cancel only clears the field; the input row and the current results stay.
				searchEdit.setText("");
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
