/*
 * Hosts the list of dates the current user created and turns row actions into screens, dialogs and
 * server requests. DateListAdapter receives the handler, and every handled message casts its obj
 * to an OrderInfo and keeps it in selectedDate, the shared state that later callbacks act on.
 * Requests carry codes 113 (delete), 117 (rate) and 118 (postpone), and onSuccess2 dispatches on
 * those codes to update that item or reload the list. A reply chosen in ReplyListActivity comes
 * back through onActivityResult and is copied onto selectedDate.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.OrderInfo;
import cn.pelderix.meetoftuhao.bean.ReplyMessage;
import cn.pelderix.meetoftuhao.module.date.datelist.DateNearbyFragment;
import cn.pelderix.meetoftuhao.module.date.adapter.DateListAdapter;
import cn.pelderix.meetoftuhao.module.date.view.CreditDialog;
import cn.pelderix.meetoftuhao.module.date.view.DateManageTopBar;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.date.view.TimeSelectDialog;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CreateDateListActivity extends BaseActivity {
	private DateManageTopBar topBar;
	private RelativeLayout contentLayout;
	
	private DateListAdapter dateAdapter;
	private PageList<OrderInfo> dateList;
	/**
	 * Item named by the latest handler message; dialogs, request callbacks and onActivityResult
	 * all read this field, so a newer message changes which item they update.
	 */
	private OrderInfo selectedDate;
	
	private ReplyMessage replyMessage;
	private CreditDialog optionDialog;
	private ListDialog confirmDialog;
	private DateNearbyFragment dateFragment;
	private TimeSelectDialog pickerDialog;
	
	/**
	 * Passed to DateNearbyFragment at creation and never changed in this class, so it stays -1.
	 */
	private int selectedIndex = -1;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Date options built by checkDateChange; timeItems is its array copy handed to the picker
	 * dialog.
	 */
	private List<String> dateTimes;
	private List<String> dateTypes;
	private String[] timeItems;
	private String[] typeItems;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(Strings.text("yyyy-MM-dd"));
	private SimpleDateFormat timeFormat = new SimpleDateFormat(Strings.text(""));
	private SimpleDateFormat fullFormat = new SimpleDateFormat(Strings.text(""));
	
	/**
	 * Each case stores msg.obj as selectedDate first, so every follow-up dialog or request refers
	 * to that row.
	 */
	private Handler handler = new Handler() {

		Intent intent;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 33:
				selectedDate = (OrderInfo) msg.obj;
				// The order id is cleared and the rows redrawn before leaving for the reply list.
				selectedDate.setOrderId(0);
				dateAdapter.notifyDataSetChanged();
				
				intent = new Intent(CreateDateListActivity.this, ReplyListActivity.class);
				// The date id and current user id go into PrefsStore rather than the Intent before
				// ReplyListActivity starts with request code 3.
				PrefsStore.putLong(Strings.text("dateId"), selectedDate.getMessage().getId().longValue());
				PrefsStore.putLong(Strings.text(""), MyApplication.currentUser.getUserId().longValue());
				PrefsStore.putString(Strings.text(""), Strings.text(""));
				PrefsStore.putInt(Strings.text(""), 0);
				startActivityForResult(intent, 3);
				break;
			case 34:
				selectedDate = (OrderInfo) msg.obj;
				// The poster's id is compared with the logged-in user's id: a match opens the own
				// home screen, otherwise that user's id is stored and the other user's home screen
				// opens.
				if (selectedDate.getUser().getUserId().equals(MyApplication.currentUser.getUserId()))
					startActivity2(MeHomeActivity.class);
				else {
					PrefsStore.putLong(Strings.text(""), selectedDate.getUser().getUserId().longValue());
					startActivity2(OthersHomeActivity.class);
				}
				break;
			case 36:
				selectedDate = (OrderInfo) msg.obj;
				PrefsStore.putLong(Strings.text("dateId"), selectedDate.getMessage().getId().longValue());
				PrefsStore.putLong(Strings.text(""), MyApplication.currentUser.getUserId().longValue());
				PrefsStore.putString(Strings.text(""), Strings.text(""));
				startActivity2(DetailTestActivitiy.class);
				break;
			case 50:
				selectedDate = (OrderInfo) msg.obj;
				
				confirmDialog = new ListDialog(CreateDateListActivity.this, R.style.Dialog);
				confirmDialog.setFirstText(Strings.text(""));
				confirmDialog.setFirstListener(new ListDialog.FirstItemListener() {
					
					@Override
					public void onSelected() {
						showWaitDialog(null);
						// The date id is sent as text; code 113 makes onSuccess2 remove
						// selectedDate from the list on success.
						ApiRequests.buildDeleteDateRecordRequest(null, selectedDate.getMessage().getId() + "", 0).send(getSelf(), 113);
					}
				});
				confirmDialog.show();
				break;
			case 51:
				selectedDate = (OrderInfo) msg.obj;
				
				optionDialog = new CreditDialog(CreateDateListActivity.this, R.style.Dialog);
				optionDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// With no score chosen, a toast is shown and the dialog stays open.
						if (optionDialog.score == null) {
		                    showToast2(Strings.text(""));
		                    return;
		                }
						optionDialog.dismiss();
						showWaitDialog(Strings.text(""));
						
						// The chosen score is multiplied by 20 before sending, so a score of 4 is
						// posted as 80; code 117 marks the item rated on success.
						ApiRequests.buildRateDateRequest(optionDialog.score * 20, 
								selectedDate.getUser().getUserId(), selectedDate.getMessage().getId())
								.sendWithMessage(getSelf(), 117, Strings.text(""));
					}
				});
				optionDialog.show();
				break;
			case 52:
				selectedDate = (OrderInfo) msg.obj;
				
				// Rebuilds the date options before the picker is shown.
				checkDateChange();
				// The picker is created only once, with timeItems[1] (today's date) as its initial
				// value; its listener reads the selectedDate field when fired, so it acts on the
				// latest item.
				if (pickerDialog == null) {
					pickerDialog = TimeSelectDialog.newInstance(getSelf(), R.style.Dialog, timeItems[1], timeItems, typeItems);
					pickerDialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
						
						@Override
						public void onTimeSelect(String date, int type) {
							sendDateCreate(date, type, selectedDate);
						}
					});
				}
				
				pickerDialog.show();
				break;
			}
		}
	};
	
	/**
	 * Maps the picker's type index to a payType and a suffix, then posts the postpone request with
	 * code 118. Type 0 gives payType 1, 1 gives 3, 2 gives 4 and 3 gives 5; any other index leaves
	 * payType at -1 and suffix null.
	 */
	private void sendDateCreate(String date, int type, OrderInfo data) {
		int payType = -1;
		String suffix = null;
		
		switch (type) {
		case 0:
			payType = 1;
			suffix = Strings.text("");
			break;
		case 1:
			payType = 3;
			suffix = Strings.text("");
			break;
		case 2:
			payType = 4;
			suffix = Strings.text("");
			break;
		case 3:
			suffix = Strings.text("");
			payType = 5;
			break;
		}
		
		// When the date text contains this string, payType becomes 2 and the date is replaced by
		// the date seven days ahead plus laterText; otherwise the type's suffix is appended.
		if (date.contains(Strings.text(""))) {
			payType = 2;
			String laterText = Strings.text("");
			
			// one week from today
			Calendar now = Calendar.getInstance();
			// Calendar is lenient by default, so a day past the month's end rolls over: day 28 of
			// a 30-day month plus 7 is day 35, normalized to day 5 of the next month.
			now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) + 7);
			date = dateFormat.format(now.getTime()) + laterText;
		}else {
			date += suffix;
		}
		
		showWaitDialog(Strings.text(""));
		ApiRequests.buildPostponeDateRequest(date, payType, data.getMessage().getId().longValue())
				.sendWithMessage(getSelf(), 118, Strings.text(""));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without a logged-in user, ActivityNavigator is asked to open this screen and this
		// instance finishes before any view, adapter or fragment is set up.
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(), CreateDateListActivity.class);
			finish();
		} else {
			setContentView(R.layout.yh_date_createdatelist);
			initViews();
			
			dateList = new PageList<OrderInfo>();
			// Giving the adapter the handler is how row actions reach handleMessage; the fragment
			// then shows the adapter inside createdatelist_content_rl.
			dateAdapter = new DateListAdapter(handler, getSelf(), dateList);
			dateFragment = new DateNearbyFragment(dateAdapter, selectedIndex);
			
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.createdatelist_content_rl, dateFragment);
			fragmentTransaction.commit();
		}
		
	}
	
	/**
	 * Appends one leading entry, today and the 13 following days to dateTimes (15 entries per
	 * call) and copies the list into timeItems; typeItems is built from four entries only while it
	 * is still null.
	 */
	protected void checkDateChange() {
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		
		if (dateTimes == null)
			dateTimes = new ArrayList<String>();
		
		dateTimes.add(Strings.text(""));
		dateTimes.add(dateFormat.format(now.getTime()));
		for (int i = 0; i < 13; i++) {
			// Each pass advances one day, the lenient Calendar carrying over into the next month.
			now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) + 1);
			dateTimes.add(dateFormat.format(now.getTime()));
		}
		
		int capacity = dateTimes.size();
		timeItems = dateTimes.toArray(new String[capacity]);
		
		if (typeItems == null) {
			if (dateTypes == null) {
				dateTypes = new ArrayList<String>();
				dateTypes.add(Strings.text(""));
				dateTypes.add(Strings.text(""));
				dateTypes.add(Strings.text(""));
				dateTypes.add(Strings.text(""));	
			}
			
			capacity = dateTypes.size();
			typeItems = dateTypes.toArray(new String[capacity]);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Marks the create-date button as active and shows settings.getIndex() as a badge only
		// when it is above zero.
		topBar.checkButton(topBar.createDateBtn);
		if (MyApplication.settings.getIndex() > 0) {
			topBar.newsText.setVisibility(View.VISIBLE);
			topBar.newsText.setText(MyApplication.settings.getIndex() + "");
		} else
			topBar.newsText.setVisibility(View.GONE);
	}
	
	void initViews() {
		topBar = new DateManageTopBar(getSelf(), findViewById(R.id.datemanage_top));
		contentLayout = (RelativeLayout) findViewById(R.id.createdatelist_content_rl);
	}
	
	@Override
	public void onSuccess2(ResponseWrapper wrapper, int requestType) {
		JSONObject json = wrapper.getJson();
		
		if (requestType == 117) {
			dismissDialog();
			if (json.optInt(Strings.text("")) == 0) {
				showToast2(Strings.text(""));
				// The item is marked rated locally instead of reloading the list.
				selectedDate.setRating(1);
				dateAdapter.notifyDataSetChanged();
			} else 
				showToast2(json.optString(Strings.text("")));
		}else if (requestType == 118) {
			dismissDialog();
			if (json.optInt(Strings.text("")) == 0) {
				showToast2(Strings.text(""));
				// A postpone reloads the whole list through the fragment rather than editing the
				// item.
				dateFragment.listView.refresh();
			} else 
				showToast2(json.optString(Strings.text("")));
		} else if (requestType == 113) {
			dismissDialog();
			if (json.optInt(Strings.text("")) == 0) {
				showToast2(Strings.text(""));
				// A delete removes selectedDate from the adapter's page list locally.
				dateAdapter.pageList.removeItem(selectedDate);
				dateAdapter.notifyDataSetChanged();
			} else 
				showToast2(json.optString(Strings.text("")));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Acts on resultCode 3 whatever the requestCode; a missing reply extra leaves the item
		// unchanged.
		if (resultCode == 3) {
			replyMessage = (ReplyMessage) data.getExtras().get(Strings.text(""));
			if (replyMessage == null)
				return;
			
			// Marks the item replied and copies the reply's user, score and type onto it.
			selectedDate.setReplyState(1);
			selectedDate.setUser(replyMessage.getUser());
			selectedDate.setRating(replyMessage.getScore());
			selectedDate.setPayType(replyMessage.getType());
			dateAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key closes through the top bar, and the event is still passed to the
			// superclass.
			topBar.finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
