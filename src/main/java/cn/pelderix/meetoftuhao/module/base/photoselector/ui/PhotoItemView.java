/*
 * Builds a grid cell in code: a Fresco image filling the frame and a checkbox pinned top-right.
 * The whole cell is the click target, the checkbox mirrors setSelected, and a click posts the
 * bound photo to the handler; nothing is sent until both bind and setOnClick have run.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import cn.pelderix.meetoftuhao.module.base.photoselector.model.PhotoModel;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * 照片墙中的一格：缩略图和右上角的选中标记，点击时把照片发给 handler（what 为 0，obj 为 PhotoModel）
 */
public class PhotoItemView extends FrameLayout implements View.OnClickListener {

	private SimpleDraweeView image;
	private CheckBox check;
	private PhotoModel photo;
	private Handler handler;

	public PhotoItemView(Context context) {
		super(context);
		image = new SimpleDraweeView(context);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		check = new CheckBox(context);
		// The checkbox neither takes clicks nor focus, so every touch reaches the frame's own
		// listener.
		check.setClickable(false);
		check.setFocusable(false);
		addView(check, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		setOnClickListener(this);
	}

	/** 显示照片，按 size 解码缩略图 */
	public void bind(PhotoModel photo, int size) {
		this.photo = photo;
		image.setController(Fresco.newDraweeControllerBuilder()
				.setOldController(image.getController())
				.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(photo.getOriginalPath())))
						.setResizeOptions(new ResizeOptions(size, size)).build())
				.build());
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		check.setChecked(selected);
	}

	public void setOnClick(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		if (handler != null && photo != null)
			handler.obtainMessage(0, photo).sendToTarget();
	}
}
