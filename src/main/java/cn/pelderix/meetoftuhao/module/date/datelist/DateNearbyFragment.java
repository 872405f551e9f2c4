/*
 * Pages through the user's created dates, typed OrderInfo, inside PageListFragment. The type
 * chosen at construction goes into every request. The base class supplies the page id, and
 * parsePage turns each reply into a PageList. Once loading ends, an empty-list message is shown in
 * the title view when the adapter holds no rows.
 */
package cn.pelderix.meetoftuhao.module.date.datelist;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.OrderInfo;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

@SuppressLint("ValidFragment")
public class DateNearbyFragment extends PageListFragment<OrderInfo> {
	private PageList<OrderInfo> pageList;
	private int type;
	/**
	 * The no-argument constructor leaves type at 0 and supplies no adapter.
	 */
	public DateNearbyFragment() {
	}
	public DateNearbyFragment(BasePageAdapter<OrderInfo> adapter,int type) {
		super(adapter);
		this.type = type;
	}

	
	
	@Override
	public HttpRequest createRequester(String id) {
		// An id equal to a fixed decoded value is sent as null. Any other id is passed through. id
		// must be non-null because equals is called on it.
		return  id.equals(Strings.decode("")) ?ApiRequests.buildMyCreatedDatesRequest((String) null,type):ApiRequests.buildMyCreatedDatesRequest(id,type);
	}

	@Override
	public PageList<OrderInfo> parsePage(ResponseWrapper response) {
		pageList=JsonBeanParser.parseItemPage(response.getJson());
		return pageList;
	}
	
	@Override
	public int getListId() {
		return R.id.date_lv;
	}
	
	@Override
	public int getTitleId() {
		return R.id.date_lv_nullTx;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.yh_datelist_nearby_listview;
	}
	@Override
	public void onLoadFinished() {
		dismissDialog();
		// An empty adapter page list shows the title view with a message. Otherwise the title view
		// is hidden.
		if(getAdapter().getPageList().size()==0){
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Strings.decode(""));
		}else{
			titleView.setVisibility(View.GONE);
		}
	}
}
