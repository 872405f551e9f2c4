/*
 * Shows a city-wide list of date posts with pull-to-refresh and load-more, and acts on the actions
 * its adapter posts back through a Handler. It first fills the adapter from a cached CityDate,
 * then requests page data from the server. onSuccess2 merges each reply into the shared cityDate,
 * inserts pushed theme rows and renumbers every row. Row events use the fields position,
 * clickedMessage and selectedMessage. An earlier step sets each of them before a later server
 * reply or activity result reads it.
 */
package cn.pelderix.meetoftuhao.module.date.datelist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.fragment.BaseFragment;
import cn.pelderix.meetoftuhao.bean.Ad;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.CityDate;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.bean.DateThemePush;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.view.internal.HomeListView;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.date.activity.SingleThemeActivity;
import cn.pelderix.meetoftuhao.module.date.adapter.AppointmentAdapter;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.AppUtil;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.JsonBuilder;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.umeng.analytics.MobclickAgent;

import frame.analytics.EventHelper;
import frame.http.model.ResponseWrapper;
import frame.util.JsonParser;
import frame.util.Logger;
import frame.util.PrefsStore;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * The host activity must be a DateListActivity that also implements OnPositionListener. onAttach
 * fails on either cast otherwise.
 */
public class DateListFragment extends BaseFragment {

	private View rootView;
	public HomeListView listView;
	private TextView emptyView;
	private AppointmentAdapter adapter;
	/**
	 * Starts as an empty CityDate so initViews can hand its message list to the adapter. initData
	 * and each list reply then replace it.
	 */
	private CityDate cityDate = new CityDate();
	private JsonParser<CityDate> cityDateCache;
	private OnPositionListener listener;
	private ListDialog dialog;
	/**
	 * 宿主页面
	 */
	private DateListActivity activity;
	/**
	 * Tags the detail screen opened in handler case 35, so onActivityResult acts only on that
	 * result.
	 */
	private final int requestCode = 150;
	/**
	 * The message last sent to the detail screen. onActivityResult updates its visit count.
	 */
	private AppointmentMessage selectedMessage;
	/**
	 * The message last tapped through case 36. The action 444 reply reads it to send the IM
	 * message and mark the row as applied.
	 */
	private AppointmentMessage clickedMessage;
	/**
	 * Row index saved when the delete dialog opens. The action 4 reply removes this row.
	 */
	private int position;

	/**
	 * 创建带位置参数的实例
	 * 
	 * @param position
	 * @return
	 */
	public static DateListFragment newInstance(int position) {
		// The position goes into the arguments bundle, so it survives when the system recreates
		// the fragment.
		Bundle bundle = new Bundle();
		bundle.putInt(Strings.decode(""), position);
		DateListFragment fragment = new DateListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public interface OnPositionListener {
		public void onPosition(int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the typed host so initListView can reach its homeScrollListener.
		this.activity = ((DateListActivity) activity);
		try {
			listener = (OnPositionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ Strings.decode(""));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so the views are set up and the first request is
		// sent only once per fragment instance.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.yh_datelist_city_listview,
							container, false);
			initViews();
			initData();
		}

		// A reused rootView may still be attached to the old container. It must be detached before
		// it is returned, or adding it again would fail.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		listView = (HomeListView) rootView.findViewById(R.id.date_lv);
		emptyView = (TextView) rootView.findViewById(R.id.date_lv_nullTx);
		emptyView.setText(Strings.decode(""));
		// The list is set up before the adapter is created. initData runs after this and depends
		// on the adapter being in place.
		initListView();
		adapter = new AppointmentAdapter(getActivity(), cityDate.getMessages(),
				handler);
		listView.setAdapter(adapter);

	}

	/**
	 * 下拉刷新初始化。
	 */
	private void initListView() {
		// Shows the refresh indicator at once, since initData sends the first list request right
		// after this.
		listView.beginRefreshing();
		listView.setOnRefreshListener(refreshListener);
		listView.setOnMyScroll(activity.homeScrollListener);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);//默认值为false,后面会根据返回的finished在设置
		listView.setOnLoadListener(null);
	}

	protected void initData() {
		cityDateCache = new JsonParser<CityDate>(CityDate.class);
		// Cached results from the last successful refresh are shown while the network request is
		// pending.
		cityDate = cityDateCache.load(Strings.decode(""));
		if (cityDate != null) {
			adapter.setItems(cityDate.getMessages());
		}
		requestList();
	}

	/*************************************** 消息处理start **************************/
	public HomeListView.RefreshListener refreshListener = new HomeListView.RefreshListener() {

		@Override
		public void onRefresh() {
			showToast(Strings.decode(""));
			// 刷新后消失加载更多
			listView.finishLoadMore();
			// With no network, the spinner is stopped after 200 ms rather than left running.
			if (NetworkUtils.isNetworkAvailable(getActivity())) { // 有网络的情况
				requestList();
			} else {// 没有网络的情况
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Logger.log(Strings.decode(""), Strings.decode(""));
						listView.finishRefresh();
					}
				}, 200);
				showCenterToast(Strings.decode(""));
			}
		}
	};
	HomeListView.LoadListener loadListener = new HomeListView.LoadListener() {
		@Override
		public void onLoad() {
			showToast(Strings.decode(""));
			// 载入更多后消失刷新
			listView.finishRefresh();
			// Each load-more attempt is counted in analytics, whether or not a network is
			// available.
			MobclickAgent.onEvent(getActivity(), Strings.decode(""));
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				requestMore();
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.finishLoadMore();
					}
				}, 200);
				showCenterToast(Strings.decode(""));
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:// 删除，先弹框确认
				final AppointmentMessage appointment = (AppointmentMessage) msg.obj;
				// arg1 carries the row index and obj the message. The index is kept in a field
				// because the server reply for action 4 comes back later.
				position = msg.arg1;
				// A dialog that is already open blocks a second one. The position above is still
				// overwritten.
				if (dialog != null && dialog.isShowing()) {
					break;
				}
				dialog = new ListDialog(getActivity(), R.style.Dialog);
				dialog.setFirstText(Strings.decode(""));
				dialog.setFirstListener(new ListDialog.FirstItemListener() {
					@Override
					public void onSelected() {
						// A logged-out user is sent to login instead of deleting. The sendTime of
						// the appointment serves as the id in the delete request.
						if (MyApplication.currentUser == null) {
							ActivityNavigator.startLogin(getActivity(), getActivity().getClass(),
									Strings.decode(""), true);
						} else {
							ApiRequests.buildDeleteDateRequest(appointment.getSendTime().longValue(), 0)
									.send(self(), 4, Strings.decode(""));
						}
					}
				});
				dialog.show();
				break;
			case 36:// item点击
				// Here msg.obj is an Integer index into cityDate's messages, not a message object.
				handleMessageClick(clickedMessage = (AppointmentMessage) cityDate
						.getMessages().get((Integer) msg.obj));
				break;
			case 35:// 跳转到详情页
				EventReporter.reportFilter();
				// Passes -1 to the host before leaving for the detail screen.
				listener.onPosition(-1);
				selectedMessage = ((AppointmentMessage) msg.obj);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(getActivity(), DetailTestActivitiy.class);
				// Stores the message's sendTime and its user's id in PrefsStore, then starts the
				// detail activity for a result tagged with requestCode.
				PrefsStore.putLong(Strings.decode("dateId"),selectedMessage.getSendTime());
				PrefsStore.putLong(Strings.decode(""),selectedMessage.getUser().getId());
				PrefsStore.putString(Strings.decode(""), Strings.decode(""));
				startActivityForResult(intent, requestCode);
				break;
			case 34:
				DateTheme theme = (DateTheme) msg.obj;
				// Only themes with sort 3 that are also hot open SingleThemeActivity. All others
				// open DateThemeDetailActivity. Both receive the theme id as a string.
				if(theme.getSort()==3&&theme.getHot()){
					ActivityNavigator.startActivityWithExtra(getActivity(), SingleThemeActivity.class, Strings.decode(""), theme.getThemeId()+"");
				}else{
					ActivityNavigator.startActivityWithExtra(getActivity(), DateThemeDetailActivity.class, Strings.decode(""), theme.getThemeId()+"");
				}
				
				break;
			case 37:
						Ad ad=(Ad) msg.obj;
						EventHelper.logAdClick(ad.getUrl());
						// The ad's url is passed as the package name and its image url as the
						// download url.
						openOrDownload(ad.getUrl(),ad.getImageUrl());
						break;
			}
		}
	};
	
	/**
	 * If the package is installed, it is launched and removed from tracking. Otherwise the method
	 * looks in the public Downloads folder for a file named packageName plus a suffix. An existing
	 * APK there is installed and tracked. If no file is found and a network is available, it is
	 * downloaded under that name and tracked.
	 */
	private void openOrDownload(String packageName,String downloadUrl) {
		if(AppUtil.isPackageInstalled(getContext(),packageName)){
			AppUtil.launchPackage(getActivity(),packageName);
			AppUtil.removeTracked(packageName);
		}else{//下载没安装并且已下载在下载目录下
			File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), packageName + Strings.decode(""));
			if(AppUtil.fileExists(apkFile)){
				//检测是否是安装文件
				if(AppUtil.isApkFile(getContext(),apkFile.getPath())){
					AppUtil.installApk(getContext(),Uri.fromFile(apkFile));
					AppUtil.addTracked(packageName);
				}else{
					showToast(Strings.decode(""));
				}
			}else{
				//没有网络只能提示
				if (NetworkUtils.isNetworkAvailable(getActivity())) { // 有网络的情况
					AppUtil.downloadFile(getContext(),downloadUrl,apkFile.getName());
					AppUtil.addTracked(packageName);
					EventHelper.logAdDownload(packageName);
					showToast(Strings.decode(""));
				}else{
					showToast(Strings.decode(""));
				}
			}
		}
	}

	/*************************************** 消息处理end **************************/

	/*************************************** 网络请求start **************************/
	@Override
	protected void loadData() {
	}
	
	protected void requestList() {
		Logger.log(Strings.decode(""),Strings.decode(""));
		// Any sex value other than 0 or 1, and a logged-out user, map to 2. A user with sex 0 asks
		// for 1 and one with sex 1 asks for 0. For example, a user with sex 1 gets the list for 0.
		Integer sexx=2;
		if(MyApplication.currentUser==null){
			sexx=2;
		}else{
			sexx =MyApplication.currentUser.getSex().intValue();
		}
		// 请求对方的性别
		if(sexx!=null&&sexx==0){
			sexx = 1;
		}else if(sexx!=null&&sexx==1){
			sexx = 0;
		}else{
			sexx=2;
		}
		
		// The first argument is a fixed decoded value, while requestMore sends cityDate's page
		// number here. The reply is routed by action 21.
		ApiRequests.buildCityDatesRequest(Strings.decode(""), sexx, PrefsStore.getInt(Strings.decode(""), 0), PrefsStore.getInt(Strings.decode(""), 0),
				PrefsStore.getInt(Strings.decode(""), -1),PrefsStore.getStringOrDefault(Strings.decode(""), Strings.decode("")),PrefsStore.getString(Strings.decode("")),
				PrefsStore.getString(Strings.decode(""))).send(self(), 21, Strings.decode(""));
	}

	protected void requestMore() {
		Logger.log(Strings.decode(""),Strings.decode(""));
		Integer sexx=2;
		if(MyApplication.currentUser==null){
			sexx=2;
		}else{
			sexx =MyApplication.currentUser.getSex().intValue();
		}
		if(sexx!=null&&sexx==0){
			sexx = 1;
		}else if(sexx!=null&&sexx==1){
			sexx = 0;
		}else{
			sexx=2;
		}
		
		// For example, a cityDate page of 3 is sent as "3". The reply is routed by action 22,
		// which stores the page number returned for the next call.
		ApiRequests.buildCityDatesRequest(cityDate.getPage()+"", sexx, PrefsStore.getInt(Strings.decode(""), 0), PrefsStore.getInt(Strings.decode(""), 0),
				PrefsStore.getInt(Strings.decode(""), -1),PrefsStore.getStringOrDefault(Strings.decode(""), Strings.decode("")),PrefsStore.getString(Strings.decode("")),
				PrefsStore.getString(Strings.decode(""))).send(self(), 22, Strings.decode(""));
	}

	/*************************************** 网络请求end **************************/

	/*************************************** 请求结果start **************************/
	@Override
	public void onSuccess2(ResponseWrapper response, int action) {
		super.onSuccess2(response, action);
		JSONObject json = response.getJson();
		switch (action) {
		case 21:// 获取列表
			// A status of 0 means success. Any other status shows the server's message and leaves
			// the list unchanged.
			if (json.optInt(Strings.decode("")) == 0) {
				cityDate = JsonBeanParser.parseCityDate(response.getJson());
				
				emptyView.setVisibility(cityDate.getMessages().isEmpty() ? View.VISIBLE: View.GONE);
				// Pushed themes are inserted before numbering, so the indexes also count the
				// inserted theme rows.
				insertPushes(cityDate.getMessages(),response.getJson());
				updatePositions(cityDate.getMessages());
				finishRefresh();//下拉刷新
				// Only full refreshes are cached, so the next launch starts from the first page.
				JsonParser.save(Strings.decode(""), cityDate);
			} else {
				showToast(json.optString(Strings.decode("")));
			}
			break;
		case 22://获取更多
			if (json.optInt(Strings.decode("")) == 0) {
				CityDate temp = JsonBeanParser.parseCityDate(response.getJson());
				insertPushes(temp.getMessages(),response.getJson());
				// New rows are appended to the existing list, and the finished flag and page
				// number are taken from this reply.
				cityDate.getMessages().addAll(temp.getMessages());
				cityDate.setFinished(temp.isFinished());
				cityDate.setPage(temp.getPage());
				updatePositions(cityDate.getMessages());
				finishLoadMore();//上拉载入更多
			} else {
				showToast(json.optString(Strings.decode("")));
			}
			break;
		case 4:// 删除
			if (json.optInt(Strings.decode("")) == 0) {
				// Uses the index saved when the delete dialog was opened.
				removeItem(position);
			} else {
				showToast(json.optString(Strings.decode("")));
			}
			break;
		case 444:// 申请约会
			dismissLoading();
			if(json.optInt(Strings.decode("")) == 0){
				if(!MyApplication.isVip()){
					// Only non-VIP users have their application count raised by one.
					MyApplication.userConfig.setCount(MyApplication.userConfig.getCount()+1);
					Logger.log(Strings.decode(""), Strings.decode("")+MyApplication.userConfig.getCount());
				}
				ImMessageHelper.saveStateFlags(clickedMessage.getUser().getId()+"", null, true, false,clickedMessage.getSendTime()+"");
				String greeting = Strings.decode("");
				String contentString=JsonBuilder.buildEventJson(Strings.decode(""), clickedMessage.getSendTime(), 
																Long.parseLong(json.optString(Strings.decode(""))), MyApplication.currentUser.getId(), Strings.decode(""));
				ImMessageHelper.sendTextMessage(greeting,clickedMessage.getUser().getId()+"", contentString, null, 0);
				ImMessageHelper.saveCountIfAbsent(clickedMessage.getUser().getId()+"", 1);
				ImMessageHelper.flushPendingNotice(clickedMessage.getUser().getId()+"");
				EventHelper.logApplySent();
				// A visit count of 1 makes handleMessageClick show a notice instead of applying
				// again.
				clickedMessage.setVisitCount(1);
				adapter.notifyDataSetChanged();
				showToast(Strings.decode(""));
			}else{
				showToast(json.optString(Strings.decode("")));
			}
			break;
		}
	}

	/**
	 * Stores each row's list index in its view count, for example 0, 1 and 2 for three rows. This
	 * runs after every change to the list.
	 */
	private void updatePositions(List<AppointmentMessage> messages) {
		for (int i = 0; i < messages.size(); i++) {
			AppointmentMessage msg = messages.get(i);
			msg.setViewCount(i);
		}
	}
	
	/**
	 * 把推送的主题插入列表：没有pushId的放末尾，-1放开头，其余放在对应约会之后
	 */
	private void insertPushes(List<AppointmentMessage> messages,JSONObject response) {
		List<DateThemePush> pushes = JsonBeanParser.parseDateThemePushes(response);
	    // A pushId matching no row's sendTime inserts nothing. For example, with rows A (sendTime
	    // 5) and B (sendTime 7), a push with pushId 5 gives A, push, B. A push with -1 gives push,
	    // A, B.
	    for (int i = 0; i < pushes.size(); i++) {
		    DateThemePush push = pushes.get(i);
		    AppointmentMessage message = new AppointmentMessage();
		    message.setNote(Strings.decode(""));
		    message.setThemeList(push.getThemes());
		    if(push.getPushId()==null){
			    messages.add(message);
		    	continue;
		    }
		    if(push.getPushId()!= -1){
			    // The loop breaks right after inserting, so the list growing during the scan adds
			    // at most one copy per push.
			    for (int j = 0;j< messages.size(); j++) {
				    if (messages.get(j).getSendTime() != null && messages.get(j).getSendTime().equals(push.getPushId())){
					    messages.add(j + 1, message);
					    break;
				    }
			    }
		    }else{
		    	messages.add(0, message);
		    
		    }
	    }
	}

	private void removeItem(int position) {
		cityDate.getMessages().remove(position);
		// The row is removed from cityDate's list first, then the adapter is told which index
		// changed.
		adapter.refreshItem(position);
	}

	@Override
	public void onProgress(int action) {
		super.onProgress(action);
		// Stops both indicators, whichever request is under way.
		listView.finishRefresh();	//下拉刷新
		listView.finishLoadMore();	//上拉载入更多
	}

	private void finishLoadMore() {
		adapter.setItems(cityDate.getMessages());
		listView.finishLoadMore();
		// A true finished flag attaches the load listener. A false one turns load-more off.
		if (cityDate.isFinished()) {
			listView.setOnLoadListener(loadListener);
		} else {
			listView.setCanLoadMore(false);
		}
	}


	private void finishRefresh() {
		adapter.setItems(cityDate.getMessages());
		listView.finishRefresh();
		// A true finished flag attaches the load listener and turns load-more on. A false one
		// turns it off. Refresh is always turned back on.
		if (cityDate.isFinished()) {
			listView.setOnLoadListener(loadListener);
			listView.setCanLoadMore(true);
		} else {
			listView.setCanLoadMore(false);
		}
		listView.setCanRefresh(true);
	}

	/*************************************** 请求结果end **************************/

	protected void handleMessageClick(AppointmentMessage appointment) {
		int gender = appointment.getGender();
		// The user's own post only shows a notice. Among the gender codes, only 0 with a visit
		// count of 0 leads to an application.
		boolean isMine = appointment.getUser().getId().longValue() == MyApplication.getCurrentVipId().longValue();
		
		if(isMine){
			showToast(Strings.decode(""));
			return;
		}
		switch (gender) {
		case 0:
			if(appointment.getVisitCount().intValue() == 0){//未申请
				applyAppointment(appointment);
			}else if(appointment.getVisitCount().intValue()==1){
				showToast(Strings.decode(""));
			}
			break;
		case 1:
			showToast(Strings.decode(""));
			break;
		case 2:
			showToast(Strings.decode(""));
			break;
		case 3:
			showToast(Strings.decode(""));
			break;
		case 4:
		case 5:
		case 6:
			showToast(Strings.decode(""));
			break;
		}
	}

	protected void applyAppointment(AppointmentMessage appointment) {
		Double price=appointment.getPrice();
		// Non-VIP users go to the VIP page when the price's integer part is non-zero. A price of
		// 0.5 truncates to 0 and goes on to the request. A null price also goes on.
		if(!MyApplication.isVip()&&price!=null&&price.intValue()!=0){
			startActivityOf(VipActivity.class);
		}else{
			showLoading(Strings.decode(""));
			// The reply is handled as action 444 in onSuccess2, which also dismisses the loading
			// dialog shown here.
			ApiRequests.buildApplyDateRequest(appointment.getSendTime(), null, null, null, 0L, 0).send(self(), 444, Strings.decode(""));
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent appointment) {
		// RESULT_OK marks the message as applied (1). Code 507 resets it to 0. Other codes leave
		// it unchanged.
		if (requestCode == this.requestCode) {//跳转至约会详情
			if (resultCode == Activity.RESULT_OK) {
				selectedMessage.setVisitCount(1);
				adapter.notifyDataSetChanged();
			}else if(resultCode==507){
				selectedMessage.setVisitCount(0);
				adapter.notifyDataSetChanged();
			}
		}

	}
}
