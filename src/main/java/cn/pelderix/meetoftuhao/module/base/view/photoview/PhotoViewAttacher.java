/*
 * Turns an ImageView into a zoomable viewer with two matrices: baseMatrix fits the drawable
 * centered in the view, suppMatrix holds the user's zoom and pan, and their product is drawn.
 * Touches feed a ScaleGestureDetector for pinch and a GestureDetector for drag, double-tap and
 * single tap. Every change ends in apply, which clamps the pan and sets the image matrix. update
 * must run after the drawable or view size changes, since it rebuilds the fit and discards any
 * zoom.
 */
package cn.pelderix.meetoftuhao.module.base.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放、拖动和单击：图片先居中适配显示，缩放在1到3倍之间
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array reused for reading matrix values.
	 */
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Clamps the factor so the resulting zoom stays between 1 and 3; at 2.5 a pinch of
				// 1.5 becomes min(1.5, 1.2) = 1.2, giving 3.0, and at 1.2 a pinch of 0.5 becomes
				// max(0.833, 0.5) = 0.833, giving 1.0.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Dragging works only when zoomed and not during a pinch.
				if (getScale() > 1f && !scaleDetector.isInProgress()) {
					float left = getDisplayRect().left;
					suppMatrix.postTranslate(-distanceX, -distanceY);
					apply();
					// 已经拖到左右边缘时把滑动交给ViewPager
					if (getDisplayRect().left == left && imageView.getParent() != null) {
						imageView.getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double-tap toggles: any zoom returns to the fitted view; otherwise the image
				// doubles around the tap point.
				if (getScale() > 1f) {
					suppMatrix.reset();
				} else {
					suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener != null) {
					RectF rect = getDisplayRect();
					// Coordinates are fractions of the displayed image; a tap at x = 300 over an
					// image spanning 100 to 500 gives 0.5, and taps outside the image give values
					// outside 0 to 1.
					photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			// At touch down the parent may not intercept only while zoomed, so swipes on an
			// unzoomed image can go to the parent.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		// Pinch needs a drawable, while taps still reach the gesture detector.
		if (imageView.getDrawable() != null) {
			scaleDetector.onTouchEvent(event);
		}
		gestureDetector.onTouchEvent(event);
		// Always consumed, so later events of the gesture keep arriving.
		return true;
	}

	/** 图片或大小改变后重新居中适配，并取消缩放 */
	public void update() {
		Drawable drawable = imageView.getDrawable();
		float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		// Without a drawable of positive size, or with no width, the base stays identity.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && viewWidth > 0) {
			RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			baseMatrix.setRectToRect(src, new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private float getScale() {
		suppMatrix.getValues(values);
		// Reads suppMatrix alone, so 1 means the fitted size; scaling is always uniform, so X
		// alone suffices.
		return values[Matrix.MSCALE_X];
	}

	// 图片当前在View中的位置；无图片时为整个View
	private RectF getDisplayRect() {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}

	// 限制拖动范围：图片小于View时居中，大于时不露出空白；然后显示
	private void apply() {
		// Composes once to measure where the image lands, corrects suppMatrix, then composes again
		// to draw the corrected result.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF rect = getDisplayRect();
		float width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		float height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		suppMatrix.postTranslate(fit(rect.left, rect.right, width), fit(rect.top, rect.bottom, height));
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/**
	 * Returns the shift on one axis: for a span of 100 to 300 in 500 it returns 50, centering it
	 * at 150 to 350; for -100 to 400 in 500 it returns 100, closing the gap at the end; for 50 to
	 * 700 it returns -50.
	 */
	private static float fit(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
