/*
 * Lists Goods through the PageListFragment base. It supplies a package-goods request built from
 * the page number, an owner id and a type, the goods-page parser, and the ids of its list,
 * empty-text view and layout. Each parsed page is also kept in goodsPage. When loading finishes,
 * it only toggles the empty text, showing it when no goods were loaded.
 */
package cn.pelderix.meetoftuhao.module.user.list;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

@SuppressLint("ValidFragment")
public class PackageTypeListFragment extends PageListFragment<Goods> {
    /**
     * Holds the most recently parsed page, replaced on every parsePage call.
     */
    private PageList<Goods>goodsPage;
    private Long ownerId;
    private int type;

    public PackageTypeListFragment() {

    }

    @SuppressLint("ValidFragment")
    public PackageTypeListFragment(BasePageAdapter<Goods> adapter, Long ownerId, int type) {
        super(adapter);
        this.ownerId = ownerId;
        this.type = type;
    }

    @Override
    public int getListId() {
        return R.id.package_lv;
    }

    @Override
    public int getTitleId() {
        return R.id.package_lv_nullTx;
    }

    @Override
    public int getLayoutId() {
        return R.layout.yh_package_listview;
    }

    @Override
    public HttpRequest createRequester(String page) {
        // The page string goes through Integer.parseInt, which throws NumberFormatException if it
        // is not a plain integer.
        return ApiRequests.buildPackageGoodsRequest(Integer.parseInt(page), ownerId,type);
    }

    @Override
    public PageList<Goods> parsePage(ResponseWrapper response) {
        goodsPage = JsonBeanParser.parseGoodsPage2(response.getJson());
        return goodsPage;
    }

    @Override
    public void onLoadFinished() {
        // The adapter's page list is checked rather than goodsPage, so the text reflects
        // everything loaded so far.
        if (getAdapter().getPageList().size()==0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(Strings.text(""));
        } else {
            titleView.setVisibility(View.GONE);
        }
    }
}
