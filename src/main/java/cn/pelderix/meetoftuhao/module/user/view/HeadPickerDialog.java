/*
 * A full-width dialog with camera, album and cancel buttons. All three go to one onClick, which
 * closes the dialog and, for camera or album, passes a choice string to the listener.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

/**
 * 选择头像来源（拍照或相册）的弹窗
 */
public class HeadPickerDialog extends Dialog implements View.OnClickListener {
    private Button cameraButton;
    private Button albumButton;
    private Button cancelButton;

    private OnHeadPickListener listener;

    public HeadPickerDialog(Context context, int defStyle) {
        super(context, defStyle);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.yh_user_head_picker_dialog);
        getWindow().setLayout(-1, -2);

        cameraButton = (Button) findViewById(R.id.yh_user_head_picker_camera_btn);
        albumButton = (Button) findViewById(R.id.yh_user_head_picker_album_btn);
        cancelButton = (Button) findViewById(R.id.yh_user_head_picker_cancel_btn);
        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener check, so every button closes it even when
        // no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        // The cancel button matches no case and reports nothing.
        switch (v.getId()) {
            case R.id.yh_user_head_picker_camera_btn:
                listener.onSelected(Strings.text("camera"));
                break;
            case R.id.yh_user_head_picker_album_btn:
                listener.onSelected(Strings.text("album"));
                break;
        }
    }

    public void setListener(OnHeadPickListener listener) {
        this.listener = listener;
    }

    public interface OnHeadPickListener {
        /**
         * Receives Strings.text("camera") or Strings.text("album").
         */
        void onSelected(String select);
    }
}
