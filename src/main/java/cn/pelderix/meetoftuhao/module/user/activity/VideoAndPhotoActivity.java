/*
 * Shows one user's photos in a list under a header. For the signed-in user's own wall, it also
 * lets them add photos and hands the photo URLs back, split by type, as the activity result.
 * onCreate calls loadPics (request 111), and handleResponse passes the parsed photos to showPics.
 * Adding a photo goes through PhotoSelectorActivity (request 3), then an upload (request 222),
 * then loadPics again. Tapping a photo opens PhotoDetailActivity (request 2), whose returned list
 * goes straight to showPics.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.PersonalHome;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;
import cn.pelderix.meetoftuhao.module.user.adapter.PhotoAdapter;
import cn.pelderix.meetoftuhao.module.user.view.VideoAndPhotoHeader;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 照片墙：显示用户的照片，自己的照片墙可以上传照片，返回时把照片地址交给个人主页
 */
public class VideoAndPhotoActivity extends BaseActivity {
	private long userId;
	private boolean mine;
	private List<Pic> pics = new ArrayList<Pic>();
	private PhotoAdapter photoAdapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 33: // 添加照片
				openPhotoSelector();
				break;
			case 34: // 查看照片
				Intent intent = new Intent(getSelf(), PhotoDetailActivity.class);
				intent.putExtra(Strings.text("position"), msg.arg1);
				intent.putExtra(Strings.text("mine"), mine);
				// Passes a copy of the list, so the detail screen works on a snapshot; msg.arg1
				// carries the tapped photo's position.
				intent.putExtra(Strings.text("pics"), (Serializable) new ArrayList<Pic>(pics));
				startActivityForResult(intent, 2);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_videoandphoto);
		userId = PrefsStore.getLong(Strings.text(""));
		// True only when a current id exists and equals userId; the null check runs first so
		// longValue is never called on null.
		mine = MyApplication.getCurrentVipId() != null && userId == MyApplication.getCurrentVipId().longValue();

		findViewById(R.id.user_videoandphoto_back_ly).setOnClickListener(finishOnClick);
		VideoAndPhotoHeader header = new VideoAndPhotoHeader(this);
		// 回复中没有视频，只显示照片
		header.videoLayout.setVisibility(View.GONE);
		header.addVideoButton.setVisibility(View.GONE);
		header.addPhotoButton.setVisibility(mine ? View.VISIBLE : View.GONE);
		header.addPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPhotoSelector();
			}
		});
		ListView listView = (ListView) findViewById(R.id.user_videoandphoto_lv);
		listView.addHeaderView(header.rootView);
		photoAdapter = new PhotoAdapter(handler, this, pics, false, mine);
		listView.setAdapter(photoAdapter);

		loadPics();
	}

	private void loadPics() {
		showLoading(Strings.text(""));
		// Request code 111 routes the answer to the first case of handleResponse.
		ApiRequests.getPersonalHome(userId).send(getSelf(), 111, Strings.text(""));
	}

	private void openPhotoSelector() {
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		intent.putExtra(Strings.text(""), false);
		startActivityForResult(intent, 3);
	}

	private void showPics(List<Pic> list) {
		// A null list becomes empty, so the adapter and the loop below always get a list.
		pics = list != null ? list : new ArrayList<Pic>();
		photoAdapter.setData(pics, false);
		if (!mine) {
			return;
		}
		// 交给个人主页：审核中的照片和已通过的照片
		List<String> auditing = new ArrayList<String>();
		List<String> passed = new ArrayList<String>();
		// Type 1 goes to the auditing list and any other type to passed; for example, types 1, 0
		// and 2 give one auditing URL and two passed URLs.
		for (Pic pic : pics) {
			(pic.getType() == 1 ? auditing : passed).add(pic.getUrl());
		}
		Intent data = new Intent();
		data.putExtra(Strings.text(""), auditing.toArray(new String[0]));
		data.putExtra(Strings.text(""), passed.toArray(new String[0]));
		// Set again on every load, so the caller receives the lists from the most recent load.
		setResult(RESULT_OK, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled screen, or one that returned no data, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == 2) {
			showPics((List<Pic>) data.getSerializableExtra(Strings.text("")));
		} else if (requestCode == 3) {
			showLoading(Strings.text(""));
			// Request code 222; on success handleResponse reloads the whole list instead of adding
			// the new photo locally.
			ApiRequests.buildPhotoUploadRequest(new File(data.getStringExtra(Strings.text(""))), userId,
					MyApplication.getUserName()).send(getSelf(), 222, Strings.text(""));
		}
	}

	@Override
	public void handleResponse(JSONObject json, int code, int requestCode) {
		// Runs for every answer, so the loading shown by loadPics or by the upload always ends.
		dismissLoading();
		switch (requestCode) {
		case 111:
			// On failure the list stays as it was.
			if (code == 0) {
				PersonalHome home = JsonBeanParser.parsePersonalHome(json);
				showPics(home.getPics());
			}
			break;
		case 222:
			if (code == 0) {
				loadPics();
			} else {
				showToast(json.optString(Strings.text("")));
			}
			break;
		}
	}
}
