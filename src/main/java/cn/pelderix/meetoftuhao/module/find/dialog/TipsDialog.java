/*
 * Shows an icon and a message in a full-width dialog that closes itself five seconds after each
 * show call; setTip returns the dialog so it can be chained before show.
 */
package cn.pelderix.meetoftuhao.module.find.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/**
 * 提示对话框
 * 
 * @ClassName: TipsDialog 
 *
 */
public class TipsDialog extends Dialog {

	private ImageView iconView;
	private TextView messageView;
	public TipsDialog(Context context) {
		super(context,R.style.Dialog);
		this.setContentView(R.layout.yh_user_exchange_bill_tips_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initViews();
	}
	private void initViews(){
		iconView = (ImageView) findViewById(R.id.user_exchange_bill_tips_icon_iv);
		messageView = (TextView) findViewById(R.id.user_exchange_bill_tips_tv);
	}
	
	/**
	 * The views are found in the constructor, so this works before or after show.
	 */
	public TipsDialog setTip(int iconRes,CharSequence message){
		iconView.setImageResource(iconRes);
		messageView.setText(message);
		return this;
	}
	
	@Override
	public void show() {
		super.show();
		// The Handler binds to the calling thread's looper, so show needs a thread that has one,
		// normally the main thread; each call posts its own dismissal, so a repeat show within
		// five seconds still closes at the earlier timer.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TipsDialog.this.dismiss();
			}
		}, 5000);
	}
}
