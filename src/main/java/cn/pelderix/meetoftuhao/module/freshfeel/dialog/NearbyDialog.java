/*
 * Builds a dialog from the nearby-dialog layout, stretched to the width of its parent and as tall
 * as its content, and exposes its child views as public fields so the caller can fill them before
 * showing it. The constructor inflates the layout, sets it as content and sizes the window, and
 * only then looks up the views, so every field is ready once construction returns. Tapping the
 * sign-up button or the detail text closes the dialog and posts a message with a fixed code to the
 * Handler passed in. Whoever owns that Handler decides what follows.
 */
package cn.pelderix.meetoftuhao.module.freshfeel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class NearbyDialog extends Dialog {

    public View contentView;
    /**
     * Stays null until the constructor assigns getWindow(), after setContentView has run.
     */
    public Window window = null;
    public Context context;
    public Handler handler;
    /**
     * One listener instance is shared by both clickable views, and onClick tells them apart by
     * view id.
     */
    private ButtonListener listener;

    public SimpleDraweeView avatar;
    public TextView nameText;
    public ImageView vipImage;
    public LinearLayout sexLayout;
    public ImageView sexImage;
    public TextView ageText;
    public TextView distanceText;
    public TextView themeText;
    public TextView contentText;
    public TextView timeText;
    public TextView addressText;
    public TextView detailText;
    public Button signUpButton;

    public NearbyDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        // Touching outside the dialog only cancels it, so neither of the two messages is sent in
        // that case.
        this.setCanceledOnTouchOutside(true);
        this.context = context;
        this.handler = handler;

        // Inflated with no parent, so layout params on the root of the XML are not applied; the
        // window size set below decides the width.
        contentView = LayoutInflater.from(context).inflate(R.layout.yh_nearby_dialog, null);
        setContentView(contentView);
        window = getWindow();
        // Must follow setContentView. The width matches the parent and the height wraps the
        // content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Created before initViews because initViews attaches this listener to the button and the
        // detail text.
        listener = new ButtonListener();
        initViews();
    }

    /**
     * 查找控件
     */
    private void initViews() {
        avatar = (SimpleDraweeView) contentView
                .findViewById(R.id.nearby_dialog_head_img);
        nameText = (TextView) contentView
                .findViewById(R.id.nearby_dialog_name_tx);
        vipImage = (ImageView) contentView
                .findViewById(R.id.nearby_dialog_vip_img);

        sexLayout = (LinearLayout) contentView.findViewById(R.id.nearby_dialog_sex_ll);
        sexImage = (ImageView) contentView.findViewById(R.id.nearby_dialog_sex_img);

        ageText = (TextView) contentView.findViewById(R.id.nearby_dialog_age_tx);
        distanceText = (TextView) contentView.findViewById(R.id.nearby_dialog_distance_tx);

        themeText = (TextView) contentView.findViewById(R.id.nearby_dialog_theme_tx);
        contentText = (TextView) contentView.findViewById(R.id.nearby_dialog_content_tx);
        timeText = (TextView) contentView.findViewById(R.id.nearby_dialog_time_tx);
        addressText = (TextView) contentView.findViewById(R.id.nearby_dialog_adress_tx);

        signUpButton = (Button) contentView.findViewById(R.id.nearby_dialog_appointment_btn);
        detailText = (TextView) contentView.findViewById(R.id.nearby_dialog_detail_tx);
        signUpButton.setOnClickListener(listener);
        detailText.setOnClickListener(listener);
    }

    public class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each branch dismisses first and then posts, so by the time the Handler processes the
            // message the dialog is already closed.
            switch (v.getId()) {
                case R.id.nearby_dialog_appointment_btn:
                    dismiss();
                    // obtainMessage takes a Message from the pool, and sendToTarget queues it on
                    // the Handler given to the constructor; a null Handler would fail here on the
                    // first tap.
                    handler.obtainMessage(789).sendToTarget();
                    break;
                case R.id.nearby_dialog_detail_tx:
                    dismiss();
                    handler.obtainMessage(456).sendToTarget();
                    break;
                default:
                    break;
            }
        }
    }

}
