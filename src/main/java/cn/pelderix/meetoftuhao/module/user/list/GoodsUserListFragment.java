/*
 * Lists users through the PageListFragment base. It supplies a follow-list request built from a
 * user id and an optional Goods, the user-page parser, and the ids of its list, empty-text view
 * and layout. When loading finishes, it closes the dialog and shows the empty text only if the
 * adapter's page list holds no users.
 */
package cn.pelderix.meetoftuhao.module.user.list;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

@SuppressLint("ValidFragment")
public class GoodsUserListFragment extends PageListFragment<User> {
	private Long userId;
	private Goods goods;

	public GoodsUserListFragment() {

	}

	public GoodsUserListFragment(BasePageAdapter<User> adapter, long userId,
			Goods goods) {
		super(adapter);
		this.userId = userId;
		this.goods = goods;
	}

	/**
	 * This constructor leaves goods null, so createRequester passes null for it.
	 */
	public GoodsUserListFragment(BasePageAdapter<User> adapter, long userId,
			String action) {
		super(adapter, action);
		this.userId = userId;
	}

	@Override
	public HttpRequest createRequester(String page) {
		return ApiRequests.buildFollowListRequest(userId, page, goods);
	}

	@Override
	public PageList<User> parsePage(ResponseWrapper response) {
		return JsonBeanParser.parseUserPage2(response.getJson());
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

	@Override
	public void onLoadFinished() {
		dismissDialog();
		bindViews();
	}

	/**
	 * Shows the empty text when the adapter holds no users and hides it otherwise.
	 */
	public void bindViews() {
		if (getAdapter().getPageList().size() == 0) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Strings.text(""));
		} else {
			titleView.setVisibility(View.GONE);
		}
	}
}
