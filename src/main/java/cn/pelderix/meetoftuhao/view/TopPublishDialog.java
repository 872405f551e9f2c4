/*
 * Shows a full-width publish prompt whose height follows its content, with a publish button and a
 * close image; only the close image is wired here, and callers attach their own listener to
 * publishButton.
 */
package cn.pelderix.meetoftuhao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

public class TopPublishDialog extends Dialog {
    private View contentView;
    public ImageView closeImage;
    public Button publishButton;
    private Window window = null;

    public TopPublishDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Unlike the purchase dialog, a tap outside dismisses this one.
        setCanceledOnTouchOutside(true);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.top_publish_dialog, null);
        setContentView(contentView);

        window = this.getWindow();
        // The width fills the screen while the height stays at the inflated content's size.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        publishButton = (Button) contentView.findViewById(R.id.top_publish_btn);
        closeImage = (ImageView) contentView.findViewById(R.id.top_publish_close_img);
        // Closing only dismisses; no result is reported to the caller.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
