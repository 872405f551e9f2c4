/*
 * Lays out a paged list of Goods as a grid with three cells per list row, the row at position p
 * showing items 3p, 3p+1 and 3p+2. getCount turns the item count into a row count. getView binds
 * each present cell's image, owner name and price, and sets cells past the end INVISIBLE. Row
 * counting and bounds checks read the goodsList field while cells are fetched with getItemAt, so
 * the field and the base class's page list must be the same list; the constructor and setGoodsList
 * set both. Image taps reach the Handler as message 555 carrying the Goods, and owner-name taps
 * open a home screen chosen by login state and vipId.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.util.PrefsStore;

import java.text.DecimalFormat;

public class GoodsPackageAdapter extends BasePageAdapter<Goods> {

	private Context context;
	/**
	 * Read directly by getCount and by the range checks in getView; replaced together with the
	 * base page list by setGoodsList.
	 */
	private PageList<Goods> goodsList;
	private Handler handler;

	public GoodsPackageAdapter(Context context, PageList<Goods> goodsList,
			Handler handler) {
		super(context, goodsList);
		this.context = context;
		this.goodsList = goodsList;
		this.handler = handler;

	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 7 items give (7 + 2) / 3 = 3 rows, 6 items give 8 / 3 = 2 rows,
		// and an empty list gives 0.
		return (goodsList.size() + 2) / 3;
	}

	/**
	 * A row holds up to three goods, so getItem and getItemId return only the row position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Goods goods = goodsList.getItem(position);

		PackageViewHolder goodsItemHolder;
		// Views are inflated and looked up only for a new row; recycled rows reuse the holder from
		// the tag, so every cell's visibility, texts and listeners are reset on each bind below.
		if (convertView == null) {
			goodsItemHolder = new PackageViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.yh_user_package_item, null);
			goodsItemHolder.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.package_item_left_ll);
			goodsItemHolder.centerLayout = (LinearLayout) convertView
					.findViewById(R.id.package_item_center_ll);
			goodsItemHolder.rightLayout = (LinearLayout) convertView
					.findViewById(R.id.package_item_right_ll);
			goodsItemHolder.leftNameText = (TextView) convertView
					.findViewById(R.id.package_item_name_tx);
			// Underlines each owner name.
			goodsItemHolder.leftNameText.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			// Caps a name at a third of the display width minus 40dp; on a 1080 px display with
			// density 3.0 that is 1080 / 3 - 120 = 240 px. The cast means the adapter must be
			// built with an Activity context.
			goodsItemHolder.leftNameText
					.setMaxWidth(((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth()
							/ 3 - dpToPx(this.context, 40));
			goodsItemHolder.leftImage = (SimpleDraweeView) convertView
					.findViewById(R.id.package_item_img);
			goodsItemHolder.leftPriceText = (TextView) convertView
					.findViewById(R.id.package_item_price_tx);
			goodsItemHolder.leftFromWhoLayout = (LinearLayout) convertView
					.findViewById(R.id.package_item_fromwho_ly);
			goodsItemHolder.leftFromNameLayout = (LinearLayout) convertView
					.findViewById(R.id.package_item_fromname_ly);
			goodsItemHolder.centerNameText = (TextView) convertView
					.findViewById(R.id.center_package_item_name_tx);
             goodsItemHolder.centerNameText.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			goodsItemHolder.centerNameText.setMaxWidth(((Activity)this.context).getWindowManager().getDefaultDisplay().getWidth()
                    /3-dpToPx(this.context,40));
			goodsItemHolder.centerImage = (SimpleDraweeView) convertView
					.findViewById(R.id.center_package_item_img);
			goodsItemHolder.centerPriceText = (TextView) convertView
					.findViewById(R.id.center_package_item_price_tx);
			goodsItemHolder.centerFromWhoLayout = (LinearLayout) convertView
					.findViewById(R.id.center_package_item_fromwho_ly);
			goodsItemHolder.centerFromNameLayout = (LinearLayout) convertView
					.findViewById(R.id.center_package_item_fromname_ly);
			goodsItemHolder.rightNameText = (TextView) convertView
					.findViewById(R.id.right_package_item_name_tx);
			goodsItemHolder.rightNameText.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			goodsItemHolder.rightNameText
					.setMaxWidth(((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth()
							/ 3 - dpToPx(this.context, 40));
			goodsItemHolder.rightImage = (SimpleDraweeView) convertView
					.findViewById(R.id.right_package_item_img);
			goodsItemHolder.rightPriceText = (TextView) convertView
					.findViewById(R.id.right_package_item_price_tx);
			goodsItemHolder.rightFromWhoLayout = (LinearLayout) convertView
					.findViewById(R.id.right_package_item_fromwho_ly);
			goodsItemHolder.rightFromNameLayout = (LinearLayout) convertView
					.findViewById(R.id.right_package_item_fromname_ly);

			convertView.setTag(goodsItemHolder);
		} else {
			goodsItemHolder = (PackageViewHolder) convertView.getTag();
		}

		// Row p always has a left item because getCount counts only rows with at least one item,
		// so index 3p is below the size; for p = 2 the cells read items 6, 7 and 8.
		final Goods leftGoods = getItemAt(position * 3);
		// The owner name and its click target are set only for goods with an owner; otherwise the
		// listener is cleared so a recycled cell does not keep the previous owner's action.
		if (leftGoods.getOwner() != null) {
			goodsItemHolder.leftFromNameLayout.setVisibility(View.VISIBLE);
			goodsItemHolder.leftNameText
					.setText(leftGoods.getOwner().getNickname());
			goodsItemHolder.leftFromWhoLayout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// With no logged-in user the tap goes to
							// ActivityNavigator.startActivityIfLoggedIn with HomeActivity instead
							// of opening a profile.
							if (MyApplication.currentUser == null) {
								ActivityNavigator.startActivityIfLoggedIn(context, HomeActivity.class);
							} else {
								// Boxed ids are compared by value through longValue().
								if (leftGoods.getOwner().getVipId().longValue() == MyApplication.currentUser
										.getVipId().longValue()) {
									// 如果是自己，跳转至MeHomeActivity
									intent.setClass(context,
											MeHomeActivity.class);
									context.startActivity(intent);
								} else {
									// 只有大于10000的用户才跳转
									if (leftGoods.getOwner().getVipId() > 10000) {
										// The owner's vipId is saved to PrefsStore before
										// OthersHomeActivity is started; the intent carries no
										// extras.
										PrefsStore.putLong(Strings.text(""),
												leftGoods.getOwner().getVipId());
										intent.setClass(context,
												OthersHomeActivity.class);
										context.startActivity(intent);
									}
								}
							}
						}
					});
		} else {
			goodsItemHolder.leftFromNameLayout.setVisibility(View.GONE);
			goodsItemHolder.leftFromWhoLayout.setOnClickListener(null);
		}
		// The price label is formatPrice(getScore()) between two Strings.text pieces, with
		// getTotalSold() equal to 1 choosing the first branch.
		if (leftGoods.getTotalSold() == 1) {
			goodsItemHolder.leftPriceText.setText(Strings.text("")
					+ formatPrice(leftGoods.getScore()) + Strings.text(""));
		} else {
			goodsItemHolder.leftPriceText.setText(Strings.text("")
					+ formatPrice(leftGoods.getScore()) + Strings.text(""));
		}
		goodsItemHolder.leftImage.setImageURI(Uri.parse(CommonUtils
				.sanitizePrefix(leftGoods.getUnit())));
		// Image taps send what 555 with arg1 0, arg2 the row position rather than the item index,
		// and obj the Goods, so the handler has to take the item from obj.
		goodsItemHolder.leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.obtainMessage(555, 0,
						position, leftGoods).sendToTarget();
			}
		});
		// The center cell exists only when index 3p + 1 is in range; with 4 items, row 1 holds
		// only item 3, so its center and right cells are hidden. INVISIBLE rather than GONE keeps
		// the empty cells taking up space in the row.
		if ((position * 3 + 1) >= goodsList.size()) {
			goodsItemHolder.centerLayout.setVisibility(View.INVISIBLE);
		} else {
			// Reset to VISIBLE because a recycled row may have hidden this cell.
			goodsItemHolder.centerLayout.setVisibility(View.VISIBLE);
			final Goods centerGoods = getItemAt(position * 3 + 1);
			// Owner, price and image handling match the left cell, using item 3p + 1.
			if (centerGoods.getOwner() != null) {
				goodsItemHolder.centerFromNameLayout.setVisibility(View.VISIBLE);
				goodsItemHolder.centerNameText.setText(centerGoods.getOwner()
						.getNickname());
				goodsItemHolder.centerFromWhoLayout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								if (MyApplication.currentUser == null) {
									ActivityNavigator.startActivityIfLoggedIn(context, HomeActivity.class);
								} else {
									if (centerGoods.getOwner().getVipId().longValue() == MyApplication.currentUser
											.getVipId().longValue()) {
										// 如果是自己，跳转至MeHomeActivity
										intent.setClass(context,
												MeHomeActivity.class);
										context.startActivity(intent);
									} else {
										// 只有大于10000的用户才跳转
										if (centerGoods.getOwner().getVipId() > 10000) {
											PrefsStore
													.putLong(Strings.text(""), centerGoods
															.getOwner()
															.getVipId());
											intent.setClass(context,
													OthersHomeActivity.class);
											context.startActivity(intent);
										}
									}
								}
							}
						});
			} else {
				goodsItemHolder.centerFromNameLayout.setVisibility(View.GONE);
				goodsItemHolder.centerFromWhoLayout.setOnClickListener(null);
			}
			if (centerGoods.getTotalSold() == 1) {
				goodsItemHolder.centerPriceText
						.setText(Strings.text("")
								+ formatPrice(centerGoods.getScore())
								+ Strings.text(""));
			} else {
				goodsItemHolder.centerPriceText
						.setText(Strings.text("")
								+ formatPrice(centerGoods.getScore())
								+ Strings.text(""));
			}
			goodsItemHolder.centerImage.setImageURI(Uri.parse(CommonUtils
					.sanitizePrefix(centerGoods.getUnit())));
			goodsItemHolder.centerImage
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							handler.obtainMessage(
									555, 0,
									position, centerGoods).sendToTarget();
							;
						}
					});
		}
		// The right cell needs index 3p + 2 in range; with 8 items, row 2 holds items 6 and 7, so
		// index 8 is past the end and the right cell is hidden.
		if ((position * 3 + 2) >= goodsList.size()) {
			goodsItemHolder.rightLayout.setVisibility(View.INVISIBLE);
		} else {
			goodsItemHolder.rightLayout.setVisibility(View.VISIBLE);
			// Owner, price and image handling match the left cell, using item 3p + 2.
			final Goods rightGoods = getItemAt(position * 3 + 2);
			if (rightGoods.getOwner() != null) {
				goodsItemHolder.rightFromNameLayout.setVisibility(View.VISIBLE);
				goodsItemHolder.rightNameText.setText(rightGoods.getOwner()
						.getNickname());
				goodsItemHolder.rightFromWhoLayout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								if (MyApplication.currentUser == null) {
									ActivityNavigator.startActivityIfLoggedIn(context, HomeActivity.class);
								} else {
									if (rightGoods.getOwner().getVipId().longValue() == MyApplication.currentUser
											.getVipId().longValue()) {
										// 如果是自己，跳转至MeHomeActivity
										intent.setClass(context,
												MeHomeActivity.class);
										context.startActivity(intent);
									} else {
										// 只有大于10000的用户才跳转
										if (rightGoods.getOwner().getVipId() > 10000) {
											PrefsStore
													.putLong(Strings.text(""), rightGoods
															.getOwner()
															.getVipId());
											intent.setClass(context,
													OthersHomeActivity.class);
											context.startActivity(intent);
										}
									}
								}
							}
						});
			} else {
				goodsItemHolder.rightFromNameLayout.setVisibility(View.GONE);
				goodsItemHolder.rightFromWhoLayout.setOnClickListener(null);
			}
			if (rightGoods.getTotalSold() == 1) {
				goodsItemHolder.rightPriceText
						.setText(Strings.text("")
								+ formatPrice(rightGoods.getScore())
								+ Strings.text(""));
			} else {
				goodsItemHolder.rightPriceText
						.setText(Strings.text("")
								+ formatPrice(rightGoods.getScore())
								+ Strings.text(""));
			}
			goodsItemHolder.rightImage.setImageURI(Uri.parse(CommonUtils
					.sanitizePrefix(rightGoods.getUnit())));
			goodsItemHolder.rightImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					handler.obtainMessage(555,
							0, position, rightGoods).sendToTarget();
				}
			});
		}
		return convertView;
	}

	/**
	 * Updates both this adapter's field and the base page list so row counting and item lookup see
	 * the same list, then redraws.
	 */
	public void setGoodsList(PageList<Goods> goodsList) {
		this.goodsList = goodsList;
		setPageList(goodsList);
		super.notifyDataSetChanged();
	}
	 public String formatPrice(double d)
	  {
	    DecimalFormat df = new DecimalFormat(Strings.text(""));
	    DecimalFormat df2 = new DecimalFormat(Strings.text(""));
	    // Values of 10000 or more are divided by 10000 and joined to a Strings.text suffix using
	    // Java's default double text, e.g. 25000 gives "2.5" and 20000 gives "2.0"; smaller values
	    // are formatted with df's pattern.
	    return d >= 10000.0D ? d / 10000.0D + Strings.text("") : df.format(d);

	  }

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dpToPx(Context context, float dp) {
		// Multiplies by the display density and adds 0.5 before truncating, which rounds to the
		// nearest pixel: 40dp at density 1.5 gives 60.5 → 60, and at 2.75 gives 110.5 → 110.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Holds the three cells' views of one row so lookups happen once per inflated row; each cell
	 * has a name, price, image, owner click target and owner-name container.
	 */
	private class PackageViewHolder {
		TextView leftNameText;
		TextView leftPriceText;
		SimpleDraweeView leftImage;
		LinearLayout leftFromWhoLayout;
		LinearLayout leftFromNameLayout;

		TextView centerNameText;
		TextView centerPriceText;
		SimpleDraweeView centerImage;
		LinearLayout centerFromWhoLayout;
		LinearLayout centerFromNameLayout;

		TextView rightNameText;
		TextView rightPriceText;
		SimpleDraweeView rightImage;
		LinearLayout rightFromWhoLayout;
		LinearLayout rightFromNameLayout;

		LinearLayout leftLayout;
		LinearLayout centerLayout;
		LinearLayout rightLayout;

	}

	@Override
	public String getItemKey(Goods goods) {
		// Each item's key is its goodsId as decimal text.
		return "" + goods.getGoodsId();
	}

	@Override
	public String getCacheName() {
		return getPageList().cursor;
	}

	@Override
	public String getCacheTag() {
		return Strings.text("0");
	}

}
