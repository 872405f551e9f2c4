/*
 * Lists device images newest first in a grid, keeps at most one checked, and on OK returns the
 * checked photo's path as the activity result. Cells report taps to the handler, which updates the
 * PhotoModel flags and the selected field and then redraws through the adapter. Photos are read
 * synchronously in onCreate before the adapter is built.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.PhotoModel;

import java.util.ArrayList;

/**
 * 从相册选一张照片，返回其文件路径
 */
public class PhotoSelectorActivity extends BaseActivity {

	private ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
	private PhotoGridAdapter adapter;
	private PhotoModel selected;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				PhotoModel photo = (PhotoModel) msg.obj;
				// Unchecks the previous choice so only one photo stays checked.
				if (selected != null && selected != photo) {
					selected.setChecked(false);
				}
				// Tapping A checks it; tapping B unchecks A and checks B; tapping B again unchecks
				// it and leaves nothing selected.
				photo.setChecked(!photo.isChecked());
				selected = photo.isChecked() ? photo : null;
				adapter.notifyDataSetChanged();
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_selector_back_ly:
				finish();
				break;
			case R.id.photo_selector_ok_btn:
				// With nothing chosen, only a toast appears and the screen stays open.
				if (selected == null) {
					showToast(Strings.text(""));
				} else {
					Intent data = new Intent();
					data.putExtra(Strings.text(""), selected.getOriginalPath());
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_base_photo_selector);
		findViewById(R.id.photo_selector_back_ly).setOnClickListener(clickListener);
		findViewById(R.id.photo_selector_ok_btn).setOnClickListener(clickListener);

		loadPhotos();
		// Each cell is a third of the screen width, for example 360 px on a 1080 px screen, and
		// the same value sets the decode size.
		int itemSize = getResources().getDisplayMetrics().widthPixels / 3;
		adapter = new PhotoGridAdapter(this, photos, handler, itemSize);
		((GridView) findViewById(R.id.photo_selector_gv)).setAdapter(adapter);
	}

	// 相册中的照片，新的在前
	private void loadPhotos() {
		// Only the file path column is requested; a null cursor leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Column 0 is the path, since the projection has that single column.
			photos.add(new PhotoModel(cursor.getString(0)));
		}
		cursor.close();
	}
}
