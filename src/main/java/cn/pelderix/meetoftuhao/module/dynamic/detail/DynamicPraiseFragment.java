/*
 * Lists users page by page from the praise list request for a given userId, inside the base list
 * fragment, with the list adapter supplied by the caller.
 */
package cn.pelderix.meetoftuhao.module.dynamic.detail;

import android.annotation.SuppressLint;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

@SuppressLint("ValidFragment")
public class DynamicPraiseFragment extends PageListFragment<User> {

	long userId;

	/**
	 * Used when the framework recreates the fragment; userId is not saved anywhere, so it stays 0
	 * in that case.
	 */
	public DynamicPraiseFragment() {
	}

	@SuppressLint("ValidFragment")
	public DynamicPraiseFragment(BasePageAdapter<User> adapter, long userId) {
		super(adapter);
		this.userId = userId;
	}

	private PageList<User> praiseList;

	@Override
	public int getListId() {
		return R.id.dynamic_praise_lv;
	}

	@Override
	public int getTitleId() {
		return R.id.dynamic_praise_lv_nullTx;
	}

	@Override
	public int getLayoutId() {
		return R.layout.yh_dynamic_praise_listview;
	}

	@Override
	public HttpRequest createRequester(String page) {
		// The page token is passed to the request unchanged, together with userId.
		return ApiRequests.buildPraiseListRequest(page, userId);
	}

	@Override
	public PageList<User> parsePage(ResponseWrapper json) {
		// Also keeps the last parsed page in praiseList before returning it.
		praiseList = JsonBeanParser.parseUserPage(json.getJson());
		return praiseList;
	}

}
