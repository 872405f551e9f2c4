/*
 * Blurs a bitmap's RGB in two passes, rows then columns, and keeps each pixel's alpha. Each pass
 * slides a window of 2 * radius + 1 pixels along the line and updates a running weighted sum
 * instead of recomputing it. stack holds the window's channel values, outsum the left half
 * including the centre, and insum the right half. The row pass writes into the r, g and b arrays,
 * and the column pass reads them and writes the packed result back to pix.
 */
package cn.pelderix.meetoftuhao.utils;

import android.graphics.Bitmap;

/**
 * 栈模糊：每个像素取周围 radius 范围内像素的加权平均，权重随距离线性递减，
 * 先横向后纵向各做一遍。
 */
public class StackBlur {

	public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
		// With reuse allowed, the source itself is changed and must be mutable; otherwise a
		// mutable copy is blurred and returned.
		Bitmap bitmap = canReuseInBitmap ? source : source.copy(source.getConfig(), true);

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);

		int wm = w - 1;
		int hm = h - 1;
		int div = radius + radius + 1;
		int r1 = radius + 1;
		int[] r = new int[w * h];
		int[] g = new int[w * h];
		int[] b = new int[w * h];
		int[] vmin = new int[Math.max(w, h)];

		// 权重之和为 (radius + 1)^2，查表代替除法
		int divsum = r1 * r1;
		// No weighted sum exceeds 255 * divsum, so dv covers every index; for example, radius 2
		// has weights 1, 2, 3, 2, 1 and divsum 9.
		int[] dv = new int[256 * divsum];
		for (int i = 0; i < dv.length; i++) {
			dv[i] = i / divsum;
		}

		// 栈里存窗口内的像素，stackpointer 指向窗口中心
		int[][] stack = new int[div][3];
		int stackpointer;
		int[] sir;
		int rsum, gsum, bsum, rinsum, ginsum, binsum, routsum, goutsum, boutsum;
		int p, yi = 0, yw = 0;

		// 横向
		for (int y = 0; y < h; y++) {
			rsum = gsum = bsum = rinsum = ginsum = binsum = routsum = goutsum = boutsum = 0;
			for (int i = -radius; i <= radius; i++) {
				// Indices past either edge are clamped, so edge pixels are repeated to fill the
				// window.
				p = pix[yi + Math.min(wm, Math.max(i, 0))];
				sir = stack[i + radius];
				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0x00ff00) >> 8;
				sir[2] = p & 0x0000ff;
				int weight = r1 - Math.abs(i);
				rsum += sir[0] * weight;
				gsum += sir[1] * weight;
				bsum += sir[2] * weight;
				// The centre (i = 0) and the left side start in outsum, and the right side starts
				// in insum.
				if (i > 0) {
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
				} else {
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
				}
			}
			stackpointer = radius;

			for (int x = 0; x < w; x++) {
				r[yi] = dv[rsum];
				g[yi] = dv[gsum];
				b[yi] = dv[bsum];

				// Subtracting outsum lowers every left-side weight by one before the window moves.
				rsum -= routsum;
				gsum -= goutsum;
				bsum -= boutsum;

				// 窗口最左的像素出栈，换成右边新进入的像素
				sir = stack[(stackpointer - radius + div) % div];
				routsum -= sir[0];
				goutsum -= sir[1];
				boutsum -= sir[2];

				// The clamped index depends only on x, so it is computed on the first row and
				// reused for the others.
				if (y == 0) {
					vmin[x] = Math.min(x + r1, wm);
				}
				p = pix[yw + vmin[x]];
				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0x00ff00) >> 8;
				sir[2] = p & 0x0000ff;

				rinsum += sir[0];
				ginsum += sir[1];
				binsum += sir[2];

				// Adding insum raises every right-side weight by one, including the newly entered
				// pixel at weight 1.
				rsum += rinsum;
				gsum += ginsum;
				bsum += binsum;

				// 中心右移一格
				stackpointer = (stackpointer + 1) % div;
				sir = stack[stackpointer];

				routsum += sir[0];
				goutsum += sir[1];
				boutsum += sir[2];

				// The new centre moves from the right half into the left half.
				rinsum -= sir[0];
				ginsum -= sir[1];
				binsum -= sir[2];

				yi++;
			}
			yw += w;
		}

		// 纵向
		for (int x = 0; x < w; x++) {
			rsum = gsum = bsum = rinsum = ginsum = binsum = routsum = goutsum = boutsum = 0;
			int yp = -radius * w;
			for (int i = -radius; i <= radius; i++) {
				// Rows above the top are clamped to row 0.
				yi = Math.max(0, yp) + x;
				sir = stack[i + radius];
				sir[0] = r[yi];
				sir[1] = g[yi];
				sir[2] = b[yi];
				int weight = r1 - Math.abs(i);
				rsum += r[yi] * weight;
				gsum += g[yi] * weight;
				bsum += b[yi] * weight;
				if (i > 0) {
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
				} else {
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
				}
				// yp stops advancing at the last row, so rows below the bottom repeat it.
				if (i < hm) {
					yp += w;
				}
			}
			yi = x;
			stackpointer = radius;

			for (int y = 0; y < h; y++) {
				// 保留原透明度
				pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

				rsum -= routsum;
				gsum -= goutsum;
				bsum -= boutsum;

				sir = stack[(stackpointer - radius + div) % div];
				routsum -= sir[0];
				goutsum -= sir[1];
				boutsum -= sir[2];

				if (x == 0) {
					// Stored as a row offset (row times w) for indexing the r, g and b arrays.
					vmin[y] = Math.min(y + r1, hm) * w;
				}
				p = x + vmin[y];
				sir[0] = r[p];
				sir[1] = g[p];
				sir[2] = b[p];

				rinsum += sir[0];
				ginsum += sir[1];
				binsum += sir[2];

				rsum += rinsum;
				gsum += ginsum;
				bsum += binsum;

				stackpointer = (stackpointer + 1) % div;
				sir = stack[stackpointer];

				routsum += sir[0];
				goutsum += sir[1];
				boutsum += sir[2];

				rinsum -= sir[0];
				ginsum -= sir[1];
				binsum -= sir[2];

				yi += w;
			}
		}

		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
