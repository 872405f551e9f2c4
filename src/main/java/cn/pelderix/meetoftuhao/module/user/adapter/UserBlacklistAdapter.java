/*
 * Shows a Vector of users as rows of the yh_user_blacklist_item layout on a plain BaseAdapter,
 * without the paging base class the other adapters use. getView reuses views through a ViewHolder
 * tag, loads each avatar with frame.image2.ImageLoader and fills the name, marriage, province,
 * sex, VIP and temperament views. Taps and long presses go to the Handler from the constructor as
 * messages 110 and 1111, with the User as obj. setUsers swaps the public users vector and
 * refreshes the list.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.image2.ImageLoader;

import java.util.Vector;

public class UserBlacklistAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Public, so callers can read or replace it; getCount and getView read it on every call.
	 */
	public Vector<User> users;
	private Handler handler;

	public UserBlacklistAdapter(Context context, Vector<User> users,
			Handler handler) {
		// A null vector becomes an empty one so getCount returns 0 instead of throwing.
		if (users == null) {
			users = new Vector<User>();
		}
		this.context = context;
		this.users = users;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The layout is inflated and the views looked up only for a new row; recycled rows reuse
		// the holder from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.yh_user_blacklist_item, null);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.blacklist_item_name_tx);
			viewHolder.ageText = (TextView) convertView
					.findViewById(R.id.blacklist_item_age_tx);
			viewHolder.temperamentText = (TextView) convertView
					.findViewById(R.id.blacklist_item_temperament_tx);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.blacklist_item_time_tx);
			viewHolder.vipImage = (ImageView) convertView
					.findViewById(R.id.blacklist_item_vip_img);
			viewHolder.headImage = (ImageView) convertView
					.findViewById(R.id.blacklist_item_head_img);
			viewHolder.sexLayout = (LinearLayout) convertView
					.findViewById(R.id.blacklist_item_sex_sketch_bg_fbg);
			viewHolder.sexImage = (ImageView) convertView
					.findViewById(R.id.blacklist_item_sex_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final User user = users.get(position);
		// A new ImageLoader is built on every bind from the avatar URL, with the URL plus the
		// position as its second argument, e.g. position 4 appends "4".
		ImageLoader imageLoader = new ImageLoader(user.getHeadImage(),
				user.getHeadImage() + position);
		imageLoader.display(viewHolder.headImage,
				R.drawable.login_avatar_default, 100);
		viewHolder.nameText.setText("" + user.getNickname());
		// ageText shows getMarriage() and timeText shows getProvince(); concatenation turns null
		// into the text "null".
		viewHolder.ageText.setText("" + user.getMarriage());
		viewHolder.timeText.setText("" + user.getProvince());
		
		if (user.getSex() == 0) {
			viewHolder.sexLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_woman_b);
			viewHolder.sexImage.setImageResource(R.drawable.icon_sex_woman);
		} else if (user.getSex() == 1) {
			viewHolder.sexLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_man_b);
			viewHolder.sexImage.setImageResource(R.drawable.icon_sex_man);
		}
		// The VIP badge shows only for a non-null getAge() above 0.
		if (user.getAge()!=null&&user.getAge()>0) {
			viewHolder.vipImage.setVisibility(View.VISIBLE);
			viewHolder.vipImage.setBackgroundResource(R.drawable.vip_label_vip);
		}else{
			viewHolder.vipImage.setVisibility(View.GONE);	
		}
		// A non-null temperament indexes MyApplication.optionKeys directly, so it must be within
		// that array's bounds.
		if (user.getTemperament()!=null) {
			
			viewHolder.temperamentText.setVisibility(View.VISIBLE);
			viewHolder.temperamentText.setText(MyApplication.optionKeys[user
			                                        									.getTemperament()]);	
		}else{
			viewHolder.temperamentText.setVisibility(View.GONE);
		}

		// Each bind installs new listeners that capture this row's user; a tap sends message 110
		// with it.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.obtainMessage(110,
						user).sendToTarget();
			}
		});
		// Returning true consumes the long press, so the row's click listener does not also fire
		// and message 110 is not sent after 1111.
		convertView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				handler.obtainMessage(1111, user)
						.sendToTarget();
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Swaps in a new vector and calls notifyDataSetChanged so the list reads the count and rows
	 * again.
	 */
	public void setUsers(Vector<User> users) {
		this.users = users;
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView nameText;
		private TextView ageText;
		private TextView temperamentText;
		private TextView timeText;
		private ImageView vipImage;
		private ImageView headImage;
		private LinearLayout sexLayout;
		private ImageView sexImage;
	}

}
