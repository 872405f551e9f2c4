/*
 * Shows an image in a full-window view that closes when the photo is tapped. Fresco loads the
 * chosen URI into the drawee view. The postprocessor scales each decoded bitmap and posts it
 * through the handler, which moves it into the PhotoView, hides the drawee and stops the spinner.
 * Only the two-URI path attaches the listener that retries with the second URI on failure.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoView;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoViewAttacher;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.image2.BitmapUtils;

public class ImageDetailActivity extends BaseActivity {

    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;
    private PhotoView photoView;
    private SimpleDraweeView thumbDraweeView;

    private Uri primaryUri;
    private Uri fallbackUri;
    private String extraString;


    /**
     * Built with the no-argument constructor while the activity is created, so messages are
     * delivered on that thread's looper; this is how the postprocessor hands its bitmap to the
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Messages with what 100 are sent only by ScaledBitmapPostprocessor.process, with
                // the scaled bitmap as obj.
                case 100: {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                        // Clearing and hiding the drawee leaves the PhotoView as the only visible
                        // image.
                        thumbDraweeView.setImageBitmap(null);
                        thumbDraweeView.setVisibility(View.GONE);
                    }

                    // The spinner stops even when the scaled bitmap is null.
                    loadingAnimation.stop();
                    loadingView.setVisibility(View.GONE);
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.photo_detail_dialog_style);

        primaryUri = getIntent().getParcelableExtra(Strings.text(""));
        fallbackUri = getIntent().getParcelableExtra(Strings.text(""));
        extraString = getIntent().getStringExtra(Strings.text(""));
        checkDateChange();
        startLoading();
    }

    /**
     * Binds the three views and makes a tap on the photo close the activity. It must run before
     * startLoading, which reads loadingView.
     */
    private void checkDateChange() {
        loadingView = (ImageView) findViewById(R.id.image_detail_loading);
        photoView = (PhotoView) findViewById(R.id.image_detail_img);
        thumbDraweeView = (SimpleDraweeView) findViewById(R.id.image_detail_sdvimg);

        thumbDraweeView.setVisibility(View.VISIBLE);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
    }

    private void startLoading() {
        // Assumes the loading view's drawable is an AnimationDrawable. The handler and the
        // listener later stop this field, so they rely on this step having run.
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
        loadingAnimation.start();

        // With both URIs, the second is shown as a low-res preview and a failure retries with it.
        // With one URI, that one loads alone. With none, a toast is shown and the activity closes.
        if (primaryUri != null && fallbackUri != null) {
            loadWithFallback();
        } else if (primaryUri != null) {
            loadImage(primaryUri);
        } else if (fallbackUri != null) {
            loadImage(fallbackUri);
        } else {
            showToast(Strings.text(""));
            finish();
        }
    }

    private void loadWithFallback() {
        // The request is decoded at half the screen size, e.g. 540x960 on a 1080x1920 screen, and
        // then passed to the postprocessor.
        ImageRequest newPrimaryUriRequest = ImageRequestBuilder.newBuilderWithSource(primaryUri)
                .setResizeOptions(new ResizeOptions(MyApplication.deviceInfo.width / 2, MyApplication.deviceInfo.height / 2)).setPostprocessor(new ScaledBitmapPostprocessor()).build();
        // Fresco shows the fallback request while the primary one loads; passing the old
        // controller lets the view reuse it.
        AbstractDraweeController firstController = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new ImageLoadListener())
                .setLowResImageRequest(ImageRequest.fromUri(fallbackUri))
                .setImageRequest(newPrimaryUriRequest)
                .setOldController(thumbDraweeView.getController())
                .build();

        thumbDraweeView.setController(firstController);
    }

    private void loadImage(Uri uri) {
        ImageRequest newPrimaryUriRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(MyApplication.deviceInfo.width / 2, MyApplication.deviceInfo.height / 2)).setPostprocessor(new ScaledBitmapPostprocessor()).build();

        // No listener is set here, so a failure on this path starts no further retry.
        AbstractDraweeController firstController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(newPrimaryUriRequest)
                .setOldController(thumbDraweeView.getController())
                .build();

        thumbDraweeView.setController(firstController);
    }

    class ImageLoadListener extends BaseControllerListener<ImageInfo> {

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            // Ends the spinner once Fresco sets the final image; the handler may also do this
            // after the postprocessor runs.
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
        }

        // loading failed: show the fallback image on its own
        @Override
        public void onFailure(String id, Throwable throwable) {
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);

            loadImage(fallbackUri);
        }
    }

    class ScaledBitmapPostprocessor extends BasePostprocessor {

        @Override
        public String getName() {
            return Strings.text("");
        }

        @Override
        public void process(Bitmap bitmap) {
            // The target size is two thirds of the screen, with the integer division done first.
            // For example, a width of 1000 gives (1000/3)*2 = 666.
            Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, (MyApplication.deviceInfo.width / 3) * 2, (MyApplication.deviceInfo.height / 3) * 2);
            handler.obtainMessage(100, scaledBitmap).sendToTarget();
        }
    }
}
