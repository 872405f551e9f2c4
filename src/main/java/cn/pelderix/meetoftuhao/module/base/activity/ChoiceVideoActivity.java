/*
 * Lets the user pick a video from the device's media store and returns its path to the caller.
 * onCreate builds the grid and the title bar, then starts a background thread. That thread fills
 * videos through checkDateChange and posts message 102. The handler then either shows the empty
 * text or binds a ChoiceVideoAdapter. The adapter is given the same handler: message 444 carrying
 * a path ends the activity with RESULT_OK and the path as an extra, and 555 shows a toast.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.adapter.ChoiceVideoAdapter;
import cn.pelderix.meetoftuhao.module.base.view.TopDefaultBar;

import java.util.ArrayList;

public class ChoiceVideoActivity extends BaseActivity {

	private GridView gridView;
	private ChoiceVideoAdapter adapter;
	private TextView emptyText;
	private ArrayList<VideoItem> videos;

	/**
	 * Created while the activity is being constructed on the main thread, so its messages run
	 * there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102: // 更新视频数据源
				dismissDialog();
				// videos is assigned on the worker thread before 102 is posted, so it is not null
				// here.
				if (videos.isEmpty()) {
					emptyText.setVisibility(View.VISIBLE);
				} else {
					adapter = new ChoiceVideoAdapter(ChoiceVideoActivity.this,
							videos, handler);
					gridView.setAdapter(adapter);
				}
				break;
			case 444: // 获得视频路径
				Intent mIntent = new Intent();
				// Whoever sends 444 must put the chosen path in msg.obj, because it is read
				// through toString().
				mIntent.putExtra(Strings.text(""), msg.obj.toString());
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			case 555:
				showToast(Strings.text(""));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_base_choice_video);
		gridView = (GridView) findViewById(R.id.base_video_girdview);
		emptyText = (TextView) findViewById(R.id.nullTx);
		TopDefaultBar mBar = new TopDefaultBar(getSelf(),
				findViewById(R.id.yh_top));
		mBar.setTopContent(R.drawable.x_yh_top_back,
				Strings.text(""));
		mBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		showTitle(Strings.text(""));
		new Thread(new Runnable() {
			public void run() {
				// A fresh list is made on each run, before checkDateChange adds rows to it.
				videos = new ArrayList<VideoItem>();
				checkDateChange();
				handler.obtainMessage(102).sendToTarget();
			}
		}).start();
	}

	/**
	 * Walks every external video row and reads its path and id. For each row it runs a second
	 * query on the thumbnail table, passing the media id as the only selection argument. A video
	 * with no thumbnail row keeps a null thumbnailPath.
	 */
	private void checkDateChange() {
		String[] thumbProjection = { Strings.text(""),
				Strings.text("") };

		String[] mediaProjection = { Strings.text(""),
				Strings.text(""), Strings.text("") };

		ContentResolver contentResolver = getContentResolver();
		Cursor mediaCursor = contentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaProjection,
				null, null, Strings.text(""));
		// A null cursor leaves the list empty, which the handler shows as the empty text.
		if (null != mediaCursor) {
			if (mediaCursor.moveToFirst()) {
				do {
					VideoItem video = new VideoItem();
					video.setPath(mediaCursor.getString(mediaCursor
							.getColumnIndexOrThrow(Strings.text(""))));
					video.setId(mediaCursor.getInt(mediaCursor
							.getColumnIndexOrThrow(Strings.text(""))));
					int mId = mediaCursor.getInt(mediaCursor
							.getColumnIndexOrThrow(Strings.text("")));
					Cursor thumbCursor = contentResolver.query(
							MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
							thumbProjection,
							Strings.text(""),
							new String[] { mId + "" }, null);
					// Only the first matching thumbnail row is used.
					if (thumbCursor.moveToFirst()) {
						video.setThumbnailPath(thumbCursor.getString(thumbCursor
								.getColumnIndexOrThrow(Strings.text(""))));
					}
					// Each thumbnail cursor is closed before the next media row, so only one is
					// open at a time.
					closeCursor(thumbCursor);
					videos.add(video);
				} while (mediaCursor.moveToNext());
			}
			closeCursor(mediaCursor);
		}
	}

	/**
	 * Closes only a non-null, still-open cursor, so calling it twice does nothing.
	 */
	private void closeCursor(Cursor cursor) {
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * One row of the media query, which the adapter displays.
	 */
	public class VideoItem {
		private String path;
		private String thumbnailPath;
		private int id;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getThumbnailPath() {
			return thumbnailPath;
		}

		public void setThumbnailPath(String thumbnailPath) {
			this.thumbnailPath = thumbnailPath;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}
	}

}
