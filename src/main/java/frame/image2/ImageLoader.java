/*
 * Works like ImageCacheLoader but shows round images: bitmaps pass through
 * BitmapUtils.toRoundBitmap and are kept in this class's own static cache. Downloads are
 * coordinated through ImageCacheLoader.pendingRequests, so both loaders share one download per
 * url. loadImage shows a memory-cache hit at once; otherwise it draws a rounded placeholder and
 * submits a LoadThread. That task sleeps for delay, reads or downloads the file, and posts the
 * rounded bitmap or null to ResultHandler, which applies it only while the view still carries this
 * loader's tag.
 */
package frame.image2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import frame.base.FrameApplication;

import java.lang.ref.SoftReference;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * load an image and set it to an image view
 */
public class ImageLoader {

	/**
	 * Bound to the Looper of the thread calling display; placeholderRes and tag are read from the
	 * enclosing loader on each message.
	 */
	class ResultHandler extends Handler {
		ImageView view;
		Boolean cache;
		int width;
		int height;

		public ResultHandler(ImageView view, boolean cache, int height, int width) {
			this.view = view;
			this.cache = cache;
			this.width = width;
			this.height = height;
		}

		@Override
		public void handleMessage(Message msg) {
			if ((tag==null && view.getTag()==null) || (tag!=null && tag.equals(view.getTag()))){
				// 88 marks a download finished by another task, so the load is submitted again; a
				// null obj means no bitmap could be read, so the round placeholder is drawn again.
				if (msg.what == 88) {
					executor.execute(new LoadThread(this));
				} else if (msg.obj != null) {
					Bitmap map = (Bitmap) msg.obj;
					view.setImageBitmap(map);
				} else {
					showPlaceholder(view, placeholderRes);
				}
			}
		}

	}

	/**
	 * Run as a Runnable on the pool and never started as its own thread, so sleep pauses the pool
	 * thread; with delay 0 it returns at once.
	 */
	class LoadThread extends Thread {
		ImageView view;
		ResultHandler handler;
		Boolean cache;
		int width;
		int height;

		public LoadThread(ResultHandler handler) {
			this.view = handler.view;
			this.handler = handler;
			this.cache = handler.cache;
			this.width = handler.height;
			this.height = handler.width;
		}

		@Override
		public void run() {
			try {
				sleep(delay);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if ((tag==null && view.getTag()==null) || (tag!=null && tag.equals(view.getTag()))) {
				Bitmap bitmap = BitmapUtils.loadCachedBitmap(cacheKey, width, height);

				// 如果文件未被缓存，那么以文件全名为key加入回调列表，并尝试下载文件；
				if (cache && bitmap == null && url != null && !"".equals(url)) {
					// Uses the same lock and map as ImageCacheLoader, so if either loader is
					// already fetching this url, this task waits for message 88 and returns.
					synchronized (ImageCacheLoader.pendingRequests) {// 登记与下载完成的移除互斥
						if (ImageCacheLoader.pendingRequests.containsKey(url)) {// 如果已经请求过该文件，那么加入回调列表
							Vector<Handler> handlers = ImageCacheLoader.pendingRequests.get(url);
							if (handlers != null) {
								handlers.add(handler);
							}
							return;
						}
						ImageCacheLoader.pendingRequests.put(url, new Vector<Handler>());
					}
					// 第一次请求，加入回调列表，同时请求下载
					BitmapUtils.prefetch(url);
					Vector<Handler> handlers;
					// Removing the entry lets later loads read the cached file or fetch it again.
					synchronized (ImageCacheLoader.pendingRequests) {
						handlers = ImageCacheLoader.pendingRequests.remove(url);
					}

					// Read again after prefetch; it stays null if the fetch failed.
					bitmap = BitmapUtils.loadCachedBitmap(cacheKey, width, height);

					if (handlers != null) {
						for (Handler h : handlers) {
							h.obtainMessage(88).sendToTarget();
						}
					}
				}
				// The round copy replaces the source, which is recycled right away, so only
				// bitmap2 may be cached or shown.
				Bitmap bitmap2 = null;
				if (bitmap != null) {
					bitmap2 = BitmapUtils.toRoundBitmap(bitmap);
					bitmap.recycle();
					SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bitmap2);
					ImageLoader.cache.put(cacheKey, reference);
				}
				Message message = new Message();
				message.obj = bitmap2;
				handler.sendMessage(message);
			}
		}

	}

	/**
	 * Kept apart from ImageCacheLoader.memoryCache although it uses the same md5 keys, so the
	 * round and square copies of one url never replace each other.
	 */
	public static ConcurrentHashMap<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	/**
	 * Its own unbounded pool; each display and each 88 reload submits a task.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	private String url;
	private String cacheKey;
	private int placeholderRes;
	private Object tag;
	private int delay;

	public ImageLoader(String url, Object requester) {
		this.tag = requester;
		this.url = url;
		// The md5 hex of the url is the key for cache and for BitmapUtils.loadCachedBitmap.
		this.cacheKey = BitmapUtils.md5Hex(url);
		delay = 0;
	}

	/**
	 * delay is in milliseconds because LoadThread passes it to Thread.sleep; for example, 300
	 * waits 0.3 s before the tag check.
	 */
	public ImageLoader(String url, Object requester, int delay) {
		this.tag = requester;
		this.url = url;
		this.cacheKey = BitmapUtils.md5Hex(url);
		this.delay = delay;
	}

	/**
	 * <pre>
	 * display an image
	 * write this way, to avoid image displayed in wrong view after view re-used by system.
	 * </pre>
	 */
	public void display(ImageView view, int placeHolder, int layoutSize) {
		// Passing -1 as placeHolder clears the image instead of drawing a placeholder.
		loadImage(view, placeHolder, true, layoutSize, layoutSize);
	}

	private void loadImage(ImageView view, int placeholder, boolean useCache, int minHeight, int minWidth) {
		if (view == null)
			return;
		view.setTag(tag);
		// The null check matters because ConcurrentHashMap.containsKey throws on a null key.
		if (cacheKey != null && cache.containsKey(cacheKey)) {
			SoftReference<Bitmap> reference = cache.get(cacheKey);
			if (reference.get() != null) {
				view.setImageBitmap(reference.get());
				return;
			}
		}
		showPlaceholder(view, placeholder);
		if (cacheKey == null || "".equals(cacheKey))
			return;
		// Kept on the loader so the handler can redraw the placeholder later.
		this.placeholderRes = placeholder;
		ResultHandler handler = new ResultHandler(view, useCache, minHeight, minWidth);

		executor.execute(new LoadThread(handler));
	}

	private void showPlaceholder(ImageView view, int placeholder) {
		// clear image if necessary
		if (placeholder != -1) {
			// The resource must be a BitmapDrawable or the cast throws; a rounded copy of its
			// bitmap is shown, or null, which clears the view, when that bitmap is missing or
			// recycled.
			BitmapDrawable bitmapDrawable = ((BitmapDrawable) FrameApplication.getInstance().getResources().getDrawable(placeholder));
			Bitmap bitmapMask = bitmapDrawable.getBitmap();

			Bitmap bitmapTest = null;
			if (bitmapMask != null && !bitmapMask.isRecycled()) {
				bitmapTest = BitmapUtils.toRoundBitmap(bitmapMask);
			}
			view.setImageBitmap(bitmapTest);
			SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bitmapTest);
			reference = new SoftReference<Bitmap>(bitmapMask);
		} else {
			view.setImageDrawable(null);
		}
	}

}
