// Stand-in for the RongCloud IM SDK (not served by any registry): an image view; it shows the default image, loading no URL.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResource(String url, int defaultResId) {
		if (defaultResId != 0) {
			setImageResource(defaultResId);
		}
	}
}
