/*
 * Shows a paged list of topics from the layout and view ids below. Each page request turns
 * requestMark into an int page argument, and parsePage fills topicPage from the JSON.
 */
package cn.pelderix.meetoftuhao.module.dynamic.detail;

import android.annotation.SuppressLint;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

/**
 * 话题列表Fragment
 *
 */
@SuppressLint("ValidFragment")
public class TopicsFragment extends PageListFragment<Topics>{
	public TopicsFragment() {
	}
	
	@SuppressLint("ValidFragment")
	public TopicsFragment(BasePageAdapter<Topics> basePageAdapter,
			String tagName) {
		super(basePageAdapter, tagName);
	}

	private PageList<Topics> topicPage;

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
	public HttpRequest createRequester(String requestMark) {
		// requestMark must be a decimal integer; any other text makes parseInt throw
		// NumberFormatException.
		return ApiRequests.buildTopicListRequest(Integer.parseInt(requestMark));
	}

	@Override
	public PageList<Topics> parsePage(ResponseWrapper response) {
		topicPage = JsonBeanParser.parseTopicsPage(response.getJson());
		return topicPage;
	}
	
}
