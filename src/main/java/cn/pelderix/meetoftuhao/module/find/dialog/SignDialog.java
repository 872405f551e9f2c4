/*
 * Builds the sign-in reward dialog from yh_find_sign_dialog, at full width and wrapped height, and
 * closes it on a touch outside. The child views are public fields found once in initViews, so
 * callers such as SignActivity.showSign set their text and visibility directly.
 */
package cn.pelderix.meetoftuhao.module.find.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/**
 * 签到对话框
 * 
 * @ClassName: SignDialog 
 *
 */
public class SignDialog extends Dialog {

    private Window window = null;
    public Context context;
    public View contentView;
    public TextView nameText;
    public ImageView coinIcon;
    public TextView addedText;
    public ImageView goodsImage;
    public LinearLayout addedLayout;
    public TextView vipText;
    public TextView tipsText;

    public SignDialog(int theme,Context context){
    	super(context, theme);
    	setCanceledOnTouchOutside(true);
    	this.context = context;
    	// Inflated without a parent and then set as the content, so contentView is the root that
    	// initViews searches.
    	contentView = LayoutInflater.from(context).inflate(R.layout.yh_find_sign_dialog, null);
    	setContentView(contentView);
        window = getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        initViews();
    }

    /**
     * Must run after contentView is inflated; each field is null if its id is missing from the
     * layout.
     */
    private void initViews() {
        nameText = (TextView)contentView.findViewById(R.id.find_signdialog_name_tx);
        coinIcon = (ImageView)contentView.findViewById(R.id.find_signdialog_cion_img);
        addedText = (TextView)contentView.findViewById(R.id.find_signdialog_added_tx);
        goodsImage = (ImageView)contentView.findViewById(R.id.find_signdialog_goods_img);
        addedLayout = (LinearLayout)contentView.findViewById(R.id.find_signdialog_added_ll);
        vipText = (TextView)contentView.findViewById(R.id.find_signdialog_vip_tx);
        tipsText = (TextView)contentView.findViewById(R.id.find_signdialog_tips_tv);
    }
}
