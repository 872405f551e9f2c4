/*
 * Binds a paged list of User records into selectable contact rows on top of BasePageAdapter.
 * getView keeps child views in a ContactViewHolder tag, shows the VIP badge and the temperament
 * label only for non-null, non-zero values, and loads the avatar through ImageLoader. Tapping a
 * row first stores that user in the public clickedUser field and then sends message 111 with it to
 * the constructor's Handler, so the owner can read the choice from the message or from the field.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.image2.ImageLoader;

public class UserChoiceContactsAdapter extends BasePageAdapter<User> {

	private Context context;
	private Handler handler;
	/**
	 * Last tapped user, null until the first tap; it is set before the message is sent, so it
	 * already holds that user when the handler runs.
	 */
	public User clickedUser;

	public UserChoiceContactsAdapter(Context context, PageList<User> mList,
			Handler handler) {
		super(context, mList);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup viewgroup) {
		ContactViewHolder viewHolder = null;
		// Views are looked up only for a new row; recycled rows reuse the holder from the tag.
		if (convertview == null) {
			viewHolder = new ContactViewHolder();
			convertview = LayoutInflater.from(context).inflate(
					R.layout.yh_user_choicecontacts_item, null);

			viewHolder.layout = (LinearLayout) convertview
					.findViewById(R.id.choicecontact_item_ly);
			viewHolder.nameText = (TextView) convertview
					.findViewById(R.id.choicecontact_item_name_tx);
			viewHolder.headImage = (ImageView) convertview
					.findViewById(R.id.choicecontact_item_head_img);
			viewHolder.signText = (TextView) convertview
					.findViewById(R.id.choicecontact_item_sign_tx);
			viewHolder.temperamentText=(TextView) convertview
					.findViewById(R.id.choicecontact_item_temperament_tx);
			viewHolder.vipImage=(ImageView) convertview
					.findViewById(R.id.choicecontact_item_vip_img);
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertview.getTag();
		}

		final User user = getItemAt(position);
		if (user.getSex() == 0) {
		}
		// Any non-zero age, negatives included, shows the VIP badge, unlike the above-zero test in
		// the other adapters.
		if (user.getAge()!=null&&user.getAge()!=0 ) {
			viewHolder.vipImage.setVisibility(View.VISIBLE);
			viewHolder.vipImage.setBackgroundResource(R.drawable.vip_label_vip);
		}else{
			viewHolder.vipImage.setVisibility(View.GONE);	
		}
		// Zero is treated like null here and hides the label; other values index
		// MyApplication.optionKeys directly.
		if (user.getTemperament()!=null&&user.getTemperament()!=0) {	
			viewHolder.temperamentText.setVisibility(View.VISIBLE);
			viewHolder.temperamentText.setText(MyApplication.optionKeys[user
					.getTemperament()]);	
		}else{
			viewHolder.temperamentText.setVisibility(View.GONE);
		}
		// Unlike the other adapters, the nickname and getPhoto() are set without concatenation, so
		// a null value leaves the TextView empty rather than showing "null".
		viewHolder.nameText.setText(user.getNickname());
		viewHolder.signText.setText(user.getPhoto());
		// A fresh ImageLoader is built on every bind; display gets the default head drawable and
		// 200.
		ImageLoader imageloader = new ImageLoader(user.getHeadImage(),
				user.getHeadImage() + Strings.text(""));
		imageloader.display(viewHolder.headImage,
				R.drawable.yh_icon_default_head_middle, 200);
		// The listener is replaced on every bind, so a recycled row reports its current user.
		convertview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedUser = user;
				handler.obtainMessage(111, clickedUser)
						.sendToTarget();
			}
		});
		return convertview;
	}

	@Override
	public String getItemKey(User user) {
		// Every item gets a null key.
		return null;
	}

	@Override
	public String getCacheName() {
		// The page list's cursor field serves as the cache name.
		return getPageList().cursor;
	}

	class ContactViewHolder {
		private LinearLayout layout;
		private TextView nameText;
		private ImageView headImage;
		private TextView signText;
		public ImageView vipImage;
		public TextView temperamentText;
	}

	@Override
	public String getCacheTag() {
		return Strings.text("0");
	}
	
	
}
