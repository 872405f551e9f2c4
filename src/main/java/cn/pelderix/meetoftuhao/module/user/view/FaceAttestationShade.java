/*
 * Draws a semi-transparent dark layer over the whole view with an oval hole in it, and outlines
 * the hole with a white stroke 2 dp wide. The oval is recomputed from the view size on each draw.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 人脸认证时盖在摄像头预览上的遮罩：四周变暗，中间留出椭圆形的人脸框
 */
public class FaceAttestationShade extends View {

	private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF oval = new RectF();

	public FaceAttestationShade(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadePaint.setColor(0x99000000);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		float ovalWidth = width * 0.6f;
		// The oval is 1.3 times as tall as it is wide unless that exceeds 80% of the height; for
		// example, width 1000 and height 2000 give 600 by 780, centred at y 900.
		float ovalHeight = Math.min(ovalWidth * 1.3f, height * 0.8f);
		float centerY = height * 0.45f;
		oval.set((width - ovalWidth) / 2, centerY - ovalHeight / 2, (width + ovalWidth) / 2, centerY + ovalHeight / 2);
		path.reset();
		// Even-odd filling leaves the area inside both the rectangle and the oval unpainted, which
		// forms the hole.
		path.setFillType(Path.FillType.EVEN_ODD);
		path.addRect(0, 0, width, height, Path.Direction.CW);
		path.addOval(oval, Path.Direction.CW);
		canvas.drawPath(path, shadePaint);
		canvas.drawOval(oval, framePaint);
	}
}
