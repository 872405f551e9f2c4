/*
 * Lists the places of one theme page by page, with a header image and title above the list.
 * requestPage first reads the header's image address and description from the local cache. When an
 * image address is cached, it fills the header before the network reply arrives. Each parsed reply
 * overwrites the header fields from the SingleTheme and returns its places as the page. Replies
 * with request codes 1 and 2 write those fields back to the cache. The header height is fixed at
 * construction from the screen width.
 */
package cn.pelderix.meetoftuhao.module.date.datelist;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.HotPlace;
import cn.pelderix.meetoftuhao.bean.SingleTheme;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.date.adapter.HotPlaceAdapter;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.util.JsonParser;
import frame.util.Logger;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

public class SingleThemeListFragment extends PageListFragment<HotPlace> {

    private View headerView;
    private SimpleDraweeView headerImage;
    private TextView headerTitle;

    private int headerHeight;
    private DensityScale screenSize;
    private String themeDesc;
    private String themeId;
    private String themeImageUrl;
    private String themeName;
    private JsonParser<String> cache;
    private SingleTheme singleTheme;

    @SuppressLint("ValidFragment")
    public SingleThemeListFragment(HotPlaceAdapter adapter, String themeId, String listId) {
        super(adapter, listId);
        this.themeId = themeId;
        screenSize = MyApplication.deviceInfo;
        // Keeps the header at a 720:450 width-to-height ratio. For example, a screen 1080 pixels
        // wide gives 1080 * 450 / 720 = 675 pixels. The integer division rounds down.
        headerHeight = screenSize.width * 450 / 720;
    }

    public SingleThemeListFragment() {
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
    public HttpRequest createRequester(String startId) {
        // themeId must parse as a long and startId as an int; otherwise a NumberFormatException is
        // thrown.
        return ApiRequests.buildThemePlacesRequest(Long.parseLong(themeId), Integer.parseInt(startId));
    }

    @Override
    public PageList<HotPlace> parsePage(ResponseWrapper response) {
        // Besides returning the places, this overwrites the header fields that onSuccess2 saves to
        // the cache.
        singleTheme = JsonBeanParser.parseSingleTheme(response.getJson());
        themeImageUrl = singleTheme.getTitle();
        themeDesc = singleTheme.getSubtitle();
        themeName = singleTheme.getDescription();
        return singleTheme.getPlaces();
    }

    @Override
    public void initViews() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.yh_date_single_theme_header,
                null);
        headerImage = (SimpleDraweeView) headerView.findViewById(R.id.yh_date_single_theme_header_img);
        headerImage.getLayoutParams().height = headerHeight;
        headerTitle = (TextView) headerView.findViewById(R.id.yh_date_single_theme_header_titledesc_tx);
        // Added as a list header so that it scrolls with the places.
        listView.addHeaderView(headerView);
    }

    @Override
    public void setupRefresh() {
        listView.setOnRefreshListener(refreshListener);//刷新列表数据,监听是否有刷新回调
        listView.setCanRefresh(true);//设置为能刷新
        listView.setCanLoadMore(false);//是否能够加载更多
    }

    /**
     * 加载分页数据
     */
    @Override
    public void requestPage(String startId, String listId, int requestCode) {
        cache = new JsonParser<String>(String.class);
        themeImageUrl = cache.load(Strings.text("") + themeId);
        themeDesc = cache.load(Strings.text("") + themeId);


        // A cached image address lets onLoadStart fill the header right away. Without one, the
        // header keeps its current state until a reply arrives.
        if (!TextUtils.isEmpty(themeImageUrl)) {

            onLoadStart();

        }

        setRequestUrl(listId);
        super.requestPage(startId, listId, requestCode);
    }

    @Override
    public void onSuccess2(ResponseWrapper response, int requestCode) {
        dismissDialog();//去掉刷新的圈圈
        super.onSuccess2(response, requestCode);// 加载首页和下一页的解析
        // Only request codes 1 and 2 update the header cache; other codes go through the base
        // handling alone.
        switch (requestCode) {
            case 1:
            case 2:
                JsonParser.save(Strings.text("") + themeId, themeImageUrl);
                JsonParser.save(Strings.text("") + themeId, themeDesc);
                break;
        }
    }

    @Override
    public void onLoadStart() {
        // With neither an image address nor a description, the header image collapses to zero
        // height. Otherwise the address passes through sanitizePrefix before it is loaded, and the
        // description fills the title.
        if (TextUtils.isEmpty(themeImageUrl) && TextUtils.isEmpty(themeDesc)) {
            headerImage.getLayoutParams().height = 0;
        } else {
            headerImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(themeImageUrl)));
            Logger.log(Strings.text(""), themeName + "");
            headerTitle.setText(Strings.text("") + themeDesc);
        }
    }

}
