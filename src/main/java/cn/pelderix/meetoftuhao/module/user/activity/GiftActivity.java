/*
 * Shows a user's gift package in a PackageListFragment, which is either the signed-in user's own
 * page or another user's, and acts on single items. A title popup lists
 * MyApplication.optionLabels. Picking a row posts CHANGE_ANDROID_CLASS to the handler, which maps
 * the row index through giftIds and rebuilds the list for that id. The handler, which is also
 * given to both adapters, turns ADD_INTIMATE, DEL_INTIMATE and GIVE_GOODS into requests tagged
 * with the same constant. onSuccess2 then tells the replies apart and updates goodsPage, the
 * app-wide user state and hasChanged. When leaving its own page, the activity returns hasChanged
 * as its result.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.blackmarket.adapter.BlackMarketPopAdapter;
import cn.pelderix.meetoftuhao.module.mall.activity.MallActivity;
import cn.pelderix.meetoftuhao.module.user.adapter.GoodsPackageAdapter;
import cn.pelderix.meetoftuhao.module.user.list.PackageListFragment;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.util.PrefsStore;
import frame.util.Logger;
import frame.http.model.ResponseWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class GiftActivity extends BaseActivity{
	
	/**
	 * Each of these codes serves as a handler message type and also as a request code, so a reply
	 * in onSuccess2 is matched to the message that sent it.
	 */
	private static  final int ADD_INTIMATE= 661;
	private static  final int DEL_INTIMATE = 662;
	private static  final int GIVE_GOODS = 663;
	private static  final int CHANGE_ANDROID_CLASS = 443;
	private final int maxGiftCount = 70;
	private LinearLayout titleLl;
	private TextView titleTv;
	private ImageView titleArrowIv;
	private List<String> marketNames ;
	private Long userId;
	private GoodsPackageAdapter giftAdapter;
	private PackageListFragment giftListFragment;
	/**
	 * The same PageList is handed to every adapter that showGiftList builds.
	 */
	private PageList<Goods> goodsPage = new PageList<>();
	private int pageIndex = 0;
	private User targetUser;
	private Goods currentGoods;
	private Boolean isSelf = false;//是否自己的礼物页面
	private LinearLayout titleBackLl;
	private PopupWindow popupWindow;
	private Boolean isPending = false;
	private ImageView storeIv;
	private Boolean hasChanged = false;//道具是否发生变化
	/**
	 * Both stay -1 until a popup row is chosen, and onDismiss uses selectedIndex to pick the
	 * title.
	 */
	private int selectedGiftId = -1;
	private int selectedIndex = -1;
	/**
	 * Maps a popup row index to the goods id passed to PackageListFragment. A row index must be
	 * within 0 to 12 to have an entry.
	 */
	private int[] giftIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_gift);
		userId = PrefsStore.getLong(Strings.text(""));
		// Compares primitive values because == on two Long objects checks identity, which fails
		// for equal ids outside the small cached range. Both values must be non-null for the
		// unboxing.
		if(MyApplication.currentUser.getVipId().longValue() == userId.longValue()) {
			isSelf = true;
		} else {
			isSelf = false;
		}
		// Binds views and listeners and shows the list for id 0, so giftAdapter exists before
		// onResume first runs.
		checkDateChange();
	}

	/**
	 * Each call builds a fresh adapter and fragment and replaces the one in gift_listview_rl, so
	 * giftAdapter and giftListFragment always refer to the latest pair.
	 */
	protected void showGiftList(int goodsId) {

		giftAdapter = new GoodsPackageAdapter(getSelf(), goodsPage, handler);
		giftListFragment = new PackageListFragment(giftAdapter, userId, goodsId);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.gift_listview_rl, giftListFragment);
		ft.commit();
	}

	void checkDateChange(){
		titleLl = (LinearLayout) findViewById(R.id.personal_gift_main_title_ll);
		titleTv = (TextView) findViewById(R.id.personal_gift_main_title_tx);
		titleTv.setText(Strings.text(""));
		titleArrowIv = (ImageView) findViewById(R.id.personal_gift_main_title_img);
		titleBackLl = (LinearLayout) findViewById(R.id.personal_gift_main_return_ll);
		titleTv.setVisibility(View.VISIBLE);
		titleArrowIv.setVisibility(View.VISIBLE);

		titleBackLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the user's own page reports a result; another user's page just closes.
				if(isSelf) {
					returnResult();
				}
				finish();

			}
		});

		titleLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on every tap. The arrow flips up here and back down in
				// onDismiss.
				createMarketPopup().showAsDropDown(titleLl);
				titleArrowIv.setBackgroundResource(R.drawable.initiate_list_pull_icon_up);
			}
		});

		storeIv = (ImageView) findViewById(R.id.personal_gift_ent_store_iv);
		// The store entry is hidden on the user's own page.
		storeIv.setVisibility(isSelf ? View.GONE : View.VISIBLE);

		storeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity2(MallActivity.class);
			}
		});
        showGiftList(0);
	}
    
    /**
     * Created on the main thread, so its cases show dialogs and start requests there.
     */
    Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch(msg.what) {
			case CHANGE_ANDROID_CLASS:
				// arg1 is the tapped row. The popup is dismissed before the list is rebuilt, so
				// onDismiss already sees the new selectedIndex.
				selectedIndex = msg.arg1;
				selectedGiftId = giftIds[selectedIndex];
				popupWindow.dismiss();
				showGiftList(selectedGiftId);
				break;
			case ADD_INTIMATE:
				showWaitDialog(Strings.text(""));
				// ADD_INTIMATE sends flag 1 and DEL_INTIMATE sends flag 0 for currentGoods.
				// onSuccess2 applies the matching local change only when the reply code is zero.
				ApiRequests.buildPageIndexRequest(Long.valueOf(currentGoods.getGoodsId()), 1).execute(getSelf(), 661, Strings.text(""));
				break;
			case DEL_INTIMATE:
				showWaitDialog(Strings.text(""));
				ApiRequests.buildPageIndexRequest(Long.valueOf(currentGoods.getGoodsId()), 0).execute(getSelf(), 662, Strings.text(""));
				break;
			case GIVE_GOODS:
				showWaitDialog(Strings.text(""));
				// obj carries the receiving user and arg2 is sent along with the goods id.
				// targetUser is kept so that onSuccess2 can check it.
				targetUser =(User) msg.obj;
				ApiRequests.buildAmountPairRequest(Long.valueOf(currentGoods.getGoodsId()), msg.arg2, targetUser.getVipId()).execute(getSelf(), 663, Strings.text(""));
				break;
			}
		}
    };

    private PopupWindow createMarketPopup() { //弹出交易市场框

        LayoutInflater inflater = LayoutInflater.from(getSelf());
        View popupView = inflater.inflate(R.layout.yh_tradingmarket_blackmarket_pop, null, false);

        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

        /*
         * Note that a popup will behave differently than other UI controls
         * based on what we give it as a background drawable. For instance, if
         * you do not supply a background, you may find that pressing the
         * BACK button will not cause the popup to be dismissed. If this
         * happens, you need to supply a non-null background drawable.
         */
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        ListView listmarket = (ListView) popupView.findViewById(R.id.yh_market_main_pop_lv);
        List<String> marketNameList = new ArrayList<>();
        // The list was just created empty, so this branch is always taken. loadMarketNames
        // therefore also refreshes marketNames, which onDismiss reads.
        if(marketNameList.size() == 0) {
        	marketNameList = loadMarketNames();
        }
        BlackMarketPopAdapter marketpopadapter = new BlackMarketPopAdapter(getSelf(), handler, marketNameList);
		listmarket.setAdapter(marketpopadapter);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// A chosen row puts its label in the title; with nothing chosen, the default title
				// text is set.
				if(selectedIndex > -1) {
					titleTv.setText(marketNames.get(selectedIndex));
				} else if(selectedIndex == -1) {
					titleTv.setText(Strings.text(""));
				}
				
				titleArrowIv.setBackgroundResource(R.drawable.initiate_list_pull_icon_down);
			}
		});
        return popupWindow;
    }

	private List<String> loadMarketNames() {
		// The labels are copied into a new ArrayList, so marketNames does not share storage with
		// the app-wide array.
		List<String> marketNameList = Arrays.asList(MyApplication.optionLabels);
		marketNames = new ArrayList<>(marketNameList);
		return marketNames;
	}

	@Override
	public void onSuccess2(ResponseWrapper response, int requestCode) {
		// The wait dialog opened by the handler is closed first, whatever the outcome. A nonzero
		// code only shows the server's message.
		dismissDialog();
		JSONObject json = response.getJson();
		int code = json.optInt(Strings.text(""));
		if(code != 0) {
			showToast2("" + json.optString(Strings.text("")));
		} else {
			if(requestCode == ADD_INTIMATE) {
				// Status and goodsMap move together. After ADD_INTIMATE the goods gets status 0
				// and is removed from goodsMap under its level; after DEL_INTIMATE it gets status
				// 1 and is put back under that level.
				currentGoods.setStatus(0);
				MyApplication.currentUser.goodsMap.remove(currentGoods.getLevel());
				giftAdapter.notifyDataSetChanged();
				hasChanged = true;
				showToast2(Strings.text(""));
			} else if(requestCode == DEL_INTIMATE) {
				currentGoods.setStatus(1);
				MyApplication.currentUser.goodsMap.put(currentGoods.getLevel(), currentGoods);
				giftAdapter.notifyDataSetChanged();
				hasChanged = true;
				showToast2(Strings.text(""));
			} else if(requestCode == GIVE_GOODS) {
				// When the receiver is the current partner, the given goods is also appended to
				// MyApplication.goodsList, which is created on first use.
				if(targetUser != null && MyApplication.partnerUser != null) {
					Long target = targetUser.getVipId();
					Long partner = MyApplication.partnerUser.getVipId();
					if(target.longValue() == partner.longValue()) {
						if(MyApplication.goodsList == null) {
							MyApplication.goodsList = new Vector<Goods>();
						}
						MyApplication.goodsList.add(currentGoods);
					}
				}
				showToast2(Strings.text(""));
				// The given goods leaves this package list, the adapter is notified, and
				// onLoadFinished is called on the fragment.
				goodsPage.removeItem(currentGoods);
				giftAdapter.notifyDataSetChanged();
				giftListFragment.onLoadFinished();
				hasChanged = true;
			}
			// Applies to every successful reply. A positive level value is written into the
			// current user and saved, while zero or a missing key leaves it unchanged.
			int level = json.optInt(Strings.text(""));
			if(level > 0) {
				MyApplication.currentUser.setHeight(level);
				MyApplication.saveUserData();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets onResume read the latest extras.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// A goods id extra, when present, removes that goods from the list, and Long.parseLong
		// throws NumberFormatException for a non-numeric value. For example, with item ids 5, 9
		// and 12 and the extra "9", the loop stops at position 1 and removes that item; an id not
		// in the list changes nothing.
		String goodId = intent.getStringExtra(Strings.text(""));
		Logger.log(Strings.text(""), "" + goodId);
		if(!TextUtils.isEmpty(goodId)) {
			long id = Long.parseLong(goodId);
			int position = -1;;
			for(int i=0; i<giftAdapter.getPageList().getItems().size(); i++) {
				if(id == giftAdapter.getPageList().getItems().get(i).getGoodsId()) {
					position = i;
					break;
				}
			}
			if(-1 != position) {
				giftAdapter.getPageList().removeItemAt(position);
				giftAdapter.notifyDataSetChanged();
				giftListFragment.onLoadFinished();
				hasChanged = true;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back on the user's own page sets the result first, and super then handles the key.
			if(isSelf) {
				returnResult();
			}
			break;
		}
			return super.onKeyDown(keyCode, event);
	}
	
	void returnResult() {
		// Sends hasChanged back with RESULT_OK, so the calling screen learns whether the package
		// was altered.
		Intent intent = new Intent();
		intent.putExtra(Strings.text(""), hasChanged);
		setResult(RESULT_OK, intent);
	}
}
