/*
 * Shows the bitmap for a url in an ImageView, first from a process-wide soft-reference memory
 * cache. On a miss it shows a placeholder while a pooled task reads the disk cache keyed by the
 * url's md5 hex and downloads the image if it is absent. pendingRequests de-duplicates downloads:
 * the first task registers the url and fetches it, later tasks add their handlers and stop, and
 * the first task then sends each waiting handler message 88 to start a reload. Results go back
 * through CacheResultHandler and are applied only while the view's tag still equals the requester.
 */
package frame.image2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * load an image, keep it in a memory cache and set it to an image view
 */
public class ImageCacheLoader {
	/**
	 * Shared by all instances and keyed by cacheKey; an entry whose reference has been cleared is
	 * treated by loadImage as a miss.
	 */
	public static ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	/**
	 * Maps a url being downloaded to the handlers waiting on it; the presence of a key marks a
	 * download in progress, and ImageLoader uses the same map.
	 */
	public static ConcurrentHashMap<String, Vector<Handler>> pendingRequests = new ConcurrentHashMap<String, Vector<Handler>>();

	/**
	 * Created on the thread that calls display, which then receives the load results;
	 * placeholderRes and tag are read from the enclosing loader when each message arrives.
	 */
	public class CacheResultHandler extends Handler {
		ImageView view;
		Boolean cache;
		boolean disk;
		int width;
		int height;

		public CacheResultHandler(ImageView view, boolean cache, boolean disk, int height, int width) {
			this.view = view;
			this.cache = cache;
			this.disk = disk;
			this.width = width;
			this.height = height;
		}

		@Override
		public void handleMessage(Message msg) {
			// Drops the result if the view has since been given another requester's tag, so a
			// reused view never shows a stale image.
			if ((tag == null && view.getTag() == null) || (tag != null && tag.equals(view.getTag()))) {
				// 88 means another task finished the download this one waited on, so the load is
				// run again; otherwise obj holds the bitmap, and a null obj restores the
				// placeholder.
				if (msg.what == 88) {
					executor.execute(new CacheLoadThread(this));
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
	 * Submitted to the executor as a Runnable, so run executes on a pool thread and this Thread is
	 * never started; sleep(delay) therefore pauses that pool thread.
	 */
	class CacheLoadThread extends Thread {
		ImageView view;
		CacheResultHandler handler;
		Boolean cache;
		int width;
		int height;
		boolean disk;

		public CacheLoadThread(CacheResultHandler handler) {
			this.view = handler.view;
			this.handler = handler;
			this.cache = handler.cache;
			this.width = handler.height;
			this.height = handler.width;
			this.disk = handler.disk;
		}

		@Override
		public void run() {
			try {
				if (delay > 0)
					sleep(delay);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// The tag is checked again after the delay, so a view reused in the meantime is
			// skipped without any disk or network work.
			if ((tag == null && view.getTag() == null) || (tag != null && tag.equals(view.getTag()))) {
				Bitmap bitmap = BitmapUtils.loadCachedBitmap(cacheKey, width, height);

				// 如果文件未被缓存，那么以文件全名为key加入回调列表，并尝试下载文件；
				if (cache && bitmap == null) {
					// Checking and registering under one lock lets only one task per url download;
					// a later task joins the list and returns without posting anything until
					// message 88 arrives.
					synchronized (pendingRequests) {// 登记与下载完成的移除互斥
						if (pendingRequests.containsKey(url)) {// 如果已经请求过该文件，那么加入回调列表
							Vector<Handler> handlers = pendingRequests.get(url);
							if (handlers != null) {
								handlers.add(handler);
							}
							return;
						}
						pendingRequests.put(url, new Vector<Handler>());
					}
					// 第一次请求，加入回调列表，同时请求下载
					if (!disk) {
						BitmapUtils.downloadToCacheByName(url, false);
					} else {
						BitmapUtils.prefetch(url);
					}
					Vector<Handler> handlers;
					// Removing the entry under the lock closes registration, so a task arriving
					// later either reads the now-cached file or starts its own download.
					synchronized (pendingRequests) {
						handlers = pendingRequests.remove(url);
					}

					// Read from disk again after the download; it stays null if the fetch failed,
					// which leads to the placeholder.
					bitmap = BitmapUtils.loadCachedBitmap(cacheKey, width, height);

					// Waiting handlers get 88 rather than the bitmap, so each one reloads with its
					// own size and its own view check.
					if (handlers != null) {
						for (Handler h : handlers) {
							h.obtainMessage(88).sendToTarget();
						}
					}
				}
				// Only non-null bitmaps are cached, but the message is sent either way, so a
				// failure still shows the placeholder.
				if (bitmap != null) {
					SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bitmap);
					memoryCache.put(cacheKey, reference);
				}
				Message message = new Message();
				message.obj = bitmap;
				handler.sendMessage(message);
			}
		}

	}

	/**
	 * An unbounded cached pool shared by all loaders; each display call and each 88 reload submits
	 * one task.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	private String url;
	private String cacheKey;
	private int placeholderRes;
	private Object tag;
	private int delay;

	public ImageCacheLoader(String url, Object requester) {
		this.tag = requester;
		this.url = url;
		// The md5 hex of the url is the key both for memoryCache and for
		// BitmapUtils.loadCachedBitmap.
		this.cacheKey = BitmapUtils.md5Hex(url);
		delay = 0;
	}

	public ImageCacheLoader(String url, Object requester, int delay) {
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
		// The layout size serves as both dimensions, and the disk cache and download path are
		// always enabled.
		loadImage(view, placeHolder, true, layoutSize, layoutSize);
	}

	public void display(ImageView view, int layoutSize) {
		// -1 means no placeholder resource, and showPlaceholder then clears the image.
		display(view, -1, layoutSize);
	}

	private void loadImage(ImageView view, int placeholderRes, boolean useCache, int minHeight, int minWidth) {
		if (view == null)
			return;
		view.setTag(tag);
		// A cache hit is shown at once with no task or handler; a cleared soft reference falls
		// through to a fresh load.
		if (memoryCache.containsKey(cacheKey)) {
			SoftReference<Bitmap> reference = memoryCache.get(cacheKey);
			if (reference.get() != null) {
				view.setImageBitmap(reference.get());
				return;
			}
		}
		showPlaceholder(view, placeholderRes);
		// Without a key no load is attempted, so the placeholder stays.
		if (cacheKey == null || "".equals(cacheKey))
			return;
		// Kept on the loader so handler messages can restore it later; a second display on the
		// same loader also changes it for earlier handlers.
		this.placeholderRes = placeholderRes;
		CacheResultHandler handler = new CacheResultHandler(view, useCache, true, minHeight, minWidth);

		executor.execute(new CacheLoadThread(handler));
	}

	private void showPlaceholder(ImageView view, int placeholder) {
		// clear image if necessary
		if (placeholder != -1) {
			view.setImageResource(placeholder);
		} else {
			view.setImageDrawable(null);
		}
	}

}
