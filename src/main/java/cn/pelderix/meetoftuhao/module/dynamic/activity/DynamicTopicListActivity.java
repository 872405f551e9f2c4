/*
 * Shows a pull-to-refresh list of topics. onCreate builds the top bar, wires the list to a
 * TopicsAdapter, shows any cached TopicList read through JsonParser, and then requests page 1 with
 * request code 10. Responses arrive in onSuccess2. Code 10 replaces topicList, caches it and
 * resets the list, while code 11 appends a further page and takes its paging state. Load-more is
 * attached only when the latest response reports more pages. Message 100 on the handler carries a
 * Topic, whose id and name go to PrefsStore before DynamicTopicActivity opens.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Topic;
import cn.pelderix.meetoftuhao.bean.TopicList;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.view.TopDefaultBar;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.TopicsAdapter;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.util.JsonParser;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;
import frame.view.RefreshListView;

import org.json.JSONObject;

public class DynamicTopicListActivity extends BaseActivity {
	private RefreshListView listView;
	private TextView emptyView;
	private JsonParser<TopicList> topicCache;
	private TopicsAdapter adapter;
	private boolean shouldLoad;
	/**
	 * Starts as an empty TopicList so initViews can hand the adapter a list; loadTopics later
	 * overwrites this field with the cached value, which may be null.
	 */
	private TopicList topicList = new TopicList();
	private Topic selectedTopic;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// a topic in the list was tapped
			case 100:
				selectedTopic = (Topic) msg.obj;
				// The id and name are written to PrefsStore rather than to an intent, because
				// startActivity2 is given only the target class.
				PrefsStore.putLong(Strings.text(""), selectedTopic.getId().longValue());
				PrefsStore.putString(Strings.text(""), selectedTopic.getName());
				startActivity2(DynamicTopicActivity.class);
				break;
			}
		};
	};
	private TopDefaultBar topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_dynamic_topics_listview);
		// Order matters: initViews must create the adapter before loadTopics, since loadTopics
		// calls adapter.setTopics.
		checkDateChange();
		initViews();
		// With shouldLoad set, loadTopics also fires a network request after showing the cached
		// list.
		shouldLoad = true;
		loadTopics();
	}

	private void checkDateChange() {
		topBar = new TopDefaultBar(this,this.findViewById(R.id.yh_dynamic_topics_list_top));
		topBar.setTopContent(Integer
				.valueOf(R.drawable.button_back_b), Strings.text(""));
		topBar.leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
	}

	private void initViews() {
		listView = (RefreshListView) findViewById(R.id.yh_dynamic_topics_list_lv);
		emptyView = (TextView) findViewById(R.id.yh_dynamic_topics_list_lv_nullTx);
		emptyView.setText(Strings.text(""));
		setupListView();
		adapter = new TopicsAdapter(this, topicList.getTopics(), handler);
		listView.setAdapter(adapter);
	}

	private void setupListView() {
		listView.init();
		listView.setOnRefreshListener(refreshListener);
		listView.setCanRefresh(true);
		// Load-more stays off until a code-10 response reports more pages and showRefreshedTopics
		// enables it.
		listView.setCanLoadMore(false);
		listView.setOnLoadListener(null);
	}

	public RefreshListView.OnRefreshListener refreshListener = new RefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			showLoadingDialog(Strings.text(""));
			// Closes any pending load-more footer so a refresh and a load-more are never both
			// shown.
			listView.onLoadMoreComplete();
			if (NetworkUtils.isNetworkAvailable(getSelf())) {
				// A refresh always asks for page 1 with code 10, so its response replaces the list
				// instead of appending to it.
				ApiRequests.buildTopicListRequest(1).execute(
						getSelf(),
						10,
						Strings.text(""));
			} else {

				// When offline, the refresh header is closed 200 ms later on a fresh Handler
				// rather than at once.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.onRefreshComplete();

					}
				}, 200);
				showToastCentered(Strings.text(""));
			}
		}
	};

	private void loadTopics() {
		topicCache = new JsonParser<TopicList>(TopicList.class);
		// If nothing is cached, read can give null; the adapter then keeps the empty list it was
		// built with.
		topicList = topicCache.read(Strings.text(""));
		if (topicList != null) {
			adapter.setTopics(topicList.getTopics());
		}
		if (shouldLoad)
			ApiRequests.buildTopicListRequest(1).execute(getSelf(),
					10,
					Strings.text(""));
	}

	RefreshListView.OnLoadListener loadMoreListener = new RefreshListView.OnLoadListener() {

		@Override
		public void onLoad() {
			showLoadingDialog(Strings.text(""));
			listView.onRefreshComplete();
			if (NetworkUtils.isNetworkAvailable(getSelf())) {
				// The next page number comes from topicList.getPageNum(), which each code-11
				// response overwrites; code 11 makes the reply append.
				ApiRequests.buildTopicListRequest(topicList.getPageNum()).execute(
						getSelf(),
						11,
						Strings.text(""));
			} else {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.onLoadMoreComplete();

					}
				}, 200);
				showToastCentered(Strings.text(""));
			}
		}
	};

	@Override
	public void onSuccess2(ResponseWrapper rw, int requestCode) {
		super.onSuccess2(rw, requestCode);
		JSONObject jo = rw.getJson();

		switch (requestCode) {
		case 10:
			// A zero status field counts as success; any other value shows the server's message as
			// a toast.
			if (jo.optInt(Strings.text("")) == 0) {
				topicList = JsonBeanParser.parseTopicList(rw.getJson());
				dismissLoadingDialog();
				showRefreshedTopics();
				// The fresh page is cached after it is shown, so the next launch can display it
				// before its own request returns.
				JsonParser.write(Strings.text(""), topicList);
			} else {
				showToast2(jo
						.optString(Strings.text("")));
			}
			break;
		case 11:
			if (jo.optInt(Strings.text("")) == 0) {
				TopicList newTopicList = JsonBeanParser.parseTopicList(rw
						.getJson());
				// The empty view follows only the newly fetched page, so it appears whenever that
				// page has no topics.
				if(newTopicList.getTopics().isEmpty()){
					emptyView.setVisibility(View.VISIBLE);
				}else{
					emptyView.setVisibility(View.GONE);
				}
				// Example: with 10 topics listed and a 5-topic page, the list holds 15, and
				// hasMore and pageNum are taken from the new page.
				topicList.getTopics().addAll(newTopicList.getTopics());
				topicList.setHasMore(newTopicList.isHasMore());
				topicList.setPageNum(newTopicList.getPageNum());
				showMoreTopics();
			} else {
				showToast2(jo
						.optString(Strings.text("")));
			}
			break;
		}
	}

	@Override
	public void onProgress(int requestCode) {
		super.onProgress(requestCode);
		// Closes both the refresh header and the load-more footer, whichever request is running.
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
	}

	private void showMoreTopics() {
		adapter.setTopics(topicList.getTopics());
		listView.onLoadMoreComplete();
		// Unlike showRefreshedTopics, this never calls setCanLoadMore(true); it relies on the flag
		// set after the last refresh.
		if (topicList.isHasMore()) {
			listView.setOnLoadListener(loadMoreListener);
		} else {
			listView.setCanLoadMore(false);
		}

	}

	private void showRefreshedTopics() {
		adapter.setTopics(topicList.getTopics());
		listView.onRefreshComplete();
		if (topicList.isHasMore()) {
			listView.setOnLoadListener(loadMoreListener);
			listView.setCanLoadMore(true);
		} else {
			listView.setCanLoadMore(false);
		}
		listView.setCanRefresh(true);
	}
}
