/*
 * Builds and caches one Fresco ImagePipelineConfig, and creates Drawee controllers that load
 * resized images. getPipeline builds the config on its first call and returns the same object
 * afterwards. The config pairs a bitmap memory cache sized from the heap limit with a disk cache
 * capped at 100 MB. loadImage does not use the config: it builds a request with resize options and
 * reuses the view's existing controller.
 */
package frame.image;

import android.content.Context;
import android.net.Uri;

import cn.pelderix.meetoftuhao.Strings;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class ImagePipelineUtil {
    private static ImagePipelineConfig pipeline;
    private static final String diskCacheName = Strings.text("");
    /**
     * Read once, when the class loads; a 256 MB heap limit gives a memoryCacheSize of 64 MB.
     */
    private static final int maxHeapBytes = (int) java.lang.Runtime.getRuntime().maxMemory();
    // 内存缓存占用最大堆内存的四分之一
    public static final int memoryCacheSize = maxHeapBytes / 4;

    /**
     * Later calls ignore their Context, so the cache directories come from the Context passed on
     * the first call.
     */
    public static ImagePipelineConfig getPipeline(Context c) {
        if (pipeline == null) {
            pipeline = buildPipeline(c);
        }
        return pipeline;
    }

    private static ImagePipelineConfig buildPipeline(Context c) {
        // The arguments are, in order, total cache bytes, entry count, eviction-queue bytes,
        // eviction-queue entries and largest entry size; only the two byte limits bind, since the
        // rest are Integer.MAX_VALUE.
        final MemoryCacheParams memoryCache = new MemoryCacheParams(memoryCacheSize, Integer.MAX_VALUE, memoryCacheSize,
                Integer.MAX_VALUE, Integer.MAX_VALUE);
        // Returns the same fixed params each time Fresco asks, so the limits never change while
        // the app runs.
        Supplier<MemoryCacheParams> memePoolSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return memoryCache;
            }
        };

        // getExternalFilesDir returns null when shared storage is unavailable, and then the
        // internal cache directory is used instead.
        File dir = c.getExternalFilesDir(null);
        if (dir == null) {
            dir = c.getApplicationContext().getCacheDir();
        }
        // The limit shrinks as free space drops: 100 MB normally, 40 MB on low disk space and 10
        // MB on very low disk space.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(c)
                .setBaseDirectoryPath(dir)
                .setBaseDirectoryName(diskCacheName)
                .setMaxCacheSize(100 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(40 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB)
                .build();

        return ImagePipelineConfig.newBuilder(c).setBitmapMemoryCacheParamsSupplier(memePoolSupplier).setMainDiskCacheConfig(diskCacheConfig).build();
    }

    public static DraweeController loadImage(SimpleDraweeView draweeView, Uri uri, int w, int h) {
        // ResizeOptions make Fresco decode a downsampled bitmap near w by h to save memory;
        // progressive rendering shows partial JPEG scans as they arrive.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(w, h)).setProgressiveRenderingEnabled(true).build();
        // Passing the current controller lets Fresco reuse it. The result is returned, not set on
        // the view, so the caller must call setController for the image to show.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController());
        builder.setImageRequest(request);
        return builder.build();
    }
}
