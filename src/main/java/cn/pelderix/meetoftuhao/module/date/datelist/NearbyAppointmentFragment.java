/*
 * Pages through one user's date appointments, filtered by an onlineOnly flag. It uses the
 * PageListFragment hooks: createRequester turns a start id into a request, and parsePage converts
 * the JSON reply into a PageList. The user id and the flag are set once in the constructor. When a
 * load finishes, the empty-state text is shown if the adapter holds no appointments and hidden
 * otherwise.
 */
package cn.pelderix.meetoftuhao.module.date.datelist;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

@SuppressLint("ValidFragment")
public class NearbyAppointmentFragment extends PageListFragment<AppointmentMessage> {

    private PageList<AppointmentMessage> pageList;
    /**
     * Stays false when the no-argument constructor is used, and userId then stays null.
     */
    private boolean onlineOnly = false;

    private Long userId;

    public NearbyAppointmentFragment(BasePageAdapter<AppointmentMessage> adapter,
                                     String listId, Long userId, boolean onlineOnly) {
        super(adapter, listId);
        this.userId = userId;
        this.onlineOnly = onlineOnly;
    }

    public NearbyAppointmentFragment() {

    }

    @Override
    public HttpRequest createRequester(String startId) {
        HttpRequest request = null;
        // A start id equal to this string is replaced by a fixed string before the request is
        // built; other ids pass through unchanged. Both branches send the same userId and
        // onlineOnly values.
        if (Strings.text("").equals(startId))
            request = ApiRequests.buildUserDatesRequest(Strings.text(""), userId, onlineOnly);
        else
            request = ApiRequests.buildUserDatesRequest(startId, userId, onlineOnly);
        return request;
    }

    @Override
    public PageList<AppointmentMessage> parsePage(ResponseWrapper response) {
        pageList = JsonBeanParser.parseAppointmentPage2(response.getJson());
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

    @Override
    public void onLoadFinished() {
        // Only the empty-state text is toggled here; unlike DateTypeListFragment, no progress
        // dialog is dismissed.
        if (getAdapter().getPageList().size() == 0) {//当listView为空的时候进行判断。
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(Strings.text(""));
        } else {
            titleView.setVisibility(View.GONE);
        }

    }

}
