/*
 * Reuses the province and city wheels of LoginDialog, lets a touch outside dismiss the dialog, and
 * reports the choice as province first, then city.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.content.Context;

/**
 * 约会列表中切换城市（省份、城市）的弹窗：与地区选择弹窗相同，点外部可取消
 */
public class CityPickerDialog extends LoginDialog {

    public CityPickerDialog(Context context, int defStyle, String title) {
        super(context, defStyle, title);
        setCanceledOnTouchOutside(true);
    }

    public void setOnCitySelectedListener(final OnCitySelectedListener listener) {
        setOnLoginListener(new OnLoginListener() {
            @Override
            public void onLogin(String city, String province) {
                // LoginDialog passes the city first, so the order is swapped here; calling this
                // replaces any listener set through setOnLoginListener.
                listener.onCitySelected(province, city);
            }
        });
    }

    public interface OnCitySelectedListener {
        void onCitySelected(String province, String city);
    }
}
