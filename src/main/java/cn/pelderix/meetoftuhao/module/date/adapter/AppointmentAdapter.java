/*
 * Binds a list of appointment messages to list rows of three kinds: a normal appointment card, a
 * horizontally paged strip of date themes with dot indicators, and an ad card. getItemViewType
 * picks the kind from each message's note. getView then inflates or reuses the matching layout,
 * caches its child views in a holder kept as the row's tag, and fills it from the message. Row
 * clicks, date-button taps, long presses and ad taps are posted to the supplied Handler as Message
 * objects with numeric what codes; avatar and address taps start activities directly. Theme text
 * widths come from the screen width read from MyApplication.deviceInfo in the constructor.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Ad;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.DateFormatter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.Logger;
import frame.util.PrefsStore;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class AppointmentAdapter extends BaseAdapter {

	/**
	 * Backing list read by every adapter method; it is not null after construction because a null
	 * argument becomes an empty list and setItems ignores null.
	 */
	private List<AppointmentMessage> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Target for every event this adapter posts; the owner decides what each what code means.
	 */
	private Handler handler;
	/**
	 * Avatar URL of the most recently bound normal row; it is overwritten on each bind.
	 */
	private String imageUrl;
	private int screenWidth;
	private int itemWidth;
	private int spacing;
	/**
	 * Character count from the latest breakText call on the second theme line; shared by all rows,
	 * so it is only meaningful inside one getView pass.
	 */
	private int breakIndex;
	/**
	 * Pixel width of the doWhatView text, subtracted from the first theme line's width budget.
	 */
	private float textWidth;
	/**
	 * Extra pixels added to the second and third theme line widths, set in the constructor from
	 * the screen width.
	 */
	private int extraWidth;
	/**
	 * Type codes run from 0 with no gap, and getViewTypeCount returns typeUnknown (3), so ListView
	 * keeps one recycling pool for each of the three row kinds.
	 */
	private final int typeNormal = 0;
	private final int typeTheme = 1;
	private final int typeAd = 2;
	private final int typeUnknown = 3;

	public AppointmentAdapter(Context context,
			List<AppointmentMessage> items, Handler handler) {
		this.handler = handler;
		// A null list is replaced so getCount and getView can call items without null checks.
		this.items = items == null ? new ArrayList<AppointmentMessage>()
				: items;
		this.context = context;
        inflater = LayoutInflater.from(context);
		screenWidth = MyApplication.deviceInfo.width;
		// The division inside the parentheses is integer division and runs first: for example
		// toPixels(90) = 600 gives 600 / 288 = 2, and a height of 1920 then gives 3840.
		itemWidth = MyApplication.deviceInfo.height * (MyApplication.deviceInfo
				.toPixels(90) / 288);
        extraWidth = screenWidth * 0;
	}

    @Override
    public int getItemViewType(int position) {
        // Compares the message note against two looked-up texts in order. The first match gives
        // the theme pager row, the second gives the ad row, and anything else gives the normal
        // card.
        return Strings.text("").equals(items.get(position).getNote()) ? typeTheme :
                Strings.text("").equals(items.get(position).getNote()) ? typeAd :
                typeNormal;
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than every value getItemViewType returns, or ListView's recycler would
        // index outside its type pools.
        return typeUnknown;
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ThemePushHolder themeHolder = null;
        AdHolder adHolder = null;
        int type = getItemViewType(position);
        // A fresh view is inflated only when ListView has no recycled view of this type. The
        // holder is created here and kept as the tag.
        if (convertView == null) {
            switch (type){
                case typeNormal:
                    // Inflated with a null parent, so the root layout parameters in the XML are
                    // not resolved against the list. The ad row passes parent with false instead.
                    convertView = inflater.inflate(R.layout.yh_city_date_list_item, null);
                    holder = new ViewHolder();
                    holder.msgLayout = (LinearLayout) convertView
                            .findViewById(R.id.dateList_item_msg_ll);
                    holder.tagView = (TextView) convertView.findViewById(R.id.dateList_item_tag);
                    holder.outLayout = (LinearLayout) convertView
                            .findViewById(R.id.dateList_item_out_ll);
                    holder.headImage = (SimpleDraweeView) convertView
                            .findViewById(R.id.dateList_item_head_img);
                    holder.nickNameView = (TextView) convertView
                            .findViewById(R.id.dateList_item_nickName_tx);
                    holder.auditView = (TextView)convertView.findViewById(R.id.dateList_item_audit_tv);
                    holder.themeOneView = (TextView) convertView
                            .findViewById(R.id.dateList_item_theme_one_tx);
                    holder.themeTwoView = (TextView) convertView
                            .findViewById(R.id.dateList_item_theme_two_tx);
                    holder.timeView = (TextView) convertView.findViewById(R.id.dateList_item_time_tx);
                    holder.addressView = (TextView) convertView
                            .findViewById(R.id.dateList_item_adress_tx);
                    holder.doWhatView = (TextView) convertView
                            .findViewById(R.id.dateList_item_doWhat_tx);
                    holder.goldNumView = (TextView) convertView
                            .findViewById(R.id.dateList_item_goldNum_tx);
                    holder.replyNumView = (TextView) convertView
                            .findViewById(R.id.dateList_item_replyNum_tx);
                    holder.sexImage = (ImageView) convertView.findViewById(R.id.dateList_item_sex_img);
                    holder.ageView = (TextView) convertView.findViewById(R.id.dateList_item_age_tx);
                    holder.vipImage = (ImageView) convertView
                            .findViewById(R.id.dateList_item_vipLevel_img);
                    holder.distanceView = (TextView) convertView
                            .findViewById(R.id.dateList_item_distance_tx);
                    holder.carImage = (ImageView) convertView.findViewById(R.id.dateList_item_car_img);
                    holder.browseNumView = (TextView) convertView
                            .findViewById(R.id.dateList_item_browseNum);
                    holder.commentsNumView = (TextView) convertView
                            .findViewById(R.id.dateList_item_commentsNum);
                    holder.ratingBar = (RatingBar) convertView.findViewById(R.id.dateList_item_rb);
                    holder.lowRatingBar = (RatingBar) convertView
                            .findViewById(R.id.dateList_item_low_rb);
                    holder.sketchBgLayout = (LinearLayout) convertView
                            .findViewById(R.id.dateList_item_sketch_bg_fbg);
                    holder.goldNumBgLayout = (LinearLayout) convertView
                            .findViewById(R.id.dateList_item_goldNum_bg_ll);
                    holder.hasVideoLayout = (LinearLayout) convertView
                            .findViewById(R.id.dateList_item_hasvideo_ly);
                    holder.dateImgLayout = (RelativeLayout) convertView
                            .findViewById(R.id.dateList_item_dateImg_rl);
                    holder.dateImage = (SimpleDraweeView) convertView
                            .findViewById(R.id.dateList_item_date_img);
                    holder.contentView = (TextView) convertView.findViewById(R.id.dateList_item_content_tx);
                    holder.contentLayout = (LinearLayout) convertView
                            .findViewById(R.id.dateList_item_content_ll);
                    holder.outRelative = (RelativeLayout) convertView.findViewById(R.id.dateList_item_out_rl);
                    holder.bottomLayout = (RelativeLayout) convertView
                            .findViewById(R.id.dateList_item_bottom_rl);
                    holder.themeThreeView = (TextView) convertView
                            .findViewById(R.id.dateList_item_theme_three_tx);
                    holder.carThreeImage = (ImageView) convertView
                            .findViewById(R.id.dateList_item_car_three_img);
                    holder.themeThreeGlobalLayout = (LinearLayout) convertView
                            .findViewById(R.id.date_Theme_three_global_ll);
                    holder.dateBtnLayout = (LinearLayout)convertView.findViewById(R.id.dateList_item_date_btn_new);
                    holder.dateTextView = (TextView)convertView.findViewById(R.id.dateList_item_date_text_new);
                    holder.iconImage = (ImageView)convertView.findViewById(R.id.dateList_item_iv);
                    holder.itemView = convertView.findViewById(R.id.dateList_item_view);
                    // 照片展示layout
                    RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(itemWidth,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    // Keeping the holder as the tag lets recycled rows skip every findViewById
                    // call.
                    convertView.setTag(holder);
                    break;
                case typeTheme:
                    convertView = inflater.inflate(R.layout.yh_date_list_theme_push_viewpager, null);
                    themeHolder = new ThemePushHolder();
                    themeHolder.container = (RelativeLayout) convertView.findViewById(R.id.dateList_item_theme_rl);
                    themeHolder.viewPager = (ViewPager) convertView.findViewById(R.id.dateList_item_theme_viewpager);
                    themeHolder.dotsLayout = (LinearLayout)convertView.findViewById(R.id.dateList_item_themes_dot_ly);
                    convertView.setTag(themeHolder);
                    break;
                case typeAd:
                    convertView = inflater.inflate(R.layout.yh_date_list_ad_push_item, parent, false);
                    adHolder = new AdHolder();
                    adHolder.headImage = (SimpleDraweeView)convertView.findViewById(R.id.yh_date_ads_head_img);
                    adHolder.nameView = (TextView)convertView.findViewById(R.id.yh_date_ads_name_tv);
                    adHolder.descView = (TextView)convertView.findViewById(R.id.yh_date_ads_description_tv);
                    convertView.setTag(adHolder);
                    break;
            }
        }else{
            // The casts hold because ListView only hands back a convertView created for the same
            // view type.
            switch (type){
                case typeNormal:
                    holder = (ViewHolder)convertView.getTag();
                    break;
                case typeTheme:
                    themeHolder = (ThemePushHolder)convertView.getTag();
                    break;
                case typeAd:
                    adHolder = (AdHolder)convertView.getTag();
                    break;
            }
        }
        // Final so the anonymous listeners below capture the message bound in this call.
        final AppointmentMessage message = items.get(position);
        switch (type){
            case typeNormal:
                // Row tap posts what 35 with the message as obj. It is set on each bind so a
                // recycled view never reports the row it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.obtainMessage(35,
                                message).sendToTarget();
                    }
                });
                // A visit count of exactly 1 takes priority over gender. A null gender with any
                // other count hides the button.
                if (message.getVisitCount() != null && message.getVisitCount().intValue() == 1) {
                    holder.dateBtnLayout.setVisibility(View.VISIBLE);
                    holder.dateTextView.setText(Strings.text(""));
                    holder.dateBtnLayout
                            .setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
                } else if (message.getGender() != null) {
                    holder.dateBtnLayout.setVisibility(View.VISIBLE);
                    // Each gender code from 0 to 6 sets its own label, and code 0 alone gets the
                    // yellow background. Other codes keep the button visible without setting its
                    // text or background here.
                    switch (message.getGender().intValue()) {
                        case 0:
                            holder.dateTextView.setText(Strings.text(""));
                            holder.dateBtnLayout
                                    .setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
                            break;
                        case 1:
                            holder.dateTextView.setText(Strings.text(""));
                            holder.dateBtnLayout
                                    .setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
                            break;
                        case 2:
                            holder.dateTextView.setText(Strings.text(""));
                            holder.dateBtnLayout
                                    .setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
                            break;
                        case 3:
                            holder.dateTextView.setText(Strings.text(""));
                            holder.dateBtnLayout
                                    .setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            holder.dateTextView.setText(Strings.text(""));
                            holder.dateBtnLayout
                                    .setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
                            break;
                    }
                } else {
                    holder.dateBtnLayout.setVisibility(View.GONE);
                }
                // Logs, then posts what 36 with the row position boxed as an Integer in obj.
                holder.dateBtnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger
                                .log(Strings
                                                .text(""),
                                        Strings
                                                .text(""));
                        handler.obtainMessage(
                                36,
                                Integer.valueOf(position)).sendToTarget();
                    }
                });
                // Long press posts what 10 with the position in arg1 and the message in obj.
                // Returning true consumes the gesture so the normal click does not also fire.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        handler.obtainMessage(10,
                                position, 0, message).sendToTarget();
                        return true;
                    }
                });
                // getStatus must not be null: unboxing a null Integer throws NullPointerException.
                // Status 1 shows the video marker.
                if (message.getStatus().intValue() == 1) {
                    holder.hasVideoLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.hasVideoLayout.setVisibility(View.GONE);
                }

                // The summary is used as an image URL after sanitizePrefix; a null summary hides
                // the whole image area.
                String images = message.getSummary();
                if (images != null) {
                    holder.dateImage.setImageURI(Uri
                            .parse(CommonUtils.sanitizePrefix(images)));
                    holder.dateImgLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.dateImgLayout.setVisibility(View.GONE);
                }
                // Measures the current doWhatView text. That text is not set in this method, so it
                // is whatever the view already holds.
                textWidth = (float) measureText2(holder.doWhatView, holder.doWhatView
                        .getText().toString());
                // Example: screen width 1080, measured text 200 and toPixels(174) = 522 give 1080
                // - 200 - 522 = 358 pixels for the first line; with toPixels(166) = 498 the second
                // line gets 582.
                int themeOneTextWidth = (int) (screenWidth - textWidth - MyApplication.deviceInfo
                        .toPixels(174));
                int themeTwoTextWidth = screenWidth - MyApplication.deviceInfo
                        .toPixels(166);
                spacing = MyApplication.deviceInfo.toPixels(164);
                // The category is appended after a tab so it flows on the same text run as the
                // avatar string when split across lines.
                String category = String.valueOf(message.getCategory());
                String avatar = message.getAvatar();
                if (!TextUtils.isEmpty(category)){
                    avatar = avatar + "\t" + category;
                }
                Paint themeOnePaint = holder.themeOneView.getPaint();
                // breakText with measureForwards true returns how many leading characters fit in
                // the width. Those characters fill line one and the rest go on to line two.
                int start = themeOnePaint.breakText(avatar, true, themeOneTextWidth, null);
                String themeOneStr = avatar.substring(0, start);
                String themeTwoStr = avatar.substring(start, avatar.length());

                breakIndex = themeOnePaint.breakText(themeTwoStr, true, themeTwoTextWidth, null);
                // When the whole remainder fits in the second width, the third line is hidden and
                // only two lines are shown.
                if (breakIndex == themeTwoStr.length()){
                    holder.themeThreeGlobalLayout.setVisibility(View.GONE);
                    themeTwoStr = themeTwoStr.substring(0, breakIndex);
                    holder.themeTwoView.setMaxWidth(themeTwoTextWidth);
                    holder.themeOneView.setMaxWidth(themeOneTextWidth);
                    holder.themeOneView.setText(themeOneStr);
                    holder.themeTwoView.setText(themeTwoStr);
                } else if (breakIndex < themeTwoStr.length()){
                    holder.themeThreeGlobalLayout.setVisibility(View.VISIBLE);
                    breakIndex = themeOnePaint.breakText(themeTwoStr, true, extraWidth + themeTwoTextWidth, null);
                    String s1 = themeTwoStr.substring(0, breakIndex);
                    String s2 = themeTwoStr.substring(breakIndex, themeTwoStr.length());
                    holder.themeTwoView.setMaxWidth(extraWidth + themeTwoTextWidth);
                    holder.themeOneView.setMaxWidth(themeOneTextWidth);
                    holder.themeThreeView.setMaxWidth(themeTwoTextWidth + extraWidth);
                    holder.themeOneView.setText(themeOneStr);
                    holder.themeTwoView.setText(s1);
                    holder.themeThreeView.setText(s2);
                }

                holder.nickNameView.setText(message.getUser().getNickname());
                // A join count of exactly 1 shows the audit label; any other value hides it.
                holder.auditView.setVisibility(message.getJoinCount() == 1 ? View.VISIBLE : View.GONE);
                
                // getAge is unboxed into an int, so a null age would throw before the text is set.
                int age = message.getUser().getAge();
                holder.ageView.setText(String.valueOf(age));
                // Sex 0 gets the woman icon and every other value gets the man icon; a null sex
                // throws on unboxing.
                if (message.getUser().getSex().intValue() == 0) {
                    holder.sexImage
                            .setImageResource(R.drawable.icon_nearby_woman);
                } else {
                    holder.sexImage
                            .setImageResource(R.drawable.icon_sex_man);
                }

                // Any VIP level above zero shows the same VIP label.
                if (message.getUser().getVipLevel().intValue() > 0) {
                    holder.vipImage.setVisibility(View.VISIBLE);
                    holder.vipImage.setBackgroundResource(R.drawable.vip_label_vip);
                } else {
                    holder.vipImage.setVisibility(View.GONE);
                }
                if (message.getUser().getLabelType()!=null) {
                    // labelType must be a valid index into MyApplication.optionKeys, or the lookup
                    // throws ArrayIndexOutOfBoundsException.
                    int labelType = message.getUser().getLabelType() == null ? 0
                            : message.getUser().getLabelType().intValue();

                    String tagName = MyApplication.optionKeys[labelType];
                    holder.tagView.setVisibility(View.VISIBLE);
                    holder.tagView.setText(tagName);
                }else {
                    holder.tagView.setVisibility(View.GONE);
                }
                String addressName = message.getNickname();
                // getNickname is passed to the formatter as the date source, with null as the
                // third argument.
                String dateTimeText=DateFormatter.formatDateWithWeekday(addressName, Strings.text(""), null);

                // Maximum people from 1 to 5 each append their own suffix to the formatted date.
                // Values outside 0 to 5 set no time text here.
                if (message.getMaxPeople()==1) {
                    holder.timeView.setText(dateTimeText+ Strings.text(""));
                }else if (message.getMaxPeople()==2) {
                    holder.timeView.setText(dateTimeText + Strings.text(""));

                }else if (message.getMaxPeople()==3) {
                    holder.timeView.setText(dateTimeText+ Strings.text(""));

                }else if (message.getMaxPeople()==4) {
                    holder.timeView.setText(dateTimeText+ Strings.text(""));

                }else if (message.getMaxPeople()==5) {
                    holder.timeView.setText(dateTimeText + Strings.text(""));
                }else if (message.getMaxPeople()==0) {
                    // Zero formats the date with a third argument instead of appending a suffix.
                    holder.timeView.setText(DateFormatter.formatDateWithWeekday(addressName, Strings.text(""), Strings.text("")));
                }

               // A non-zero create time makes the address look like a link and opens the theme
               // detail for that value. The else branch clears the background and the listener, so
               // a recycled row does not keep a stale link.
               if (message.getCreateTime() !=0) {
                    holder.addressView.setBackgroundResource(R.drawable.yh_datelist_item_adress_bg);
                    holder.addressView.setTextColor(Color.parseColor(Strings.text("#333333")));
                    ThemeClickListener themeClickListener = new ThemeClickListener(message.getCreateTime());
                    holder.msgLayout.setOnClickListener(themeClickListener);
                } else {
                    holder.addressView.setBackgroundResource(0);
                    holder.addressView.setTextColor(Color.parseColor(Strings.text("#333333")));
                    holder.msgLayout.setOnClickListener(null);
                }
                holder.addressView.setText(message.getPhone());

                // A rate of zero hides the gold badge and uses the plain backgrounds; any other
                // rate switches to the gold styling.
                if (message.getRate() == 0.0) {
                    holder.goldNumBgLayout.setVisibility(View.GONE);
                    holder.bottomLayout.setBackgroundColor(context.getResources().getColor(R.color.meet_tag_bg));
                    holder.outLayout
                            .setBackgroundResource(R.drawable.appointment_top_bg);
                } else {
                    String myStr = context.getResources()
                            .getString(R.string.date_goldNum);
                    // The rate is truncated by longValue, so 12.7 is shown as 12 inside the
                    // date_goldNum format string.
                    String r = String.format(myStr, ""
                            + message.getRate().longValue());
                    holder.goldNumView.setText(r);
                    holder.goldNumBgLayout.setVisibility(View.VISIBLE);
                    holder.bottomLayout.setBackgroundColor(context.getResources().getColor(R.color.vifrification));
                    holder.outLayout
                            .setBackgroundResource(R.drawable.appointment_top_gold_bg);
                }
                {
                    // Distance is converted from metres before formatting, so 2500 is passed as
                    // 2.5. A null distance shows 0.0.
                    Double d = message.getUser().getDistance();
                    String myStr = context.getResources().getString(
                            R.string.sponor_distance);
                    String r = String.format(myStr,
                            d != null && d != Double.NaN ? CommonUtils.formatNumber(d / 1000D)
                                    : Double.valueOf(0.0));
                    holder.distanceView.setText(r);
                }

                // User type 5 alone shows the extra icon.
                if (message.getUser().getUserType().intValue() == 5) {
                    holder.iconImage.setVisibility(View.VISIBLE);
                } else {
                    holder.iconImage.setVisibility(View.GONE);
                }
                holder.browseNumView.setText(""+message.getCommentNum());//浏览
                // A sort index above 10 shows a fixed text instead of the number; unboxing
                // requires a non-null index.
                if (message.getSortIndex().intValue() > 10) {
                    holder.replyNumView.setText(Strings.text(""));
                } else {
                    holder.replyNumView.setText("" + message.getSortIndex());//回复
                }

                holder.commentsNumView.setText(""+message.getLikeNum());

                // The head URL is sanitized before parsing and kept in the imageUrl field.
                imageUrl = CommonUtils.sanitizePrefix(message.getUser().getHeadUrl());
                holder.headImage.setImageURI(Uri.parse(imageUrl));
                holder.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped user's id goes into preferences under a looked-up key,
                        // because the Intent that follows carries no extras.
                        PrefsStore
                                .putLong(Strings
                                                .text(""),
                                        message.getUser().getUserId()
                                                .longValue());
                        Intent i = new Intent(context,
                                OthersHomeActivity.class);
                        context.startActivity(i);
                    }
                });
                // Only the first row can post what 1, and only while the preference flag is true;
                // the flag defaults to true when unset.
                if (PrefsStore.getBoolean(Strings
                        .text(""), true)
                        && position == 0) {
                    handler.obtainMessage(1)
                            .sendToTarget();
                }
                break;
            case typeTheme:
                // An empty or null theme list hides the row, but the view is still returned so the
                // list keeps its position.
                List<DateTheme> themeLists = message.getThemeList();
                if (themeLists != null && themeLists.size() > 0) {
                    convertView.setVisibility(View.VISIBLE);
                    // The height keeps a 672:312 aspect ratio on the width minus a margin.
                    // Example: width 1080 and toPixels(20) = 60 give 1020 * 312 / 672 = 473
                    // pixels.
                    themeHolder.container.getLayoutParams().height = (MyApplication.deviceInfo.width - MyApplication.deviceInfo.toPixels(20)) * 312 / 672;
                    // A new pager adapter is created on every bind and the pager is reset to page
                    // 0, so a recycled row never shows the previous themes.
                    DateThemePagerAdapter themePagerAdapter = new DateThemePagerAdapter(context, handler, themeLists);
                    themeHolder.viewPager.setAdapter(themePagerAdapter);
                    themeHolder.viewPager.setCurrentItem(0);
                    int count = themeLists.size();
                    // Dots and the page listener are set up only when there is more than one
                    // theme; with a single theme the dot row is hidden.
                    if (count > 1) {
                        themeHolder.dotsLayout.setVisibility(View.VISIBLE);
                        List<ImageView> dots = createDots(count, themeHolder.dotsLayout);
                        themeHolder.viewPager.setOnPageChangeListener(new DotPageListener(count, dots));
                    } else {
                        themeHolder.dotsLayout.setVisibility(View.GONE);
                    }
                }else {
                    convertView.setVisibility(View.GONE);
                }
                break;
            case typeAd:
                // The ad title is used as the image URL and the remark as the name. Empty fields
                // are skipped, so their views keep whatever text or image they already had.
                final Ad ad = message.getAd();
                if (ad != null) {
                    convertView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(ad.getTitle())){
                        adHolder.headImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(ad.getTitle())));
                    }
                    if (!TextUtils.isEmpty(ad.getRemark())){
                        adHolder.nameView.setText(ad.getRemark());
                    }
                    if (!TextUtils.isEmpty(ad.getDesc())){
                        adHolder.descView.setText(ad.getDesc());
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ad tap posts what 37 with the Ad object as obj.
                            handler.obtainMessage(37, ad)
                                    .sendToTarget();
                        }
                    });
                }else {
                    // A message without an ad hides the ad row while keeping its place in the
                    // list.
                    convertView.setVisibility(View.GONE);
                }
                break;
        }

		return convertView;
	}

    /**
     * Builds one indicator dot for each page and returns them in page order, so DotPageListener
     * can index them by pager position. The first dot starts focused to match setCurrentItem(0).
     */
    private List<ImageView> createDots(int count, LinearLayout dotsLayout) {
        List<ImageView> dots = new ArrayList<>();
        // The dot row comes from a recycled view, so old dots are removed before new ones are
        // added.
        dotsLayout.removeAllViews();
        int size = MyApplication.deviceInfo.toPixels(6);
        for (int i = 0; i < count; i++){
            ImageView imageView = new ImageView(context);
            if (i == 0){
                imageView.setImageResource(R.drawable.home_dot_focused);
            } else {
                imageView.setImageResource(R.drawable.home_dot_normal);
            }
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 8 pixel side margins are raw pixels, unlike the dot size, which goes through
            // toPixels(6).
            childParams.setMargins(8,0,8,0);
            childParams.width = size;
            childParams.height = size;
            imageView.setLayoutParams(childParams);
            dotsLayout.addView(imageView);
            dots.add(imageView);
        }
        return dots;
    }

    /**
     * Returns the pixel width of str drawn with the TextView's own paint, so font size and
     * typeface match what the view would render.
     */
    public float measureText2(TextView textView, String str) {
        Paint textPaint = textView.getPaint();
        return textPaint.measureText(str);
    }

    /**
     * Caches the child views of the normal card so a recycled row is rebound without lookups.
     */
    public static class ViewHolder {
        public LinearLayout outLayout, contentLayout;
        private LinearLayout msgLayout;
        public SimpleDraweeView headImage;
        public LinearLayout themeThreeGlobalLayout;
        public TextView nickNameView,
                doWhatView, goldNumView, replyNumView;
        public TextView contentView;
        public TextView themeOneView, themeTwoView, addressView,timeView,themeThreeView,tagView;
        public RelativeLayout outRelative, bottomLayout;
        public ImageView carThreeImage;
        private RatingBar ratingBar;
        private RatingBar lowRatingBar;
        private LinearLayout sketchBgLayout;
        private LinearLayout goldNumBgLayout;
        private LinearLayout hasVideoLayout;
        private RelativeLayout dateImgLayout;
        private SimpleDraweeView dateImage;
        private TextView browseNumView, commentsNumView, auditView,ageView;
        private TextView distanceView;
        private ImageView sexImage, vipImage, carImage;
        private LinearLayout dateBtnLayout;
        private TextView dateTextView;
        private ImageView iconImage;
        private View itemView;
    }

    /**
     * Keeps the dot row in step with the theme pager by moving the focused image to the selected
     * page's dot.
     */
    class DotPageListener implements ViewPager.OnPageChangeListener{

        int count;
        List<ImageView> dots;

        public DotPageListener(int count, List<ImageView> dots) {
            this.count = count;
            this.dots = dots;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
        @Override
        public void onPageSelected(int position) {
            // position must be below the dot count; the pager adapter and the dot list are both
            // built from the same theme list size.
            dots.get(position).setImageResource(R.drawable.home_dot_focused);
            for (int i = 0; i < count; i++){
                if(i != position){
                    dots.get(i).setImageResource(R.drawable.home_dot_normal);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Cached views of the theme pager row, kept as the row's tag.
     */
    class ThemePushHolder{
        private ViewPager viewPager;
        private RelativeLayout container;
        private LinearLayout dotsLayout;
    }

    /**
     * Opens the date theme detail screen for the id given when the listener was created.
     */
    class ThemeClickListener implements android.view.View.OnClickListener {
        long themeId = 0;
        public ThemeClickListener(long themeId) {
            this.themeId = themeId;
        }

        @Override
        public void onClick(View v) {
            // The id is sent as a string extra under a looked-up key.
            ActivityNavigator.startActivityWithExtra(context,
                    DateThemeDetailActivity.class, Strings.text(""),
                    "" + themeId);
        }
    }

    /**
     * Cached views of the ad row, kept as the row's tag.
     */
    class AdHolder{
        private SimpleDraweeView headImage;
        private TextView nameView;
        private TextView descView;
    }


	/**
	 * The given list is kept by reference, so later changes the caller makes to it show on the
	 * next refresh. Null keeps the current list, but the list is still told to redraw.
	 */
	public void setItems(List<AppointmentMessage> orders) {
		if (orders != null) {
			this.items = orders;
		}
		this.notifyDataSetChanged();
	}
	/**
	 * Redraws the whole list rather than one row, and only when position is within the current
	 * size.
	 */
	public void refreshItem(int position){
		if (items!= null && items.size()>= position+1) {
			this.notifyDataSetChanged();
		}
	}
}
