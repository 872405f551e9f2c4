/*
 * Backs a list of daily sign-in cells built from a Vector of SignLog records, each cell numbered
 * by its position starting from 1. getView picks each cell's look from the record's status and
 * from where the cell sits relative to today's cell. A tap on today's unsigned cell is passed to
 * the supplied Handler as a message. setSigns swaps in new data and asks the view to redraw.
 */
package cn.pelderix.meetoftuhao.module.find.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.SignLog;

import java.util.Vector;

public class SignAdapter extends BaseAdapter {
	private Context context;
	private Vector<SignLog> signs;
	public int selectionMode=1;

	private boolean hasSigned=false;

	private Handler handler;
	private int itemWidth;

	/**
	 * A null list is replaced by an empty Vector. The context is cast to Activity to read the
	 * screen width. itemWidth is that width less 20 dp, divided by six: a 1080 px screen at
	 * density 3 gives (1080 - 60) / 6 = 170.
	 */
	public SignAdapter(Context context, Handler handler,
                       Vector<SignLog> sign_data) {
		if (sign_data == null)
			sign_data = new Vector<SignLog>();

		this.context = context;
		this.signs = sign_data;
		this.handler = handler;
		itemWidth = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - dpToPx(context, 20)) / 6;

	}

	public void setSigns(Vector<SignLog> signs) {
		this.signs = signs;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return signs.size();
	}

	@Override
	public Object getItem(int position) {
		return signs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ShowToast")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are reused: a new cell is inflated and its child views are cached in a ViewHolder
		// tag, while a recycled cell reads the holder back.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater
					.inflate(R.layout.yh_find_sign_item, null);
			viewHolder.kindImage = (ImageView) convertView
					.findViewById(R.id.find_sign_kind_img);
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.find_sign_date_tx);
			viewHolder.backgroundLayout = (RelativeLayout) convertView
					.findViewById(R.id.find_sign_background_rl);
			viewHolder.missRow = (RelativeLayout) convertView
					.findViewById(R.id.find_sign_miss_rl);
			viewHolder.missText = (TextView) convertView
					.findViewById(R.id.find_sign_miss_tx);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final SignLog sign = signs.get(position);
		// 今天之后的日子不算漏签：按今天是否在本格之前来判断，与绘制的先后无关
		hasSigned = false;
		// Example: with today at position 4, an unsigned position 2 finds no earlier today cell
		// and is drawn as missed, while an unsigned position 6 finds one and is drawn as a plain
		// future day.
		for (int i = 0; i < position; i++) {
			if (signs.get(i).isToday()) {
				hasSigned = true;
			}
		}

		viewHolder.dateText.setText(position + 1 + "");
		// Reset first, because a recycled cell may still show the miss row from another position.
		viewHolder.missRow.setVisibility(View.GONE);
		// A status of 1 is drawn with the red background and dark text; an unsigned cell for today
		// is white with the subject colour.
		if (sign.getSignStatus() == 1) {
			if (sign.isToday()) {
				hasSigned = true;
			}
			viewHolder.dateText.setVisibility(View.VISIBLE);
			viewHolder.dateText.setTextColor(Color
					.parseColor(Strings.text("#333333")));
			viewHolder.backgroundLayout
					.setBackgroundResource(R.drawable.yh_find_sign_item_red);
		} else {
			if (sign.isToday()) {

				hasSigned = true;
				viewHolder.dateText.setVisibility(View.VISIBLE);
				viewHolder.dateText
						.setTextColor(context.getResources().getColor(
								R.color.subject_color));

				viewHolder.backgroundLayout
						.setBackgroundResource(R.drawable.yh_find_sign_item_white);
			} else {
				/**
				 * 对漏签跟已签进行区别
				 */
				if (hasSigned) {
					viewHolder.dateText.setVisibility(View.VISIBLE);

					viewHolder.backgroundLayout
							.setBackgroundResource(R.drawable.yh_find_sign_item_white);

				} else {
					viewHolder.dateText.setVisibility(View.GONE);
					viewHolder.backgroundLayout
							.setBackgroundResource(R.drawable.yh_find_sign_item_white);

					viewHolder.missRow.setVisibility(View.VISIBLE);
					viewHolder.missText.setText(position + 1 + "");
				}
			}
		}



		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an unsigned cell for today reacts: it sends message 442 with arg1 0, arg2
				// the position and the SignLog as obj.
				if(sign.getSignStatus()==0&&sign.isToday())
					handler.obtainMessage(442,
							0, position, sign).sendToTarget();
			}
		});
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout backgroundLayout;
		public TextView dateText;
		public ImageView kindImage;
		public RelativeLayout missRow;
		public TextView missText;
	}
	/**
	 * Rounds to the nearest pixel: 20 dp at density 1.5 gives 30 + 0.5, cast to 30.
	 */
	public int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
