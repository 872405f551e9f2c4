/*
 * Pages through appointment messages that share a theme with a search keyword. It plugs into the
 * PageListFragment paging flow: createRequester builds a request for a given start id, and
 * parsePage turns the JSON reply into a PageList. The keyword and page index are set at
 * construction. The list, the empty-text view and the layout all come from resource ids.
 */
package cn.pelderix.meetoftuhao.module.date.datelist;

import android.annotation.SuppressLint;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

@SuppressLint("ValidFragment")
public class AppointmentPageFragment extends PageListFragment<AppointmentMessage> {

    private PageList<AppointmentMessage> pageList;
    private int pageIndex;
    private String keyword;

    public AppointmentPageFragment(BasePageAdapter<AppointmentMessage> adapter,
                                   String listId, String keyword, int pageIndex) {
        super(adapter, listId);
        this.keyword = keyword;
        setPageIndex(pageIndex);
    }

    /**
     * The no-argument constructor leaves keyword null and pageIndex at 0, so any request built
     * afterwards sends those values.
     */
    public AppointmentPageFragment() {
    }

    @Override
    public HttpRequest createRequester(String startId) {
        // startId must be a decimal integer string because it is parsed and sent along with
        // keyword and pageIndex. A non-numeric id throws NumberFormatException.
        return ApiRequests.buildSameThemeDatesRequest(keyword, pageIndex, Integer.parseInt(startId));
    }

    @Override
    public PageList<AppointmentMessage> parsePage(ResponseWrapper response) {
        pageList = JsonBeanParser.parseAppointmentPage(response.getJson());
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
    public void onSuccess2(ResponseWrapper response, int requestCode) {
        super.onSuccess2(response, requestCode);
    }

    /**
     * The index is read each time createRequester builds a request, so only requests built after
     * this call see the new value.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
