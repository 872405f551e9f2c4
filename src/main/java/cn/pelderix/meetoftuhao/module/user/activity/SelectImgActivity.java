/*
 * Shows a picked image for preview and hands a possibly smaller copy back to the caller. onCreate
 * sets the layout and calls checkDateChange, which reads the path from the intent, starts a
 * background thread that runs compressImage, and wires the buttons. When that thread is done it
 * posts message 11, and the handler hides the progress bar and shows whatever file imageFile then
 * holds. Confirm returns imageFile's absolute path with RESULT_OK, while back and cancel just
 * close. imageFile is shared: compressImage writes it off the UI thread, and the handler and the
 * confirm listener read it.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoView;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.Logger;
import frame.image2.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片预览activity
 *
 */
public class SelectImgActivity extends BaseActivity{
	private Button cancelButton,confirmButton;
	private PhotoView imageView;
	private LinearLayout backLayout;
	private ProgressBar progressBar;
	String imagePath;
	private Bitmap bitmap;
	private File imageFile;
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views; the message's contents are not checked.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressBar.setVisibility(View.GONE);
			Bitmap bp= BitmapUtils.decodeScaledFile(imageFile, 720);
			if(bp!=null)
				imageView.setImageBitmap(bp);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(Strings.text(""),Strings.text(""));
		setContentView(R.layout.yh_user_selectimg);
		checkDateChange();
	}
	void checkDateChange(){
		progressBar=(ProgressBar) findViewById(R.id.select_img_pb);
		backLayout=(LinearLayout) findViewById(R.id.user_selectimg_back_ly);
		cancelButton=(Button) findViewById(R.id.selectimg_btn1);
		confirmButton=(Button) findViewById(R.id.selectimg_btn2);
		imageView=(PhotoView) findViewById(R.id.select_img_img);
		imagePath = getIntent().getStringExtra(Strings.text(""));
		Logger.log(Strings.text(""),""+imagePath);
		// The message is sent only after compressImage returns, so imageFile has been assigned
		// before the handler reads it.
		new Thread(){
			public void run() {
				
				compressImage();    //压缩图片
				handler.sendEmptyMessage(11);
			};
		}.start();
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If imageFile is still null, no result is set, and the caller gets the default
				// canceled result.
				if(imageFile!=null){
					Intent intent = new Intent();
                    intent.putExtra(Strings.text(""),imageFile.getAbsolutePath());
                   SelectImgActivity.this.setResult(RESULT_OK, intent);
				}
				Logger.log(Strings.text(""), Strings.text(""));
				finish();
			}
		});
	}

	/**
	 * Setting the field to null after recycle keeps a second call from recycling the same bitmap
	 * again.
	 */
	private void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	/**
	 * 压缩图片
	 * */
	private void compressImage() {
		imageFile = new File(imagePath);
		// Rounds the byte length up to whole kilobytes: 1024 bytes gives 1, 1025 gives 2, and a
		// length of 0 gives 1, since -1/1024 truncates to 0.
		int lenKb = (int) ((imageFile.length() - 1) / 1024 + 1);
		Logger.log(Strings.text(""), "" + imageFile.length());
		// Files of 200 KB or less are used as they are. Larger ones are re-encoded as JPEG at
		// quality 90 into a new, time-stamped file under MyApplication.storageDir.
		if (lenKb > 200) {
			Logger.log(Strings.text(""), imageFile.getAbsolutePath());
			try {
				bitmap=BitmapUtils.decodeScaledFile(imageFile, 720);
				File file = new File(MyApplication.storageDir, Strings.text("")
						+ String.valueOf(System.currentTimeMillis()) + Strings.text(""));
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(file));
				// imageFile moves to the new file only after compress returns, so if an exception
				// is caught the original path is kept.
				imageFile = file;
				recycleBitmap();
			} catch (Exception e) {
				Logger.log(Strings.text(""), Strings.text(""));
				recycleBitmap();
			}
		}
		Logger.log(Strings.text(""), imageFile.getAbsolutePath());
	}
}
