/*
 * Holds public references to a dialog's action button, title, subtitle, tip, icon and content
 * views; it inflates and binds nothing itself, so callers assign and fill these fields.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 约会弹框代码
 *
 */
public class BaseInfoDialog extends Dialog {

    public Button actionBtn;
    public TextView titleText;
    public TextView subText;
    public TextView tipText;
    public ImageView iconImg;
    public TextView contentText;

    protected BaseInfoDialog() {
        super(null);
    }

}
