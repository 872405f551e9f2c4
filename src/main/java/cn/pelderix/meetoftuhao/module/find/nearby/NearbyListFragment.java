/*
 * Pages the nearby-user search into a list. PageListFragment calls createRequester with a cursor
 * string, parsePage turns each reply into a PageList of users, and onLoadFinished shows or hides
 * the empty-list label. The sex, sort and keyword filters are fixed at construction and sent with
 * every page request. The EmptyStateListener is told onEmpty while loading, on server errors and
 * on an empty result, and onNotEmpty otherwise.
 */
package cn.pelderix.meetoftuhao.module.find.nearby;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

import org.json.JSONObject;

/**
 * 附近的列表界面
 * @ClassName: NearbyListFragment 
 *
 */
@SuppressLint("ValidFragment")
public class NearbyListFragment extends PageListFragment<User>{
	private int sexType;
	private int sortType;
	private String keyword;
	/**
	 * Set only by the five-argument constructor; the callbacks below call it directly.
	 */
	private EmptyStateListener callback;
	private PageList<User> pageList;//分页list用于封装具体的数据

	public NearbyListFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public NearbyListFragment(BasePageAdapter<User> adapter, int sex, int sort, String word, EmptyStateListener callback) {
		super(adapter);
		this.sexType = sex;
		this.sortType = sort;
		this.keyword = word;
		this.callback = callback;
	}

	@Override
	public int getListId() {
		return R.id.nearby_lv;
	}

	@Override
	public int getTitleId() {
		return R.id.nearby_lv_nullTx;
	}

	@Override
	public int getLayoutId() {
		return R.layout.yh_nearby_listview;
	}

	/**
	 * 创建附近的请求网络
	 * @param paramString
	 */
	@Override
	public HttpRequest createRequester(String paramString) {
		// A cursor equal to the decoded constant asks for the first page with a null id. Any other
		// cursor is parsed with Long.valueOf, which throws NumberFormatException if it is not a
		// number.
		return paramString.equals(Strings.decode(""))
				? ApiRequests.buildSearchUsersRequest(null, sexType, sortType, keyword)
				: ApiRequests.buildSearchUsersRequest(Long.valueOf(paramString), sexType, sortType, keyword);
	}

	@Override
	public PageList<User> parsePage(ResponseWrapper paramResponseWrapper) {
		pageList = JsonBeanParser.parseUserPageWithMore(paramResponseWrapper.getJson());
		return pageList;
	}

	@Override
	public void onLoadFinished() {
		dismissDialog();
		// Emptiness is judged from the adapter's page list rather than from the pageList field.
		if(this.getAdapter().getPageList().size() == 0){
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Strings.decode(""));
			callback.onEmpty();
		} else {
			titleView.setVisibility(View.GONE);
			callback.onNotEmpty();
		}
	}
	
	@Override
	public void onProgress(int paramInt) {
		super.onProgress(paramInt);
		callback.onEmpty();
	}
	
	@Override
	public void onServerError(int paramInt1, JSONObject paramJSONObject, int paramInt2) {
		super.onServerError(paramInt1, paramJSONObject, paramInt2);
		callback.onEmpty();
	}
	
	public interface EmptyStateListener{
		void onEmpty();
		void onNotEmpty();
	} 

}
