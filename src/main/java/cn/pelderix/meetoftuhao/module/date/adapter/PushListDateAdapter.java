/*
 * Supplies paged rows of AppointmentMessage items to a list through BasePageAdapter. getItemAt
 * provides the item, getItemKey derives its key from the send time, and the cache name comes from
 * the page cursor. getView binds a recycled row through ViewHolder. It decides whether the date
 * button is shown and how it is styled, then sets listeners for the button, the whole row and the
 * theme area. It also splits the type-and-tag text across up to three lines with Paint.breakText
 * and fills in user details, rating bars, gold amount and distance. Button taps go to the optional
 * Handler. Row taps store ids in PrefsStore before opening the detail screen. nameTextWidth,
 * itemHeight and breakIndex are scratch values rewritten on every bind.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.DateFormatter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.BasePageAdapter;
import frame.base.FrameActivity;
import frame.base.bean.PageList;
import frame.util.Logger;
import frame.util.PrefsStore;

import java.io.Serializable;

public class PushListDateAdapter extends BasePageAdapter<AppointmentMessage> implements Serializable{
    /**
     * The constructors cast the activity to FrameActivity, so passing any other Activity throws
     * ClassCastException. Resources for the gold and distance strings are read through this field.
     */
    private FrameActivity frameActivity;
    private int screenWidth,imageWidth;
    //约会语文字的宽度
    private float nameTextWidth;
    //标签行额外增加的宽度
    private int paddingOffset;
    //整个item布局的高度值
    private int itemHeight;
    //标签字符数
    private int breakIndex;

    /**
     * Stays null when the three-argument constructor is used. The date button then only logs on
     * tap.
     */
    private Handler handler;
    /**
     * Field initializers run after the super constructor returns, so this uses whatever context
     * BasePageAdapter has set by then.
     */
    private LayoutInflater inflater = LayoutInflater.from(context);

    private String imageUrl;

    /**
     * Builds the adapter without a Handler, so date-button taps send nothing.
     */
    public PushListDateAdapter(Activity activity, PageList<AppointmentMessage> pageList,String key) {
        super(activity, pageList,key);
        this.frameActivity = (FrameActivity)activity;
        screenWidth = MyApplication.deviceInfo.width;
        imageWidth = MyApplication.deviceInfo.height*(MyApplication.deviceInfo.toPixels(90)/288);
        paddingOffset = (screenWidth*0)/1;
    }
    /**
     * Same setup as the other constructor, plus the Handler that receives date-button taps.
     */
    public PushListDateAdapter(Activity activity, PageList<AppointmentMessage> pageList,String key,Handler handler) {
        super(activity, pageList,key);
        this.frameActivity = (FrameActivity)activity;
        screenWidth = MyApplication.deviceInfo.width;
        imageWidth = MyApplication.deviceInfo.height*(MyApplication.deviceInfo.toPixels(90)/288);
        paddingOffset = (screenWidth*0)/1;
        this.handler = handler;
    }

    /**
     * Static, so holders keep no reference to the adapter. Private fields are still reachable from
     * getView because it is a nested class.
     */
    public static class ViewHolder{
        private LinearLayout msgLayout;
        public TextView tagText;
        private LinearLayout outLinearLayout;//整个item的渐变背景
        public SimpleDraweeView headImage;          //头像
        public TextView nickNameText;       //昵称
        private TextView auditText;         //审核按钮
        public TextView themeOneText;       //约会的类型
        public TextView themeTwoText;
        public TextView timeText;           //约会的时间
        public TextView addressText;        //地点
        public TextView doWhatText;         //约会语
        public TextView goldNumText;        //金额
        public TextView replyNumText;       //回复数
        private ImageView sexImage;         //性别
        private TextView ageText;           //年龄
        private ImageView vipImage;         //VIP
        private TextView distanceText;      //距离
        private ImageView carImage;         //私家车
        private TextView browseNumText;     //浏览数
        private TextView commentsNumText;   //评论数
        private RatingBar ratingBar;      	  //高分
        private RatingBar ratingBar2;	   //低分
        private LinearLayout sketchBgLayout;		//性别背景
        private LinearLayout goldBgLayout;  //金额背景
        private LinearLayout videoLayout;   //视频背景
        private RelativeLayout dateImageLayout; //约会的背景图
        private SimpleDraweeView dateImage;       //约会的图片
        public LinearLayout contentLayout;
        public TextView contentText;        //内容
        public RelativeLayout outLayout;   //整个item的布局
        private RelativeLayout bottomLayout;//详细信息整个背景
        public TextView themeThreeText;

        public ImageView carThreeImage;
        private LinearLayout dateButtonLayout;
        private TextView dateButtonText;

        public LinearLayout themeThreeLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows are inflated and their views looked up once, then cached in the tag. Recycled
        // rows take the cached holder, so every view state below must be reset on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.yh_date_list_item, null);
            holder = new ViewHolder();
            holder.msgLayout = (LinearLayout)convertView.findViewById(R.id.dateList_item_msg_ll);
            holder.tagText = (TextView)convertView.findViewById(R.id.dateList_item_tag);
            holder.outLinearLayout = (LinearLayout)convertView.findViewById(R.id.dateList_item_out_ll);
            holder.headImage = (SimpleDraweeView)convertView.findViewById(R.id.dateList_item_head_img);
            holder.nickNameText = (TextView)convertView.findViewById(R.id.dateList_item_nickName_tx);
            holder.auditText = (TextView)convertView.findViewById(R.id.dateList_item_audit_tv);
            holder.themeOneText = (TextView)convertView.findViewById(R.id.dateList_item_theme_one_tx);
            holder.themeTwoText = (TextView)convertView.findViewById(R.id.dateList_item_theme_two_tx);
            holder.timeText = (TextView)convertView.findViewById(R.id.dateList_item_time_tx);
            holder.addressText = (TextView)convertView.findViewById(R.id.dateList_item_adress_tx);
            holder.doWhatText = (TextView)convertView.findViewById(R.id.dateList_item_doWhat_tx);
            holder.goldNumText = (TextView)convertView.findViewById(R.id.dateList_item_goldNum_tx);
            holder.replyNumText = (TextView)convertView.findViewById(R.id.dateList_item_replyNum_tx);
            holder.sexImage = (ImageView)convertView.findViewById(R.id.dateList_item_sex_img);
            holder.ageText = (TextView)convertView.findViewById(R.id.dateList_item_age_tx);
            holder.vipImage = (ImageView)convertView.findViewById(R.id.dateList_item_vipLevel_img);
            holder.distanceText = (TextView)convertView.findViewById(R.id.dateList_item_distance_tx);
            holder.carImage = (ImageView)convertView.findViewById(R.id.dateList_item_car_img);
            holder.browseNumText = (TextView)convertView.findViewById(R.id.dateList_item_browseNum);
            holder.commentsNumText = (TextView)convertView.findViewById(R.id.dateList_item_commentsNum);
            holder.ratingBar = (RatingBar)convertView.findViewById(R.id.dateList_item_rb);
            holder.ratingBar2 = (RatingBar)convertView.findViewById(R.id.dateList_item_low_rb);
            holder.sketchBgLayout = (LinearLayout)convertView.findViewById(R.id.dateList_item_sketch_bg_fbg);
            holder.goldBgLayout = (LinearLayout)convertView.findViewById(R.id.dateList_item_goldNum_bg_ll);
            holder.videoLayout = (LinearLayout)convertView.findViewById(R.id.dateList_item_hasvideo_ly);
            holder.dateImageLayout = (RelativeLayout)convertView.findViewById(R.id.dateList_item_dateImg_rl);
            holder.dateImage = (SimpleDraweeView)convertView.findViewById(R.id.dateList_item_date_img);
            holder.contentText = (TextView)convertView.findViewById(R.id.dateList_item_content_tx);
            holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.dateList_item_content_ll);
            holder.outLayout = (RelativeLayout)convertView.findViewById(R.id.dateList_item_out_rl);
            holder.bottomLayout = (RelativeLayout)convertView.findViewById(R.id.dateList_item_bottom_rl);
            holder.themeThreeText = (TextView)convertView.findViewById(R.id.dateList_item_theme_three_tx);
            holder.carThreeImage = (ImageView)convertView.findViewById(R.id.dateList_item_car_three_img);
            holder.dateButtonLayout = (LinearLayout) convertView.findViewById(R.id.dateList_item_date_btn_new);
            holder.dateButtonText = (TextView) convertView.findViewById(R.id.dateList_item_date_text_new);

            holder.themeThreeLayout = (LinearLayout)convertView.findViewById(R.id.date_Theme_three_global_ll);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth,-1);

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }
        final AppointmentMessage msg = (AppointmentMessage)getItemAt(position);
        // Visibility is reset first because the row may be recycled. Rows whose author is the
        // current user hide the button. This requires MyApplication.currentUser to be non-null.
        holder.dateButtonLayout.setVisibility(View.VISIBLE);
        //判断是否为自己发布的话题
        if (msg.getUser().getUserId().longValue() == MyApplication.currentUser.getUserId().longValue()){
            holder.dateButtonLayout.setVisibility(View.GONE);
        }
        //依据状态设置约会按钮的文字和背景
        if (msg.getVisitCount() != null && msg.getVisitCount() == 1){
            holder.dateButtonText.setText(Strings.text(""));
            holder.dateButtonLayout.setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
        }
        else if (msg.getGender() != null){
            switch (msg.getGender()){
                case 0:
                    holder.dateButtonText.setText(Strings.text(""));
                    holder.dateButtonLayout.setBackgroundResource(R.drawable.x_yh_date_listitem_btn);
                    break;
                case 1:
                    holder.dateButtonText.setText(Strings.text(""));
                    holder.dateButtonLayout.setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
                    break;
                case 2:
                    holder.dateButtonText.setText(Strings.text(""));
                    holder.dateButtonLayout.setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
                    break;
                case 3:
                    holder.dateButtonText.setText(Strings.text(""));
                    holder.dateButtonLayout.setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
                    break;
                case 4:
                case 5:
                case 6:
                    holder.dateButtonText.setText(Strings.text(""));
                    holder.dateButtonLayout.setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
                    break;
            }
        }
        else{
            holder.dateButtonLayout.setVisibility(View.GONE);
        }

        //约会按钮
        holder.dateButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(Strings.text(""), Strings.text(""));
                if (handler != null) {
                    handler.obtainMessage(36, position).sendToTarget();
                }
            }
        });
        //为item添加点击监听器
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(context, DetailTestActivitiy.class);
                PrefsStore.put(Strings.text("dateId"), msg.getSendTime().longValue());
                PrefsStore.put(Strings.text(""), msg.getUser().getUserId().longValue());
                PrefsStore.put(Strings.text(""),Strings.text(""));
                context.startActivity(intent);
            }
        });

        //判断约会状态,并显示视频
        if (msg.getStatus() == 1){
            holder.videoLayout.setVisibility(View.VISIBLE);
        }
        else{
            holder.videoLayout.setVisibility(View.GONE);
        }
        //设置约会的图片
        if (msg.getSummary() != null){
            holder.dateImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(msg.getSummary())));
            holder.dateImageLayout.setVisibility(View.VISIBLE);
        }else{
            holder.dateImageLayout.setVisibility(View.GONE);
        }
        msg.getRank();

        holder.doWhatText.setText(msg.getNote());
        //测量约会语所在TextView的宽度
        nameTextWidth = measureTextWidth(holder.doWhatText, msg.getNote());
        // The first line's width is the screen width minus the note's drawn width minus 174
        // converted by toPixels. For example, a screen of 1080, a note of 300 and toPixels(174) of
        // 522 give 258. The second and third lines use the screen width minus toPixels(166).
        int anWidth = (int)(screenWidth-nameTextWidth-MyApplication.deviceInfo.toPixels(174));
        int width = screenWidth-MyApplication.deviceInfo.toPixels(166);
        // Every row gets the same fixed height of 164 dp through dipToPx.
        itemHeight = dipToPx(context, 164);
        holder.outLayout.getLayoutParams().height=itemHeight;

        // The category text is appended after a tab to the getAvatar text unless the category text
        // is empty.
        String tags = String.valueOf(msg.getCategory());
        String typeAndTags = msg.getAvatar();
        if (!TextUtils.isEmpty(tags)){
            typeAndTags =typeAndTags+ "\t"+tags;
        }
        Paint paint = (Paint)holder.themeOneText.getPaint();
        String firstText;

        //得到第一个字符数
        breakIndex = paint.breakText(typeAndTags, true, anWidth, null);

        firstText = typeAndTags.substring(0, breakIndex);
        //得到剩下的字符串
        String remainText = typeAndTags.substring(breakIndex, typeAndTags.length());
        //测试第二行字符
        breakIndex = paint.breakText(remainText, true, width+paddingOffset, null);

        //剩下的字符在第二行能全部显示，则不需要第三行
        if (breakIndex == remainText.length()){
            holder.themeThreeLayout.setVisibility(View.GONE);
            String secondText = remainText.substring(0, breakIndex);
            holder.themeTwoText.setMaxWidth(width);
            //设置第一行的宽度
            holder.themeOneText.setMaxWidth(anWidth);
            holder.themeOneText.setText(firstText);
            holder.themeTwoText.setText(secondText);
        }
        //如果第二行的字符不等于剩下的字符，则另加一行
        else if (breakIndex < remainText.length()){
            holder.themeThreeLayout.setVisibility(View.VISIBLE);
            breakIndex = paint.breakText(remainText, true, width+paddingOffset, null);
            String secondText = remainText.substring(0, breakIndex);
            String threeText = remainText.substring(breakIndex, remainText.length());
            holder.themeTwoText.setMaxWidth(width+paddingOffset);
            holder.themeOneText.setMaxWidth(anWidth);
            //第二排标签的宽度
            holder.themeThreeText.setMaxWidth(width+paddingOffset);
            holder.themeOneText.setText(firstText);
            holder.themeTwoText.setText(secondText);
            holder.themeThreeText.setText(threeText);

        }
        holder.nickNameText.setText(msg.getUser().getNickname());
        // The audit label appears only when joinCount is exactly 1.
        holder.auditText.setVisibility(msg.getJoinCount() == 1?View.VISIBLE:View.GONE);
        //性别和年龄显示
        int age = msg.getUser().getAge();
        holder.ageText.setText(String.valueOf(age));
        // A sex of 0 gets the woman icon and background. Any other value gets the man ones.
        if (msg.getUser().getSex()== 0){
            holder.sketchBgLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_woman_b);
            holder.sexImage.setImageResource(R.drawable.icon_sex_woman);
        }
        else{
            holder.sketchBgLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_man_b);
            holder.sexImage.setImageResource(R.drawable.icon_sex_man);
        }

        //VIP
        if (msg.getUser().getVipLevel() >0){
            holder.vipImage.setVisibility(View.VISIBLE);
            holder.vipImage.setBackgroundResource(R.drawable.vip_label_vip);
        }
        else{
            holder.vipImage.setVisibility(View.GONE);
        }

        //tagText
        if (msg.getUser().getTagIndex() != null){
            String tag = MyApplication.optionKeys[(int)msg.getUser().getTagIndex()];

            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setText(tag);
        }else{
            holder.tagText.setVisibility(View.GONE);
        }

        //约会时间
        String sendTime = DateFormatter.formatDateWithWeekday(msg.getNickname(), Strings.text(""), null);

        if (msg.getMaxPeople() == 1){
            holder.timeText.setText(sendTime+Strings.text(""));
        }
        else if (msg.getMaxPeople() == 2){
            holder.timeText.setText(sendTime+Strings.text(""));
        }
        else if (msg.getMaxPeople() == 3){
            holder.timeText.setText(sendTime+Strings.text(""));
        }
        else if (msg.getMaxPeople() == 4){
            holder.timeText.setText(sendTime+Strings.text(""));
        }
        else if (msg.getMaxPeople() == 5){
            holder.timeText.setText(sendTime+Strings.text(""));
        }
        else if (msg.getMaxPeople() == 0){
            holder.timeText.setText(DateFormatter.formatDateWithWeekday(msg.getNickname(), Strings.text(""),Strings.text("")));
        }

        Logger.log(Strings.text(""), Strings.text("") + msg.getCreateTime());
        //有主题时点击可跳转到主题详情
        if (msg.getCreateTime() != 0){
            holder.addressText.setBackgroundResource(R.drawable.yh_datelist_item_adress_bg);
            holder.addressText.setTextColor(Color.parseColor(Strings.text("#333333")));
            reviewClickListener reviewClick = new reviewClickListener(msg.getCreateTime());
            holder.msgLayout.setOnClickListener(reviewClick);
        }
        else{
            holder.addressText.setBackgroundResource(0);
            holder.addressText.setTextColor(Color.parseColor(Strings.text("#333333")));
            holder.msgLayout.setOnClickListener(null);
        }

        //地址获取
        holder.addressText.setText(msg.getPhone());
        // A rate of 0 hides the gold badge and uses the plain backgrounds. Otherwise the rate
        // fills the date_goldNum format string and the gold backgrounds are used.
        if (msg.getRate() == 0){
            holder.goldBgLayout.setVisibility(View.GONE);
            holder.bottomLayout.setBackgroundColor(frameActivity.getResources().getColor(R.color.meet_tag_bg));
            holder.outLinearLayout.setBackgroundResource(R.drawable.appointment_top_bg);
        }
        else{
            //金额获取
            String goldNum = String.format(frameActivity.getResources().getString(R.string.date_goldNum),msg.getRate().longValue()+"");
            holder.goldNumText.setText(goldNum);
            holder.goldBgLayout.setVisibility(View.VISIBLE);
            holder.bottomLayout.setBackgroundColor(frameActivity.getResources().getColor(R.color.vifrification));
            holder.outLinearLayout.setBackgroundResource(R.drawable.appointment_top_gold_bg);
        }
        // The distance is shown in kilometres through formatDistance.
        String distances = String.format(frameActivity.getResources().getString(R.string.sponor_distance),formatDistance(msg.getUser().getDistance()));
        holder.distanceText.setText(distances);
        int level = msg.getUser().getLevel();
        // A level of 0 is shown as 1. Non-negative levels use the five-star bar filled to the
        // level, so 3 shows 3 of 5 stars. Negative levels use the second bar with as many stars as
        // the absolute value, so -2 shows 2 of 2.
        level = level==0?1:level;
        //high level
        if (level >= 0){
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar2.setVisibility(View.GONE);
            holder.ratingBar.setNumStars(5);
            holder.ratingBar.setRating(level);
        }
        //low level
        else if(level < 0){
            holder.ratingBar.setVisibility(View.GONE);
            holder.ratingBar2.setVisibility(View.VISIBLE);
            holder.ratingBar2.setNumStars(Math.abs(level));
            holder.ratingBar2.setRating(Math.abs(level));
        }
        holder.browseNumText.setText(msg.getCommentNum()+"");
        // A sortIndex above 10 is replaced by fixed text. Otherwise the number itself is shown.
        if (msg.getSortIndex() > 10){
            holder.replyNumText.setText(Strings.text(""));
        }else{
            holder.replyNumText.setText(msg.getSortIndex()+"");
        }
        holder.commentsNumText.setText(msg.getLikeNum()+"");
        // The head URL gets the same prefix handling as the date image before it is parsed.
        imageUrl = CommonUtils.sanitizePrefix(msg.getUser().getHead()) ;
        holder.headImage.setImageURI(Uri.parse(imageUrl));
        return convertView;
    }
    /**
     * dip转为PX
     */
    public int dipToPx(Context context, float dipValue){
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * density + 0.5f);
    }

    //获取cacheName
    @Override
    public String getCacheName() {
        // Cache entries are named by the current page list's cursor, so each cursor gets its own
        // cache.
        return getPageList().cursor;
    }
    //获取cacheTag
    @Override
    public String getCacheTag() {
        return Strings.text("0");
    }
    //进行距离的格式化（米转为公里，保留两位小数）
    private String formatDistance(Double distance){
        return String.valueOf(Double.valueOf(
                Math.round(Double.valueOf(distance/1000)*100)/100.0));
    }

    @Override
    public String getItemKey(AppointmentMessage item) {
        return item.getSendTime()+"";
    }

    /**
     * Measures with the given view's paint, so the result reflects that view's text size and
     * typeface.
     */
    public float measureTextWidth(TextView textView,String msg){
        TextPaint paint = textView.getPaint();
        return paint.measureText(msg);
    }

    //reviewClickListener(跳转到指定的约会主题详情)
    class reviewClickListener implements View.OnClickListener {
        long messageId = 0;
        public reviewClickListener(long messageId){
            this.messageId = messageId;
        }
        @Override
        public void onClick(View v) {
            ActivityNavigator.startActivityWithExtra(context, DateThemeDetailActivity.class,
                    Strings.text(""), messageId+"");
        }
    }

}
