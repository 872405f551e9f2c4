/*
 * A region picker that a touch outside cannot dismiss. The province wheel is filled from
 * MyApplication.promptTexts, and the city wheel is refilled from MyApplication.getAssetMap for the
 * chosen province. The city wheel is rebuilt once at construction and again each time the province
 * wheel reports its current item through NowItemClickListener. The sure button reports the city
 * and province to the listener and closes the dialog.
 */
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
 * 首次进入时没有定位信息，让用户选择所在地区（省份、城市）的弹窗
 */
public class LoginDialog extends Dialog {
    private TextView titleText;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private Button sureButton;
    /**
     * Cities of the province last passed to showCities; the sure handler indexes this array with
     * the city wheel position.
     */
    private String[] cities;

    private OnLoginListener listener;

    public LoginDialog(Context context, int defStyle, String title) {
        super(context, defStyle);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.yh_user_login_dialog);
        getWindow().setLayout(-1, -2);

        titleText = (TextView) findViewById(R.id.yh_user_login_dialog_title_tx);
        sureButton = (Button) findViewById(R.id.yh_user_login_dialog_sure_btn);
        provinceWheel = (WheelView) findViewById(R.id.yh_user_login_dialog_province_wheel);
        cityWheel = (WheelView) findViewById(R.id.yh_user_login_dialog_city_wheel);
        titleText.setText(title);

        provinceWheel.setAdapter(new ArrayWheelAdapter(MyApplication.promptTexts));
        provinceWheel.setNowitemClickListener(new WheelView.NowItemClickListener() {
            @Override
            public void onNowItemClick(String value) {
                showCities(value);
            }
        });
        // Fills the city wheel for the initial province, so cities is set before the sure button
        // can be pressed.
        showCities(provinceWheel.getCurrentItemValue());

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A province with no cities yields an empty city string instead of an index into
                // an empty array.
                String city = cities.length == 0 ? "" : cities[cityWheel.getCurrentItem()];
                if (listener != null) {
                    listener.onLogin(city, provinceWheel.getCurrentItemValue());
                }
                dismiss();
            }
        });
    }

    private void showCities(String province) {
        // A province missing from the map gives an empty wheel rather than a null array.
        cities = MyApplication.getAssetMap().get(province);
        if (cities == null) {
            cities = new String[0];
        }
        cityWheel.setAdapter(new ArrayWheelAdapter(cities));
        // Resets to the first city, since the old index may not exist in the new list.
        cityWheel.setCurrentItem(0);
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.listener = listener;
    }

    public interface OnLoginListener {
        /**
         * The city comes first and the province second.
         */
        void onLogin(String city, String province);
    }
}
