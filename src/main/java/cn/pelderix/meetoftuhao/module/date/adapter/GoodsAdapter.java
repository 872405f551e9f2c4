/*
 * Shows goods as fixed-width cells, each with an image, a name and a price, and tracks at most one
 * selected cell. getView builds or reuses a cell through ViewHolder, fills it from the goods list,
 * and draws a selection background on the cell whose position equals selectedPosition. Tapping a
 * cell toggles the selection through setSelected, which redraws the list, then sends message 12 to
 * the handler with the new selected position and the tapped goods item.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.graphics.Color;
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
import frame.util.Logger;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {
	/**
	 * -1 means nothing is selected, because it never equals a real list position.
	 */
	private int selectedPosition = -1;
	private List<Goods> goods;
	private int itemWidth;
	private Handler handler;

	public GoodsAdapter(Context context, Handler handler, ArrayList<Goods> goods) {
		this.goods = goods;
		this.handler=handler;
		// Each cell gets a third of the device width, so three cells span the screen; for example,
		// 1080 px gives 360 px cells.
		itemWidth = MyApplication.deviceInfo.width/3;
		Logger.log(Strings.text(""),Strings.text("")+itemWidth);
	}

	@Override
	public int getCount() {
		return this.goods.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return goods.get(position).getGoodsId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jm_additional_gifts_item, null);
			holder.layout = convertView.findViewById(R.id.additional_gifts_item_rl);
			// The width is set only when a cell is inflated; recycled cells keep it.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			holder.layout.setLayoutParams(param);
			holder.image = convertView.findViewById(R.id.jm_additional_gifts_item_img);
			holder.name = convertView.findViewById(R.id.jm_additional_gifts_item_commodity_name_tx);
			holder.coin = convertView.findViewById(R.id.jm_additional_gifts_item_coin_num_tx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Goods goodsItem = goods.get(position);
		String priceUnit;
		String price;
		int alphaRed;
		// A zero price falls back to the original price for display.
		if (goodsItem.getPrice() != 0.0) {
			priceUnit = Strings.text("");
			price = CommonUtils.formatNumber(goodsItem.getPrice());
			alphaRed = Color.parseColor(Strings.text("#333333"));
		} else {
			priceUnit = Strings.text("");
			price = CommonUtils.formatNumber(goodsItem.getOriginalPrice());
			alphaRed = Color.parseColor(Strings.text("#333333"));
		}
		holder.name.setText(goodsItem.getName());
		holder.coin.setTextColor(alphaRed);
		holder.coin.setText(price + priceUnit);

		//选择边框
		if (selectedPosition == position){
			holder.layout.setBackgroundResource(R.drawable.gift_select_box);
		}else {
			// Resource 0 clears the background, which a recycled cell may still carry from the
			// position it showed before.
			holder.layout.setBackgroundResource(0);
		}

		holder.image.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(goodsItem.getUnit())));

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the selected cell again clears the selection: with 2 selected, tapping 2
				// gives -1, while tapping 4 gives 4.
				int newPosition = (position == selectedPosition) ? -1 : position;

				setSelected(newPosition);

				// arg1 is read after setSelected, so it carries the new value, -1 on deselect,
				// while obj always carries the tapped item.
				handler.obtainMessage(12,selectedPosition,0,goodsItem).sendToTarget();
			}
		});
		return convertView;
	}

	private void setSelected(int selectedPosition) {
		// The redraw is skipped when the selection is unchanged.
		if (selectedPosition != this.selectedPosition){
			this.selectedPosition = selectedPosition;

			notifyDataSetChanged();
		}
	}

	/**
	 * Holds a cell's child views, stored as the cell's tag, so reuse skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		SimpleDraweeView image;
		TextView name;
		TextView coin;
		RelativeLayout layout;
	}
}
