/*
 * Runs one picture upload through the shared request builder and reports the result as a single
 * handler message. A file that cannot be opened, or a reply without code 0, reports false. A reply
 * with code 0 first stores the returned URLs on the image bean, then reports true.
 */
package cn.pelderix.meetoftuhao.module.dynamic.task;

import android.os.Handler;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.http.model.ResponseWrapper;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * 上传一张动态图片，成功与否以 201 消息（Boolean）交给发布任务的 handler
 */
public class ImageUploadTask extends SilentCallback {

	private Handler handler;
	private PublishImgFileBean img;

	public ImageUploadTask(Handler handler, PublishImgFileBean img) {
		this.handler = handler;
		this.img = img;
	}

	@Override
	public void run() {
		// 压缩过的用压缩后的文件
		String path = !TextUtils.isEmpty(img.getLocalPath()) ? img.getLocalPath() : img.getSourcePath();
		try {
			ApiRequests.buildPictureUploadRequest(new File(path)).send(this, 201);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			sendResult(false);
		}
	}

	@Override
	public void onSuccess2(ResponseWrapper rSet, int requestCode) {
		JSONObject response = rSet.getJson();
		if (response != null && response.optInt(Strings.decode("")) == 0) {
			img.setUrl(response.optString(Strings.decode("")));
			img.setThumbUrl(response.optString(Strings.decode("")));
			// uploadedUrl is copied from the url just stored, so after success both hold the same
			// value.
			img.setUploadedUrl(img.getUrl());
			sendResult(true);
		} else {
			sendResult(false);
		}
	}

	@Override
	public void onProgress(int requestCode) {
		sendResult(false);
	}

	private void sendResult(boolean success) {
		// The message is queued to the handler's own thread, so the receiver handles the result
		// there, not on the thread that ran the upload. It must cast msg.obj to Boolean.
		handler.obtainMessage(201, Boolean.valueOf(success)).sendToTarget();
	}
}
