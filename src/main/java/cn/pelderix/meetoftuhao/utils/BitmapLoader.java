/*
 * Loads a bitmap either from a drawable resource looked up by name or from the image cache, keyed
 * by a URL.
 */
package cn.pelderix.meetoftuhao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.pelderix.meetoftuhao.Strings;

import frame.image2.BitmapUtils;

/**
 * 读取图标：应用内的drawable，或已缓存的网络图片
 */
public class BitmapLoader {

	public static Bitmap loadResourceBitmap(String name, Context context) {
		// getIdentifier returns 0 when this package has no drawable of that name.
		int id = context.getResources().getIdentifier(name, Strings.text("drawable"), context.getPackageName());
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	// 网络图片在缓存目录下以url摘要命名（见 BitmapUtils.downloadToCache）
	public static Bitmap loadCachedBitmap(String url, int width, int height) {
		return BitmapUtils.loadCachedBitmap(BitmapUtils.md5Hex(url), width, height);
	}
}
