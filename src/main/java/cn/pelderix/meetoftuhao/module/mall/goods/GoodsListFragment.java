/*
 * Pages through a goods list for the mall. The base page-list fragment asks createRequester for
 * each page's HTTP request, hands the response to parsePage, and calls onLoadFinished once the
 * data has arrived. The request builder it uses depends on the shared MyApplication.jumpMall
 * value, read each time a request is built, so that value must be set before the first page loads.
 * The category id and sort order given at construction go unchanged into every request.
 */
package cn.pelderix.meetoftuhao.module.mall.goods;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

@SuppressLint("ValidFragment")
public class GoodsListFragment extends PageListFragment<Goods> {
	private PageList<Goods> goodsPage;
	//排序方式
	private int sortType=2;
	//商品类型的id
	private int categoryId;
	/**
	 * Leaves categoryId at 0 and sortType at its default of 2, and hands no page adapter to the
	 * base class.
	 */
	public GoodsListFragment() {
		super();
	}
	public GoodsListFragment(BasePageAdapter<Goods> pageAdapter,int categoryId,int sortType) {
		super(pageAdapter);
		this.sortType=sortType;
		this.categoryId=categoryId;
	}
	@Override
	public HttpRequest createRequester(String page) {
		// Integer.valueOf throws NumberFormatException if the page string is not a decimal
		// integer.
		int pageIndex=Integer.valueOf(page);
		JumpMall jumpBean = MyApplication.jumpMall;
		HttpRequest request=null;
		// jumpType 1 selects the category builder and 2 the brand builder; 3 and every other value
		// use the special-goods builder. All branches pass the same arguments, ending with 1.
		if(jumpBean.jumpType==1){
			request=ApiRequests.buildCategoryGoodsRequest(jumpBean.targetId, categoryId, sortType, pageIndex, 1);
		}else if(jumpBean.jumpType==2){
			request=ApiRequests.buildBrandGoodsRequest(jumpBean.targetId, categoryId, sortType, pageIndex, 1);
		}else if(jumpBean.jumpType==3){
			request=ApiRequests.buildSpecialGoodsRequest(jumpBean.targetId, categoryId, sortType, pageIndex, 1);
		}else{
			request=ApiRequests.buildSpecialGoodsRequest(jumpBean.targetId, categoryId, sortType, pageIndex, 1);
		}
		return request;
	}
	@Override
	public PageList<Goods> parsePage(ResponseWrapper response) {
		// Keeps the parsed page in goodsPage as well as returning it, so the most recent page
		// stays on the fragment.
		goodsPage=JsonBeanParser.parseGoodsPage(response.getJson());
		return goodsPage;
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
		// The empty state is decided from the adapter's list, not from goodsPage. With zero items
		// the title view shows the empty-list text; otherwise it is hidden.
		if (getAdapter().getPageList().size() == 0) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Strings.text(""));
		} else {
			titleView.setVisibility(View.GONE);
		}
	}
}
