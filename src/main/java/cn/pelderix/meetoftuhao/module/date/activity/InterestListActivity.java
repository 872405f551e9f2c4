/*
 * Shows the users interested in one date and lets the viewer open a profile or send them a date
 * invitation over RongIM private chat. onCreate reads the date id from preferences, shows any
 * cached list at once and requests the first page with code 31. onComplete parses and caches each
 * successful first page, and onSuccess2 then hands it to the adapter; code 32 appends later pages
 * using the lastTime cursor. The adapter is given the handler, whose message codes 11, 12 and 30
 * open a profile, start an invitation or re-run the first-page query. A sliding sex-filter panel
 * is closed through dismissFloat, and the radio choice is stored in preferences.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.InterestList;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.view.TopMainBar;
import cn.pelderix.meetoftuhao.module.date.adapter.InterestAdapter;
import cn.pelderix.meetoftuhao.module.date.view.InviteShareDialog;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.JsonParser;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;
import frame.view.RefreshListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兴趣详情
 */
public class InterestListActivity extends BaseActivity {
	// Views
	private TopMainBar topBar;
	/**
	 * Pull-to-refresh list; load-more is enabled only after a page reports more results.
	 */
	private RefreshListView listView;
	private RelativeLayout floatLayout, floatBgLayout;
	private LinearLayout selectLayout;
	private RadioGroup sexGroup;
	private RadioButton allRadio, maleRadio, femaleRadio;

	// Model
	private InterestList interestList;

	// Params
	private long dateId, lastTime;
	/**
	 * Created in onCreate with the cached interests or null, then refilled on each successful
	 * response.
	 */
	private InterestAdapter adapter;
	/**
	 * Copied from the parsed first page; updateLoadState reads interestList.isHasMore() instead.
	 */
	private boolean hasMore;
	private TranslateAnimation showAnim, hideAnim;
	private InviteShareDialog inviteDialog;
	private String shareTitle, shareDesc, shareImage;
	/**
	 * User picked through handler message 12; sendShareMessage sends nothing while it is null.
	 */
	private User selectedUser;

	// Cache
	private JsonParser<InterestList> cache;

	private String sexKey = Strings.text("");
	/**
	 * Replaced in onCreate by the filter value derived from the current user's sex, and sent with
	 * every list request.
	 */
	private Integer sexType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a logged-in user the activity hands off to the navigator and finishes, skipping
		// all setup, so views and cache stay unset.
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(),InterestListActivity.class);
			finish();
		} else {
			//从保存的shareprenfence中获取值
			String dateStrId = PrefsStore.getStringOrDefault(Strings.text(""),Strings.text(""));
			// Throws NumberFormatException if the stored value is not a decimal number.
			dateId = Long.parseLong(dateStrId);

			setContentView(R.layout.yh_date_theme_interest_list);
			initTopBar();
			findListView();

			// Check if cached list exists, if so display them immediately
			cache = new JsonParser<InterestList>(InterestList.class);
			// The cache key ends with the date id, so each date keeps its own saved list.
			interestList = cache.load(Strings.text("") + dateId);

			if (interestList != null) {
				adapter = new InterestAdapter(getSelf(),
						interestList.getInterests(), handler);
			} else {
				adapter = new InterestAdapter(getSelf(), null, handler);
			}

			listView.setAdapter(adapter);

			// Sex 0 becomes filter 1, sex 1 becomes 0, and null or any other value becomes 2.
			sexType = MyApplication.currentUser==null?2:MyApplication.currentUser.getSex();
			// Map the user's sex type to the filter value sent with the request
			if(sexType!=null && sexType==0){
				sexType=1;
			}else if(sexType!=null && sexType==1){
				sexType=0;
			}else{
				sexType=2;
			}
			
			// Code 31 marks a first-page request: cursor 0, handled by case 31 in onComplete and
			// onSuccess2.
			ApiRequests.buildInterestedUsersRequest(dateId, 0,sexType).send(getSelf(), 31,
					Strings.text(""));

			setupRefresh();
			initFloat();
		}
	}

	protected void sendShareMessage(String sendText) {
		// Sends only when a user is selected, all three share strings are non-empty and RongIM
		// reports CONNECTED; otherwise it returns silently.
		if (selectedUser != null && !TextUtils.isEmpty(shareTitle)
				&& !TextUtils.isEmpty(shareDesc)
				&& !TextUtils.isEmpty(shareImage)
				&& RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {

			final long userId = selectedUser.getVipId();
			// The user's vip id, as a string, is the RongIM target id for both the chat screen and
			// the message.
			RongIM.getInstance().startPrivateChat(getSelf(), "" + userId,
					"" + selectedUser.getNickname());

			String title = Strings.text("") + sendText;
			String desc = shareDesc.length() > 60 ? shareDesc.substring(0, 61) : shareDesc;

			RichContentMessage contentMessage = RichContentMessage.obtain(title,desc, shareImage);
			// The extra JSON carries the date id, so the receiver can link the message to this
			// date.
			contentMessage.setExtra(buildExtraJson(dateId));
			RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,"" + userId, contentMessage, "", "" + dateId,
					new RongIMClient.SendMessageCallback() {

				@Override
				public void onSuccess(Object object) {
					// The callback's Integer is passed on; onMessageSent reports the update and
					// shows a toast.
					onMessageSent((Integer) object);
				}

				@Override
				public void onError(Integer integer,RongIMClient.ErrorCode errorCode) {
					showToast2(Strings.text(""));
				}

				public void onMessageSent(Integer mess) {
					EventReporter.reportUpdate();
					showToast2(Strings.text(""));
				}
			}, null);
		}
	}

	private String buildExtraJson(long dateId) {
		JSONObject json = new JSONObject();
		try {
			json.put(Strings.text(""), dateId);
			json.put(Strings.text(""), Strings.text(""));
		} catch (JSONException e) {
			// On a JSONException the stack trace is printed and the JSON built so far is still
			// returned.
			e.printStackTrace();
		}

		return json.toString();
	}

	private void setupRefresh() {
		listView.init();
		listView.setOnRefreshListener(refreshListener);
		// Refresh starts enabled and load-more disabled; updateLoadState turns load-more on once a
		// page has more results.
		listView.setCanRefresh(true);
		listView.setOnLoadListener(null);
		listView.setCanLoadMore(false);
	}

	private void findListView() {
		listView = (RefreshListView) findViewById(R.id.yh_date_theme_interest_lv);
	}

	private void initTopBar() {
		topBar = new TopMainBar(getSelf(), findViewById(R.id.yh_top));

		topBar.leftLayout.setVisibility(View.VISIBLE);
		topBar.createDateImage
		.setImageResource(R.drawable.btn_bar_icon_default_normal);
		topBar.finishText.setText(Strings.text(""));

		// Add listeners
		topBar.leftLayout.setOnClickListener(clickListener);
		topBar.finishText.setOnClickListener(clickListener);
	}

	@Override
	public void onComplete(ResponseWrapper response, int method) {
		switch (method) {

		// Parse interest list and cache it and load first page interests
		case 31:
			// Only a zero status is parsed; the list, cursor and flag are replaced and the page is
			// saved under the same date-based key that onCreate loads.
			if (response.getJson().optInt(Strings.text("")) == 0) {
				interestList = JsonBeanParser
						.parseInterestList(response.getJson());
				lastTime = interestList.getLastTime();
				hasMore = interestList.isHasMore();
				JsonParser.save(Strings.text("") + dateId,interestList);
			}
			break;
		}
	}

	@Override
	public void onSuccess2(ResponseWrapper response, int method) {
		JSONObject json = response.getJson();

		switch (method) {

		// Display first page interests
		case 31:
			// The refresh indicator is closed whatever the status.
			listView.onRefreshComplete();
			if (json.optInt(Strings.text("")) == 0) {
				// Reads the interestList that onComplete parsed from this same code-31 response.
				adapter.setInterests(interestList.getInterests());
				updateLoadState();
			} else {
				showToast2(json.optString(Strings.text("")));
			}
			break;

			// Append interests data to listview
		case 32:
			listView.onLoadMoreComplete();
			if (json.optInt(Strings.text("")) == 0) {
				// A next page is merged into the current list: its flag and cursor replace the old
				// ones and its interests are appended. The merged list is not saved to the cache.
				InterestList l = JsonBeanParser.parseInterestList(response
						.getJson());
				interestList.setHasMore(l.isHasMore());
				interestList.setLastTime(l.getLastTime());
				interestList.getInterests().addAll(l.getInterests());
				adapter.setInterests(interestList.getInterests());
				lastTime = interestList.getLastTime();
				updateLoadState();
			} else {
				showToast2(json.optString(Strings.text("")));
			}
			break;
		}
	}

	@Override
	public void onRequestFailed(int method) {
		super.onRequestFailed(method);
		// Both indicators are reset because the failed request could be a refresh or a load-more.
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
	}

	private void updateLoadState() {
		// The load listener is attached only while the server reports more results, so the list
		// never asks for a page past the end.
		if (interestList.isHasMore()) {
			listView.setOnLoadListener(loadListener);
			listView.setCanLoadMore(true);
		} else {
			listView.setCanLoadMore(false);
		}

		listView.setCanRefresh(true);
	}

	// ================================= Handler
	// ===============================

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// Check user's info
			case 11:
				User user = (User) msg.obj;
				// Compared with longValue() because the vip ids are Long objects; == on the
				// objects would compare references.
				if (user.getVipId().longValue() == MyApplication.getCurrentVipId().longValue()) {
					startActivity(MeHomeActivity.class);
				} else {
					// The other user's vip id is stored before OthersHomeActivity is started.
					PrefsStore.putLong(Strings.text(""),user.getVipId());
					startActivity(OthersHomeActivity.class);
				}
				break;
			// Share date with other users
			case 12:
				selectedUser = (User) msg.obj;
				// Choosing yourself only shows a toast; no dialog is built.
				if (selectedUser.getVipId().longValue() == MyApplication.getCurrentVipId().longValue()) {
					showToast2(Strings.text(""));
				}else {
					shareTitle = PrefsStore.getString(Strings.text(""));
					shareDesc = PrefsStore.getString(Strings.text(""));
					shareImage = PrefsStore.getString(Strings.text(""));

					// A new dialog is built each time from the share strings just read from
					// preferences, and its buttons go to clickListener.
					inviteDialog = new InviteShareDialog(getSelf(), R.style.Dialog, shareImage,shareDesc);
					inviteDialog.cancelBtn.setOnClickListener(clickListener);
					inviteDialog.confirmBtn.setOnClickListener(clickListener);
					inviteDialog.giveLayout.setVisibility(View.GONE);

					inviteDialog.confirmBtn.setText(Strings.text(""));
					if (!inviteDialog.isShowing()) {
						inviteDialog.show();
					}
				}
				break;
			case 30:
				// When the list is scrolled away from the top it is first reset to position 0, so
				// the refresh header is visible.
				if(listView.getFirstVisiblePosition()>0){
					CommonUtils.resetListViewScroll(listView);
					listView.setSelectionFromTop(0, 0);
				}
				listView.startRefreshing();
				// Same first-page request as onCreate: cursor 0 with the current sexType.
				ApiRequests.buildInterestedUsersRequest(dateId, 0,sexType).send(getSelf(),31, Strings.text(""));
				break;
			}
		}
	};

	// ================================= Listeners
	// ===============================

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_main_finish_tx://完成
				// Saves the radio choice and posts message 30 only while the filter panel is open.
				if(floatShown){
					dismissFloat(selectLayout);
					saveSexChoice();
		    		handler.obtainMessage(30).sendToTarget();
				}
				break;
			case R.id.top_main_left_ll:
				// Back closes the panel if it is open; otherwise it closes the activity.
				if(floatShown){
					dismissFloat(selectLayout);
				}else{
					finish();
				}
				break;
			case R.id.yh_invite_share_msg_cancle_btn:
				if (inviteDialog != null&& inviteDialog.isShowing()) {
					inviteDialog.dismiss();
				}
				break;
			case R.id.yh_invite_share_msg_confirm_btn:
				// The dialog's edited title is used when non-empty; otherwise a stored preference
				// string is the fallback.
				String sendText = inviteDialog != null&& !TextUtils.isEmpty(inviteDialog.titleEdit.getText().toString()) ? inviteDialog.titleEdit.getText().toString() : PrefsStore.getString(Strings.text(""));
				sendShareMessage(sendText);
				inviteDialog.dismiss();
				break;
			default:
				break;
			}
		}

	};

	public RefreshListView.OnRefreshListener refreshListener = new RefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			trackEvent(Strings.text(""));
			// Any load-more indicator is closed first, so only one indicator is active at a time.
			listView.onLoadMoreComplete();

			if (NetworkUtils.isNetworkAvailable(getSelf())) {
				ApiRequests.buildInterestedUsersRequest(dateId, 0,sexType).send(getSelf(),31, Strings.text(""));
			} else {
				// Offline, the refresh header is closed after 200 ms instead of at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 200);

				showToast(Strings.text(""));
			}
		}

	};

	RefreshListView.OnLoadListener loadListener = new RefreshListView.OnLoadListener() {

		@Override
		public void onLoad() {
			trackEvent(Strings.text(""));
			listView.onRefreshComplete();

			if (NetworkUtils.isNetworkAvailable(getSelf())) {
				// Load-more sends the lastTime cursor from the previous page with code 32, so
				// onSuccess2 appends rather than replaces.
				ApiRequests.buildInterestedUsersRequest(dateId, lastTime,sexType).send(getSelf(),32, Strings.text(""));
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onLoadMoreComplete();
					}
				}, 200);

				showToast(Strings.text(""));
			}
		}

	};


	
	/**
	 * Checked by the back key, the top-bar buttons and the panel background to decide whether to
	 * close the panel.
	 */
	private boolean floatShown = false;
	@Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
    	// While the panel is open a key press only closes it and returns false, without passing
    	// the event to the base class.
    	if(floatShown){
			dismissFloat(selectLayout);
    		return false;
    	}else{
    		return super.handleKeyDown(keyCode, event);
    	}
    }
	private void initFloat(){
		floatLayout = (RelativeLayout) findViewById(R.id.interest_overflow_float_rl);
		floatBgLayout = (RelativeLayout) findViewById(R.id.interest_overflow_float_bg_rl);
		selectLayout = (LinearLayout) findViewById(R.id.interest_select_ll);
		sexGroup = (RadioGroup) findViewById(R.id.interest_float_sex_rg);
		allRadio = (RadioButton) findViewById(R.id.interest_float_sex_all_rb);
		maleRadio = (RadioButton) findViewById(R.id.interest_float_sex_male_rb);
		femaleRadio = (RadioButton) findViewById(R.id.interest_float_sex_female_rb);
		
		restoreSexChoice();
		
		// Tapping the dimmed background outside the panel closes it.
		floatBgLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(floatShown){
					dismissFloat(selectLayout);
				}
			}});
		// The panel itself gets a null click listener.
		selectLayout.setOnClickListener(null);
		initAnimations();
	}
	
	public void dismissFloat(View view){
		floatShown = false;
		// The top bar swaps back from the finish text to the create-date image.
		topBar.finishText.setVisibility(View.GONE);
		topBar.createDateImage.setVisibility(View.VISIBLE);
		// The panel stays visible during the animation; the hide listener sets floatLayout to GONE
		// at its end.
		view.startAnimation(hideAnim);
	}
	private void initAnimations(){

		// Slides in from one parent height above to its resting place over 200 ms.
		showAnim =  new TranslateAnimation( 
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, 
				Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT , 0f );  
		showAnim.setDuration(200);
		
		// Slides up by one parent height over 150 ms.
		hideAnim =  new TranslateAnimation( 
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, 
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT , -1f );  
		hideAnim.setDuration(150);
		hideAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				floatLayout.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}
	private void restoreSexChoice(){
		// Stored choice 2 or a missing key checks "all", 1 checks male and any other value checks
		// female.
		int choice = PrefsStore.getInt(sexKey,2);
		if(choice == 2){
			allRadio.setChecked(true);
		}else if(choice == 1){
			maleRadio.setChecked(true);
		}else{
			femaleRadio.setChecked(true);
		}
		
	}
	public void saveSexChoice(){
		// The checked id is matched against the male and female buttons; any other id, including
		// -1 when none is checked, keeps the default 2 ("all").
		int chosenId = sexGroup.getCheckedRadioButtonId();
		int sex = 2;
		switch(chosenId){
		
		case R.id.interest_float_sex_male_rb:
			sex = 1;
			break;
		case R.id.interest_float_sex_female_rb:
			sex = 0;
			break;
		}
		// Saved under sexKey, the key restoreSexChoice reads the next time the panel is set up.
		PrefsStore.putInt(sexKey,sex);
	}
}
