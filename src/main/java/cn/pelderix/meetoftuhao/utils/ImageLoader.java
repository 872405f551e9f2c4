/*
 * Makes video thumbnails from file paths in the background and shows them in ImageViews, caching
 * each result by url in a static map of soft references. display and displayResized tag the view
 * and use a cached bitmap if it is still alive. Otherwise they set a placeholder and submit a
 * ThumbnailThread to the shared cached pool. The thread either joins a load already running for
 * the same url by registering its ImageHandler in handlerCache, or makes the thumbnail itself,
 * caches it and sends message 88 to every registered handler so each one reruns and finds the
 * cached bitmap. Handlers apply a result only if the view's tag still matches.
 */
package cn.pelderix.meetoftuhao.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import frame.image2.BitmapUtils;

import java.lang.ref.SoftReference;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private String url;

    /**
     * Set by the display methods just before a load starts and read later as the fallback when no
     * bitmap was produced; a later display call on the same loader overwrites it.
     */
    private int errorResId;

    private Object tag;

    /**
     * Milliseconds each ThumbnailThread waits before loading; only values above 0 cause a sleep.
     */
    private int delay;

    public ImageLoader(String url, Object tag) {
        this.tag = tag;
        this.url = url;
        this.delay = 0;
    }

    // 用来管理全部图片资源的缓存
    public static ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    // 保存该图片全部handler的缓存
    public static ConcurrentHashMap<String, Vector<Handler>> handlerCache =
            new ConcurrentHashMap<String, Vector<Handler>>();

    // 用来管理这些线程的线程池
    public static ExecutorService threadPool = Executors.newCachedThreadPool();


    public void display(ImageView imageView,int errorResId) {
        if (imageView != null) {
            imageView.setTag(tag);
            if (bitmapCache.containsKey(url)) {
                SoftReference<Bitmap> ref = bitmapCache.get(url);

                // The soft reference may already have been cleared by the garbage collector even
                // though the key is present, so a null here falls through to a reload.
                if (ref.get() != null) {
                    imageView.setImageBitmap(ref.get());
                    return;
                }
            }

            //需加载默认图片.
            setPlaceholder(imageView, errorResId);

            if (url != null && !"".equals(url)) {
                this.errorResId = errorResId;
                // The handler is created on the calling thread, so it binds to that thread's
                // looper and results are delivered there; -1, -1 means no scaling.
                ImageHandler imageHandler = new ImageHandler(imageView,-1,-1);
                ThumbnailThread tThread = new ThumbnailThread(imageHandler);
                threadPool.execute(tThread);
            }
        }
    }

    /**
     * Same flow as display, but the requested size travels with the handler. The cache key is the
     * url alone, so a bitmap already cached at another size is reused as it is.
     */
    public void displayResized(ImageView imageView, int errorResId,int reqWidth,int reqHeight) {
        if (imageView != null) {
            imageView.setTag(tag);
            if (bitmapCache.containsKey(url)) {
                SoftReference<Bitmap> ref = bitmapCache.get(url);

                if (ref.get() != null) {
                    imageView.setImageBitmap(ref.get());
                    return;
                }
            }

            //需加载默认图片.
            setPlaceholder(imageView, errorResId);

            if (url != null && !"".equals(url)) {
                this.errorResId = errorResId;
                ImageHandler imageHandler = new ImageHandler(imageView,reqWidth,reqHeight);
                ThumbnailThread tThread = new ThumbnailThread(imageHandler);
                threadPool.execute(tThread);
            }
        }
    }

    private void setPlaceholder(ImageView imageView, int errorResId) {
        if (errorResId != -1) {
            imageView.setImageResource(errorResId);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Run on pool threads through run(); it copies the view and size from the handler it serves
     * and reads url, tag and delay from the enclosing loader.
     */
    class ThumbnailThread extends Thread {
        ImageView view;
        ImageHandler holder;
        int reqWidth,reqHeight;
        public ThumbnailThread(ImageHandler imageHandler) {
            this.view = imageHandler.imageView;
            this.holder = imageHandler;
            this.reqWidth = imageHandler.reqWidth;
            this.reqHeight = imageHandler.reqHeight;
        }

        @Override
        public void run() {
            try {
                // 延迟加载
                if (delay >0) {
                    sleep(delay);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 只有 ImageView 的 tag 仍与本次加载对应时才继续
            if ((tag == null && view.getTag() == null)
                    || (tag != null && tag.equals(view.getTag()))) {
                // 管理该图片所有handler的缓存
                Vector<Handler> handler = null;
                // 该图片的最终效果图
                Bitmap bmp = null;
                // Reached only when the view still carries this loader's tag (equals for a
                // non-null tag, both null otherwise); the cached reference may be cleared, so
                // sr.get() can be null.
                SoftReference<Bitmap> sr = bitmapCache.get(url);
                // 当前的图片已经在内存之中，那么，直接返回
                if (sr == null) {
                    bmp = null;
                } else {
                    bmp = sr.get();
                }
                // 真的没在缓存之中...
                if (bmp == null) {
                    // 该图片已经在加载中时，只登记 handler，等加载完成后再通知（登记与加载完成的移除互斥）
                    synchronized (handlerCache) {
                        // Another thread is already loading this url, so the handler is queued and
                        // this thread ends without sending anything; message 88 arrives when that
                        // load finishes.
                        if (handlerCache.containsKey(url)) {
                            handler = handlerCache.get(url);

                            handler.add(holder);
                            return;
                        }
                        // 如果管理当前图片所有hanlder的存放缓存没存在，那么，首先就创建，然后放入...
                        handler = new Vector<Handler>();
                        // Putting an empty vector marks the url as being loaded; because this
                        // happens inside the lock, later threads for the same url join it instead
                        // of loading again, until the entry is removed below.
                        handlerCache.put(url, handler);
                    }
                    // 对图片开始进行缩略图的加载
                    bmp = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);

                    // Scaling happens only when both sizes are positive, so thumbnails loaded
                    // through display keep their original size.
                    if (reqWidth > 0 && reqHeight > 0) {
                        bmp = BitmapUtils.scaleBitmap(bmp,reqWidth, reqHeight);
                    }

                    SoftReference<Bitmap> nr = new SoftReference<Bitmap>(bmp);
                    // The bitmap is cached before the waiters are released, so their rerun finds
                    // it in bitmapCache unless the soft reference is cleared in between.
                    bitmapCache.put(url, nr);
                    // 该图片加载完成之后，直接从这个本地缓存之中移除
                    Vector<Handler> remove;
                    synchronized (handlerCache) {
                        // Removing under the same lock means a thread that registered before this
                        // point is notified, while one arriving after it sees no entry and loads
                        // for itself on a cache miss.
                        remove = handlerCache.remove(url);
                    }
                    /**
                     * 通知等待同一图片的 handler 重新执行一次加载
                     */
                    if (remove != null) {
                        for (Handler h : remove) {
                            Message msg = h.obtainMessage(88);
                            msg.sendToTarget();
                        }
                    }
                }

                // The result, which is null when no thumbnail was made, goes only to this thread's
                // own handler; waiters received message 88 instead.
                Message msg = new Message();
                msg.obj = bmp;
                // 把结果交给当前的 handler
                holder.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the looper of the thread that created it. Message 88 means a load for this url
     * finished elsewhere; any other message carries the bitmap, or null, in obj.
     */
    public class ImageHandler extends Handler {
        ImageView imageView;
        int reqWidth, reqHeight;

        public ImageHandler(ImageView img, int reqWidth, int reqHeight) {
            this.imageView = img;
            this.reqHeight = reqHeight;
            this.reqWidth = reqWidth;
        }

        @Override
        public void handleMessage(Message msg) {
            // The tag is checked again because the view may have been given to another loader
            // while the work ran, and stale results are dropped.
            if ((tag == null && imageView.getTag() == null) || (tag != null && tag.equals(imageView.getTag()))) {
                // The rerun starts a fresh ThumbnailThread for this handler, which normally finds
                // the bitmap in bitmapCache and sends it back as an ordinary message.
                if (msg.what == 88) {
                    // 线程池重做一次这个图片的加载...
                    threadPool.execute(new ThumbnailThread(this));
                } else {
                    if (msg.obj != null) {
                        Bitmap b = (Bitmap) msg.obj;
                        imageView.setImageBitmap(b);
                    } else {
                        // A null bitmap falls back to the placeholder chosen by the most recent
                        // display call on this loader.
                        setPlaceholder(imageView, errorResId);
                    }
                }
            }
        }
    }
}
