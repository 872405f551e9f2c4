/*
 * Binds a paged list of User records into follow-list rows on top of BasePageAdapter, taking each
 * row's user from getItemAt. getView inflates a row once and keeps its child views in a
 * FollowViewHolder tag. On every bind it fills the text, sex, VIP and temperament views, then
 * shows exactly one of three action buttons chosen by getVisitCount(). The button taps are not
 * handled here: each sends a Message with the User as obj to the Handler passed to the
 * constructor, so the owning screen decides what each tap does. Tapping the row itself opens a
 * home screen, but only while MyApplication.currentUser is set.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.util.PrefsStore;

public class FollowsAdapter extends BasePageAdapter<User> {

	/**
	 * Receives every button-tap message, so it must be non-null for the buttons to work.
	 */
	private Handler handler;

	/**
	 * value is passed straight to the three-argument BasePageAdapter constructor; context is also
	 * kept here for inflating rows and starting activities.
	 */
	public FollowsAdapter(Context context, PageList<User> pageList,
			Handler handler, String value) {

		super(context, pageList, value);
		this.handler = handler;
		this.context = context;
	}

	private Context context;

	@Override
	public View getView(int position, View convertview, ViewGroup viewgroup) {
		FollowViewHolder viewHolder = null;
		// Rows are recycled: the layout is inflated and its views looked up only when convertview
		// is null, and otherwise the holder in the tag is reused, so the binding below must reset
		// every view it may have changed.
		if (convertview == null) {
			viewHolder = new FollowViewHolder();
			// Inflating with a null parent means the root's layout params from the XML are not
			// applied.
			convertview = LayoutInflater.from(context).inflate(
					R.layout.yh_user_follows_item, null);
			viewHolder.ageText = (TextView) convertview
					.findViewById(R.id.accept_item_age_tx);
			viewHolder.nameText = (TextView) convertview
					.findViewById(R.id.accept_item_name_tx);
			viewHolder.signText = (TextView) convertview
					.findViewById(R.id.accept_item_sign_tx);
			viewHolder.cancelButton = (Button) convertview
					.findViewById(R.id.follow_item_cancle_btn);
			viewHolder.followButton = (Button) convertview
					.findViewById(R.id.follow_item_follow_btn);
			viewHolder.friendButton = (Button) convertview
					.findViewById(R.id.follow_item_friend_btn);
			viewHolder.headImage = (SimpleDraweeView) convertview
					.findViewById(R.id.accept_item_head_img);
			viewHolder.vipImage = (ImageView) convertview
					.findViewById(R.id.accept_item_vip_img);
			viewHolder.temperamentText = (TextView) convertview
					.findViewById(R.id.blacklist_item_temperament_tx);
			viewHolder.sexLayout = (LinearLayout) convertview
					.findViewById(R.id.accept_item_sex_sketch_bg_fbg);
			viewHolder.sexImage = (ImageView) convertview
					.findViewById(R.id.accept_item_sex_img);
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (FollowViewHolder) convertview.getTag();
		}

		// Final so the anonymous listeners can capture it; each bind installs new listeners, so a
		// recycled row always acts on its current user.
		final User user = getItemAt(position);
		// The avatar URL passes through CommonUtils.sanitizePrefix before Uri.parse, and
		// SimpleDraweeView loads the result.
		viewHolder.headImage.setImageURI(Uri.parse(CommonUtils
				.sanitizePrefix(user.getHeadImage())));
		// Concatenating with an empty string turns a null value into the text "null" instead of
		// throwing; ageText shows getMarriage() and signText shows getPhoto().
		viewHolder.nameText.setText("" + user.getNickname());
		viewHolder.ageText.setText("" + user.getMarriage());
		viewHolder.signText.setText("" + user.getPhoto());

		// Sex 0 picks the woman drawables and 1 the man drawables; other values set neither view.
		if (user.getSex() == 0) {
			viewHolder.sexLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_woman_b);
			viewHolder.sexImage.setImageResource(R.drawable.icon_sex_woman);
		} else if (user.getSex() == 1) {
			viewHolder.sexLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_man_b);
			viewHolder.sexImage.setImageResource(R.drawable.icon_sex_man);
		}
		// The VIP badge follows getAge(): a non-null value above 0, e.g. 3, shows it, while null,
		// 0 or a negative value hides it.
		if (user.getAge()!=null&&user.getAge()>0) {
			viewHolder.vipImage.setVisibility(View.VISIBLE);
			viewHolder.vipImage.setBackgroundResource(R.drawable.vip_label_vip);
		}else{
			viewHolder.vipImage.setVisibility(View.GONE);	
		}
		// A non-null temperament is used directly as an index into MyApplication.optionKeys, so it
		// has to lie within that array's bounds; null hides the label.
		if (user.getTemperament()!=null) {
			
			viewHolder.temperamentText.setVisibility(View.VISIBLE);
			viewHolder.temperamentText.setText(MyApplication.optionKeys[user
			                                        									.getTemperament()]);	
		}else{
			viewHolder.temperamentText.setVisibility(View.GONE);
		}
		convertview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (MyApplication.currentUser != null) {
					// The boxed ids are compared through longValue() so equal values match even
					// when the Long objects differ.
					if (user.getVipId().longValue() == MyApplication.currentUser
							.getVipId().longValue()) {
						// 如果是自己，跳转至MeHomeActivity
						intent.setClass(context, MeHomeActivity.class);
						context.startActivity(intent);
					} else {
						// For another user the vipId is saved to PrefsStore before
						// OthersHomeActivity starts; the intent itself carries no extras.
						PrefsStore.putLong(Strings.text(""),
								user.getVipId());
						intent.setClass(context, OthersHomeActivity.class);
						context.startActivity(intent);
					}
				}
			}
		});
		// All three buttons are hidden first because a recycled row may still show a different
		// one; the branch below then shows exactly one.
		viewHolder.followButton.setVisibility(View.GONE);
		viewHolder.cancelButton.setVisibility(View.GONE);
		viewHolder.friendButton.setVisibility(View.GONE);
		// getVisitCount() picks the button: 2 shows friendButton, 0 shows cancelButton, and any
		// other value, e.g. 1 or -1, shows followButton.
		if (user.getVisitCount() == 2) {// 互为粉丝
			viewHolder.friendButton.setVisibility(View.VISIBLE);
		} else if (user.getVisitCount() == 0) {// 我的关注
			viewHolder.cancelButton.setVisibility(View.VISIBLE);
		} else {// 我的粉丝
			viewHolder.followButton.setVisibility(View.VISIBLE);
		}
		// Each button sends a Message whose what code tells the handler which button was tapped
		// (friendButton 228, cancelButton 226, followButton 227) and whose obj is this row's user.
		viewHolder.friendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Message msg = handler
						.obtainMessage(228);
				msg.obj = user;
				handler.sendMessage(msg);
			}
		});
		viewHolder.cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Message msg = handler
						.obtainMessage(226);
				msg.obj = user;
				handler.sendMessage(msg);
			}
		});
		viewHolder.followButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Message msg = handler
						.obtainMessage(227);
				msg.obj = user;
				handler.sendMessage(msg);
			}
		});
		return convertview;
	}

	@Override
	public String getItemKey(User user) {
		// Each item's key is its vipId as decimal text; a null vipId gives "null".
		return "" + user.getVipId();
	}

	@Override
	public String getCacheName() {
		// The page list's cursor field serves as the cache name.
		return getPageList().cursor;
	}

	@Override
	public String getCacheTag() {
		return Strings.text("0");
	}

	/**
	 * Holds a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class FollowViewHolder {
		private TextView nameText;
		private TextView ageText;
		private TextView signText;
		private Button cancelButton;
		private Button followButton;
		private Button friendButton;
		private SimpleDraweeView headImage;
		private ImageView vipImage;
		private TextView temperamentText;
		private LinearLayout sexLayout;
		private ImageView sexImage;
	}

}
