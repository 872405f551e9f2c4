/*
 * Binds a paged list of AppointmentInfo records to a two-column list, where each row shows the
 * item at index position*2 on the left and position*2+1 on the right, so the row count is half the
 * list size rounded up. getView inflates a row or reuses a recycled one, caches its child views in
 * a ViewHolder, then styles each half from the item's status code and date type. The status code
 * sets the status margin, category icon, colours and confirm/miss buttons, and the date type sets
 * the time text. No data is changed here. Every tap, long press or button press posts a Handler
 * message carrying the tapped AppointmentInfo, and the handler's owner reacts to it.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.AppointmentInfo;
import cn.pelderix.meetoftuhao.utils.DateFormatter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.util.Logger;

/**
 * Paging, the page list and item access by index come from BasePageAdapter. This class only
 * reshapes the flat list into pairs and renders them.
 */
public class DateReplyAdapter extends BasePageAdapter<AppointmentInfo> {

    /**
     * Receives every user action from the rows as a message whose obj is the tapped
     * AppointmentInfo. The what codes used are 10, 11, 35 and 50.
     */
    private Handler handler;
    private LayoutInflater inflater;
    /**
     * Kept so getView can resolve the subject_color colour resource for status and miss-button
     * text.
     */
    private Context context5;
    /**
     * 用户收到的约会回复页面adapter
     */
    public DateReplyAdapter(Handler myhandler,Context context, PageList<AppointmentInfo> pageList) {
        // The context and page list go to the base adapter, which owns pageList and getItemAt. The
        // fields below only add the handler, inflater and screen width.
        super(context, pageList);
        this.handler = myhandler;
        this.context5 = context;
        inflater = LayoutInflater.from(context);
        // Reads the default display's width once at construction, so a later rotation or size
        // change is not reflected in screenWidth.
        WindowManager wm = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE); screenWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * Java runs field initializers after super() returns and before the rest of the constructor
     * body. The width assigned in the constructor therefore is not overwritten by this 0.
     */
    int screenWidth = 0;
    /**
     * Builds one row holding two items. For row position p, the left half shows getItemAt(2p) and
     * the right half shows getItemAt(2p+1). For example, row 1 shows items 2 and 3. Every view
     * property a branch may change is set again on each call, because a recycled row still carries
     * whatever the previous bind left.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and all of its child views are looked up once. A recycled row
        // reuses the holder stored in its tag, which avoids repeated findViewById calls while
        // scrolling.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.yh_date_replydatelist_item, null);
            holder = new ViewHolder();

            holder.outerLayout = (RelativeLayout) convertView.findViewById(R.id.replydateList_item_outer_rl);
            holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.yh_replydateList_item_date_status_Ly);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.yh_replydateList_item_date_status_img);
            holder.statusText = (TextView) convertView.findViewById(R.id.yh_replydateList_item_date_status_tx);
            holder.themeText = (TextView) convertView.findViewById(R.id.replydateList_item_theme_tx);
            holder.timeText = (TextView) convertView.findViewById(R.id.replydateList_item_time_tx);
            holder.addressText = (TextView) convertView.findViewById(R.id.replydateList_item_address_tx);
            holder.confirmButton = (TextView) convertView.findViewById(R.id.replydateList_item_confirm_am_tx);
            holder.missButton = (TextView) convertView.findViewById(R.id.replydateList_item_miss_am_tx);
            holder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.replydateList_item_btn_ll);
            holder.dateTypeText = (TextView) convertView.findViewById(R.id.yh_replydateList_item_date_type);//约会状态分类
            //右边
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.replydateList_item_right_rl);
            holder.rightStatusLayout = (LinearLayout) convertView.findViewById(R.id.yh_replydateList_item_right_date_status_Ly);
            holder.rightStatusImage = (ImageView) convertView.findViewById(R.id.yh_replydateList_item_right_date_status_img);
            holder.rightStatusText = (TextView) convertView.findViewById(R.id.yh_replydateList_item_right_date_status_tx);
            holder.rightThemeText = (TextView) convertView.findViewById(R.id.replydateList_item_right_theme_tx);
            holder.rightTimeText = (TextView) convertView.findViewById(R.id.replydateList_item_right_time_tx);
            holder.rightAddressText = (TextView) convertView.findViewById(R.id.replydateList_item_right_address_tx);
            holder.rightDateTypeText = (TextView) convertView.findViewById(R.id.yh_replydateList_item_right_date_type);//约会状态分类
            holder.rightConfirmButton = (TextView) convertView.findViewById(R.id.replydateList_item_right_confirm_am_tx);
            holder.rightMissButton = (TextView) convertView.findViewById(R.id.replydateList_item_right_miss_am_tx);
            holder.rightButtonLayout = (LinearLayout) convertView.findViewById(R.id.replydateList_item_right_btn_ll);
            // The tag is what lets the else branch below recover the same holder when this view
            // comes back as convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //显示约会状态分类
        if(null!=getItemAt(position*2).getDateInfo()) {
            // The type name comes from DateInfo, so it is only filled in when the left item has a
            // DateInfo.
            holder.rightDateTypeText.setVisibility(View.VISIBLE);
            holder.dateTypeText.setText(getItemAt(position*2).getDateInfo().getTypeName());
        }else{
            holder.rightDateTypeText.setVisibility(View.GONE);
        }
        // Each status in the chain (0, 1, 3, 4, 5, 8, 9) gets its own margin, icon set, text and
        // button treatment. Any other status value leaves the status views exactly as the recycled
        // row had them.
        if (getItemAt(position*2).getStatus()==0) {
            // The status block keeps a left margin of 13 and moves down according to status. The
            // top margin is 20 for statuses 0, 5 and 8, 34 for status 1, and 48 for statuses 3, 4
            // and 9. Both values are converted through deviceInfo.toPixels.
            LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(20), 0, 0);
            holder.statusLayout.setLayoutParams(params);
            // The icon is looked up by the date's category. The categoryIconsLight map serves
            // statuses 0, 1, 5 and 8, and categoryIconsPressed serves statuses 3, 4 and 9.
            holder.statusImage.setImageResource(MyApplication.categoryIconsLight.get(getItemAt(position*2).getDateInfo().getCategory()));
            holder.statusText.setText(Strings.text(""));
            holder.rightStatusText.setTextColor(Color.parseColor(Strings.text("#333333")));
            // The whole button strip is hidden for statuses 0, 1, 4 and 5. In the left half,
            // status 8 never changes its visibility back.
            holder.buttonLayout.setVisibility(View.GONE);
        } else if (getItemAt(position*2).getStatus()==1) {
            LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(34), 0, 0);
            holder.statusLayout.setLayoutParams(params);
            holder.statusImage.setImageResource(MyApplication.categoryIconsLight.get(getItemAt(position*2).getDateInfo().getCategory()));
            holder.statusText.setText(Strings.text(""));
            holder.statusText.setTextColor(context5.getResources().getColor(R.color.subject_color));
            holder.buttonLayout.setVisibility(View.GONE);
        } else if (getItemAt(position*2).getStatus()==3) {
            LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(48), 0, 0);
            holder.statusLayout.setLayoutParams(params);
            holder.statusImage.setImageResource(MyApplication.categoryIconsPressed.get(getItemAt(position*2).getDateInfo().getCategory()));
            holder.statusText.setText(Strings.text(""));
            holder.statusText.setTextColor(Color.parseColor(Strings.text("#333333")));
            holder.confirmButton.setText(Strings.text(""));
            // The listener must be cleared explicitly, because a recycled row last bound to a
            // status-8 item would otherwise still post message 10 when tapped.
            holder.confirmButton.setOnClickListener(null);
            holder.confirmButton.setTextColor(Color.parseColor(Strings.text("#333333")));
            // A background resource of 0 removes the green drawable that status 8 installs.
            holder.confirmButton.setBackgroundResource(0);
            holder.missButton.setVisibility(View.GONE);
        } else if (getItemAt(position*2).getStatus()==4) {
            LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(48), 0, 0);
            holder.statusLayout.setLayoutParams(params);
            holder.statusImage.setImageResource(MyApplication.categoryIconsPressed.get(getItemAt(position*2).getDateInfo().getCategory()));
            holder.statusText.setText(Strings.text(""));
            holder.statusText.setTextColor(Color.parseColor(Strings.text("#333333")));
            holder.buttonLayout.setVisibility(View.GONE);
        } else if (getItemAt(position*2).getStatus()==5) {
            LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(20), 0, 0);
            holder.statusLayout.setLayoutParams(params);
            holder.statusImage.setImageResource(MyApplication.categoryIconsLight.get(getItemAt(position*2).getDateInfo().getCategory()));
            holder.statusText.setText(Strings.text(""));
            holder.rightStatusText.setTextColor(Color.parseColor(Strings.text("#333333")));
            holder.buttonLayout.setVisibility(View.GONE);
        } else if (getItemAt(position*2).getStatus()==8) {
            LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(20), 0, 0);
            holder.statusLayout.setLayoutParams(params);
            holder.statusImage.setImageResource(MyApplication.categoryIconsLight.get(getItemAt(position*2).getDateInfo().getCategory()));
            holder.statusText.setText(Strings.text(""));
            holder.rightStatusText.setTextColor(Color.parseColor(Strings.text("#333333")));
            holder.confirmButton.setText(Strings.text(""));
            holder.missButton.setText(Strings.text(""));
            holder.confirmButton.setTextColor(Color.parseColor(Strings.text("#333333")));
            holder.missButton.setTextColor(context5.getResources().getColor(R.color.subject_color));
            holder.confirmButton.setBackgroundResource(R.drawable.manage_btn_green);
            holder.missButton.setBackgroundResource(R.drawable.manage_btn_white);
            // The index is copied into a final local so the anonymous listeners can capture it.
            // Because listeners are reinstalled on every bind, a recycled row always reports its
            // current item.
            final int clickPos = position*2;
            holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm posts what=10 with the left item. getItemAt is read at click time,
                    // so it returns whatever sits at that index then.
                    handler.obtainMessage(10,getItemAt(clickPos)).sendToTarget();
                }
            });
            holder.missButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Miss posts what=11 with the same left item.
                    handler.obtainMessage(11,getItemAt(clickPos)).sendToTarget();
                }
            });

        } else if (getItemAt(position*2).getStatus()==9) {
            // Status 9 is styled the same way as status 3: higher margin, pressed icon, confirm
            // reduced to listener-less text and miss hidden.
            LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(48), 0, 0);
            holder.statusLayout.setLayoutParams(params);
            holder.statusImage.setImageResource(MyApplication.categoryIconsPressed.get(getItemAt(position*2).getDateInfo().getCategory()));
            holder.statusText.setText(Strings.text(""));
            holder.statusText.setTextColor(Color.parseColor(Strings.text("#333333")));
            holder.confirmButton.setText(Strings.text(""));
            holder.confirmButton.setBackgroundResource(0);
            holder.confirmButton.setOnClickListener(null);
            holder.confirmButton.setTextColor(Color.parseColor(Strings.text("#333333")));
            holder.missButton.setVisibility(View.GONE);
        }
        // The date time is formatted once with a null third argument, and the result is reused as
        // the prefix for date types 1 to 5.
        String myTime = DateFormatter.formatDateWithWeekday(getItemAt(position*2).getDateInfo().getDateTime(),
                Strings.text(""),
                null);
        // The formatted time is logged on every bind of the row.
        Logger.log(Strings.text(""), Strings.text("")+myTime);
        // Date types 1 to 5 each append their own suffix to the shared formatted time. Type 0
        // formats the date again with a non-null third argument. Any other type leaves timeText as
        // the recycled row had it.
        if (getItemAt(position*2).getDateInfo().getDateType()==1) {
            holder.timeText.setText(myTime+Strings.text(""));
        } else if (getItemAt(position*2).getDateInfo().getDateType()==2) {
            holder.timeText.setText(myTime+Strings.text(""));
        } else if (getItemAt(position*2).getDateInfo().getDateType()==3) {
            holder.timeText.setText(myTime+Strings.text(""));
        } else if (getItemAt(position*2).getDateInfo().getDateType()==4) {
            holder.timeText.setText(myTime+Strings.text(""));
        } else if (getItemAt(position*2).getDateInfo().getDateType()==5) {
            holder.timeText.setText(myTime+Strings.text(""));
        } else if (getItemAt(position*2).getDateInfo().getDateType()==0) {
            // Type 0 does not reuse myTime. It calls the formatter again with a different third
            // argument.
            holder.timeText.setText(DateFormatter.formatDateWithWeekday(getItemAt(position*2).getDateInfo().getDateTime(),
                    Strings.text(""),
                    Strings.text("")));
        }

        // A non-zero placeId gives the address the yh_datelist_item_adress_bg background. A
        // placeId of 0 removes the background.
        if (getItemAt(position*2).getDateInfo().getPlaceId()!=0) {
            holder.addressText.setBackgroundResource(R.drawable.yh_datelist_item_adress_bg);
            holder.addressText.setTextColor(Color.parseColor(Strings.text("#333333")));
        } else {
            // Clearing the background here matters for recycled rows whose previous item had a
            // placeId.
            holder.addressText.setBackgroundResource(0);
            holder.addressText.setTextColor(Color.parseColor(Strings.text("#333333")));
        }
        // The address and theme text are set unconditionally, so they never show stale values from
        // a recycled row.
        holder.addressText.setText(getItemAt(position*2).getDateInfo().getAddress());

        holder.themeText.setText(getItemAt(position*2).getDateInfo().getTheme());

        // This index is captured separately from the status-8 clickPos so the outer click handlers
        // exist for every status.
        final int clickPos = position*2;
        holder.outerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the left card posts what=35 with the left item, whatever its
                // status.
                handler.obtainMessage(35, getItemAt(clickPos)).sendToTarget();
            }
        });
        // The long-press handler is installed for every item, but the status is re-read inside it
        // when the press happens.
        holder.outerLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only statuses 0, 4 and 5 post what=50. A long press on any other status does
                // nothing.
                switch (getItemAt(clickPos).getStatus()) {
                    case 0:
                    case 4:
                    case 5: {
                        handler.obtainMessage(50,getItemAt(clickPos)).sendToTarget();
                    } break;
                }
                // Returning false leaves the long press unconsumed, so the view's normal touch
                // handling still continues after the message is posted.
                return false;
            }
        });
        //右边
        int rightPostion = position*2+1;
        // The last row can have an empty right half. With 5 items, row 2 computes right index 5,
        // and since 5 >= 5 the right card is hidden.
        if(rightPostion>=pageList.size()){
            //如果右边位置没有内容
            holder.rightLayout.setVisibility(View.INVISIBLE);
            }else{
            // The visibility is restored explicitly, because a recycled row may have been the
            // hidden last row before.
            holder.rightLayout.setVisibility(View.VISIBLE);
            // The right half repeats the left half's logic against index 2p+1, using the
            // right-side views.
            if(null!=getItemAt(rightPostion).getDateInfo()) {
                holder.rightDateTypeText.setVisibility(View.VISIBLE);
                holder.rightDateTypeText.setText(getItemAt(rightPostion).getDateInfo().getTypeName());
            }else{
                holder.rightDateTypeText.setVisibility(View.GONE);
            }
            // In the right half, status 0 sets no text colour and leaves the right button strip
            // untouched. Status 1 sets only subject_color text.
            if (getItemAt(rightPostion).getStatus()==0) {
                LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(20), 0, 0);
                holder.rightStatusLayout.setLayoutParams(params);
                holder.rightStatusImage.setImageResource(MyApplication.categoryIconsLight.get(getItemAt(rightPostion).getDateInfo().getCategory()));
                holder.rightStatusText.setText(Strings.text(""));
            } else if (getItemAt(rightPostion).getStatus()==1) {
                LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(34), 0, 0);
                holder.rightStatusLayout.setLayoutParams(params);
                holder.rightStatusImage.setImageResource(MyApplication.categoryIconsLight.get(getItemAt(rightPostion).getDateInfo().getCategory()));
                holder.rightStatusText.setText(Strings.text(""));
                holder.rightStatusText.setTextColor(context5.getResources().getColor(R.color.subject_color));
            } else if (getItemAt(rightPostion).getStatus()==3) {
                LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(48), 0, 0);
                holder.rightStatusLayout.setLayoutParams(params);
                holder.rightStatusImage.setImageResource(MyApplication.categoryIconsPressed.get(getItemAt(rightPostion).getDateInfo().getCategory()));
                holder.rightStatusText.setText(Strings.text(""));
                holder.rightStatusText.setTextColor(Color.parseColor(Strings.text("#333333")));
                holder.rightConfirmButton.setText(Strings.text(""));
                // The listener is removed for the same recycling reason as on the left, so a
                // former status-8 right card stops posting messages.
                holder.rightConfirmButton.setOnClickListener(null);
                holder.rightConfirmButton.setTextColor(Color.parseColor(Strings.text("#333333")));
                holder.rightConfirmButton.setBackgroundResource(0);
                holder.rightMissButton.setVisibility(View.GONE);
            } else if (getItemAt(rightPostion).getStatus()==4) {
                LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(48), 0, 0);
                holder.rightStatusLayout.setLayoutParams(params);
                holder.rightStatusImage.setImageResource(MyApplication.categoryIconsPressed.get(getItemAt(rightPostion).getDateInfo().getCategory()));
                holder.rightStatusText.setText(Strings.text(""));
                holder.rightStatusText.setTextColor(Color.parseColor(Strings.text("#333333")));
                // In the right half, the button strip is hidden only for statuses 4 and 5.
                holder.rightButtonLayout.setVisibility(View.GONE);
            } else if (getItemAt(rightPostion).getStatus()==5) {
                LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(20), 0, 0);
                holder.rightStatusLayout.setLayoutParams(params);
                holder.rightStatusImage.setImageResource(MyApplication.categoryIconsLight.get(getItemAt(rightPostion).getDateInfo().getCategory()));
                holder.rightStatusText.setText(Strings.text(""));
                holder.rightStatusText.setTextColor(Color.parseColor(Strings.text("#333333")));
                holder.rightButtonLayout.setVisibility(View.GONE);
            } else if (getItemAt(rightPostion).getStatus()==8) {
                LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(20), 0, 0);
                holder.rightStatusLayout.setLayoutParams(params);
                holder.rightStatusImage.setImageResource(MyApplication.categoryIconsLight.get(getItemAt(rightPostion).getDateInfo().getCategory()));
                holder.rightStatusText.setText(Strings.text(""));
                holder.rightStatusText.setTextColor(Color.parseColor(Strings.text("#333333")));
                holder.rightConfirmButton.setText(Strings.text(""));
                holder.rightMissButton.setText(Strings.text(""));
                holder.rightConfirmButton.setTextColor(Color.parseColor(Strings.text("#333333")));
                holder.rightMissButton.setTextColor(context5.getResources().getColor(R.color.subject_color));
                holder.rightConfirmButton.setBackgroundResource(R.drawable.manage_btn_green);
                holder.rightMissButton.setBackgroundResource(R.drawable.manage_btn_white);
                // The right index is captured for the confirm and miss listeners, mirroring
                // clickPos on the left.
                final int clickPosRight = rightPostion;
                holder.rightConfirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm posts what=10 with the right item.
                        handler.obtainMessage(10,getItemAt(clickPosRight)).sendToTarget();
                    }
                });
                holder.rightMissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Miss posts what=11 with the right item.
                        handler.obtainMessage(11,getItemAt(clickPosRight)).sendToTarget();
                    }
                });
            } else if (getItemAt(rightPostion).getStatus()==9) {
                LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(48), 0, 0);
                holder.rightStatusLayout.setLayoutParams(params);
                holder.rightStatusImage.setImageResource(MyApplication.categoryIconsPressed.get(getItemAt(rightPostion).getDateInfo().getCategory()));
                holder.rightStatusText.setText(Strings.text(""));
                holder.rightStatusText.setTextColor(Color.parseColor(Strings.text("#333333")));
                holder.rightConfirmButton.setText(Strings.text(""));
                holder.rightConfirmButton.setBackgroundResource(0);
                holder.rightConfirmButton.setOnClickListener(null);
                holder.rightConfirmButton.setTextColor(Color.parseColor(Strings.text("#333333")));
                holder.rightMissButton.setVisibility(View.GONE);
            }
            // The right time text uses the same one-format-then-suffix scheme as the left, with
            // type 0 formatted separately.
            String myTimeRight = DateFormatter.formatDateWithWeekday(getItemAt(rightPostion).getDateInfo().getDateTime(),
                    Strings.text(""),
                    null);
            Logger.log(Strings.text(""), Strings.text("")+myTimeRight);
            if (getItemAt(rightPostion).getDateInfo().getDateType()==1) {
                holder.rightTimeText.setText(myTimeRight+Strings.text(""));
            } else if (getItemAt(rightPostion).getDateInfo().getDateType()==2) {
                holder.rightTimeText.setText(myTimeRight+Strings.text(""));
            } else if (getItemAt(rightPostion).getDateInfo().getDateType()==3) {
                holder.rightTimeText.setText(myTimeRight+Strings.text(""));
            } else if (getItemAt(rightPostion).getDateInfo().getDateType()==4) {
                holder.rightTimeText.setText(myTimeRight+Strings.text(""));
            } else if (getItemAt(rightPostion).getDateInfo().getDateType()==5) {
                holder.rightTimeText.setText(myTimeRight+Strings.text(""));
            } else if (getItemAt(rightPostion).getDateInfo().getDateType()==0) {
                holder.rightTimeText.setText(DateFormatter.formatDateWithWeekday(getItemAt(rightPostion).getDateInfo().getDateTime(),
                        Strings.text(""),
                        Strings.text("")));
            }
            // The right address background follows placeId exactly as on the left, including the
            // reset to 0.
            if (getItemAt(rightPostion).getDateInfo().getPlaceId()!=0) {
                holder.rightAddressText.setBackgroundResource(R.drawable.yh_datelist_item_adress_bg);
                holder.rightAddressText.setTextColor(Color.parseColor(Strings.text("#333333")));
            } else {
                holder.rightAddressText.setBackgroundResource(0);
                holder.rightAddressText.setTextColor(Color.parseColor(Strings.text("#333333")));
            }
            holder.rightAddressText.setText(getItemAt(rightPostion).getDateInfo().getAddress());
            holder.rightThemeText.setText(getItemAt(rightPostion).getDateInfo().getTheme());
            // This captured index serves both the tap and the long-press handler of the right
            // card.
            final int clickPos1 = rightPostion;
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the right card posts what=35 with the right item.
                    handler.obtainMessage(35, getItemAt(clickPos1)).sendToTarget();
                }
            });
            holder.rightLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // As on the left, only statuses 0, 4 and 5 post what=50, and the event is not
                    // consumed.
                    switch (getItemAt(clickPos1).getStatus()) {
                        case 0:
                        case 4:
                        case 5: {
                            handler.obtainMessage(50,getItemAt(clickPos1)).sendToTarget();
                        } break;
                    }
                    return false;
                }
            });

            }
        // The same view object is returned whether it was inflated or recycled, now bound to both
        // items of this row.
        return convertView;
    }

    /**
     * The row count is the item count halved and rounded up: 0 items give 0 rows, 4 items give 2
     * rows, and 5 items give 3 rows. getView relies on this so that the left index 2p is always
     * inside the list.
     */
    @Override
    public int getCount() {
        return (pageList.size()+1)/2;
    }

    /**
     * Returns null as the key for every item.
     */
    @Override
    public String getItemKey(AppointmentInfo arg0) { return null; }

    /**
     * The cache name is the page list's current cursor value, so it changes as the cursor changes.
     */
    @Override
    public String getCacheName() { return getPageList().cursor; }

    /**
     * The cache tag is a fixed value, the same for every page.
     */
    @Override
    public String getCacheTag() { return Strings.text("0"); }
    /**
     * Holds both halves' child views for one row so getView finds them only once per inflated
     * view. The un-prefixed fields belong to the left card and the right-prefixed fields to the
     * right card.
     */
    public class ViewHolder {
        LinearLayout statusLayout;
        TextView statusText;
        /**
         * The left card's root view, which receives the tap and long-press listeners for the left
         * item.
         */
        RelativeLayout outerLayout;
        ImageView statusImage;
        TextView missButton;
        TextView themeText, timeText, addressText;
        /**
         * Holds the left confirm and miss buttons and is hidden as a whole for statuses 0, 1, 4
         * and 5.
         */
        LinearLayout buttonLayout;
        TextView confirmButton;
        TextView dateTypeText;//约会分类
        //右边
        LinearLayout rightStatusLayout;
        TextView rightStatusText;
        /**
         * The right card's root. Besides carrying its listeners, it is toggled between VISIBLE and
         * INVISIBLE depending on whether a right item exists.
         */
        RelativeLayout rightLayout;
        ImageView rightStatusImage;
        TextView rightThemeText, rightTimeText, rightAddressText;
        TextView rightDateTypeText;//约会分类
        TextView rightConfirmButton, rightMissButton;
        /**
         * Holds the right confirm and miss buttons and is hidden only for right items with status
         * 4 or 5.
         */
        LinearLayout rightButtonLayout;
    }}
