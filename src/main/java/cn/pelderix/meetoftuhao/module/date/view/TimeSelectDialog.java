/*
 * Two-wheel picker for a date's day and time slot. newInstance and the five-argument constructor
 * store the day and time labels, then initDialog inflates the layout, builds both wheels and wires
 * the buttons. The two-argument constructor on its own builds no views. Confirm reports the chosen
 * day label and the time wheel's index to the registered listener, then dismisses. Choosing a day
 * that contains the Strings.text marker empties the time wheel, and choosing another day
 * afterwards restores the time labels.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.view.wheel.ArrayWheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

/**
 * 选择约会的时间
 *
 */
public class TimeSelectDialog extends Dialog {

    private WheelView dayWheel;
    public View contentView;
    private Button cancelBtn;// 取消按钮
    private Button confirmBtn;// 确定按钮
    /**
     * Must be set through setOnTimeSelectListener before confirm is tapped, because the confirm
     * handler calls it with no null check.
     */
    private OnTimeSelectListener listener;
    private WheelView timeWheel;
    /**
     * True while the time wheel holds an empty adapter, so the time labels are restored once, on
     * the first non-marker day after that.
     */
    private boolean timeReset;
    private Window window = null;// 得到对话框的窗口．
    private Context context;
    private String selectedDay = null;// 这个值用来判断已选中 哪个日期
    // 传入的初始日期
    private String initialDay = null;
    private String[] dayItems;
    private String[] timeItems;


    public interface OnTimeSelectListener {

        /**
         * time is the index of the time wheel's current item, not its label.
         */
        void onTimeSelect(String day, int time);

    }

    public static TimeSelectDialog newInstance(Context context, int themeResId, String initialDay, String[] dayItems, String[] timeItems) {
        return new TimeSelectDialog(context, themeResId, initialDay, dayItems, timeItems);
    }

    /**
     * Only calls the Dialog constructor. Views exist only when the five-argument constructor runs
     * initDialog afterwards.
     */
    public TimeSelectDialog(Context context, int theme) {
        super(context, theme);

    }

    private void initDialog() {
        // 点击外部区域关闭
        setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.yh_date_time_selelct_dialog, null);// 得到加载view
        this.setContentView(contentView);// 设置布局
        window = this.getWindow(); // 得到对话框
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 设置窗口高宽

        initViews();
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击确定按钮，调用 调用者实现的方法，传入的是哪个日期和哪个时间
                listener.onTimeSelect(selectedDay, timeWheel.getCurrentItem());

                dismiss();
            }
        });

    }


    public TimeSelectDialog(Context context, int theme, String initialDay, String[] dayItems, String[] timeItems) {
        this(context, theme);
        // A null or empty initialDay leaves the field at null.
        if (!TextUtils.isEmpty(initialDay)) {
            this.initialDay = initialDay;
        }
        this.dayItems = dayItems;
        this.timeItems = timeItems;
        // context must be assigned before initDialog, which gets the layout inflater from it.
        this.context = context;
        initDialog();
    }

    void initViews() {
        // Dialog.findViewById searches the content set by setContentView, so this must follow it.
        cancelBtn = (Button) findViewById(R.id.yh_date_time_select_cancle_btn);// 取消按钮
        confirmBtn = (Button) findViewById(R.id.yh_date_time_select_confirm_btn);// 确定按钮

        // 初始化获取组件
        dayWheel = (WheelView) contentView.findViewById(R.id.yh_date_time_select_day_wheel);
        // 设置日期数据
        dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
        // 默认起始位置是第二项
        dayWheel.setCurrentItem(1);
        // 记录默认选中的日期
        selectedDay = dayWheel.getCurrentItemValue();


        dayWheel.setCyclic(false);
        dayWheel.setInterpolator(new AnticipateOvershootInterpolator());
        // 日期选中事件：选中的日期含有特定文字时清空时间选项，否则恢复时间选项
        dayWheel.setNowitemClickListener(new WheelView.NowItemClickListener() {

            @Override
            public void onItemClick(String currentItemValue) {
                selectedDay = currentItemValue;
                // Trace: a marker day sets an empty adapter and timeReset=true. The next
                // non-marker day restores timeItems and sets timeReset=false. Another non-marker
                // day keeps the current adapter.
                if (!selectedDay.contains(Strings.text(""))) {
                    if (timeReset) {
                        timeWheel.setAdapter(new ArrayWheelAdapter(timeItems));
                    }
                    timeReset = false;
                } else {

                    timeWheel.setAdapter(new ArrayWheelAdapter(new String[0]));
                    timeReset = true;
                }

            }
        });

        timeWheel = (WheelView) contentView.findViewById(R.id.yh_date_time_select_time_wheel);
        timeWheel.setAdapter(new ArrayWheelAdapter(timeItems));
        // The time wheel also starts at index 1, so confirming without touching it reports time 1.
        timeWheel.setCurrentItem(1);
        timeWheel.setCyclic(false);
        timeWheel.setInterpolator(new AnticipateOvershootInterpolator());

    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

}
