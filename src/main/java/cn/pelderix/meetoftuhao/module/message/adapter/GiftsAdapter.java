/*
 * Feeds a row of gift goods, each item sized to one third of the screen width. getView recycles
 * rows through GiftViewHolder, shows the name, a price with a suffix and an image, and highlights
 * the row at selectedPosition. Tapping a row records it as selected, redraws only if the selection
 * moved, and sends message code 12 carrying that Goods to the supplied handler. updateGoods swaps
 * in a new list and redraws.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GiftsAdapter extends BaseAdapter {
	private List<Goods> goodsList;
	private Handler handler;
	/**
	 * Computed once in the constructor from the device width. For example, a width of 1080 gives
	 * 360 per item, and integer division drops any remainder.
	 */
	private int itemWidth;
	/**
	 * Starts at 0, so the first item is highlighted before any tap.
	 */
	private int selectedPosition = 0;

	public GiftsAdapter(Context context, Handler handler, ArrayList<Goods> goodsList) {
		super();
		this.goodsList = goodsList;
		this.handler = handler;
		itemWidth = MyApplication.deviceInfo.width / 3;
		Logger.log(Strings.text(""), Strings.text("") + itemWidth);
	}

	@Override
	public int getCount() {

		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		// Uses the goods id as the row id. position must be below getCount or List.get throws.
		return goodsList.get(position).getGoodsId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GiftViewHolder holder;
		if (convertView == null) {
			holder = new GiftViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jm_conversation_gifts_item,
					null);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.conversation_gifts_item_rl);
			// Width is fixed to itemWidth, and height -1 is LayoutParams.MATCH_PARENT.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, -1);
			holder.container.setLayoutParams(params);
			holder.image = (SimpleDraweeView) convertView.findViewById(R.id.jm_conversation_gifts_item_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.jm_conversation_gifts_item_commodity_name_tx);
			holder.coinText = (TextView) convertView.findViewById(R.id.jm_conversation_gifts_item_coin_num_tx);
			convertView.setTag(holder);
		} else
			holder = (GiftViewHolder) convertView.getTag();
		final Goods goods = goodsList.get(position);
		String priceText = "";
		String coinText = "";
		// A nonzero price is shown with one suffix. A price of exactly 0.0 falls back to the
		// original price with another suffix; for example, price 0.0 with original price 50 shows
		// the formatted 50.
		if (goods.getPrice() != 0.0) {
			coinText = Strings.text("");
			priceText = CommonUtils.formatNumber(goods.getPrice());
		} else {
			coinText = Strings.text("");
			priceText = CommonUtils.formatNumber(goods.getOriginalPrice());
		}
		holder.nameText.setText(goods.getName());
		holder.coinText.setText(priceText + coinText);
		// The background is set on every bind, including clearing it with 0, because a recycled
		// row may still carry the highlight from another position.
		if (selectedPosition == position)
			holder.container.setBackgroundResource(R.drawable.gift_select_box);
		else
			holder.container.setBackgroundResource(0);
		holder.image.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(goods.getUnit())));
		// A new listener is attached on each bind, so the captured position and goods match the
		// row's current data.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelectedPosition(position);
				handler.obtainMessage(12, goods).sendToTarget();
			}
		});
		return convertView;
	}

	private void setSelectedPosition(int position) {
		if (position != selectedPosition) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	public void updateGoods(ArrayList<Goods> goodsList) {
		// Stores the given list itself and leaves selectedPosition as it was.
		this.goodsList = goodsList;
		notifyDataSetChanged();
	}

	static class GiftViewHolder {
		SimpleDraweeView image;
		TextView nameText;
		TextView coinText;
		RelativeLayout container;
	}
}
