package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.wheel.ArrayWheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

/**
 * 约会列表中切换城市（省份、城市）的弹窗
 */
public class CityPickerDialog extends Dialog {
    private TextView titleText;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private Button cancelButton;
    private Button sureButton;
    private String[] cities;

    private OnCitySelectedListener listener;

    public CityPickerDialog(Context context, int defStyle, String title) {
        super(context, defStyle);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.yh_user_city_picker_dialog);
        getWindow().setLayout(-1, -2);

        titleText = (TextView) findViewById(R.id.yh_user_city_picker_title_tx);
        cancelButton = (Button) findViewById(R.id.yh_user_city_picker_cancel_btn);
        sureButton = (Button) findViewById(R.id.yh_user_city_picker_sure_btn);
        provinceWheel = (WheelView) findViewById(R.id.yh_user_city_picker_province_wheel);
        cityWheel = (WheelView) findViewById(R.id.yh_user_city_picker_city_wheel);
        titleText.setText(title);

        provinceWheel.setAdapter(new ArrayWheelAdapter(MyApplication.promptTexts));
        provinceWheel.setNowitemClickListener(new WheelView.NowItemClickListener() {
            @Override
            public void onNowItemClick(String value) {
                showCities(value);
            }
        });
        showCities(provinceWheel.getCurrentItemValue());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String city = cities.length == 0 ? "" : cities[cityWheel.getCurrentItem()];
                if (listener != null) {
                    listener.onCitySelected(provinceWheel.getCurrentItemValue(), city);
                }
                dismiss();
            }
        });
    }

    private void showCities(String province) {
        cities = MyApplication.getAssetMap().get(province);
        if (cities == null) {
            cities = new String[0];
        }
        cityWheel.setAdapter(new ArrayWheelAdapter(cities));
        cityWheel.setCurrentItem(0);
    }

    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCitySelectedListener {
        void onCitySelected(String province, String city);
    }
}
