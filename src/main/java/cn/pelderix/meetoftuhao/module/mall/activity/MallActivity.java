/*
 * Shows the mall home page, but only to a logged-in user. Otherwise it hands off to the login
 * navigator and closes. It fills a category grid with twelve fixed entries and sizes that grid
 * from the screen width. It then sends one home-data request with code 111. When that request
 * succeeds, onSuccess2 fills the brand grid and the special grid from the same JSON response.
 */
package cn.pelderix.meetoftuhao.module.mall.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.ItemLabel;
import cn.pelderix.meetoftuhao.bean.LabelInfo;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.mall.adapter.MallBrandAdapter;
import cn.pelderix.meetoftuhao.module.mall.adapter.MallCategoryAdapter;
import cn.pelderix.meetoftuhao.module.mall.adapter.MallSpecialAdapter;
import cn.pelderix.meetoftuhao.module.mall.search.MallTopBar;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.MyGridView;

import frame.http.model.ResponseWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 页面. 商场
 */
public class MallActivity extends BaseActivity {

	private GridView commodityGridView;
	private MyGridView brandGridView;
	private List<GarmentItem> garmentItems;
	private int commodityHeight;
	private int padding;
	private MallCategoryAdapter garmentAdapter;
	private List<LabelInfo> brandList;
	private MallBrandAdapter brandAdapter;
	private MallSpecialAdapter specialAdapter;
	private MyGridView specialGridView;
	private List<ItemLabel> specialList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no current user, the class is handed to startActivityIfLoggedIn and this instance
		// finishes. The return comes before setContentView, so no view lookups run on a finishing
		// activity.
		if (MyApplication.currentUser == null) {
			ActivityNavigator
					.startActivityIfLoggedIn(getSelf(), MallActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.yh_mall_main);
		commodityGridView = (GridView) this
				.findViewById(R.id.mall_commodity_gridview);
		brandGridView = (MyGridView) this.findViewById(R.id.mall_brand_gridview);
		specialGridView = (MyGridView) this
				.findViewById(R.id.mall_special_gridview);

		MallTopBar headView = new MallTopBar(getSelf(),findViewById(R.id.mall_head));
		headView.titleView.setText(Strings.text(""));
		headView.searchButton.setVisibility(View.GONE);

		padding = dp2px(MallActivity.this, 28);
		padding = dp2px(MallActivity.this, 20);
		// Integer division happens before the multiply. For a 1080 px wide screen at density 3:
		// padding is 60, so 1080 / 3 * 4 - 60 = 1380. A 1081 px screen gives the same result.
		commodityHeight = (this.getWindowManager().getDefaultDisplay().getWidth()
				/ 3 * 4)
				- padding;

		// The cast requires the grid's parent to be a LinearLayout; any other parent type throws
		// ClassCastException here.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) commodityGridView
				.getLayoutParams();
		param.height = commodityHeight;

		// The twelve entries appear in the order they are added, not in id order. Every count
		// starts at 0.
		garmentItems = new ArrayList<GarmentItem>();
		garmentItems.add(new GarmentItem(1, R.drawable.profile_garment_icon_head,
				Strings.text(""), 0));
		garmentItems.add(new GarmentItem(6, R.drawable.profile_garment_icon_shoulder,
				Strings.text(""), 0));
		garmentItems.add(new GarmentItem(3, R.drawable.profile_garment_icon_coat,
				Strings.text(""), 0));
		garmentItems.add(new GarmentItem(7, R.drawable.profile_garment_icon_hand,
				Strings.text(""), 0));
		garmentItems.add(new GarmentItem(5, R.drawable.profile_garment_icon_foot,
				Strings.text(""), 0));
		garmentItems.add(new GarmentItem(4, R.drawable.profile_garment_icon_leg,
				Strings.text(""), 0));
		garmentItems.add(new GarmentItem(2, R.drawable.profile_garment_icon_neck,
				Strings.text(""), 0));
		garmentItems.add(new GarmentItem(8, R.drawable.profile_garment_icon_trinket,
				Strings.text(""), 0));
		garmentItems.add(new GarmentItem(9, R.drawable.profile_garment_icon_pet,
				Strings.text(""), 0));
		garmentItems.add(new GarmentItem(10, R.drawable.profile_garment_icon_house,
				Strings.text(""), 0));
		garmentItems.add(new GarmentItem(11, R.drawable.profile_garment_icon_car,
				Strings.text(""), 0));
		garmentItems.add(new GarmentItem(12, R.drawable.profile_garment_icon_more,
				Strings.text(""), 0));
		garmentAdapter = new MallCategoryAdapter(this, garmentItems);
		// A ColorDrawable with color 0 is fully transparent, so tapping a cell shows no selection
		// highlight.
		commodityGridView.setSelector(new ColorDrawable(0));
		commodityGridView.setAdapter(garmentAdapter);

		brandGridView.setSelector(new ColorDrawable(0));

        // The wait dialog opened here is dismissed in onSuccess2. Request code 111 is the value
        // that onSuccess2 switches on.
        showWaitDialog(null);
        ApiRequests.buildMallHomeRequest().send(getSelf(), 111, Strings.text(""));
	}

    @Override
    public void onSuccess2(ResponseWrapper info, int requestCode) {
        JSONObject json = info.getJson();
        dismissDialog();
        switch (requestCode) {
            case 111:
                // Only code 0 builds the adapters. Any other code shows the response's message
                // string as a toast, and both grids stay without adapters.
                int code = json.optInt(Strings.text(""));
                if (code == 0) {
                    brandList = JsonBeanParser.parseCategories(json);
                    brandAdapter = new MallBrandAdapter(this, brandList);
                    brandGridView.setAdapter(brandAdapter);

                    specialList = JsonBeanParser.parseLabels(json);
                    specialAdapter = new MallSpecialAdapter(this, specialList);
                    specialGridView.setAdapter(specialAdapter);
                } else {
                    showToast2(json.optString(Strings.text("")));
                }
                break;
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 20 dp at density 2.625 gives 52.5 + 0.5 = 53.0,
     * which truncates to 53.
     */
    public int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Data for one category cell. It is an inner (non-static) class, so each instance also holds a
	 * reference to this activity.
	 */
	public class GarmentItem {
		public int id;
		public int count;
		public String label;
		public int iconRes;

		public GarmentItem(int id, int res, String label, int count) {
			this.id = id;
			this.count = count;
			this.label = label;
			this.iconRes = res;
		}
	}

	// Header click listener; only reads the clicked view's id
	View.OnClickListener headClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	/**
	 * DPAD_CENTER and ENTER events are consumed for both press and release, so no view on this
	 * screen receives them. Every other key goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return true;

		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}
}
