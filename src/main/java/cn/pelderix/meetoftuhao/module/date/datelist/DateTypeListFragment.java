/*
 * Pages through the dates the user has replied to, filtered by a type fixed at construction. It
 * uses the PageListFragment hooks: createRequester builds each request from a start id, and
 * parsePage turns the JSON reply into a PageList. After each load, it dismisses the progress
 * dialog and shows the empty-state text only when the adapter's page list is empty.
 */
package cn.pelderix.meetoftuhao.module.date.datelist;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.AppointmentInfo;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

@SuppressLint("ValidFragment")
public class DateTypeListFragment extends PageListFragment<AppointmentInfo> {

    private int type;
    private PageList<AppointmentInfo> pageList;

    public DateTypeListFragment(BasePageAdapter<AppointmentInfo> adapter, int type) {
        super(adapter);
        this.type = type;
    }

    public DateTypeListFragment() {
    }

    @Override
    public HttpRequest createRequester(String startId) {
        // A start id equal to this string is replaced by null in the request. Any other id is
        // passed on unchanged with the same type.
        if (startId.equals(Strings.text(""))) {
            return ApiRequests.buildMyRepliedDatesRequest((String) null, type);
        } else {
            return ApiRequests.buildMyRepliedDatesRequest(startId, type);
        }
    }

    @Override
    public PageList<AppointmentInfo> parsePage(ResponseWrapper response) {
        pageList = JsonBeanParser.parseAppointmentPage3(response.getJson());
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
        // The check uses the adapter's page list, so the empty text depends on everything the
        // adapter holds, not only on the last reply.
        if (getAdapter().getPageList().size() == 0) {//当listView为空的时候进行判断。
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(Strings.text(""));
        } else {
            titleView.setVisibility(View.GONE);
        }
    }
}
