/*
 * Draws a rectangle with its own radius per corner, filled, outlined or both, by building a Path
 * in setBounds and painting it in draw. The path is rebuilt from the stored bounds when the bounds
 * or the stroke width change; radius setters only store values, which show after the next
 * setBounds. With strokeInset the path shrinks by half the stroke width so the centered stroke
 * stays inside the bounds.
 */
package cn.pelderix.meetoftuhao.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {

    /** 圆角半径 */
    private int radiusBottomRight;
    private int radiusBottomLeft;
    private int radiusTopRight;
    private int radiusTopLeft;

    /** 背景颜色 */
    private int fillColor;

    /** 边框颜色  */
    private int strokeColor;

    /** 边框宽度 */
    private int strokeWidth = 0;

    // 左上右下边界
    private int left, top, right, bottom;

    private final Paint paint;

    private final boolean strokeInset;

    private Path path;

    public RoundRectDrawable(int radius, boolean strokeInset, int fillColor) {
        this.radiusBottomRight = radius;
        this.radiusBottomLeft = radius;
        this.radiusTopRight = radius;
        this.radiusTopLeft = radius;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokeInset = strokeInset;
        this.fillColor=fillColor;
    }


    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        setBounds(left, top, right, bottom);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setRadius(int rediuds) {
        this.radiusBottomRight = rediuds;
        this.radiusBottomLeft = rediuds;
        this.radiusTopRight = rediuds;
        this.radiusTopLeft = rediuds;
    }

    public void setRadii(int topLeft, int topRight, int bottomLeft,
                         int bottomRight) {
        this.radiusTopLeft = topLeft;
        this.radiusTopRight = topRight;
        this.radiusBottomLeft = bottomLeft;
        this.radiusBottomRight = bottomRight;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Keeps the unshifted bounds so setStrokeWidth can rebuild with the new inset; only the
        // parameters are shifted below.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        if (strokeInset) {
            // E.g. stroke 6 on bounds 0,0,100,50 puts the path on 3,3,97,47.
            int inset = strokeWidth / 2;
            left += inset;
            top += inset;
            right -= inset;
            bottom -= inset;
        }
        // Traced clockwise from the end of the top-left corner; each corner arc sits in a square
        // twice its radius and sweeps 90 degrees, starting at -90 for top-right, 0 bottom-right,
        // 90 bottom-left and 180 top-left.
        path = new Path();
        path.moveTo(left + radiusTopLeft, top);
        path.lineTo(right - radiusTopRight, top);
        path.arcTo(new RectF(right - radiusTopRight * 2, top, right, top
                + radiusTopRight * 2), -90, 90);
        path.lineTo(right, bottom - radiusBottomRight);
        path.arcTo(new RectF(right - radiusBottomRight * 2, bottom
                - radiusBottomRight * 2, right, bottom), 0, 90);
        path.lineTo(left + radiusBottomLeft, bottom);
        path.arcTo(new RectF(left, bottom - radiusBottomLeft * 2, left
                + radiusBottomLeft * 2, bottom), 90, 90);
        path.lineTo(left, top + radiusTopLeft);
        path.arcTo(new RectF(left, top, left + radiusTopLeft * 2, top
                + radiusTopLeft * 2), 180, 90);
        path.close();
    }

    /**
     * Uses the path built by setBounds, so bounds must be set before the first draw.
     */
    @Override
    public void draw(Canvas canvas) {
        // Fill is skipped for color 0, so a fully transparent fill draws only the outline; one
        // Paint is reset and reused for both passes.
        if (fillColor != 0) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        }
        if (strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // Translucent, since the areas outside the rounded corners are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

}
