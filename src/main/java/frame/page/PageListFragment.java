/*
 * Base fragment for a pull-to-refresh list. Subclasses supply layout ids, build the HTTP request
 * and parse a response into a PageList, and this class drives loading and the list's refresh and
 * load-more states. Each request carries an integer flag that onSuccess2 switches on: 1 for the
 * first load, startPage for a pull refresh, 3 for load-more and 5 for prepending. An optional
 * requestUrl is first parsed on a LoopThread and handed back through messageHandler before the
 * network page is requested. The constructors that take an adapter set autoLoad, so onCreateView
 * starts the first load itself.
 */
package frame.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.network.NetworkUtils;

import frame.base.BaseFragment;
import frame.base.BasePageAdapter;
import frame.base.LoopThread;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.util.JsonParser;
import frame.util.Logger;
import frame.view.RefreshListView;

/**
 * 标准的ListView有下拉刷新,点击加载更多的分页Fragment. <br>
 * 新建一个PageListFragment的子类并实现相关的方法就可以轻松实现列表要求
 * 
 * @param <T> 每页数据中单条数据的类型
 * @see BasePageAdapter
 * 
 */
public abstract class PageListFragment<T> extends BaseFragment {

	public View rootView;
	public TextView titleView;
	public BasePageAdapter<T> adapter;
	public RefreshListView listView;
	private TextView netErrorView, loadMoreView, progressView;
	/**
	 * Flag sent by pull refresh; its default of 2 lands in the same onSuccess2 branch as the first
	 * load, so a refresh replaces the data.
	 */
	public int startPage = 2;
	private String requestUrl;

	public abstract HttpRequest createRequester(String cacheType);

	public abstract PageList<T> parsePage(ResponseWrapper response);

	public boolean autoLoad = false;

	public PageListFragment() {
	}

	/**
	 * 自动加载方式
	 * 
	 * @param adapter
	 * @param requestUrl
	 */
	public PageListFragment(BasePageAdapter<T> adapter, String requestUrl) {
		autoLoad = true;
		this.adapter = adapter;
		this.requestUrl = requestUrl;
	}

	/**
	 * 自动加载方式
	 * 
	 * @param adapter
	 */
	public PageListFragment(BasePageAdapter<T> adapter) {
		autoLoad = true;
		this.adapter = adapter;
	}

	/**
	 * ListView的id
	 * 
	 * @return
	 */
	public abstract int getListId();

	/**
	 * Fragment的布局layout id
	 * 
	 * @return
	 */
	public abstract int getLayoutId();

	/**
	 * 标题布局的id
	 * 
	 * @return
	 */
	public abstract int getTitleId();

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public void bind(BasePageAdapter<T> adapter, String requestUrl) {
		this.adapter = adapter;
		this.requestUrl = requestUrl;
		// listView must already exist, so this method works only once onCreateView has inflated
		// the layout.
		listView.setAdapter(adapter);
		if (this.requestUrl != null) {
			LoopThread loopThread = new LoopThread() {
				@Override
				public void run() {
					// The parsed list travels to messageHandler as the message object, and that
					// handler falls back to a network load when the list is null or empty.
					JsonParser<PageList<T>> parser = new JsonParser<PageList<T>>(PageList.class);
					PageList<T> list = parser
							.parse(PageListFragment.this.requestUrl);
					messageHandler.obtainMessage(1313, list).sendToTarget();
				}
			};
			loopThread.notifyCallback(this, Strings.decode(""));
		} else {
			onLoadPrepare();
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				requestPage(adapter.getCacheTag(), Strings.decode(""),1);
			} else {
				// 若无网络没数据的情况下
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 200);
				Logger.log(Strings.decode(""), Strings.decode(""));
				showToastCentered(Strings.decode(""));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters here: the list view must be found before bindViews and setupRefresh use
		// it, and bind runs last because it sets the adapter and may start a request.
		rootView = inflater.inflate(getLayoutId(), container, false);
		listView = (RefreshListView) rootView.findViewById(getListId());
		titleView = (TextView) rootView.findViewById(getTitleId());
		bindViews();
		initViews();
		listView.setAdapter(adapter);
		setupRefresh();
		if (autoLoad) {
			bind(adapter, requestUrl);
		}
		return rootView;
	}

	@SuppressLint("WrongViewCast")
	private void bindViews() {
		netErrorView = (TextView) listView.findViewById(R.id.tv_setNet);
		loadMoreView = (TextView) listView.findViewById(R.id.tv_load_more);
		progressView = (TextView) listView
				.findViewById(R.id.pull_to_refresh_progress);
	}

	public void setupRefresh() {
		Logger.log(Strings.decode(""), Strings.decode(""));
		listView.initRefresh();
		listView.setOnRefreshListener(refreshListener);
		listView.setCanRefresh(true);
		// Load-more stays off until showPage sees a page whose hasMore is true.
		listView.setCanLoadMore(false);

	}

	public void initViews() {
	}

	/**
	 * UI控件处理接受服务端返回值
	 * 
	 * @param response
	 * @param tag
	 */
	@Override
	public void onSuccess2(final ResponseWrapper response, final int tag) {
		switch (tag) {
		case 3:
			handleLoadMore(response);
			Logger.log(Strings.decode(""), "" + response.getJson().toString());
			onLoadMoreFinished();
			break;

		case 1:
		case 2:
			// Only a code of 0 read from the response JSON counts as success; otherwise a message
			// from the response is shown and the list is left unchanged.
			if (response.getJson().optInt(Strings.decode("")) == 0) {
				PageList<T> list = parsePage(response);
				// Subclass hooks run around the data swap: onLoadStart before setData, then
				// onDataLoaded and onLoadFinished after showPage has updated the list's states.
				onLoadStart();
				adapter.setData(list);
				showPage(list);
				onDataLoaded();
				onLoadFinished();

			} else {
				showToast(response.getString3(Strings.decode("")));
			}
			break;

		case 5: {
			// Same success check as above, but the new page goes in front of the existing items,
			// and onLoadStart is not called on this path.
			if (response.getJson().optInt(Strings.decode("")) == 0) {
				PageList<T> list = parsePage(response);
				adapter.prependData(list);
				showPage(list);
				onDataLoaded();
				onLoadFinished();
			} else {
				showToast(response.getString3(Strings.decode("")));
			}
		}

		default:
			break;
		
		}
	}

	private void handleLoadMore(ResponseWrapper response) {
		PageList<T> list = parsePage(response);
		adapter.appendData(list);// 这里尾部加载数据
		listView.onLoadMoreComplete();
		// Load-more is already enabled when this runs, so only the no-more case changes state.
		if (list.getHasMore()) {
			listView.setOnLoadListener(loadMoreListener);
		} else {
			listView.setCanLoadMore(false);
		}
	}

	// 显示加载完的数据
	public void showPage(PageList<T> list) {
		// Ends any pull-refresh animation, then enables load-more only when the page reports more
		// data; refresh stays enabled either way.
		listView.onRefreshComplete();
		if (list.getHasMore()) {
			listView.setOnLoadListener(loadMoreListener);
			listView.setCanLoadMore(true);
		} else {
			listView.setCanLoadMore(false);
		}
		listView.setCanRefresh(true);
	}

	public void onDataLoaded() {

	}

	public void onLoadStart() {

	}

	// 准备填充数据
	public void onLoadPrepare() {

	}

	// 加载数据完成
	public void onLoadFinished() {

	}

	public BasePageAdapter<T> getAdapter() {
		return adapter;
	}

	public void onLoadMoreFinished() {

	}

	/**
	 * @param url
	 * @param message
	 * @param flag 回调时区分请求的标识
	 */
	public void requestPage(String url, String message,int flag) {
		// The url argument reaches createRequester as its cacheType, and callers pass the
		// adapter's cache tag or name. The flag comes back as the tag that onSuccess2 switches on.
		HttpRequest request = createRequester(url);
		request.send(this, flag, this, message);
	}

	/**
	 * 开始刷新
	 */
	public RefreshListView.OnRefreshListener refreshListener = new RefreshListView.OnRefreshListener() {
		/**
		 * 下拉刷新显示文字等
		 */
		@Override
		public void onRefresh() {
			PageListFragment.this.showToast(Strings.decode(""));
			// Closes any load-more footer still showing, so the two loading states do not overlap.
			PageListFragment.this.listView.onLoadMoreComplete();
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				PageListFragment.this.requestPage(adapter.getCacheTag(), Strings.decode(""),startPage);
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 200);
				showToastCentered(Strings.decode(""));
			}
		}
	};

	RefreshListView.OnLoadListener loadMoreListener = new RefreshListView.OnLoadListener() {
		@Override
		public void onLoad() {
			PageListFragment.this.showToast(Strings.decode(""));
			PageListFragment.this.listView.onRefreshComplete();
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// Load-more keys its request on the adapter's cache name, while the first load and
				// refresh use the cache tag.
				PageListFragment.this.requestPage(adapter.getCacheName(),
						Strings.decode(""),3);
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onLoadMoreComplete();
					}
				}, 200);
				showToastCentered(Strings.decode(""));
			}
		}
	};

	@Override
	public void onProgress(int progress) {
		super.onProgress(progress);
		// Any progress report ends both the refresh header and the load-more footer.
		this.listView.onRefreshComplete();
		this.listView.onLoadMoreComplete();
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PageList<T> list = (PageList<T>) msg.obj;
			if (list != null && list.getItems() != null
					&& list.getItems().size() > 0) {
				Logger.log(Strings.decode(""), Strings.decode(""));
				// The parsed data is shown at once by replacing the adapter's page list in place.
				// A request with flag 1 is still sent, and its result replaces this data in
				// onSuccess2; unlike the other branch, this one does not check the network first.
				adapter.getPageList().replaceWith(list);
				adapter.notifyDataSetChanged();
				PageListFragment.this.requestPage(adapter.getCacheTag(),
						Strings.decode(""),1);
			} else {
				// With nothing parsed, this follows the same path as bind without a requestUrl.
				onLoadPrepare();
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					PageListFragment.this.requestPage(adapter.getCacheTag(),
							Strings.decode(""),1);
				} else {
					// 若无网络没数据的情况下
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 200);
					showToastCentered(Strings.decode(""));
				}
			}
		}
	};

}
