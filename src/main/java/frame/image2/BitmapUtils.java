/*
 * Loads, downloads and reshapes images as Android bitmaps, caching downloaded files on external
 * storage under names derived from a digest of the source string. Every decode funnels into
 * decodeBitmapFromPath, decodeFileScaled or decodeFileSampled, and each of these reads the EXIF
 * orientation first so the result comes out upright. Scaled decoding works in two passes: a
 * bounds-only pass picks a power-of-two sample factor, then scaleAndRotate brings the result to
 * the exact target. The download methods reuse a cached file only if it still decodes; any file
 * under 10 bytes is deleted and null is returned. The remaining helpers build hex digests,
 * circular crops, bounds-only decodes and an EGL-based texture size limit.
 */
package frame.image2;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import cn.pelderix.meetoftuhao.Strings;

import frame.base.FrameApplication;
import frame.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class BitmapUtils {

    public static int version = 6661;

    /**
     * Bound in pixels used for both sides when a full-size decode runs out of memory and
     * decodeBitmapFromPath falls back to decodeFileDefault.
     */
    private static int maxDecodeSize = 200;

    /* 读取指定名称的图像 */
    public static Bitmap loadCachedBitmap(String name, int width, int height) {
        // Resolves the name against the external cache root. A file that fails to decode is
        // deleted, so a corrupt cache entry is removed and can be downloaded again on the next
        // request.
        File file = new File(FrameApplication.externalRootDir, name);
        Bitmap bitmap = decodeBitmapFromPath(file.getPath(), width, height);
        if (bitmap == null){
            file.delete();
        }

        return bitmap;
    }

    /**
     * Passing -1 for both sides selects the full-size branch of decodeBitmapFromPath rather than
     * the scaled one.
     */
    public static Bitmap decodeBitmap(String path) {
        Bitmap bitmap = null;

        bitmap = decodeBitmapFromPath(path, -1, -1);

        return bitmap;
    }

    /**
     *
     * @param path 图片路径
     * @param expectWidth 期望输出的宽，-1全部 大尺寸
     * @param expectHeight 期望输出的高, -1全部 大尺寸
     */
    public static Bitmap decodeBitmapFromPath(String path, int expectWidth, int expectHeight) {
        // Returns null for a null path, a path with no parent directory, or a missing file. The
        // parent directory is created as a side effect before the existence check.
        if (path == null){
            return null;
        }

        File file = new File(path);

        File parent = file.getParentFile();
        if (parent == null){
            return null;
        }

        parent.mkdirs();

        Bitmap bitmap = null;

        try {
            if(!file.exists()){
                return null;
            }

            // If either side is given, decoding is delegated to the two-pass scaled decoder. Only
            // when both are -1 is the whole file read into memory and decoded at full size.
            if (expectWidth != -1 || expectHeight != -1) {

                bitmap = decodeFileScaled(file, expectWidth, expectHeight);

            } else {
                Uri uri = Uri.fromFile(file);
                if (uri != null) {
                    int angle = readExifRotation(path);

                    ContentResolver cr = FrameApplication.getInstance().getContentResolver();

                    // The file is read through the content resolver as a file URI. The bytes are
                    // then decoded from memory, and the bitmap is rotated upright when EXIF
                    // reports a turn.
                    byte[] cache = readStream(cr.openInputStream(uri));

                    bitmap = BitmapFactory.decodeByteArray(cache, 0, cache.length);

                    if (angle != 0){
                        bitmap = rotateBitmap(angle, bitmap);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError o) {
            return decodeFileDefault(file);
        }

        return bitmap;
    }

    /**
     * Copies the stream into a byte array in 1024-byte chunks until read returns -1. The stream is
     * not closed here.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
            outSteam.write(buffer, 0, len);
            outSteam.flush();
        }

        return outSteam.toByteArray();

    }

    /*
     * 得到Uri字符串的摘要编码值,16进制方式
     */
    public static String md5Hex(String url) {
        // Returns an empty string for null input or when the digest fails. Otherwise it digests
        // the string's bytes, using the algorithm and charset returned by Strings.text, and
        // hex-encodes the result for use as a cache file name.
        String hex = "";

        if (url == null){
            return hex;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance(Strings.text("MD5"));
            digest.update(url.getBytes(Strings.text("UTF-8")));
            hex = toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hex;
    }

    /**
     * Lowercase hex digits, indexed by a 4-bit nibble value 0 to 15.
     */
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Emits two characters per byte, high nibble first. The masks stop a negative byte from
     * sign-extending: byte 0x3F gives "3f" and byte -1 (0xFF) gives "ff".
     */
    public static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Downloads into the default cache directory without forcing a refresh, and ignores the
     * returned path.
     */
    public static void prefetch(String url) {
        /* 下载并缓存图像 */
        downloadToCache(url,false);
    }

    public static String downloadToCache(String url,boolean isUpdate) {
        return downloadToDir(url,isUpdate,FrameApplication.externalRootDir);
    }

    /**
     * Returns the local file path, or null for an empty URL, a non-200 response, an exception, or
     * a file shorter than 10 bytes. The file name is md5Hex(url), so the same URL always maps to
     * the same file in the directory.
     */
    public static String downloadToDir(String url, boolean isUpdate, String path) {
        String fn = null;

        if (url == null || "".equals(url) || Strings.text("").equals(url)){
            return fn;
        }

        /* 创建网络图像文件的存放目录 */
        File dir = new File(path);
        dir.mkdirs();

        /* 创建网络图像的本地存放名称 */
        String name = md5Hex(url);
        File local = new File(dir, name);

        try {
            // Without isUpdate, an existing file is reused only if it can be decoded at 20 pixels.
            // The probe bitmap is recycled right away, and an undecodable file is deleted so it
            // can be fetched again.
            if (!isUpdate) {
                if (local.exists()) {
                    Bitmap bitmap = decodeScaledFile(local, 20);
                    if (bitmap != null) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        return local.getPath();
                    } else {
                        local.delete();
                    }
                }
            } else {
                local.delete();
            }

            local.createNewFile();
            FileOutputStream out = new FileOutputStream(local);

            Logger.debug(Strings.text(""), Strings.text("") + url);
            URL curl = new URL(url);
            HttpURLConnection conection = (HttpURLConnection) curl.openConnection();
            // Only the connect phase gets the 10-second timeout. Any status other than HTTP 200
            // deletes the empty file that was just created.
            conection.setConnectTimeout(10000);
            if (conection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 获得存有数据的流
                InputStream input = conection.getInputStream();

                byte[] bt = new byte[1024];
                int len = 0;

                while ((len = input.read(bt)) != -1) {
                    out.write(bt, 0, len);
                }

                out.close();
                input.close();

                fn = local.getPath();
            } else {
                local.delete();
            }

        } catch (Exception exc) {
            Logger.error(Strings.text(""), Strings.text("") + exc.getMessage());
            local.delete();

            exc.printStackTrace();
        } finally {
            // This finally block also runs when the cached path is returned early. Its return
            // overrides that result, so any file under 10 bytes is deleted and null is returned
            // even when the download appeared to succeed.
            if (local.length() < 10) {
                local.delete();
                return null;
            }
        }
        return fn;
    }

    /**
     * Works like downloadToDir but always uses the external cache root. The local name is the
     * digest of the file name's prefix plus the original suffix, so the extension is kept.
     */
    public static String downloadToCacheByName(String url, boolean isUpdate) {
        String fn = null;

        if (url == null || "".equals(url) || Strings.text("").equals(url)) {
            return fn;
        }

        String name = new File(url.trim()).getName();

        // If the separator returned by Strings.text is absent, lastIndexOf gives -1 and substring
        // throws before the try block, so the exception reaches the caller.
        int sepIndex = name.lastIndexOf(Strings.text(""));
        String prefix = name.substring(0, sepIndex);
        String suffix = name.substring(name.lastIndexOf(Strings.text("")),
                name.length());

        File dir = new File(FrameApplication.externalRootDir);
        dir.mkdirs();
        File local = new File(dir, md5Hex(prefix) + suffix);
        try {
            if (!isUpdate) {
                if (local.exists()) {
                    Bitmap bitmap = decodeScaledFile(local, 20);
                    if (bitmap != null) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        return local.getPath();
                    } else {
                        local.delete();
                    }
                }
            } else {
                local.delete();
            }
            local.createNewFile();
            FileOutputStream out = new FileOutputStream(local);

            Logger.debug(Strings.text(""), Strings.text("") + name);
            URL curl = new URL(url);
            HttpURLConnection conection = (HttpURLConnection) curl.openConnection();
            conection.setConnectTimeout(10000);
            if (conection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 获得存有数据的流
                InputStream input = conection.getInputStream();

                byte[] bt = new byte[1024];
                int len = 0;
                while ((len = input.read(bt)) != -1) {
                    out.write(bt, 0, len);
                }
                out.close();
                input.close();
                fn = local.getPath();
            } else {
                local.delete();
            }
        } catch (Exception exc) {
            Logger.error(Strings.text(""), Strings.text("") + exc.getMessage());
            local.delete();
            exc.printStackTrace();
        } finally {
            if (local.length() < 10) {
                local.delete();
                return null;
            }
        }
        return fn;
    }

    /**
     * Bounds both sides by the same size. The result fits inside a size by size square while
     * keeping its aspect ratio.
     */
    public static Bitmap decodeScaledFile(File file, int size) {
        return decodeFileScaled(file, size, size);
    }

    private static Bitmap decodeFileDefault(File file) {
        return decodeScaledFile(file, maxDecodeSize);
    }

    /**
     * @return Caller should recycle the bitmap after use.
     */
    private static Bitmap decodeFileScaled(File file, int dstWidth, int dstHeight) {
        // At least one target side must be above -1, because the halving loop stops only when a
        // halved side drops below its target. Returns null for a missing file or an I/O error.
        Bitmap bitmap = null;

        try {
            if (file != null && file.exists()) {
                int angle = readExifRotation(file.getPath());

                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                FileInputStream stream1 = new FileInputStream(file);
                BitmapFactory.decodeStream(stream1, null, o);
                stream1.close();
                // Find the correct scale value. It should be the power of 2.
                int width = o.outWidth, height = o.outHeight;
                int factor = 1;
                // Example: a 4000x3000 image with a 200x200 target halves four times to 250x187,
                // giving factor 16. The next halving would give 125, which is below 200, so the
                // loop stops there.
                while (true) {
                    if (width / 2 < dstWidth || height / 2 < dstHeight) {
                        break;
                    }
                    width /= 2;
                    height /= 2;
                    factor *= 2;
                }

                // Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = factor;
                FileInputStream stream2 = new FileInputStream(file);
                Bitmap bmp = BitmapFactory.decodeStream(stream2, null, o2);
                stream2.close();
                // Scale the image to match the exact size requested.
                bitmap = scaleAndRotate(bmp, dstWidth, dstHeight, angle);

            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Uses maxSize directly as the sample factor, rounded up to even: 3 becomes 4, so each side is
     * reduced by about 4. Any exception or out-of-memory error yields null, and the stream is
     * always closed.
     */
    public static Bitmap decodeFileSampled(File file, int maxSize) {
        Bitmap bitmap = null;
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            try {
                if (maxSize % 2 != 0) {
                    maxSize += 1;
                }
                Logger.debug(Strings.text(""), Strings.text("") + maxSize);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = maxSize;

                int angle = readExifRotation(file.getPath());

                fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis, null, options);
                if (angle != 0){
                    bitmap = rotateBitmap(angle, bitmap);
                }
                Logger.debug(Strings.text(""), Strings.text("") + bitmap.getWidth() + "   " + bitmap.getHeight());

            } catch (Exception e){
                e.printStackTrace();
                bitmap = null;
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmap = null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }


    /**
     * Scales to fit the given box without rotating.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height){
        return scaleAndRotate(bitmap,width,height,0);
    }

    /**
     * Returns null for a null or recycled input. The rotation is applied before the scale, but the
     * scale is computed from the unrotated width and height.
     */
    public static Bitmap scaleAndRotate(Bitmap bitmap, int dstWidth, int dstHeight,
                                        int angle) {
        Bitmap tempBitmap = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix m = new Matrix();
            m.postRotate(angle);

            float scale;
            float sx = (float) dstWidth / w;
            float sy = (float) dstHeight / h;
            // With both sides set, the smaller ratio is used so the image fits inside the box.
            // Example: 400x200 into 100x100 gives sx 0.25 and sy 0.5, so 0.25 is used and the
            // result is 100x50. A -1 side makes the other side alone set the scale.
            if (dstWidth != -1 && dstHeight != -1) {
                scale = (sx > sy) ? sy : sx;
            } else if (dstWidth == -1) {
                scale = sy;
            } else {
                scale = sx;
            }
            m.postScale(scale, scale);
            tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
            SoftReference<Bitmap> sb = new SoftReference<Bitmap>(bitmap);
        }
        return tempBitmap;
    }

    // Get the image orientation in degrees.

    public static int readExifRotation(String fpath) {

        // Maps the EXIF orientation tag named by Strings.text to 90, 180 or 270 degrees. Any other
        // value, or an I/O error, gives 0.
        int angle = 0;

        try {
            ExifInterface exif = new ExifInterface(fpath);
            int ot = exif.getAttributeInt(Strings.text(""),
                    ExifInterface.ORIENTATION_NORMAL);

            switch (ot) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return angle;
    }

    /**
     * Builds a new rotated bitmap with filtering applied. The source must not be null, because its
     * size is read before the null check.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap srcBitmap) {

        Matrix mtx = new Matrix();
        mtx.postRotate(angle);

        Bitmap bOut = Bitmap.createBitmap(srcBitmap, 0, 0,
                srcBitmap.getWidth(), srcBitmap.getHeight(), mtx, true);

        if (srcBitmap != null && srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        return bOut;
    }

    /**
     * Crops the centre square and masks it to a circle. Example: 300x200 gives clip 50 and source
     * rect (50,0,250,200), producing a 200x200 output with radius 100. A taller image keeps its
     * top width x width square.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right,
                (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
                (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The opaque rounded rectangle is drawn first so that SRC_IN keeps bitmap pixels only
        // where it painted. Everything outside the circle stays transparent from
        // drawARGB(0,0,0,0).
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        new SoftReference<Bitmap>(bitmap);
        return output;
    }

    /**
     * Returns options whose outWidth and outHeight hold the image size without allocating pixels.
     * It returns null for a missing file or any error, and inJustDecodeBounds is left true in the
     * returned object.
     */
    public static BitmapFactory.Options decodeBounds(String fpath) {
        BitmapFactory.Options bitmap = null;
        try {

            File file = new File(fpath);

            if (file != null && file.exists()) {

                bitmap = new BitmapFactory.Options();
                bitmap.inJustDecodeBounds = true;
                FileInputStream stream1 = new FileInputStream(file);
                BitmapFactory.decodeStream(stream1, null, bitmap);
                stream1.close();
            }
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Initializes the default EGL display and scans all configs for the largest maximum pbuffer
     * width, then terminates the display.
     */
    public static int maxTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] vers = new int[2];
        egl.eglInitialize(dpy, vers);
        int[] count = new int[1];
        egl.eglGetConfigs(dpy, null, 0, count);
        EGLConfig configs[] = new EGLConfig[count[0]];
        egl.eglGetConfigs(dpy, configs, count[0], count);

        int max = 0;
        int[] result = new int[1];
        for (int i = 0; i < count[0]; i++) {
            egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH,
                    result);
            if (max < result[0])
                max = result[0];
        }

        egl.eglTerminate(dpy);
        // The result is never below 2048: a maximum of 4096 is returned as is, while 1024 or no
        // configs at all give 2048.
        return (max >= 2048) ? max : 2048;
    }

}
