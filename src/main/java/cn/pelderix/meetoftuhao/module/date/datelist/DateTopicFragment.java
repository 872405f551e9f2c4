/*
 * Pages through date themes inside PageListFragment. The typeid given at construction goes to the
 * base class. Each request id is parsed as an integer to build the theme request, and each reply
 * is parsed into a PageList of DateTheme.
 */
package cn.pelderix.meetoftuhao.module.date.datelist;

import android.annotation.SuppressLint;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

@SuppressLint("ValidFragment")
public class DateTopicFragment extends PageListFragment<DateTheme> {
	private PageList<DateTheme> pageList;
	
	public DateTopicFragment() {
	}
	@SuppressLint("ValidFragment")
	public DateTopicFragment(BasePageAdapter<DateTheme> adapter,String typeid) {
		super(adapter,typeid);
	}
	
	@Override
	public int getListId() {
		return R.id.topics_lv;
	}
	@Override
	public int getTitleId() {
		return R.id.topics_lv_nullTx;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.yh_topics_listview;
	}
	
	@Override
	public HttpRequest createRequester(String id) {
		// The id must hold a decimal integer. Any other text throws NumberFormatException before a
		// request is built.
		return ApiRequests.buildDateThemesRequest(Integer.parseInt(id));
	}
	
	@Override
	public PageList<DateTheme> parsePage(ResponseWrapper response) {
		pageList = JsonBeanParser.parseDateThemePage(response.getJson());
		return pageList;
	}
}
