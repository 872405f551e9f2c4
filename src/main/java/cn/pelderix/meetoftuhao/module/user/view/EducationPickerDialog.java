/*
 * A full-width dialog with one wheel of education labels; the sure button reports the chosen label
 * and its code, and the cancel button only dismisses.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.view.wheel.ArrayWheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import java.util.Arrays;

/**
 * 个人资料中选择学历的弹窗，学历编号即 User.labels 的下标（0 为未填）
 */
public class EducationPickerDialog extends Dialog {
    private WheelView educationWheel;
    private Button cancelButton;
    private Button sureButton;
    /**
     * Drops User.labels[0] so the unset entry is never offered; wheel index i shows label i + 1.
     */
    private String[] educations = Arrays.copyOfRange(User.labels, 1, User.labels.length);

    private OnEducationPickListener listener;

    public EducationPickerDialog(Context context, int defStyle) {
        super(context, defStyle);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.yh_user_education_picker_dialog);
        getWindow().setLayout(-1, -2);

        cancelButton = (Button) findViewById(R.id.yh_user_education_picker_cancel_btn);
        sureButton = (Button) findViewById(R.id.yh_user_education_picker_sure_btn);
        educationWheel = (WheelView) findViewById(R.id.yh_user_education_picker_wheel);
        educationWheel.setAdapter(new ArrayWheelAdapter(educations));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, index 0 reports educations[0], which is User.labels[1], with value
                // 1, so the value can index User.labels directly.
                int index = educationWheel.getCurrentItem();
                if (listener != null) {
                    // Without a listener the choice is discarded, but the dialog still closes.
                    listener.onSelected(educations[index], index + 1);
                }
                dismiss();
            }
        });
    }

    public void setListener(OnEducationPickListener listener) {
        this.listener = listener;
    }

    public interface OnEducationPickListener {
        void onSelected(String education, Integer value);
    }
}
