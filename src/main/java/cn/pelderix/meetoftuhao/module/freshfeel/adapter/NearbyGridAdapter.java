/*
 * Binds a paged list of User records into the rows of a nearby-users grid, reading users at
 * consecutive indexes of pageList for each row. getView inflates the row layout once, caches its
 * child views in ViewHolder, then fills each slot's avatar, labels and distance and picks an
 * action button style and code from user fields plus shared state in CallManager and
 * MyApplication. Taps on a slot's container or button go through ItemClickListener, which posts a
 * Message to the Handler given at construction with that code, the user's list index and the User.
 * getItemKey, getCacheName and getCacheTag hand key and cache identifiers to BasePageAdapter.
 */
package cn.pelderix.meetoftuhao.module.freshfeel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;

import java.text.DecimalFormat;

/**
 * Adapter over BasePageAdapter's pageList; position in getView is a row number, and each row reads
 * users at indexes derived from it rather than one user per position.
 */
public class NearbyGridAdapter  extends BasePageAdapter<User> {
	
	/**
	 * Pixel width given to every slot container, computed once in the constructor from the device
	 * width, so it does not follow later size changes.
	 */
	private int itemWidth;

	/**
	 * Receives one Message per tap from ItemClickListener; every click on every row goes to this
	 * single handler.
	 */
	private Handler handler;

	// each row shows two users
	@Override
	public int getCount() {
		// Rounds up so an odd user count still gets a last row: 5 users give (5+1)/2 = 3 rows, 4
		// users give 2.
		return (pageList.size()+1)/2;
	}

	/**
	 * The handler must not be null, since every click calls obtainMessage on it without a check.
	 */
	public NearbyGridAdapter(Context ctx,
			PageList<User> dataPageList,String key,Handler handler) {
		super(ctx, dataPageList,key);
		this.context=ctx;
		this.handler = handler;
		
		// Half of the screen width after taking away toPixels(20); for example, a width of 1080
		// with toPixels(20) returning 60 gives (1080 - 60) / 2 = 510 pixels per slot.
		itemWidth = (MyApplication.deviceInfo.width - MyApplication.deviceInfo.toPixels(20)) / 2;
	}
	

	/**
	 * Returns the row position itself rather than a User; code that needs a user calls getItemAt
	 * with an index computed from the row.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Row ids are just positions, so they shift whenever the list above a row changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the child views of one inflated row so that recycled rows skip the findViewById
	 * lookups; one holder is built per inflated view and stored as its tag.
	 */
	public static class ViewHolder{
		public RelativeLayout leftContainer;
		public RelativeLayout centerContainer;
		public RelativeLayout rightContainer;
		public SimpleDraweeView leftAvatar;
		public SimpleDraweeView centerAvatar;
		public SimpleDraweeView rightAvatar;
		public LinearLayout leftLayout;
		public LinearLayout centerLayout;
		public LinearLayout rightLayout;
		public ImageView leftVip;
		public ImageView leftOnline;
		public ImageView leftSex;
		public TextView leftAge;
		public TextView leftDistance;
		public ImageView centerVip;
		public ImageView centerOnline;
		public ImageView centerSex;
		public TextView centerAge;
		public TextView centerDistance;
		public ImageView rightVip;
		public ImageView rightOnline;
		public ImageView rightSex;
		public TextView rightAge;
		public TextView rightDistance;
		private LinearLayout leftBtnLayout;
		private LinearLayout rightBtnLayout;
		private LinearLayout centerBtnLayout;
		private ImageView leftBtnIcon;
		private ImageView rightBtnIcon;
		private ImageView centerBtnIcon;
		private TextView leftBtnText;
		private TextView rightBtnText;
		private TextView centerBtnText;
		public TextView leftName;
		public TextView centerName;
	}
	/**
	 * Scratch fields written during each getView before the matching listener is built;
	 * ItemClickListener copies the value at construction, so a later row overwriting these fields
	 * does not change earlier rows' clicks.
	 */
	private int leftBtnType = 0;
	private int centerBtnType = 0;
	private int rightBtnType = 0;
	
	/**
	 * Builds or recycles a row view and binds the users at indexes 2*position and 2*position+1,
	 * plus the right slot described below; every button branch assigns its type field before the
	 * listener is created.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so the layout is inflated and all
		// child views are looked up once and cached in a new holder.
		if(convertView==null){
			viewHolder = new ViewHolder();
			
			// Inflated without a parent, so the layout's root parameters are not applied; the
			// container sizes are set in code just below instead.
			convertView = LayoutInflater.from(context).inflate(R.layout.yh_nearby_girdview_item, null);
			viewHolder.leftContainer = (RelativeLayout) convertView.findViewById(R.id.nearby_gird_leftRl);
			viewHolder.centerContainer = (RelativeLayout) convertView.findViewById(R.id.nearby_gird_centerRl);
			viewHolder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.nearby_gird_rightRl);
			viewHolder.leftAvatar = (SimpleDraweeView) convertView.findViewById(R.id.nearby_gird_left_Img);
			viewHolder.centerAvatar = (SimpleDraweeView) convertView.findViewById(R.id.nearby_gird_center_Img);
			viewHolder.rightAvatar = (SimpleDraweeView) convertView.findViewById(R.id.nearby_gird_right_Img);
			
			// LayoutParams sizes are in pixels, so each container is itemWidth wide and a fixed
			// 600 pixels tall whatever the screen density.
			viewHolder.leftContainer.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, 600));
			viewHolder.centerContainer.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, 600));
			viewHolder.rightContainer.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, 600));
			
			viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.nearby_gird_leftLl);
			viewHolder.centerLayout = (LinearLayout) convertView.findViewById(R.id.nearby_gird_centerLl);
			viewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.nearby_gird_rightLl);
			
			viewHolder.leftVip = (ImageView) convertView.findViewById(R.id.nearby_gird_vip_left_Img);
			viewHolder.leftOnline = (ImageView) convertView.findViewById(R.id.nearby_gird_online_left_Img);
			viewHolder.leftSex = (ImageView) convertView.findViewById(R.id.nearby_gird_sex_left_Img);
			viewHolder.leftAge = (TextView) convertView.findViewById(R.id.nearby_gird_age_left_tx);
			viewHolder.leftDistance = (TextView) convertView.findViewById(R.id.nearby_gird_distance_left_tx);
			
			viewHolder.centerVip = (ImageView) convertView.findViewById(R.id.nearby_gird_vip_center_Img);
			viewHolder.centerOnline = (ImageView) convertView.findViewById(R.id.nearby_gird_online_center_Img);
			viewHolder.centerSex = (ImageView) convertView.findViewById(R.id.nearby_gird_sex_center_Img);
			viewHolder.centerAge = (TextView) convertView.findViewById(R.id.nearby_gird_age_center_tx);
			viewHolder.centerDistance = (TextView) convertView.findViewById(R.id.nearby_gird_distance_center_tx);
			
			viewHolder.rightVip = (ImageView) convertView.findViewById(R.id.nearby_gird_vip_right_Img);
			viewHolder.rightOnline = (ImageView) convertView.findViewById(R.id.nearby_gird_online_right_Img);
			viewHolder.rightSex = (ImageView) convertView.findViewById(R.id.nearby_gird_sex_right_Img);
			viewHolder.rightAge = (TextView) convertView.findViewById(R.id.nearby_gird_age_right_tx);
			viewHolder.rightDistance = (TextView) convertView.findViewById(R.id.nearby_gird_distance_right_tx);
			
			viewHolder.leftBtnLayout = (LinearLayout) convertView.findViewById(R.id.nearby_gird_left_btn_ll);
			viewHolder.rightBtnLayout = (LinearLayout) convertView.findViewById(R.id.nearby_gird_right_btn_ll);
			viewHolder.centerBtnLayout = (LinearLayout) convertView.findViewById(R.id.nearby_gird_center_btn_ll);

			viewHolder.leftBtnIcon = (ImageView) convertView.findViewById(R.id.yh_nearby_gird_left_btn_iv);
			viewHolder.rightBtnIcon = (ImageView) convertView.findViewById(R.id.yh_nearby_gird_right_btn_iv);
			viewHolder.centerBtnIcon = (ImageView) convertView.findViewById(R.id.yh_nearby_gird_center_btn_iv);

			viewHolder.leftBtnText = (TextView) convertView.findViewById(R.id.yh_nearby_gird_left_btn_tv);
			viewHolder.rightBtnText = (TextView) convertView.findViewById(R.id.yh_nearby_gird_right_btn_tv);
			viewHolder.centerBtnText = (TextView) convertView.findViewById(R.id.yh_nearby_gird_center_btn_tv);
			
			viewHolder.leftName = (TextView) convertView.findViewById(R.id.nearby_gird_left_name);
			viewHolder.centerName = (TextView) convertView.findViewById(R.id.nearby_gird_center_name);
			
			// Storing the holder as the tag is what lets the else branch below find it again when
			// this view is recycled.
			convertView.setTag(viewHolder);
		}else{
			// A recycled view keeps every visibility, image and listener from its previous
			// binding, so each slot below must set all of them again or show stale data.
			viewHolder = (ViewHolder) convertView.getTag();
		}		
		
		//setLeft
		int leftIndex = position*2;
		// The left index is always below pageList.size() because getCount rounds up, e.g. row 2 of
		// 5 users uses index 4.
		User leftUser = getItemAt(leftIndex);
		// Fresco's SimpleDraweeView loads the avatar asynchronously from the parsed URI, which
		// replaces any image request left on a recycled row.
		viewHolder.leftAvatar.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(leftUser.getHeadImage())));

		// The value returned by getAge, held in isVip, decides the vip label: a positive number
		// shows it, null or zero or below hides it.
		Integer isVip = leftUser.getAge();
		if(isVip!=null&&isVip>0){
			viewHolder.leftVip.setVisibility(View.VISIBLE);
			viewHolder.leftVip.setBackgroundResource(R.drawable.vip_label_vip);
		}else{
			viewHolder.leftVip.setVisibility(View.GONE);
		}
		// getIncome must be non-null here because equals is called on it; 1 shows the online icon,
		// 2 the offline icon, and any other value hides the icon.
		if(leftUser.getIncome().equals(1)){
			viewHolder.leftOnline.setVisibility(View.VISIBLE);
			viewHolder.leftOnline.setImageResource(R.drawable.icon_online);
		}else if(leftUser.getIncome().equals(2)){
			viewHolder.leftOnline.setVisibility(View.VISIBLE);
			viewHolder.leftOnline.setImageResource(R.drawable.icon_offline);
		}else{
			viewHolder.leftOnline.setVisibility(View.GONE);
		}
		// A sex of 0 picks the woman icon and any other value the man icon.
		if(leftUser.getSex()==0){
			viewHolder.leftSex.setImageResource(R.drawable.icon_nearby_woman);
		}else{
			viewHolder.leftSex.setImageResource(R.drawable.icon_sex_man);
		}
		// Concatenating with an empty string turns whatever getMarriage returns into text,
		// including null, which shows as the word null.
		viewHolder.leftAge.setText(""+leftUser.getMarriage());
		// One formatter, built from the pattern returned by Strings.text, is shared by all three
		// slots of this row.
		DecimalFormat df = new DecimalFormat(Strings.text(""));
		// The distance is divided by 1000 before formatting, so a value of 2500 is formatted as
		// 2.5 and then given the suffix from Strings.text.
		viewHolder.leftDistance.setText(df.format(leftUser.getDistance().doubleValue() / 1000.0) + Strings.text(""));
		viewHolder.leftName.setText(leftUser.getNickname());

		// Tapping anywhere on the slot container always posts code 35 with this user's index,
		// whatever the button type chosen below.
		viewHolder.leftContainer.setOnClickListener(new ItemClickListener(35, leftIndex,0,leftUser));
		// Users with a positive id follow a different decision tree from users whose id is null or
		// not positive; the null check comes first so the comparison never unboxes a null.
		if (leftUser.getUserId()!=null && leftUser.getUserId() > 0) {
			// When CallManager reports the plugin ready and MyApplication has a valid profile, the
			// button shows the voice icon and code 41; this check wins over every user field in
			// this branch.
			if(CallManager.isPluginReady() && MyApplication.hasValidProfile()){
				viewHolder.leftBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
				viewHolder.leftBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
				viewHolder.leftBtnIcon.setVisibility(View.VISIBLE);
				viewHolder.leftBtnText.setText(Strings.text(""));
				viewHolder.leftBtnIcon.setImageResource(R.drawable.icon_voice_commun);
				leftBtnType = 41;
			} else if (MyApplication.userConfig != null && MyApplication.userConfig.getFansCount()==1) {
				// A positive age limit gives the talk background with no icon and code 33.
				if (leftUser.getAgeLimit() > 0) {
					viewHolder.leftBtnLayout.setBackgroundResource(R.drawable.nearby_btn_talk);
					viewHolder.leftBtnText.setText(Strings.text(""));
					viewHolder.leftBtnText.setTextColor(context.getResources().getColor(R.color.subject_color));
					viewHolder.leftBtnIcon.setVisibility(View.GONE);
					leftBtnType = 33;
				} else if (leftUser.getAgeLimit() == 0 && leftUser.getAuditStatus() == 1) {
					viewHolder.leftBtnLayout.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
					viewHolder.leftBtnText.setText(Strings.text(""));
					viewHolder.leftBtnText.setTextColor(context.getResources().getColor(R.color.font_gray));
					viewHolder.leftBtnIcon.setVisibility(View.GONE);
					leftBtnType = 0;
				} else {
					// Only the text and icon change here, so the background, text colour and icon
					// visibility stay as the recycled row last set them; the code is 34.
					viewHolder.leftBtnText.setText(Strings.text(""));
					viewHolder.leftBtnIcon.setImageResource(R.drawable.icon_greet_yellow);
					leftBtnType = 34;
				}
			} else {
				// Neither the voice check nor the fans-count check passed, so the button gets the
				// yellow background, the small data icon and code 32.
				viewHolder.leftBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
				viewHolder.leftBtnText.setText(Strings.text(""));
				viewHolder.leftBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
				viewHolder.leftBtnIcon.setImageResource(R.drawable.icon_data_small);
				viewHolder.leftBtnIcon.setVisibility(View.VISIBLE);
				leftBtnType = 32;
			}
		} else {
			// For users without a positive id the age limit and audit status are tested first, and
			// the voice check is repeated inside each case so that it can still turn the button
			// into code 41.
			if (leftUser.getAgeLimit() > 0) {
				// The voice option overrides the talk option: the same user gets 41 when the
				// plugin and profile are ready and 33 otherwise.
				if(CallManager.isPluginReady() && MyApplication.hasValidProfile()){
					viewHolder.leftBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
					viewHolder.leftBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
					viewHolder.leftBtnIcon.setVisibility(View.VISIBLE);
					viewHolder.leftBtnText.setText(Strings.text(""));
					viewHolder.leftBtnIcon.setImageResource(R.drawable.icon_voice_commun);
					leftBtnType = 41;
				}else {
					viewHolder.leftBtnLayout.setBackgroundResource(R.drawable.nearby_btn_talk);
					viewHolder.leftBtnText.setText(Strings.text(""));
					viewHolder.leftBtnText.setTextColor(context.getResources().getColor(R.color.subject_color));
					viewHolder.leftBtnIcon.setVisibility(View.GONE);
					leftBtnType = 33;
				}
			} else if (leftUser.getAgeLimit() == 0 && leftUser.getAuditStatus() == 1) {
				if(CallManager.isPluginReady() && MyApplication.hasValidProfile()){
					viewHolder.leftBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
					viewHolder.leftBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
					viewHolder.leftBtnIcon.setVisibility(View.VISIBLE);
					viewHolder.leftBtnText.setText(Strings.text(""));
					viewHolder.leftBtnIcon.setImageResource(R.drawable.icon_voice_commun);
					leftBtnType = 41;
				}else {
					viewHolder.leftBtnLayout.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
					viewHolder.leftBtnText.setText(Strings.text(""));
					viewHolder.leftBtnText.setTextColor(context.getResources().getColor(R.color.font_gray));
					viewHolder.leftBtnIcon.setVisibility(View.GONE);
					leftBtnType = 0;
				}
			} else {
				// Every remaining user gets the yellow background and a visible icon before the
				// voice check, so only the text, icon image and code differ between 41 and 34.
				viewHolder.leftBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
				viewHolder.leftBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
				viewHolder.leftBtnIcon.setVisibility(View.VISIBLE);
				if(CallManager.isPluginReady() && MyApplication.hasValidProfile()){
					viewHolder.leftBtnText.setText(Strings.text(""));
					viewHolder.leftBtnIcon.setImageResource(R.drawable.icon_voice_commun);
					leftBtnType = 41;
				}else {
					viewHolder.leftBtnText.setText(Strings.text(""));
					viewHolder.leftBtnIcon.setImageResource(R.drawable.icon_greet_yellow);
					leftBtnType = 34;
				}
			}
		}

		// The code chosen above is captured now; tapping the button posts it with the left index
		// and user.
		viewHolder.leftBtnLayout.setOnClickListener(new ItemClickListener(leftBtnType, leftIndex,0,leftUser));
		
		//setCenter
		int centerIndex = leftIndex + 1;
		// With an odd user count the last row has no second user, e.g. row 2 of 5 users has center
		// index 5, which is not below 5.
		if(centerIndex >= pageList.size()) {
			// INVISIBLE rather than GONE keeps the empty slot's space, so the left slot keeps its
			// width; the center container's old click listener and button listener are left as the
			// recycled row had them.
			viewHolder.centerLayout.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.centerLayout.setVisibility(View.VISIBLE);
			// Binds the second user with the same rules as the left slot: vip label from getAge,
			// online icon from getIncome, sex icon, getMarriage text, distance and nickname.
			User centerUser = getItemAt(centerIndex);
			viewHolder.centerAvatar.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(centerUser.getHeadImage())));
			
			Integer isVip1 = centerUser.getAge();
			if(isVip1!=null&&isVip1>0){
				viewHolder.centerVip.setVisibility(View.VISIBLE);
				viewHolder.centerVip.setBackgroundResource(R.drawable.vip_label_vip);
			}else{
				viewHolder.centerVip.setVisibility(View.GONE);
			}
			
			if(centerUser.getIncome().equals(1)){
				viewHolder.centerOnline.setVisibility(View.VISIBLE);
				viewHolder.centerOnline.setImageResource(R.drawable.icon_online);
			}else if(centerUser.getIncome().equals(2)){
				viewHolder.centerOnline.setVisibility(View.VISIBLE);
				viewHolder.centerOnline.setImageResource(R.drawable.icon_offline);
			}else{
				viewHolder.centerOnline.setVisibility(View.GONE);
			}
			
			if(centerUser.getSex()==0){
				viewHolder.centerSex.setImageResource(R.drawable.icon_nearby_woman);
			}else{
				viewHolder.centerSex.setImageResource(R.drawable.icon_sex_man);
			}
			viewHolder.centerAge.setText(""+centerUser.getMarriage());

			// Reuses the row's formatter, so the center distance uses the same pattern and divisor
			// of 1000 as the left one.
			viewHolder.centerDistance.setText(df.format(centerUser.getDistance().doubleValue() / 1000.0) + Strings.text(""));
			viewHolder.centerName.setText(centerUser.getNickname());
			// As on the left, the container always posts code 35, here with the center index.
			viewHolder.centerContainer.setOnClickListener(new ItemClickListener(35, centerIndex,0,centerUser));
			// Same decision tree as the left button, writing centerBtnType: positive ids check
			// voice, then fans count 1, then fall back to 32; other ids check age limit and audit
			// status, each with its own voice override.
			if (centerUser.getUserId()!=null && centerUser.getUserId() > 0) {
				if(CallManager.isPluginReady() && MyApplication.hasValidProfile()){
					viewHolder.centerBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
					viewHolder.centerBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
					viewHolder.centerBtnIcon.setVisibility(View.VISIBLE);
					viewHolder.centerBtnText.setText(Strings.text(""));
					viewHolder.centerBtnIcon.setImageResource(R.drawable.icon_voice_commun);
					centerBtnType = 41;
				} else if (MyApplication.userConfig != null && MyApplication.userConfig.getFansCount()==1) {
					if (centerUser.getAgeLimit() > 0) {
						viewHolder.centerBtnLayout.setBackgroundResource(R.drawable.nearby_btn_talk);
						viewHolder.centerBtnText.setText(Strings.text(""));
						viewHolder.centerBtnText.setTextColor(context.getResources().getColor(R.color.subject_color));
						viewHolder.centerBtnIcon.setVisibility(View.GONE);
						centerBtnType = 33;
					} else if (centerUser.getAgeLimit() == 0 && centerUser.getAuditStatus() == 1) {
						viewHolder.centerBtnLayout.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
						viewHolder.centerBtnText.setText(Strings.text(""));
						viewHolder.centerBtnText.setTextColor(context.getResources().getColor(R.color.font_gray));
						viewHolder.centerBtnIcon.setVisibility(View.GONE);
						centerBtnType = 0;
					} else {
						viewHolder.centerBtnText.setText(Strings.text(""));
						viewHolder.centerBtnIcon.setImageResource(R.drawable.icon_greet_yellow);
						centerBtnType = 34;
					}
				} else {
					viewHolder.centerBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
					viewHolder.centerBtnText.setText(Strings.text(""));
					viewHolder.centerBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
					viewHolder.centerBtnIcon.setImageResource(R.drawable.icon_data_small);
					viewHolder.centerBtnIcon.setVisibility(View.VISIBLE);
					centerBtnType = 32;
				}
			} else {
				if (centerUser.getAgeLimit() > 0) {
					if(CallManager.isPluginReady() && MyApplication.hasValidProfile()){
						viewHolder.centerBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
						viewHolder.centerBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
						viewHolder.centerBtnIcon.setVisibility(View.VISIBLE);
						viewHolder.centerBtnText.setText(Strings.text(""));
						viewHolder.centerBtnIcon.setImageResource(R.drawable.icon_voice_commun);
						centerBtnType = 41;
					}else {
						viewHolder.centerBtnLayout.setBackgroundResource(R.drawable.nearby_btn_talk);
						viewHolder.centerBtnText.setText(Strings.text(""));
						viewHolder.centerBtnText.setTextColor(context.getResources().getColor(R.color.subject_color));
						viewHolder.centerBtnIcon.setVisibility(View.GONE);
						centerBtnType = 33;
					}
				} else if (centerUser.getAgeLimit() == 0 && centerUser.getAuditStatus() == 1) {
					if(CallManager.isPluginReady() && MyApplication.hasValidProfile()){
						viewHolder.centerBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
						viewHolder.centerBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
						viewHolder.centerBtnIcon.setVisibility(View.VISIBLE);
						viewHolder.centerBtnText.setText(Strings.text(""));
						viewHolder.centerBtnIcon.setImageResource(R.drawable.icon_voice_commun);
						centerBtnType = 41;
					}else {
						viewHolder.centerBtnLayout.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
						viewHolder.centerBtnText.setText(Strings.text(""));
						viewHolder.centerBtnText.setTextColor(context.getResources().getColor(R.color.font_gray));
						viewHolder.centerBtnIcon.setVisibility(View.GONE);
						centerBtnType = 0;
					}
				} else {
					viewHolder.centerBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
					viewHolder.centerBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
					viewHolder.centerBtnIcon.setVisibility(View.VISIBLE);
					if(CallManager.isPluginReady() && MyApplication.hasValidProfile()){
						viewHolder.centerBtnText.setText(Strings.text(""));
						viewHolder.centerBtnIcon.setImageResource(R.drawable.icon_voice_commun);
						centerBtnType = 41;
					}else {
						viewHolder.centerBtnText.setText(Strings.text(""));
						viewHolder.centerBtnIcon.setImageResource(R.drawable.icon_greet_yellow);
						centerBtnType = 34;
					}
				}
			}

			// Captures centerBtnType for this user; it is only created when the center slot has a
			// user.
			viewHolder.centerBtnLayout.setOnClickListener(new ItemClickListener(centerBtnType, centerIndex,0,centerUser));
		}
		
		//setRight
		int rightIndex = leftIndex + 2;
		// The right slot reads index 2*position+2, which is also the left index of the next row;
		// for 5 users, row 0 reads index 2, the same user that row 1 shows on the left.
		if(rightIndex >= pageList.size()) {
			// When the index is past the end the right layout is hidden and none of the right-slot
			// views are rebound.
			viewHolder.rightLayout.setVisibility(View.GONE);
		}else{
			viewHolder.rightLayout.setVisibility(View.GONE);
			// Binds the right user with the left slot's rules, except that a sex of 0 uses the
			// icon_sex_woman drawable and no nickname is set, since the holder has no right name
			// view.
			User rightUser = getItemAt(rightIndex);
			viewHolder.rightAvatar.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(rightUser.getHeadImage())));
			
			Integer isVip2 = rightUser.getAge();
			if(isVip2!=null&&isVip2>0){
				viewHolder.rightVip.setVisibility(View.VISIBLE);
				viewHolder.rightVip.setBackgroundResource(R.drawable.vip_label_vip);
			}else{
				viewHolder.rightVip.setVisibility(View.GONE);
			}
			
			// As on the left, getIncome must be non-null; 1 and 2 select the online and offline
			// icons.
			if(rightUser.getIncome().equals(1)){
				viewHolder.rightOnline.setVisibility(View.VISIBLE);
				viewHolder.rightOnline.setImageResource(R.drawable.icon_online);
			}else if(rightUser.getIncome().equals(2)){
				viewHolder.rightOnline.setVisibility(View.VISIBLE);
				viewHolder.rightOnline.setImageResource(R.drawable.icon_offline);
			}else{
				viewHolder.rightOnline.setVisibility(View.GONE);
			}
			
			if(rightUser.getSex()==0){
				viewHolder.rightSex.setImageResource(R.drawable.icon_sex_woman);
			}else{
				viewHolder.rightSex.setImageResource(R.drawable.icon_sex_man);
			}
			viewHolder.rightAge.setText(""+rightUser.getMarriage());
			viewHolder.rightDistance.setText(df.format(rightUser.getDistance().doubleValue() / 1000.0) + Strings.text(""));
			// The right container posts code 35 with the right index, the same code as the other
			// two containers.
			viewHolder.rightContainer.setOnClickListener(new ItemClickListener(35, rightIndex,0,rightUser));
			// Same decision tree as the other two buttons, producing 41, 33, 0, 34 or 32 into
			// rightBtnType.
			if (rightUser.getUserId()!=null && rightUser.getUserId() > 0) {
				if(CallManager.isPluginReady() && MyApplication.hasValidProfile()){
					viewHolder.rightBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
					viewHolder.rightBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
					viewHolder.rightBtnIcon.setVisibility(View.VISIBLE);
					viewHolder.rightBtnText.setText(Strings.text(""));
					viewHolder.rightBtnIcon.setImageResource(R.drawable.icon_voice_commun);
					rightBtnType = 41;
				} else if (MyApplication.userConfig != null && MyApplication.userConfig.getFansCount()==1) {
					if (rightUser.getAgeLimit() > 0) {
						viewHolder.rightBtnLayout.setBackgroundResource(R.drawable.nearby_btn_talk);
						viewHolder.rightBtnText.setText(Strings.text(""));
						viewHolder.rightBtnText.setTextColor(context.getResources().getColor(R.color.subject_color));
						viewHolder.rightBtnIcon.setVisibility(View.GONE);
						rightBtnType = 33;
					} else if (rightUser.getAgeLimit() == 0 && rightUser.getAuditStatus() == 1) {
						viewHolder.rightBtnLayout.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
						viewHolder.rightBtnText.setText(Strings.text(""));
						viewHolder.rightBtnText.setTextColor(context.getResources().getColor(R.color.font_gray));
						viewHolder.rightBtnIcon.setVisibility(View.GONE);
						rightBtnType = 0;
					} else {
						viewHolder.rightBtnText.setText(Strings.text(""));
						viewHolder.rightBtnIcon.setImageResource(R.drawable.icon_greet_yellow);
						rightBtnType = 34;
					}
				} else {
					viewHolder.rightBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
					viewHolder.rightBtnText.setText(Strings.text(""));
					viewHolder.rightBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
					viewHolder.rightBtnIcon.setImageResource(R.drawable.icon_data_small);
					viewHolder.rightBtnIcon.setVisibility(View.VISIBLE);
					rightBtnType = 32;
				}
			} else {
				if (rightUser.getAgeLimit() > 0) {
					if(CallManager.isPluginReady() && MyApplication.hasValidProfile()){
						viewHolder.rightBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
						viewHolder.rightBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
						viewHolder.rightBtnIcon.setVisibility(View.VISIBLE);
						viewHolder.rightBtnText.setText(Strings.text(""));
						viewHolder.rightBtnIcon.setImageResource(R.drawable.icon_voice_commun);
						rightBtnType = 41;
					}else {
						viewHolder.rightBtnLayout.setBackgroundResource(R.drawable.nearby_btn_talk);
						viewHolder.rightBtnText.setText(Strings.text(""));
						viewHolder.rightBtnText.setTextColor(context.getResources().getColor(R.color.subject_color));
						viewHolder.rightBtnIcon.setVisibility(View.GONE);
						rightBtnType = 33;
					}
				} else if (rightUser.getAgeLimit() == 0 && rightUser.getAuditStatus() == 1) {
					if(CallManager.isPluginReady() && MyApplication.hasValidProfile()){
						viewHolder.rightBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
						viewHolder.rightBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
						viewHolder.rightBtnIcon.setVisibility(View.VISIBLE);
						viewHolder.rightBtnText.setText(Strings.text(""));
						viewHolder.rightBtnIcon.setImageResource(R.drawable.icon_voice_commun);
						rightBtnType = 41;
					}else  {
						viewHolder.rightBtnLayout.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
						viewHolder.rightBtnText.setText(Strings.text(""));
						viewHolder.rightBtnText.setTextColor(context.getResources().getColor(R.color.font_gray));
						viewHolder.rightBtnIcon.setVisibility(View.GONE);
						rightBtnType = 0;
					}
				} else {
					viewHolder.rightBtnLayout.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
					viewHolder.rightBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
					viewHolder.rightBtnIcon.setVisibility(View.VISIBLE);
					if(CallManager.isPluginReady() && MyApplication.hasValidProfile()){

						viewHolder.rightBtnText.setText(Strings.text(""));
						viewHolder.rightBtnIcon.setImageResource(R.drawable.icon_voice_commun);
						rightBtnType = 41;
					}else {
						viewHolder.rightBtnText.setText(Strings.text(""));
						viewHolder.rightBtnIcon.setImageResource(R.drawable.icon_greet_yellow);
						rightBtnType = 34;
					}
				}
			}

			// Captures rightBtnType together with the right index and user for the button tap.
			viewHolder.rightBtnLayout.setOnClickListener(new ItemClickListener(rightBtnType, rightIndex,0,rightUser));
		}

		return convertView;
	}

	/**
	 * Inner class so that onClick can reach the adapter's handler; each instance fixes its code,
	 * index and user when the row is bound.
	 */
	class ItemClickListener implements View.OnClickListener{
		int msgWhat = 0;
		User user;
		int position;
		/**
		 * requestCode is accepted but not stored; the message's second argument is always 0.
		 */
		public ItemClickListener(int what,int position,int requestCode,User user){
			this.msgWhat = what;
			this.user = user;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// what carries the action code (35 for containers, 41, 34, 33, 32 or 0 for buttons),
			// arg1 the user's index in pageList and obj the User; sendToTarget delivers it on the
			// handler's thread.
			handler.obtainMessage(msgWhat, this.position, 0, this.user).sendToTarget();
		}
	}

	@Override
	public String getItemKey(User item) {
		// Concatenation turns the result of getVipId into a string; a null object would give the
		// text null, so users with null ids would share one key.
		return ""+item.getVipId();
	}


	@Override
	public String getCacheName() {
		// The cache name comes from the current page list's cursor field, so it follows whatever
		// cursor pageList holds at call time.
		return this.getPageList().cursor;
	}


	@Override
	public String getCacheTag() {
		// Returns the same tag on every call, built by Strings.text from a fixed argument.
		return Strings.text("0");
	}
}
