/*
 * Collects text and image paths for a new post. The editor starts blank, or it is prefilled from a
 * failed post in PublishQueue.pendingPublishes that is picked by an index extra. The image list is
 * shared with PublishPicAdapter, which asks for additions and removals through the handler, and
 * photo picks come back in onActivityResult. publish() turns the input into a PublishStateBean,
 * removes the failed entry it replaces, enqueues the new one and closes the page.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.PublishPicAdapter;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.module.dynamic.task.PublishQueue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 发布动态：文字和图片，交给发布队列在后台上传
 */
public class PublishDynamicActivity extends BaseActivity {

	private EditText contentEdit;
	/**
	 * Source paths in display order. The adapter holds this same list, so every change must be
	 * followed by notifyDataSetChanged.
	 */
	private LinkedList<String> images = new LinkedList<String>();
	private PublishPicAdapter picAdapter;
	private String topicName;
	// 重新编辑的发布失败的动态
	private PublishStateBean failedState;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1177:// 添加图片
				Intent intent = new Intent(PublishDynamicActivity.this, PhotoSelectorActivity.class);
				intent.putExtra(Strings.text(""), false);
				// Request code 3 is matched in onActivityResult to pick up the chosen path.
				startActivityForResult(intent, 3);
				break;
			case 115:// 删除图片
				// arg1 is an int, so this removes by index, not by value.
				images.remove(msg.arg1);
				picAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_dynamic_publish);
		findViewById(R.id.yh_dynamic_publish_back_ly).setOnClickListener(finishOnClick);
		contentEdit = (EditText) findViewById(R.id.yh_dynamic_publish_content_et);
		findViewById(R.id.yh_dynamic_publish_send_tx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});

		topicName = getIntent().getStringExtra(Strings.text(""));
		int position = getIntent().getIntExtra(Strings.text(""), -1);
		// The index is checked against the queue size, so a missing extra (default -1) or a stale
		// index opens a blank editor.
		if (position >= 0 && position < PublishQueue.pendingPublishes.size()) {
			failedState = PublishQueue.pendingPublishes.get(position);
			contentEdit.setText(failedState.getContent());
			if (failedState.getTopicNames() != null && !failedState.getTopicNames().isEmpty()) {
				// Only the first topic of the failed post is kept, since the page holds a single
				// topic.
				topicName = failedState.getTopicNames().get(0);
			}
			if (failedState.getImages() != null) {
				for (PublishImgFileBean img : failedState.getImages()) {
					images.add(img.getSourcePath());
				}
			}
		}

		// The adapter receives the live image list and the handler it posts add and delete
		// messages to.
		picAdapter = new PublishPicAdapter(this, handler, images, 9);
		((GridView) findViewById(R.id.yh_dynamic_publish_pic_gv)).setAdapter(picAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing intent is ignored, and an empty path adds nothing.
		if (resultCode == RESULT_OK && requestCode == 3 && data != null) {
			String path = data.getStringExtra(Strings.text(""));
			if (!TextUtils.isEmpty(path)) {
				images.add(path);
				picAdapter.notifyDataSetChanged();
			}
		}
	}

	private void publish() {
		String content = getTextOf(contentEdit);
		// A post needs text or at least one image; with neither, only a toast is shown.
		if (TextUtils.isEmpty(content) && images.isEmpty()) {
			showToast2(Strings.text(""));
			return;
		}
		PublishStateBean state = new PublishStateBean();
		state.setContent(content);
		List<String> topicNames = new ArrayList<String>();
		if (!TextUtils.isEmpty(topicName)) {
			topicNames.add(topicName);
		}
		state.setTopicNames(topicNames);
		// 0：纯文字，1：带图片
		if (images.isEmpty()) {
			state.setType(0);
		} else {
			state.setType(1);
			List<PublishImgFileBean> files = new ArrayList<PublishImgFileBean>();
			for (String path : images) {
				PublishImgFileBean img = new PublishImgFileBean();
				img.setSourcePath(path);
				files.add(img);
			}
			state.setImages(files);
		}
		// Privacy is always set to 0 here.
		state.setPrivacy(0);
		if (failedState != null) {
			// The edited failed post is removed before its replacement is enqueued.
			PublishQueue.pendingPublishes.remove(failedState);
		}
		PublishQueue.enqueue(state);
		// The page closes right after enqueueing; further work is left to the queue.
		finish();
	}
}
