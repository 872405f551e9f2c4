/*
 * Renders a paged list of orders as a two-column grid, so one list row binds two OrderInfo
 * entries: the left from index 2 * row and the right from 2 * row + 1. For each entry the orderId
 * (0, 2 or 3) chooses the background, the light or pressed category icon, how far down the status
 * block sits and which action button appears. The message's dateType and placeId shape the time
 * and address texts. Taps are not handled here: clicks and long presses post numbered messages to
 * the Handler passed in, carrying the OrderInfo for the owner to act on.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.OrderInfo;
import cn.pelderix.meetoftuhao.utils.DateFormatter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;

public class DateListAdapter extends BasePageAdapter<OrderInfo> {

    private LayoutInflater inflater;
    /**
     * Target of every click and long-press message built in getView. Whoever owns it interprets
     * the codes 33, 36, 37, 50, 51 and 52.
     */
    private Handler handler;
    /**
     * Kept only to look up color resources while binding.
     */
    private Context context2;
    /**
     * Raw display width in pixels, read once at construction and used to cap the theme text width
     * of both cards.
     */
    int screenWidth;
    private int cardWidth;

    /**
     * The page list goes to BasePageAdapter, and this class reads it back through pageList and
     * getItemAt.
     */
    public DateListAdapter(Handler handler, Context context, PageList<OrderInfo> list) {
        super(context, list);
        this.handler = handler;
        context2 = context;
        inflater = LayoutInflater.from(context);
        screenWidth = ((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        DensityScale deviceInfo = MyApplication.deviceInfo;
        cardWidth = (deviceInfo.width - deviceInfo.toPixels(20)) / 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row looks up all 22 views of both cards once and parks them in a ViewHolder on
        // the tag. A recycled row takes the holder back, so every field below must be reset on
        // each bind or it shows the previous order's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.yh_date_createdatelist_item, null);
            holder = new ViewHolder();
            holder.itemOuter = (RelativeLayout) convertView.findViewById(R.id.createDateList_item_outer_rl);
            holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.yh_createDateList_item_date_status_Ly);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.yh_createDateList_item_date_status_img);
            holder.statusText = (TextView) convertView.findViewById(R.id.yh_createDateList_item_date_status_tx);
            holder.themeText = (TextView) convertView.findViewById(R.id.createDateList_item_theme_tx);
            holder.timeText = (TextView) convertView.findViewById(R.id.createDateList_item_time_tx);
            holder.addressText = (TextView) convertView.findViewById(R.id.createDateList_item_address_tx);
            holder.btnText = (TextView) convertView.findViewById(R.id.createDateList_item_btn_Tx);
            holder.btnLayout = (RelativeLayout) convertView.findViewById(R.id.createDateList_item_btn_rl);
            holder.msgText = (TextView) convertView.findViewById(R.id.createDateList_item_msg_Tx);
            holder.dateTypeText = (TextView) convertView.findViewById(R.id.yh_createDateList_item_date_type);
            holder.rightOuter = (RelativeLayout) convertView.findViewById(R.id.createDateList_item_right_rl);
            holder.rightStatusLayout = (LinearLayout) convertView.findViewById(R.id.yh_createDateList_item_right_date_status_Ly);
            holder.rightStatusImage = (ImageView) convertView.findViewById(R.id.yh_createDateList_item_right_date_status_img);
            holder.rightStatusText = (TextView) convertView.findViewById(R.id.yh_createDateList_item_right_date_status_tx);
            holder.rightThemeText = (TextView) convertView.findViewById(R.id.createDateList_item_right_theme_tx);
            holder.rightTimeText = (TextView) convertView.findViewById(R.id.createDateList_item_right_time_tx);
            holder.rightAddressText = (TextView) convertView.findViewById(R.id.createDateList_item_right_address_tx);
            holder.rightBtnText = (TextView) convertView.findViewById(R.id.createDateList_item_right_btn_Tx);
            holder.rightBtnLayout = (RelativeLayout) convertView.findViewById(R.id.createDateList_item_right_btn_rl);
            holder.rightMsgText = (TextView) convertView.findViewById(R.id.createDateList_item_right_msg_Tx);
            holder.rightDateTypeText = (TextView) convertView.findViewById(R.id.yh_createDateList_item_right_date_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The row position maps to the left card's list index, e.g. row 3 binds items 6 and 7. The
        // listeners below capture this index, not the OrderInfo, and call getItemAt again when
        // tapped, so they send whatever item sits at that index at tap time.
        final int capturedIndex = position * 2;

        //左
        holder.statusText.setTextColor(Color.parseColor(Strings.text("#333333")));
        // The type label is written only when the order has a message; without one the label keeps
        // its previous text.
        if (getItemAt(capturedIndex).getMessage() != null)
            holder.dateTypeText.setText(getItemAt(capturedIndex).getMessage().getTypeName());
        // orderId 0 means a light category icon, a status block 20dp down, yellow status text when
        // statusFlag is 1, and an action button only when status is positive.
        if (getItemAt(capturedIndex).getOrderId() == 0) {
            holder.itemOuter.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
            // Fresh layout params on every bind move the status block. The three branches differ
            // only in the top margin: 20, 34 or 48dp.
            RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            myLayoutParams.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(20), 0, 0);
            holder.statusLayout.setLayoutParams(myLayoutParams);
            // The icon resource is looked up by the message's category in the light icon table;
            // the other two branches use the pressed table.
            holder.statusImage.setImageResource(MyApplication.categoryIconsLight.get(getItemAt(capturedIndex).getMessage().getCategory()));
            // statusFlag 1 gives yellow status text; any other flag keeps the color reset above.
            if (getItemAt(capturedIndex).getMessage().getStatusFlag() == 1) {
                holder.statusText.setText(Strings.text(""));
                holder.statusText.setTextColor(context2.getResources().getColor(R.color.default_yellow));
            } else {
                holder.statusText.setText(Strings.text(""));
            }
            holder.msgText.setVisibility(View.GONE);
            // A positive status is printed as a number in msgText and brings up the button, e.g.
            // status 2 shows "2" and a tap posts message 33. A zero or negative status hides both.
            if (getItemAt(capturedIndex).getStatus() > 0) {
                holder.msgText.setVisibility(View.VISIBLE);
                holder.msgText.setText(getItemAt(capturedIndex).getStatus() + "");
                holder.btnLayout.setVisibility(View.VISIBLE);
                holder.btnText.setText(Strings.text(""));
                holder.btnText.setTextColor(Color.parseColor(Strings.text("#333333")));
                holder.btnText.setBackgroundResource(R.drawable.initiate_list_button_sure);
                // Setting a listener on each bind replaces the one left from a recycled row's
                // earlier order.
                holder.btnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // obtainMessage puts the order in obj with what = 33, and sendToTarget
                        // queues it on the handler's looper instead of calling the owner directly.
                        handler.obtainMessage(33, getItemAt(capturedIndex)).sendToTarget();
                    }
                });
            } else {
                holder.btnLayout.setVisibility(View.GONE);
                holder.msgText.setVisibility(View.GONE);
            }
            holder.itemOuter.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handler.obtainMessage(37, getItemAt(capturedIndex)).sendToTarget();
                    return true;
                }
            });
        } else if (getItemAt(capturedIndex).getOrderId() == 2) {
            holder.itemOuter.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
            RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            myLayoutParams.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(34), 0, 0);
            holder.statusLayout.setLayoutParams(myLayoutParams);
            //icon
            holder.statusImage.setImageResource(MyApplication.categoryIconsPressed.get(getItemAt(capturedIndex).getMessage().getCategory()));
            //text
            holder.statusText.setTextColor(Color.parseColor(Strings.text("#333333")));
            holder.statusText.setText(Strings.text(""));
            holder.btnLayout.setVisibility(View.VISIBLE);
            holder.msgText.setVisibility(View.GONE);
            // With rating 1 the button is hidden and gets no new listener, so it cannot post
            // message 51 for this order.
            if (getItemAt(capturedIndex).getRating() == 1) {
                holder.btnLayout.setVisibility(View.GONE);
            } else {
                holder.btnLayout.setVisibility(View.VISIBLE);
                holder.btnText.setText(Strings.text(""));
                holder.btnText.setBackgroundResource(R.drawable.initiate_list_button_right);
                holder.btnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Message 51 carries only the order; unlike message 52 it has no index in
                        // arg1.
                        handler.obtainMessage(51, getItemAt(capturedIndex)).sendToTarget();
                    }
                });
            }
        } else if (getItemAt(capturedIndex).getOrderId() == 3) {
            holder.itemOuter.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
            RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            myLayoutParams.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(48), 0, 0);
            holder.statusLayout.setLayoutParams(myLayoutParams);
            holder.statusImage.setImageResource(MyApplication.categoryIconsPressed.get(getItemAt(capturedIndex).getMessage().getCategory()));
            holder.statusText.setTextColor(Color.parseColor(Strings.text("#333333")));
            holder.statusText.setText(Strings.text(""));
            holder.btnLayout.setVisibility(View.VISIBLE);
            holder.btnText.setText(Strings.text(""));
            holder.btnText.setTextColor(context2.getResources().getColor(R.color.subject_color));
            holder.btnText.setBackgroundResource(R.drawable.initiate_list_button_right);
            holder.btnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(Strings.text(""), Strings.text(""));
                    // Message 52 also carries the list index in arg1, not the row position, e.g. 6
                    // for the left card of row 3; arg2 is 0.
                    handler.obtainMessage(52, capturedIndex, 0, getItemAt(capturedIndex)).sendToTarget();
                }
            });
            holder.msgText.setVisibility(View.GONE);
        }
        // Unlike the type label, this read and every later one dereference getMessage() without a
        // check, so each bound order must carry a message. The formatted date is computed once and
        // reused by dateTypes 1 to 5.
        String str = DateFormatter.formatDateWithWeekday(getItemAt(capturedIndex).getMessage().getDateTime(), Strings.text(""), null);
        // dateTypes 1 to 5 append a per-type suffix to the shared date string. Type 0 formats the
        // date again, passing a third argument instead of null. Any other value leaves timeText as
        // the recycled row had it.
        if (getItemAt(capturedIndex).getMessage().getDateType() == 1) {
            holder.timeText.setText(str + Strings.text(""));
        } else if (getItemAt(capturedIndex).getMessage().getDateType() == 2) {
            holder.timeText.setText(str + Strings.text(""));
        } else if (getItemAt(capturedIndex).getMessage().getDateType() == 3) {
            holder.timeText.setText(str + Strings.text(""));
        } else if (getItemAt(capturedIndex).getMessage().getDateType() == 4) {
            holder.timeText.setText(str + Strings.text(""));
        } else if (getItemAt(capturedIndex).getMessage().getDateType() == 5) {
            holder.timeText.setText(str + Strings.text(""));
        } else if (getItemAt(capturedIndex).getMessage().getDateType() == 0) {
            holder.timeText.setText(DateFormatter.formatDateWithWeekday(getItemAt(capturedIndex).getMessage().getDateTime(), Strings.text(""), Strings.text("")));
        }
        // A nonzero placeId gives the address a background drawable. For placeId 0 the background
        // is cleared with resource id 0, which a recycled row needs so that it drops the drawable.
        if (getItemAt(capturedIndex).getMessage().getPlaceId() != 0) {
            holder.addressText.setBackgroundResource(R.drawable.yh_datelist_item_adress_bg);
            holder.addressText.setTextColor(Color.parseColor(Strings.text("#333333")));
        } else {
            holder.addressText.setBackgroundResource(0);
            holder.addressText.setTextColor(Color.parseColor(Strings.text("#333333")));
        }
        holder.addressText.setText(getItemAt(capturedIndex).getMessage().getAddress());
        holder.themeText.setText(getItemAt(capturedIndex).getMessage().getTheme());
        // The theme text may use the screen width less 195dp. For example, a 1080 px screen with
        // toPixels(195) returning 585 leaves 495 px.
        holder.themeText.setMaxWidth(screenWidth - MyApplication.deviceInfo.toPixels(195));
        // A tap anywhere on the card posts message 36 with the order.
        holder.itemOuter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(36, getItemAt(capturedIndex)).sendToTarget();
            }
        });
        // A long press posts message 50 only for orderId 0 or 3. Returning false leaves the long
        // press unconsumed, so on release the click listener's message 36 may still be sent.
        holder.itemOuter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getItemAt(capturedIndex).getOrderId() == 0 || getItemAt(capturedIndex).getOrderId() == 3) {
                    handler.obtainMessage(50, getItemAt(capturedIndex)).sendToTarget();
                }
                return false;
            }
        });
        //右侧
        if (capturedIndex + 1 >= pageList.size()) {
            holder.rightOuter.setVisibility(View.INVISIBLE);
        } else {
            final int capturedIndex2 = capturedIndex + 1;

            // The card is made visible again because a recycled row may have been the hidden last
            // row of an odd count.
            holder.rightOuter.setVisibility(View.VISIBLE);
            holder.rightStatusText.setTextColor(Color.parseColor(Strings.text("#333333")));
            if (getItemAt(capturedIndex2).getMessage() != null)
                holder.rightDateTypeText.setText(getItemAt(capturedIndex2).getMessage().getTypeName());
            // The right card follows the same orderId rules as the left one, using the right-hand
            // views and capturedIndex2.
            if (getItemAt(capturedIndex2).getOrderId() == 0) {
                holder.rightOuter.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
                RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                myLayoutParams.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(20), 0, 0);
                holder.rightStatusLayout.setLayoutParams(myLayoutParams);
                holder.rightStatusImage.setImageResource(MyApplication.categoryIconsLight.get(getItemAt(capturedIndex2).getMessage().getCategory()));
                if (getItemAt(capturedIndex2).getMessage().getStatusFlag() == 1) {
                    holder.rightStatusText.setText(Strings.text(""));
                    holder.rightStatusText.setTextColor(context2.getResources().getColor(R.color.default_yellow));
                } else {
                    holder.rightStatusText.setText(Strings.text(""));
                }
                holder.rightMsgText.setVisibility(View.GONE);
                if (getItemAt(capturedIndex2).getStatus() > 0) {
                    holder.rightMsgText.setVisibility(View.VISIBLE);
                    holder.rightMsgText.setText(getItemAt(capturedIndex2).getStatus() + "");
                    holder.rightBtnLayout.setVisibility(View.VISIBLE);
                    holder.rightBtnText.setText(Strings.text(""));
                    holder.rightBtnText.setTextColor(Color.parseColor(Strings.text("#333333")));
                    holder.rightBtnText.setBackgroundResource(R.drawable.initiate_list_button_sure);
                    holder.rightBtnLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.obtainMessage(33, getItemAt(capturedIndex2)).sendToTarget();
                        }
                    });
                } else {
                    holder.rightBtnLayout.setVisibility(View.GONE);
                    holder.rightMsgText.setVisibility(View.GONE);
                }
                holder.rightOuter.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        handler.obtainMessage(37, getItemAt(capturedIndex2)).sendToTarget();
                        return true;
                    }
                });
            } else if (getItemAt(capturedIndex2).getOrderId() == 2) {
                holder.rightOuter.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
                RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                myLayoutParams.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(34), 0, 0);
                holder.rightStatusLayout.setLayoutParams(myLayoutParams);
                //icon
                holder.rightStatusImage.setImageResource(MyApplication.categoryIconsPressed.get(getItemAt(capturedIndex2).getMessage().getCategory()));
                //text
                holder.rightStatusText.setTextColor(Color.parseColor(Strings.text("#333333")));
                holder.rightStatusText.setText(Strings.text(""));
                holder.rightBtnLayout.setVisibility(View.VISIBLE);
                holder.rightMsgText.setVisibility(View.GONE);
                //btn
                if (getItemAt(capturedIndex2).getRating() == 1) {
                    holder.rightBtnLayout.setVisibility(View.GONE);
                } else {
                    holder.rightBtnLayout.setVisibility(View.VISIBLE);
                    holder.rightBtnText.setText(Strings.text(""));
                    holder.rightBtnText.setBackgroundResource(R.drawable.initiate_list_button_right);
                    holder.rightBtnLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.obtainMessage(51, getItemAt(capturedIndex2)).sendToTarget();
                        }
                    });
                }
            } else if (getItemAt(capturedIndex2).getOrderId() == 3) {
                holder.rightOuter.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
                RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                myLayoutParams.setMargins(MyApplication.deviceInfo.toPixels(13), MyApplication.deviceInfo.toPixels(48), 0, 0);
                holder.rightStatusLayout.setLayoutParams(myLayoutParams);
                holder.rightStatusImage.setImageResource(MyApplication.categoryIconsPressed.get(getItemAt(capturedIndex2).getMessage().getCategory()));
                holder.rightStatusText.setTextColor(Color.parseColor(Strings.text("#333333")));
                holder.rightStatusText.setText(Strings.text(""));
                holder.rightBtnLayout.setVisibility(View.VISIBLE);
                holder.rightBtnText.setText(Strings.text(""));
                holder.rightBtnText.setTextColor(context2.getResources().getColor(R.color.subject_color));
                holder.rightBtnText.setBackgroundResource(R.drawable.initiate_list_button_right);
                holder.rightBtnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(Strings.text(""), Strings.text(""));
                        // Here arg1 is the right card's list index, capturedIndex2, e.g. 7 for row
                        // 3.
                        handler.obtainMessage(52, capturedIndex2, 0, getItemAt(capturedIndex2)).sendToTarget();
                    }
                });
                holder.rightMsgText.setVisibility(View.GONE);
            }
            // Same dateType handling as the left card; any other value leaves rightTimeText
            // untouched.
            String str2 = DateFormatter.formatDateWithWeekday(getItemAt(capturedIndex2).getMessage().getDateTime(), Strings.text(""), null);
            if (getItemAt(capturedIndex2).getMessage().getDateType() == 1) {
                holder.rightTimeText.setText(str2 + Strings.text(""));
            } else if (getItemAt(capturedIndex2).getMessage().getDateType() == 2) {
                holder.rightTimeText.setText(str2 + Strings.text(""));
            } else if (getItemAt(capturedIndex2).getMessage().getDateType() == 3) {
                holder.rightTimeText.setText(str2 + Strings.text(""));
            } else if (getItemAt(capturedIndex2).getMessage().getDateType() == 4) {
                holder.rightTimeText.setText(str2 + Strings.text(""));
            } else if (getItemAt(capturedIndex2).getMessage().getDateType() == 5) {
                holder.rightTimeText.setText(str2 + Strings.text(""));
            } else if (getItemAt(capturedIndex2).getMessage().getDateType() == 0) {
                holder.rightTimeText.setText(DateFormatter.formatDateWithWeekday(getItemAt(capturedIndex2).getMessage().getDateTime(), Strings.text(""), Strings.text("")));
            }
            // As on the left, the address background is cleared with 0 when placeId is 0.
            if (getItemAt(capturedIndex2).getMessage().getPlaceId() != 0) {
                holder.rightAddressText.setBackgroundResource(R.drawable.yh_datelist_item_adress_bg);
                holder.rightAddressText.setTextColor(Color.parseColor(Strings.text("#333333")));
            } else {
                holder.rightAddressText.setBackgroundResource(0);
                holder.rightAddressText.setTextColor(Color.parseColor(Strings.text("#333333")));
            }
            holder.rightAddressText.setText(getItemAt(capturedIndex2).getMessage().getAddress());
            holder.rightThemeText.setText(getItemAt(capturedIndex2).getMessage().getTheme());
            holder.rightThemeText.setMaxWidth(screenWidth - MyApplication.deviceInfo.toPixels(195));
            holder.rightOuter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(36, getItemAt(capturedIndex2)).sendToTarget();
                }
            });
            // Same rule as on the left: message 50 for orderId 0 or 3, and false so that the click
            // may follow.
            holder.rightOuter.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getItemAt(capturedIndex2).getOrderId() == 0 || getItemAt(capturedIndex2).getOrderId() == 3) {
                        handler.obtainMessage(50, getItemAt(capturedIndex2)).sendToTarget();
                    }
                    return false;
                }
            });
        }
        return convertView;
    }

    /**
     * Caches both cards' views. The fields prefixed right belong to the right card and mirror the
     * left ones one to one.
     */
    public class ViewHolder {
        RelativeLayout itemOuter;
        LinearLayout statusLayout;
        ImageView statusImage;
        TextView statusText;
        TextView themeText;
        TextView timeText;
        TextView addressText;
        RelativeLayout btnLayout;
        TextView btnText;
        TextView msgText;
        TextView dateTypeText;

        RelativeLayout rightOuter;
        LinearLayout rightStatusLayout;
        ImageView rightStatusImage;
        TextView rightStatusText;
        TextView rightThemeText;
        TextView rightTimeText;
        TextView rightAddressText;
        RelativeLayout rightBtnLayout;
        TextView rightBtnText;
        TextView rightMsgText;
        TextView rightDateTypeText;

    }

    @Override
    public int getCount() {
        // The row count is half the order count rounded up: 0 gives 0, 4 gives 2 and 5 gives 3,
        // with the odd order alone on the last row.
        return (pageList.size() + 1) / 2;
    }

    @Override
    public String getItemKey(OrderInfo orderInfo) {
        return null;
    }

    @Override
    public String getCacheName() {
        return getPageList().cursor;
    }

    @Override
    public String getCacheTag() {
        return Strings.text("0");
    }

}
