/*
 * Lets the user pick a province and a city on two linked cyclic wheels, and reports the pair
 * through OnRegionSelectedListener. Province names come from MyApplication.promptTexts, and each
 * province's cities come from the String[] stored under its name in MyApplication.getAssetMap().
 * Clicking the current province item stores it in selectedProvince and reloads the city wheel.
 * Confirm then sends that stored province together with the city wheel's current value, so the
 * listener must be set before confirm is tapped.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.wheel.ArrayWheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

/**
 * 个人资料中的家乡选择弹窗
 *
 */
public class HometownDialog extends Dialog {
    private Window window = null;
    private View contentView;

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private Button cancelButton;
    private Button sureButton;
    /**
     * Province reported on confirm. It changes only in the province wheel's item-click callback,
     * so until then it keeps this default, which also matches the city list loaded at start.
     */
    private String selectedProvince = Strings.text("北京");

    private OnRegionSelectedListener listener;

    public HometownDialog(Context context, int defStyle) {
        super(context, defStyle);
        // Tapping outside dismisses the dialog without calling the listener.
        setCanceledOnTouchOutside(true);

        contentView = ((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_user_personaldetail_hometowndialog, null);
        this.setContentView(contentView);
        window = getWindow();
        window.setLayout(-1, -2);

        initViews();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city is read from the wheel at tap time, while the province is whichever one
                // was last clicked.
                listener.onSelected(selectedProvince, cityWheel.getCurrentItemValue());
                dismiss();
            }
        });
    }

    void initViews() {
        cancelButton = (Button) findViewById(R.id.personaldetail_hometowndialog_cancel_btn);
        sureButton = (Button) findViewById(R.id.personaldetail_hometowndialog_sure_btn);
        // These views are looked up on contentView, while the buttons above use the dialog; both
        // work because setContentView ran first.
        provinceWheel = (WheelView) contentView.findViewById(R.id.provincewheel);
        cityWheel = (WheelView) contentView.findViewById(R.id.citywheel);

        provinceWheel.setAdapter(new ArrayWheelAdapter(MyApplication.promptTexts));
        provinceWheel.setCurrentItem(MyApplication.promptTexts.length);
        provinceWheel.setCyclic(true);
        provinceWheel.setInterpolator(new AnticipateOvershootInterpolator());

        provinceWheel.setNowitemClickListener(new WheelView.NowItemClickListener() {
            @Override
            public void onNowItemClick(String value) {
                selectedProvince = value;
                // Every province name must map to a String[] in the asset map, or the length
                // lookup on the next line throws.
                cityWheel.setAdapter(new ArrayWheelAdapter((String[]) MyApplication.getAssetMap().get(value)));
                cityWheel.setCurrentItem(((String[]) MyApplication.getAssetMap().get(value)).length);
            }
        });

        // The initial city list uses the same default key as selectedProvince, so the two wheels
        // start out consistent.
        cityWheel.setAdapter(new ArrayWheelAdapter((String[]) MyApplication.getAssetMap().get(Strings.text("北京"))));
        cityWheel.setCurrentItem(((String[]) MyApplication.getAssetMap().get(Strings.text("北京"))).length);
        cityWheel.setCyclic(true);
        cityWheel.setInterpolator(new AnticipateOvershootInterpolator());
    }

    public void setListener(OnRegionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnRegionSelectedListener {
        void onSelected(String province, String city);
    }

}
