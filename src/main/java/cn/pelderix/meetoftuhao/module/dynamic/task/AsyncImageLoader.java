/*
 * Decodes a bitmap from a path off the UI thread and shows it in an ImageView. Decoded bitmaps go
 * into a process-wide cache of soft references keyed by the path. The constructor starts the
 * animation drawable of a placeholder view. load either serves the cache at once or decodes on a
 * shared cached thread pool. It then posts the result to uiHandler, which stops the animation,
 * hides the placeholder and sets the bitmap on the target view. clearCache recycles every cached
 * bitmap that is still reachable and empties the map.
 */
package cn.pelderix.meetoftuhao.module.dynamic.task;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.pelderix.meetoftuhao.Strings;

import frame.image2.BitmapUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	/**
	 * Keyed by the raw url. The garbage collector may clear a soft reference, so an entry can
	 * exist with a null bitmap, and load treats that case as a miss.
	 */
	public static ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	public static ConcurrentHashMap<String, Vector<Handler>> callbackQueues = new ConcurrentHashMap<String, Vector<Handler>>();
	private String url;
	private Object tag;
	private int loadState;
	private ImageView imageView;

	/**
	 * The placeholder's drawable must be an AnimationDrawable, otherwise the cast throws. The
	 * animation is kept so uiHandler can stop it later.
	 */
	private void startAnimationIfVisible() {
		if (imageView != null) {
			animation = (AnimationDrawable) imageView.getDrawable();

			if (imageView.getVisibility() == View.VISIBLE)
				animation.start();

		}
	}

	public AsyncImageLoader(String url, Object tag, ImageView view) {
		this.tag = tag;
		this.url = url;
		this.cacheKey = BitmapUtils.md5Hex(url);
		loadState = 0;
		imageView = view;
		startAnimationIfVisible();
	}

	private String cacheKey;
	private AnimationDrawable animation;

	/**
	 * On a cache hit the bitmap is set on the calling thread right away. On a miss it is decoded
	 * to fit width and height in a pool thread. If decoding returns null, no message is posted,
	 * and the placeholder keeps animating.
	 */
	public void load(final ImageView view, final int width, final int height) {
		if (bitmapCache.containsKey(this.url) && bitmapCache.get(this.url).get() != null) {
			SoftReference<Bitmap> bitmapReference = bitmapCache.get(this.url);
			if (bitmapReference.get() != null) {
				view.setImageBitmap(bitmapReference.get());
			}
		} else {
			executor.execute(new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = BitmapUtils.decodeBitmapFromPath(url, width, height);
					if (bitmap != null) {
						SoftReference<Bitmap> bitmapReference = new SoftReference<Bitmap>(bitmap);
						bitmapCache.put(url, bitmapReference);
						Map<String, Object> msgMap = new HashMap<String, Object>();
						msgMap.put(Strings.decode(""), view);
						msgMap.put(Strings.decode(""), bitmap);
						uiHandler.obtainMessage(111, msgMap).sendToTarget();
					}
				}
			}));
		}
	}

	/**
	 * A Handler built without a Looper binds to the constructing thread's looper. The loader must
	 * therefore be created on the UI thread for these view updates to be legal.
	 */
	private Handler uiHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// animation is non-null here because the constructor set it whenever imageView was
			// non-null.
			if (imageView != null) {
				animation.stop();
				imageView.setVisibility(View.GONE);
			}
			Map<String, Object> msgMap = (Map<String, Object>) msg.obj;
			if (msgMap != null) {
				ImageView imageView = (ImageView) msgMap.get(Strings.decode(""));
				Bitmap bitmap = (Bitmap) msgMap.get(Strings.decode(""));
				imageView.setImageBitmap(bitmap);
			}
		};
	};

	/**
	 * Shared by all loaders; a cached pool creates threads as needed and reuses idle ones.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Views still displaying a recycled bitmap can no longer draw it.
	 */
	public static void clearCache() {
		for (String key : bitmapCache.keySet()) {
			SoftReference<Bitmap> reference = bitmapCache.get(key);
			Bitmap bitmap = reference.get();
			if (bitmap != null) {
				if (!bitmap.isRecycled())
					bitmap.recycle();
			}
		}
		bitmapCache.clear();
	}
}
