/*
 * Shows a list of the user's date replies inside a fragment, under a shared top bar. The adapter
 * reports row actions as Handler messages. Each message stores the tapped item in currentReply,
 * then opens a screen, shows a dialog or sends a request. Server responses come back through
 * onSuccess2, keyed by callback id. The matching handler updates currentReply and refreshes the
 * adapter, so only one action can be pending at a time.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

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
import cn.pelderix.meetoftuhao.bean.AppointmentInfo;
import cn.pelderix.meetoftuhao.module.date.adapter.DateReplyAdapter;
import cn.pelderix.meetoftuhao.module.date.datelist.DateTypeListFragment;
import cn.pelderix.meetoftuhao.module.date.view.CreditDialog;
import cn.pelderix.meetoftuhao.module.date.view.DateManageTopBar;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.http.model.ResponseWrapper;
import frame.util.PrefsStore;

import org.json.JSONObject;

public class ReplyDateListActivity extends BaseActivity{
	private DateManageTopBar topBar;
	private PageList<AppointmentInfo> dateList;
	private DateReplyAdapter adapter;
	private DateTypeListFragment listFragment;
	private RelativeLayout contentRl;
	private FragmentTransaction transaction;
	/**
	 * Item from the most recent row action; every response handler mutates it, so a second action
	 * before the first response arrives redirects that result to the newer item.
	 */
	private AppointmentInfo currentReply;
	private ListDialog dialog;
	private CreditDialog tipDialog;
	/**
	 * Never changed here, so the fragment always receives -1.
	 */
	private int selectedIndex=-1;
	/**
	 * Added to the reply's price when a recharge result succeeds.
	 */
	private double amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user, the navigator is given this class as the target and this
		// instance closes before any layout or list setup runs.
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(), ReplyDateListActivity.class);
			finish();
			return;
		}

		setContentView(R.layout.yh_date_replydatelist);
		// Must run before onResume, which dereferences topBar.
		checkDateChange();
		dateList=new PageList<AppointmentInfo>();
		// The adapter receives the handler so row actions post messages back here, and it shares
		// the same dateList instance the fragment displays.
		adapter=new DateReplyAdapter(handler, getSelf(), dateList);
        listFragment=new DateTypeListFragment(adapter, selectedIndex);
        transaction=getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.replydatelist_content_rl, listFragment);      
        transaction.commit();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-selects the reply tab each time the activity returns to the foreground.
		topBar.checkButton(topBar.replyDateBtn);
	}
	
	/**
	 * Every case that uses msg.obj first stores it as currentReply, because later dialog callbacks
	 * and response handlers read that field instead of the message.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				EventReporter.reportOrder();
				currentReply=(AppointmentInfo)msg.obj;
				// Cases 10 and 11 both call sendRequest, with types 2 and 3 and callback ids 119
				// and 118; those responses set the item's id to 3 and 9.
				sendRequest(currentReply.getAddress(), 2, 119);
				break;
			case 11:
				currentReply=(AppointmentInfo)msg.obj;
				sendRequest(currentReply.getAddress(), 3, 118);
				break;
			
			case 33:
				currentReply=(AppointmentInfo)msg.obj;
				// The user id is written to preferences before the profile screen is started.
				PrefsStore.putLong(Strings.text(""), currentReply.getDateInfo().getUser().getUserId().longValue());
				startActivity2(OthersHomeActivity.class);
				break;
			case 35:
				currentReply=(AppointmentInfo)msg.obj;
				PrefsStore.putLong(Strings.text("dateId"), currentReply.getDateInfo().getDateId().longValue());
				PrefsStore.putString(Strings.text(""), Strings.text(""));
				startActivity2(DetailTestActivitiy.class);
				break;
			case 37:
			{
				currentReply=(AppointmentInfo)msg.obj;
				// A new dialog is built on every message, replacing the previous field value.
				dialog=new ListDialog(ReplyDateListActivity.this, R.style.Dialog);
				dialog.setFirstText(Strings.text(""));
				dialog.setFirstListener(new ListDialog.FirstItemListener() {
					@Override
					public void onSelected() {
						showWaitDialog(null);
					}

				});
				dialog.show();
				break;
			}
			case 50:
			{
				currentReply=(AppointmentInfo)msg.obj;
				dialog=new ListDialog(ReplyDateListActivity.this, R.style.Dialog);
				dialog.setFirstText(Strings.text(""));
				dialog.setFirstListener(new ListDialog.FirstItemListener() {
					@Override
					public void onSelected() {
						showWaitDialog(Strings.text(""));
						// The result comes back under callback 113, which onSuccess2 routes to
						// onReplyAdded, removing currentReply from the list.
						ApiRequests.buildDeleteDateRecordRequest(""+currentReply.getAddress(), (String) null, 1).send(getSelf(), 113, Strings.text(""));
					}

				});
				dialog.show();
				// Returning here has the same effect as break, since nothing follows the switch.
				return;
			}
			case 51:
				currentReply=(AppointmentInfo)msg.obj;
				tipDialog=new CreditDialog(ReplyDateListActivity.this, R.style.Dialog);
				tipDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While score is null, a toast is shown and the dialog stays open.
						if(tipDialog.score == null)
						{
							showToast2(Strings.text(""));
							return;
						}
						tipDialog.dismiss();
						showWaitDialog(Strings.text(""));
						// The score is scaled by 20 before sending, e.g. a score of 4 is sent as
						// 80; the response arrives as callback 117.
						ApiRequests.buildRateDateRequest(tipDialog.score*20, currentReply.getDateInfo().getUser().getUserId(), currentReply.getDateInfo().getDateId()).send(getSelf(), 117, Strings.text(""));
					}
				});
				tipDialog.show();
				break;
		
			default:
				break;
			}
			
		};
	};
	
	/**
	 * 初始化顶部栏和内容区域
	 */
	void checkDateChange()
	{
		topBar=new DateManageTopBar(getSelf(), findViewById(R.id.datemanage_top));
        contentRl=(RelativeLayout)findViewById(R.id.replydatelist_content_rl);
	}

	@Override
	public void onSuccess2(ResponseWrapper responseWrapper, int callbackId) {
		// Every branch treats optInt of a field equal to 0 as success; org.json's optInt also
		// yields 0 for a missing key. Any other value shows the server's message instead.
		JSONObject json=responseWrapper.getJson();
		if(callbackId==112)onCancelResult(json);
		else if(callbackId==113)onReplyAdded(json);
		else if(callbackId==114)
		{
			onRefundResult(json);
		}
		else if(callbackId==115)onStatusChanged(json);
		else if(callbackId==116)onRechargeResult(json);
		else if(callbackId==117){
			dismissDialog();
			if(json.optInt(Strings.text(""))==0)
			{
				showToast2(Strings.text(""));
				// Sets the count to 1 so the row redraws as rated.
				currentReply.setCount(1);
				adapter.notifyDataSetChanged();
			}
			else showToast2(json.optString(Strings.text("")));
		}
		else if(callbackId==119){
			dismissDialog();
			if(json.optInt(Strings.text(""))==0)
			{
				currentReply.setId(3);
				adapter.notifyDataSetChanged();
			}
			else showToast2(json.optString(Strings.text("")));
		}
		else if(callbackId==118){
			dismissDialog();
			if(json.optInt(Strings.text(""))==0)
			{
				EventReporter.reportMatchDone();
				currentReply.setId(9);
				adapter.notifyDataSetChanged();
			}
			else showToast2(json.optString(Strings.text("")));
		}
	}
	
	void onRechargeResult(JSONObject json)
	{
		dismissDialog();
		dismissDialog();
		if(json.optInt(Strings.text(""))==0)
		{
			showToast2(Strings.text(""));
			// e.g. a price of 50.0 with amount 20.0 becomes 70.0.
			currentReply.setPrice(currentReply.getPrice()+amount);
			currentReply.setStatus(json.optInt(Strings.text("")));
			adapter.notifyDataSetChanged();
		}
		else showToast2(json.optString(Strings.text("")));
	}
	
	void onStatusChanged(JSONObject json)
	{
		dismissDialog();
		if(json.optInt(Strings.text(""))==0)
		{
			showToast2(Strings.text(""));
			currentReply.setId(3);
			adapter.notifyDataSetChanged();
		}
		else showToast2(json.optString(Strings.text("")));
	}
	
	void onCancelResult(JSONObject json)
	{
		dismissDialog();
		if(json.optInt(Strings.text(""))==0)
		{
			showToast2(Strings.text(""));
			currentReply.setId(5);
			// The parent date's reply count drops by one to match the cancelled reply.
			currentReply.getDateInfo().setReplyCount(currentReply.getDateInfo().getReplyCount()-1);
			adapter.notifyDataSetChanged();
		}
		else showToast2(json.optString(Strings.text("")));
	}
	
	void onRefundResult(JSONObject json)
	{
		dismissDialog();
		if(json.optInt(Strings.text(""))==0)
		{
			showToast2(Strings.text(""));
			currentReply.setId(7);
			// Halves the stored price, e.g. 100.0 becomes 50.0.
			currentReply.setPrice(currentReply.getPrice()/2);
			adapter.notifyDataSetChanged();
		}
		else showToast2(json.optString(Strings.text("")));
	}
	
	/**
	 * 成功后从列表中移除当前约会
	 */
	void onReplyAdded(JSONObject json)
	{
		dismissDialog();
		if(json.optInt(Strings.text(""))==0)
		{
			showToast2(Strings.text(""));
			// Removes the same object the delete handler stored, then redraws.
			adapter.pageList.removeItem(currentReply);
			adapter.notifyDataSetChanged();
		}
		else showToast2(json.optString(Strings.text("")));
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The top bar's finishActivity runs first, and the key still reaches the default handling
		// below.
		if(keyCode==android.view.KeyEvent.KEYCODE_BACK)
		{
			topBar.finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void sendRequest(String toId,int type,int requestId)
	{
		// The wait dialog stays up until one of the 118/119 response branches dismisses it.
		showWaitDialog(Strings.text(""));
		ApiRequests.buildReplyStatusRequest(toId, type).send(getSelf(), requestId, Strings.text(""));
	}

}
