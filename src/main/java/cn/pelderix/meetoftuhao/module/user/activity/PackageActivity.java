/*
 * Shows the current user's goods package in a list hosted by a fragment, and lets the user filter
 * it by category, sell all listed goods, switch an item's status on or off, or give an item to
 * another user. onCreate binds the views and calls showFragment, which puts a new
 * PackageTypeListFragment with a fresh GoodsPackageAdapter into the container. User actions arrive
 * as Handler messages, which send ApiRequests tagged with an action code. Responses come back
 * through onSuccess2, which switches on the same code to update goodsPage, the adapter and the
 * shared MyApplication state. The handler and the 661–663 response branches all read selectedGoods
 * without a null check.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.AccountStats;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.blackmarket.adapter.BlackMarketPopAdapter;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog2;
import cn.pelderix.meetoftuhao.module.user.adapter.GoodsPackageAdapter;
import cn.pelderix.meetoftuhao.module.user.list.PackageTypeListFragment;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.http.model.ResponseWrapper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageActivity extends BaseActivity {

	private Goods selectedGoods;// 当前选中的商品
	private LinearLayout returnLayout;// 返回
	private LinearLayout titleLayout;// 标题布局
	private TextView titleText;
	private ImageView titleArrow;// 标题按钮
	private PopupWindow filterPopup;// 筛选

	private Button sellButton;// 售卖
	private User targetUser;
	private List<String> filterNames;
	private View popupView;
	/**
	 * Maps a popup row position to the category passed to showFragment; each position maps to
	 * itself, so row 3 gives category 3.
	 */
	private int[] filterIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

	private DensityScale myUser;

	private GoodsPackageAdapter adapter;

	private ListView gridView;
	/**
	 * Full list parsed by action 444; refreshGoodsList filters it and the 662 branch walks it.
	 */
	private PageList<Goods> goodsPage = new PageList<Goods>();
	private PackageTypeListFragment packageFragment;

	/**
	 * 0 makes refreshGoodsList show goodsPage unfiltered; any other value keeps only goods whose
	 * level equals it.
	 */
	private int categoryId = 0;
	/**
	 * Category handed to the fragment, reused whenever the fragment is rebuilt after a sale or an
	 * activity result.
	 */
	private int selectedCategory = 0;
	/**
	 * -1 means no filter row has been picked; the popup's dismiss listener uses it to choose the
	 * title text.
	 */
	private int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a current vip id the screen is left at once, before any view or adapter is set
		// up.
		if (MyApplication.getCurrentVipId() == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(), getClass());
			finish();
		} else {
			setContentView(R.layout.yh_user_package);
			myUser = MyApplication.deviceInfo;
			// Binds the header views and the sell button listeners, so it must run after
			// setContentView.
			checkDateChange();
			gridView = (ListView) findViewById(R.id.package_gridview);
			adapter = new GoodsPackageAdapter(getSelf(), goodsPage, handler);
			gridView.setAdapter(adapter);
			selectedCategory = 0;
			showFragment(selectedCategory);
		}
	}

	private void checkDateChange() {
		returnLayout = (LinearLayout) findViewById(R.id.package_black_main_return_ll);
		titleLayout = (LinearLayout) findViewById(R.id.package_black_main_title_ll);
		titleText = (TextView) findViewById(R.id.package_black_main_title_tx);
		titleText.setText(Strings.text(""));
		titleArrow = (ImageView) findViewById(R.id.package_black_main_title_img);
		titleArrow.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buildFilterPopup().showAsDropDown(titleLayout);
				titleArrow.setBackgroundResource(R.drawable.initiate_list_pull_icon_up);
			}
		});
		returnLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		sellButton = (Button) findViewById(R.id.package_sell_btn);
		sellButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Selling needs at least one listed item; action 601 only fetches a rate, and the
				// confirm dialog is built when that response arrives.
				if (adapter.getPageList().size() > 0) {
					showWaitDialog(null);
					ApiRequests.buildSellRateRequest().send(getSelf(),
							601,
							Strings.text(""));
				} else {
					showToast2(Strings.text(""));
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that onResume reads the extras of the latest intent, not the
		// one that first started the activity.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.settings.setOnline(false);
		// When the intent carries a goods id, the first list item with that id is removed; a
		// non-numeric id makes Long.parseLong throw NumberFormatException.
		String strId = getIntent().getStringExtra(Strings.text(""));
		if (!TextUtils.isEmpty(strId)) {
			long id = Long.parseLong(strId);
			for (int i = 0; i < adapter.getPageList().getItems().size(); i++) {
				if (id == adapter.getPageList().getItems().get(i).getGoodsId()) {
					adapter.getPageList().removeItemAt(i);
					break;
				}
			}
			adapter.notifyDataSetChanged();
			packageFragment.onLoadFinished();
		}
	}

	// Fragment动态加载
	protected void showFragment(int selectedCategory) {
		// Each call builds a new adapter over goodsPage and the same handler and stores it in the
		// field, so the sell, gift and refresh code always works on the adapter of the fragment
		// now shown.
		adapter = new GoodsPackageAdapter(getSelf(), goodsPage, handler);
		packageFragment = new PackageTypeListFragment(adapter,
				MyApplication.getCurrentVipId(), selectedCategory);
		// 开启Fragment事务
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// 向容器内加入Fragment
		transaction.replace(R.id.package_listview_rl,
				packageFragment);
		// Allowing state loss lets the replace run even after state was saved, as when this is
		// reached from onActivityResult or a response, at the cost of the change being lost on
		// restore.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onSuccess2(ResponseWrapper response, int action) {
		dismissDialog();
		JSONObject json = response.getJson();
		// Any nonzero status shows the server message and returns before the switch and the height
		// update below.
		if (json.optInt(Strings.text("")) != 0) {
			showToast2(""
					+ json.optString(Strings.text("")));
			return;
		}
		switch (action) {
		case 444:
			PageList<Goods> goodsPages = JsonBeanParser
					.parseGoodsPage2(json);
			// Only goods with status 1 go in, keyed by level, so if two such goods share a level
			// the later one wins.
			ConcurrentHashMap<Integer, Goods> goodsMap = new ConcurrentHashMap<Integer, Goods>();
			for (Goods bean : goodsPages.getItems()) {
				if (bean.getStatus() == 1) {
					goodsMap.put(bean.getLevel(), bean);
				}
			}
			MyApplication.currentUser.setGoodsMap(goodsMap);
			MyApplication.saveUserData();
			goodsPage = goodsPages;
			refreshGoodsList();
			return;
		case 601:
			AccountStats as = JsonBeanParser.parseRangeBounds(response
					.getJson());
			double balance = 0;
			for (Goods goods : adapter.getPageList().getItems()) {
				balance = balance + goods.getScore();
			}
			// The rate times the total is floored before subtracting: scores 30 and 70 give 100, a
			// rate of 0.15 gives floor(15) = 15, so 85 is shown.
			final double score = balance
					- Math.floor(as.getBalance() * balance);
			final PromptDialog2 dialog = new PromptDialog2(
					PackageActivity.this, R.style.Dialog);
			dialog.promptText.setText(Strings.text("")
					+ new DecimalFormat(Strings.text("")).format(score) +
					Strings.text(""));
			dialog.confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showWaitDialog(null);
					// Sells every item the adapter holds at the moment of confirming, which may be
					// a filtered category.
					ApiRequests
							.buildSellGoodsRequest(
									adapter.getPageList().getItems())
							.send(getSelf(),
									602,
									Strings.text(""));
				}
			});
			dialog.cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return;
		case 602:
			showToast2(Strings.text("")
					+ CommonUtils.formatNumber(json.optDouble(Strings.text(""))) + Strings.text(""));
			MyApplication.updateBalance(null,
					json.optDouble(Strings.text("balance")));
			MyApplication.saveUserData();
			// Rebuilding the fragment reloads the package so sold goods disappear.
			showFragment(selectedCategory);
			return;
		case 661:
			// Turning an item off also drops its level from goodsMap, keeping the map in step with
			// the status-1 items.
			selectedGoods.setStatus(0);
			MyApplication.currentUser.goodsMap.remove(selectedGoods.getLevel());
			refreshGoodsList();
			showToast2(Strings.text(""));
			break;
		case 662:
			selectedGoods.setStatus(1);
			MyApplication.currentUser.goodsMap.put(selectedGoods.getLevel(),
					selectedGoods);
			// Turning an item on clears status on any other goods of the same level, so goodsPage
			// keeps at most one status-1 item per level, matching goodsMap's one entry per level.
			for (int i = 0; i < goodsPage.size(); i++) {
				if (selectedGoods.getLevel() == goodsPage.getItem(i)
						.getLevel()) {
					if (selectedGoods.getGoodsId() != goodsPage.getItem(i)
							.getGoodsId()) {
						goodsPage.getItem(i).setStatus(0);
					}
				}
			}
			refreshGoodsList();
			showToast2(Strings.text(""));
			break;
		case 663:
			// A gift to the current partner is also added to the shared goodsList, which is
			// created lazily on first use.
			if (targetUser != null
					&& MyApplication.partnerUser != null
					&& targetUser.getVipId().longValue() == MyApplication.partnerUser
							.getVipId().longValue()) {
				if (MyApplication.goodsList == null) {
					MyApplication.goodsList = new Vector<Goods>();
				}
				MyApplication.goodsList.add(selectedGoods);
			}
			showToast2(Strings.text(""));
			sendGiftMessage(json.optLong(Strings.text("")),
					json.optLong(Strings.text("")));
			// The given item is removed by goods id; if it is no longer in the adapter's list,
			// nothing is removed.
			int index = -1;
			for (int i = 0; i < adapter.getPageList().getItems().size(); i++) {
				if (adapter.getPageList().getItem(i).getGoodsId() == selectedGoods
						.getGoodsId()) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				adapter.getPageList().removeItemAt(index);
			}
			refreshGoodsList();
			packageFragment.onLoadFinished();
			break;
		}
		// Reached by the 661–663 branches and by unmatched actions, since 444, 601 and 602 return;
		// only a positive value updates and saves the user's height.
		int height = json.optInt(Strings.text(""));
		if (height > 0) {
			MyApplication.currentUser.setHeight(height);
			MyApplication.saveUserData();
		}
	}

	/**
	 * Packs the gift details as JSON extra on a rich message and sends it privately to targetUser;
	 * when the IM client is not connected or no target is set, nothing is sent and no toast is
	 * shown.
	 */
	protected void sendGiftMessage(long receiverId, long count) {
		String extra = buildGiftJson(selectedGoods, receiverId, count);
		String message = Strings.text("");
		RichContentMessage msg = RichContentMessage.obtain(
				selectedGoods.getName(), message, selectedGoods.getUnit());
		msg.setExtra(extra);
		if (RongIM
				.getInstance()
				.getCurrentConnectionStatus()
				.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)
				&& targetUser != null) {
			RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
					targetUser.getVipId() + "", msg, "", "",
					new RongIMClient.SendMessageCallback() {

						@Override
						public void onError(Integer errorId, RongIMClient.ErrorCode errorCode) {
							showToast2(Strings.text(""));
						}

						@Override
						public void onSuccess(Integer messageId) {
							showToast2(Strings.text(""));
						}
					}, null);
		}
	}

	private String buildGiftJson(Goods goods, long receiverId, long count) {
		JSONObject json = new JSONObject();
		try {
			json.put(Strings.text(""), Strings.text(""));
			json.put(Strings.text(""), MyApplication.currentUser.getNickname());
			json.put(Strings.text(""), receiverId);
			json.put(Strings.text(""), count);
			json.put(Strings.text(""), goods.getName());
			json.put(Strings.text(""), goods.getCategory());
			json.put(Strings.text(""), goods.getUnit());
			// A total-sold value of 1 puts the score in the first of the two fields and 0 in the
			// second, otherwise the reverse, so both fields are always present.
			if (goods.getTotalSold() == 1) {
				json.put(Strings.text(""), goods.getScore());
				json.put(Strings.text(""), 0);
			} else {
				json.put(Strings.text(""), 0);
				json.put(Strings.text(""), goods.getScore());
			}

		} catch (JSONException e) {
			// On a JSONException the fields put so far are still returned as the message extra.
			e.printStackTrace();
		}
		return json.toString();
	}

	private void refreshGoodsList() {
		// categoryId 0 shows goodsPage itself; otherwise a new page holds only goods at that
		// level, e.g. level 2 keeps just level-2 goods.
		if (categoryId == 0) {
			adapter.setGoodsList(goodsPage);
		} else {
			PageList<Goods> newPage = new PageList<Goods>();
			for (Goods goods : goodsPage.getItems()) {
				if (goods.getLevel() == categoryId) {
					newPage.getItems().add(goods);
				}
			}
			adapter.setGoodsList(newPage);
		}
	}

	private PopupWindow buildFilterPopup() {
		// The popup is created once and reused; its list adapter and dismiss listener are set
		// again on every open.
		if (filterPopup == null) {
			popupView = LayoutInflater.from(getSelf()).inflate(
					R.layout.yh_tradingmarket_blackmarket_pop, null, false);
			// -2 is WRAP_CONTENT for both sizes, and true makes the popup focusable; the
			// background drawable lets touches outside close it.
			filterPopup = new PopupWindow(popupView, -2, -2, true);
			filterPopup.setBackgroundDrawable(new BitmapDrawable());
		}

		List<String> items = new ArrayList<String>();
		if (items.size() == 0) {
			items = loadFilterNames();
		}
		ListView listView = (ListView) popupView
				.findViewById(R.id.yh_market_main_pop_lv);
		listView.setAdapter(new BlackMarketPopAdapter(getSelf(), handler,
				items));
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (selectedPosition > -1) {
					// A picked row's name from filterNames becomes the title; otherwise the
					// default title is restored, and the arrow is flipped back down either way.
					titleText.setText(filterNames.get(selectedPosition));
				} else if (selectedPosition == -1) {
					titleText.setText(Strings.text(""));
				}
				titleArrow
						.setBackgroundResource(R.drawable.initiate_list_pull_icon_down);
			}
		});
		return filterPopup;
	}

	private List<String> loadFilterNames() {
		List<String> items = Arrays.asList(MyApplication.optionLabels);
		// Copies the labels into a new ArrayList, so filterNames does not write through to the
		// shared array.
		filterNames = new ArrayList<String>(items);
		return filterNames;
	}

	/**
	 * Receives row clicks from the popup adapter (443) and item actions from the goods adapter:
	 * 661 and 662 send the same request with flag 1 or 0, and 663 sends a gift to the user in
	 * msg.obj with count arg2.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 443:// 点击筛选
				selectedPosition = msg.arg1;
				// arg1 must be between 0 and 12, the range of filterIds, or the lookup throws
				// ArrayIndexOutOfBoundsException.
				selectedCategory = filterIds[selectedPosition];
				filterPopup.dismiss();
				showFragment(selectedCategory);
				break;
			case 661:
				showWaitDialog(Strings.text(""));
				ApiRequests.buildPageIndexRequest(selectedGoods.getGoodsId(),
						1).send(getSelf(),
						661, Strings.text(""));
				break;
			case 662:
				showWaitDialog(Strings.text(""));
				ApiRequests.buildPageIndexRequest(selectedGoods.getGoodsId(),
						0).send(getSelf(),
						662, Strings.text(""));
				break;
			case 663:
				showWaitDialog(Strings.text(""));
				// Kept in the field because the 663 response and sendGiftMessage both need the
				// receiver.
				targetUser = (User) msg.obj;
				ApiRequests
						.buildAmountPairRequest(selectedGoods.getGoodsId(),
								msg.arg2, targetUser.getVipId())
						.send(getSelf(), 663,
								Strings.text(""));
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 333 whose boolean extra is true reloads the fragment; data
		// is read without a null check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 333:
				if (data.getBooleanExtra(Strings.text(""), false)) {
					showFragment(selectedCategory);
				}
				break;
			default:
				break;
			}
		}
	}

}
