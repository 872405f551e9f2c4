/*
 * A full-width dialog with year, month and day wheels for picking a birth date, limited to years
 * that give an age of 18 to 70 against a supplied current date. The constructor parses both dates,
 * fixes firstYear, builds the wheels in initViews and wires the buttons. The sure button rebuilds
 * a date from the wheel positions, clamps the day to the length of the chosen month and hands the
 * formatted text to the listener.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.view.wheel.ArrayWheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 出生日期选择弹窗（年龄 18 到 70 岁）
 */
public class AgeDialog extends Dialog {
    /**
     * Used both to parse the inputs in the constructor and to format the result in the sure
     * handler, so input and output share one pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(Strings.text("yyyy-MM-dd"), Locale.getDefault());

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private Button cancelButton;
    private Button sureButton;
    /**
     * Year of the first wheel item, today's year minus 70; wheel index i means year firstYear + i.
     */
    private int firstYear;

    private OnAgeSelectListener listener;

    /**
     * @param currentDate 当前日期（服务器日期）
     * @param birthday    默认选中的出生日期
     */
    public AgeDialog(Context context, int defStyle, String currentDate, String birthday) {
        super(context, defStyle);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.yh_user_age_dialog);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitted to the
        // content.
        getWindow().setLayout(-1, -2);

        Calendar today = Calendar.getInstance();
        Calendar selected = Calendar.getInstance();
        // If either date fails to parse, that Calendar keeps the device's current time and the
        // dialog still opens.
        try {
            today.setTime(dateFormat.parse(currentDate));
            selected.setTime(dateFormat.parse(birthday));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        firstYear = today.get(Calendar.YEAR) - 70;
        initViews(selected);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                // Setting day 1 first keeps set from rolling into the next month before the real
                // month length is known.
                calendar.set(firstYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
                // The day wheel always offers 31 days, so the day is clamped; for example,
                // February of a non-leap year (month index 1) with day index 30 gives min(31, 28)
                // = 28.
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayWheel.getCurrentItem() + 1,
                        calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                if (listener != null) {
                    // Formats into a new StringBuffer, which is the type the listener receives.
                    listener.onAgeSelected(dateFormat.format(calendar.getTime(), new StringBuffer(), new FieldPosition(0)));
                }
                dismiss();
            }
        });
    }

    void initViews(Calendar selected) {
        cancelButton = (Button) findViewById(R.id.yh_user_age_dialog_cancel_btn);
        sureButton = (Button) findViewById(R.id.yh_user_age_dialog_sure_btn);
        yearWheel = (WheelView) findViewById(R.id.yh_user_age_dialog_year_wheel);
        monthWheel = (WheelView) findViewById(R.id.yh_user_age_dialog_month_wheel);
        dayWheel = (WheelView) findViewById(R.id.yh_user_age_dialog_day_wheel);

        // 53 years, from firstYear to firstYear + 52, that is today's year minus 70 up to minus
        // 18.
        yearWheel.setAdapter(new ArrayWheelAdapter(numbers(firstYear, 53)));
        monthWheel.setAdapter(new ArrayWheelAdapter(numbers(1, 12)));
        dayWheel.setAdapter(new ArrayWheelAdapter(numbers(1, 31)));
        // Clamped to 0..52, so a birthday outside the range selects the nearest end; for example,
        // a birthday year of firstYear - 5 selects index 0, and firstYear + 60 selects index 52.
        yearWheel.setCurrentItem(Math.max(0, Math.min(selected.get(Calendar.YEAR) - firstYear, 52)));
        // Calendar months start at 0, which matches the wheel index of the items 1 to 12.
        monthWheel.setCurrentItem(selected.get(Calendar.MONTH));
        dayWheel.setCurrentItem(selected.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Returns count consecutive numbers as text, starting at first.
     */
    private static String[] numbers(int first, int count) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = String.valueOf(first + i);
        }
        return items;
    }

    /**
     * Assigns the same field as setOnAgeSelectListener.
     */
    public void setListener(OnAgeSelectListener listener) {
        this.listener = listener;
    }

    public void setOnAgeSelectListener(OnAgeSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAgeSelectListener {
        /**
         * Receives the chosen date, formatted with dateFormat.
         */
        void onAgeSelected(StringBuffer age);
    }
}
