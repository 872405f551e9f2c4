/*
 * Takes a photo with the front camera, uploads it and submits the uploaded file for face
 * attestation. The preview surface drives the camera lifecycle: surfaceCreated checks the camera
 * permission and opens and configures the camera, and surfaceDestroyed releases it. Tapping
 * complete autofocuses and takes a JPEG, which pictureCallback writes to a file and uploads with
 * request code 333. The upload reply triggers the submit request with code 100, whose success sets
 * two preference flags and opens NearbyActivity. The camera, photoFile and the complete button's
 * enabled state are shared across these callbacks.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.user.view.FaceAttestationShade;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.listener.ThrottleClickListener;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class FaceAttestationActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * The open camera, or null before surfaceCreated and after surfaceDestroyed; onResume, onStop
     * and onClick check it before use.
     */
    private Camera camera;
    private SurfaceHolder previewHolder;
    private SurfaceView preview;
    private Button completeButton;
    /**
     * The last photo written; it is deleted after the upload reply, in onProgress for the upload,
     * or when saving fails.
     */
    private File photoFile;
    private FaceAttestationShade shade;
    /**
     * Read from extras once in onCreate and passed unchanged, with the uploaded file, to the
     * submit request.
     */
    private String sourceType;
    private String sourceId;
    private int cameraId;
    private int displayOrientation;
    private LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_attestation_main);
        readIntentExtras();
        bindViews();
    }

    private void readIntentExtras() {
        // Missing extras yield null, which is passed on as is.
        sourceType = getIntent().getStringExtra(Strings.text("name"));
        sourceId = getIntent().getStringExtra(Strings.text("id"));
    }

    private void bindViews() {
        preview = (SurfaceView) findViewById(R.id.face_attestation_sv);
        shade = (FaceAttestationShade) findViewById(R.id.face_attestation_shade);
        backLayout = (LinearLayout) findViewById(R.id.face_attestation_back_ly);
        completeButton = (Button) findViewById(R.id.face_attestation_complete_bt);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(FaceAttestationActivity.this);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The complete button goes through ThrottleClickListener, while the back area uses this
        // activity directly.
        completeButton.setOnClickListener(new ThrottleClickListener(this));
        backLayout.setOnClickListener(this);
    }

    /**
     * 用户回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 3 matches the request made in surfaceCreated. Granting starts the camera right
        // away; a denial shows a toast and calls restartToLoading after 2.1 seconds.
        if (requestCode == 3) {
            // grantResults[0] is the CAMERA result, the only permission requested.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                showToast2(Strings.text(""));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyApplication.restartToLoading(getSelf());
                    }
                }, 2100);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Re-finds the view because surfaceDestroyed nulls the field and configureCamera reads its
        // width.
        preview = (SurfaceView) findViewById(R.id.face_attestation_sv);
        // 检测权限是否开启
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When granted, the camera starts later in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
        } else {
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops and releases the camera so another app or a later surfaceCreated can open it.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        preview = null;
    }

    /**
     * 开启摄像頭
     */
    private void startCamera() {
        // An already open camera is kept; a failed open returns early with no preview.
        if (camera == null) {
            camera = openCamera();
            if (camera == null) {
                return;
            }
            try {
                camera.setPreviewDisplay(previewHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens a front-facing camera and configures it immediately; if none exists or open throws,
     * camera stays null and null is returned. cameraId records the index that
     * getDisplayOrientation reads.
     */
    public Camera openCamera() {
        camera = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(i); // attempt to get a Camera instance
                    cameraId = i;
                    configureCamera();
                } catch (RuntimeException e) {
                    // Camera is not available (in use or does not exist)
                    e.printStackTrace();
                }
            }
        }
        return camera; // returns null if camera is unavailable
    }

    /**
     * 配置摄像头
     */
    private void configureCamera() {
        // Orientation is set first; getDisplayOrientation reads cameraId, which openCamera sets
        // just before this call.
        displayOrientation = getDisplayOrientation();
        camera.setDisplayOrientation(displayOrientation);

        Camera.Size previewSize = choosePreviewSize();
        Camera.Size pictureSize = choosePictureSize();

        // Camera sizes are landscape, so the view height is its width times the preview's width
        // over height; a 640x480 preview in a 1080 pixel wide view gives 1080 × 1.333 = 1440. The
        // shade gets the same height so the overlay stays aligned with the picture.
        int zoomHeight = (int) (preview.getWidth() * (previewSize.width * 1.0D / previewSize.height));
        ViewGroup.LayoutParams previewLp = preview.getLayoutParams();
        previewLp.height = zoomHeight;
        preview.setLayoutParams(previewLp);
        ViewGroup.LayoutParams shadeLp = shade.getLayoutParams();
        shadeLp.height = zoomHeight;
        shade.setLayoutParams(shadeLp);
        shade.invalidate(); //更新用户自定义显示

        // Parameters are read, changed and written back, since the Camera API applies them only
        // through setParameters.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        parameters.setPictureFormat(ImageFormat.JPEG);
        camera.setParameters(parameters);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.face_attestation_back_ly: { //返回
                onBackPressed();
            }
            break;
            case R.id.face_attestation_complete_bt: { //完成
                // A null camera means none was opened, so the button is reset and a toast is
                // shown.
                if (camera != null) {
                    // Disabling blocks repeat captures until a callback re-enables the button.
                    completeButton.setEnabled(false);
                    completeButton.setText(Strings.text(""));
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // The picture is taken only when focusing succeeds.
                            if(success){
                                camera.takePicture(null, null,pictureCallback);
                            }
                        }
                    });
                }else{
                    completeButton.setEnabled(true);
                    completeButton.setText(Strings.text(""));
                    showToast2(Strings.text(""));
                }
            }
            break;
        }
    }

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // mkdir creates only the last directory level, so the parent of storageDir must
                // already exist.
                File imagFolder = new File(MyApplication.storageDir);
                if (!imagFolder.exists()){
                    imagFolder.mkdir();
                }
                // The current time in milliseconds goes into the name, so successive photos get
                // separate files.
                photoFile = new File(MyApplication.storageDir, Strings.text("") + String.valueOf
                        (System.currentTimeMillis()) + Strings
                        .text(""));
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(photoFile));
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();
                // takePicture stops the preview, so it is restarted to keep the view live for a
                // retry.
                camera.stopPreview();
                camera.startPreview();
                // The wait dialog stays through both the upload and the submit; it is dismissed on
                // upload failure or on the submit reply.
                showWaitDialog(null);
                ApiRequests.buildPictureUploadRequest(photoFile).send(getSelf(), 333, Strings.text(""));
            } catch (Exception e) {
                e.printStackTrace();
                // If writing or starting the upload throws, the button is re-enabled and the
                // partly written file removed.
                completeButton.setEnabled(true);
                completeButton.setText(Strings.text(""));
                if(photoFile.exists()){
                    photoFile.delete();
                }
            }
        }
    };

    /**
     *  获取摄像头旋转角度
     */
    public int getDisplayOrientation() {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);
        int degrees = 0;
        // Maps the display rotation constants 0 to 3 to 0, 90, 180 and 270 degrees.
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation){
            case 0:
                degrees = 0; break;
            case 1:
                degrees = 90; break;
            case 2:
                degrees = 180; break;
            case 3:
                degrees = 270; break;
        }
        int displayOrientation;
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so its orientation is added to the rotation and the
            // sum negated: a front sensor at 270 with rotation 0 gives (360 - 270) % 360 = 90. A
            // back sensor at 90 with rotation 0 gives (90 - 0 + 360) % 360 = 90.
            displayOrientation = (360 - (degrees + camInfo.orientation) % 360) % 360;
        } else {
            displayOrientation = (camInfo.orientation - degrees + 360) % 360;
        }
        return  displayOrientation;
    }

    /**
     * 选择预览尺寸
     */
    private Camera.Size choosePreviewSize(){
        // Picks the supported preview size whose height-to-width ratio is closest to 0.71, then
        // the smallest of those with height at least 300. For 640x480 (0.75) and 1280x720
        // (0.5625), 0.75 is 0.04 from the target and 0.5625 is 0.1475, so only sizes with ratio
        // 0.75 stay.
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        List<Double> scaleList = new ArrayList<>();
        for (Camera.Size size: supportedPreviewSizes){
            scaleList.add(Double.valueOf(size.height * 1.0F / size.width));
        }
        double idealScale = 0D;
        for (double scale: scaleList){
            // Zero marks no choice yet, so the first ratio is taken as is and later ones replace
            // it only when closer to 0.71.
            if (idealScale == 0D) {
                idealScale = scale;
            } else if(Math.abs(scale - 0.71) < Math.abs(idealScale - 0.71)){
                idealScale = scale;
            }
        }


        List<Camera.Size> filterResult = new ArrayList<>();
        for (Camera.Size size: supportedPreviewSizes){
            // Exact equality works here because both sides come from the same float division of
            // the same integers.
            if(idealScale == size.height * 1.0F / size.width){
                filterResult.add(size);
            }
        }

        // The comparator returns 1 when the first size is at least as large in both dimensions, so
        // larger sizes move toward the end.
        Collections.sort(filterResult, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareSizes((Camera.Size)o1, (Camera.Size)o2);
            }

            private int compareSizes(Camera.Size size1, Camera.Size size2){
                boolean left = size1.height >= size2.height &&
                        size1.width >= size2.width;
                return left?1:-1;
            }
        });

        Camera.Size result = null;
        for (Camera.Size size: filterResult){
            // In the sorted order the first size with height 300 or more is the smallest such one;
            // if none reaches 300, the last and largest size is used.
            if (size.height >= 300){
                result = size;
                break;
            }
        }
        return result == null? filterResult.get(filterResult.size() - 1): result;
    }

    /**
     * * 选择合适的照片尺寸
     */
    private Camera.Size choosePictureSize() {
        // Runs the same selection as choosePreviewSize over picture sizes, so the photo keeps the
        // preview's ratio when both lists offer it.
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        List<Double> scaleList = new ArrayList<>();
        for (Camera.Size size: supportedPictureSizes){
            scaleList.add(Double.valueOf(size.height * 1.0F / size.width));
        }
        double idealScale = 0D;
        for (double scale: scaleList){
            if (idealScale == 0D){
                idealScale = scale;
            }else if(Math.abs(scale - 0.71) < Math.abs(idealScale - 0.71)){
                idealScale = scale;
            }
        }


        List<Camera.Size> filterResult = new ArrayList<>();
        for (Camera.Size size: supportedPictureSizes){
            if(idealScale == size.height * 1.0F / size.width){
                filterResult.add(size);
            }
        }

        Collections.sort(filterResult, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareSizes((Camera.Size)o1, (Camera.Size)o2);
            }

            private int compareSizes(Camera.Size size1, Camera.Size size2){
                boolean left = size1.height >= size2.height &&
                        size1.width >= size2.width;
                return left?1:-1;
            }
        });

        Camera.Size result = null;
        for (Camera.Size size: filterResult){
            if (size.height >= 300){
                result = size;
                break;
            }
        }
        return result == null? filterResult.get(filterResult.size() - 1): result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the preview for a camera that is still open; a new camera starts in
        // surfaceCreated instead.
        if (camera != null){
            camera.startPreview();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the preview stops here; the camera itself is released in surfaceDestroyed.
        if (camera != null){
            camera.stopPreview();
        }
    }

    @Override
    public void onSuccess2(ResponseWrapper response, int requestCode) {
        JSONObject json = response.getJson();
        switch (requestCode){
            case 100: { //提交认证回调
                dismissDialog();
                // Success on the submit reply writes two preference flags as true and clears back
                // to NearbyActivity; failure re-enables the button and shows the server message.
                if (json.optInt(Strings.text("")) == 0){
                    PrefsStore.saveBoolean(Strings.text(""),true);
                    PrefsStore.saveBoolean(Strings.text(""), true);
                    startActivityClearTop(NearbyActivity.class);
                    finish();
                }else {
                    completeButton.setEnabled(true);
                    completeButton.setText(Strings.text(""));
                    showToast2(response.getJson().optString(Strings.text("")));
                }
            }
            break;
            case 333: { //上傳文件回调
                // The local file is no longer needed once the upload has replied, whatever the
                // outcome.
                if(photoFile.exists()){
                    photoFile.delete();
                }
                if (json.optInt(Strings.text("")) == 0) {
                    String file = response.getJson().optString(Strings.text(""));
                    // The file string from the upload reply is sent with sourceType and sourceId;
                    // the wait dialog stays open until the code 100 reply.
                    ApiRequests.buildSubmitFaceAttestationRequest(sourceType, sourceId, file)
                            .send(this,100);
                } else {
                    dismissDialog();
                    completeButton.setEnabled(true);
                    completeButton.setText(Strings.text(""));
                    showToast2(response.getJson().optString(Strings.text("")));
                }
            }
            break;
        }
    }

    @Override
    public void onProgress(int requestCode) {
        super.onProgress(requestCode);
        // onProgress re-enables the button, and for the upload request code 333 also removes the
        // local photo.
        completeButton.setEnabled(true);
        completeButton.setText(Strings.text(""));
        switch (requestCode){
            case 333: {
                if(photoFile.exists()){
                    photoFile.delete();
                }
            }
        }
    }


}
