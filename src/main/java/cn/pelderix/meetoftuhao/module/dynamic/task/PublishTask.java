/*
 * Carries one publish through to a result broadcast. run dispatches on the state's type. Type 0
 * submits at once. Type 1 compresses images on a worker thread, uploads each image not yet
 * uploaded via ImageUploadTask and counts the results on handler before submitting. Type 2 uploads
 * one file and uses the returned place data. Server replies reach onSuccess2 by request code: 202
 * for the upload and 333 for the publish. Success builds a Dynamic into
 * MyApplication.selectedDynamic, drops the state from PublishQueue and broadcasts 1. Every failure
 * path sets privacy 2 and broadcasts 2. The task must be built on a Looper thread because of
 * handler.
 */
package cn.pelderix.meetoftuhao.module.dynamic.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.Logger;
import frame.util.PrefsStore;
import frame.callback.Callback;
import frame.http.model.ResponseWrapper;
import frame.image2.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishTask extends SilentCallback {
	
	private Context context;
	private PublishStateBean state;
	/**
	 * Counts images that are finished, either already uploaded or reported as uploaded. Both
	 * uploadImages and handler case 201 increment it, and the publish is submitted once it reaches
	 * the image count.
	 */
	private int retryCount = 0;
	
	/**
	 * Message 114 comes from the prepareImages worker and moves the upload step onto this
	 * handler's thread. Message 201 carries a Boolean upload result from ImageUploadTask.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 114:
				Logger.log(Strings.decode(""), Strings.decode(""));
				uploadImages();
				break;
			case 201:
				Boolean result = (Boolean) msg.obj;
				// One false result sends a failure and stops the count short of the image count.
				// Example: with 3 images, 1 already uploaded and then results true and false, the
				// count ends at 2 and submitPublish never runs.
				if (result==null || result==false) {
					onPublishFailed();
				} else {
					retryCount++;
					if (retryCount >= state.getImages().size()) {
						submitPublish();
					}
				}
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Upload progress is ignored.
	 */
	Callback uploadListener = new Callback() {
		
		@Override
		public void onProgress(int progress) {
			
		}
	};
	
	public PublishTask(PublishStateBean state) {
		this.state = state;
		context = MyApplication.getInstance2();
	}
	
	@Override
	public void run() {
		Logger.log(Strings.decode(""), state.toString());
		switch (state.getType()) {
		case 0:
			submitPublish();
			break;
		case 1:
			prepareImages();
			break;
		case 2:
			uploadImage();
			break;
		default:
			onPublishFailed();
			break;
		}
		Logger.log(Strings.decode(""), Strings.decode(""));
	}

	private void submitPublish() {
		// The reply comes back to onSuccess2 with request code 333.
		ApiRequests
			.buildPublishRequest(state.getContent(),
					state.getType(),
					state.getPlaceName(),
					state.getTopicId(),
					state.getTopicNames(),
					state.getLatitude(),
					state.getLongitude(),
					null,
					state.getImages())
			.execute(this, 333, Strings.decode(""));
	}
	
	/**
	 * After a successful 202 reply, placeName is set, so rerunning a type 2 state goes straight to
	 * publishing. Otherwise the file at extra is uploaded with score and tag. A missing file fails
	 * the publish at once.
	 */
	private void uploadImage() {
		if (!TextUtils.isEmpty(state.getPlaceName())) {
			submitPublish();
		} else {
			try {
				ApiRequests
					.buildImageUploadRequest(
							new File(state.getExtra()),
							1,
							state.getScore(),
							state.getTag(),
							uploadListener,
							0,
							0.0, 0.0)
					.execute(this, 202, Strings.decode(""));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				onPublishFailed();
			} 
		}
	}

	/**
	 * Runs on the handler thread after compression. With an empty image list the count 0 already
	 * equals size 0, so the post is submitted with no uploads.
	 */
	private void uploadImages() {
		for (PublishImgFileBean img : state.getImages()) {
			if (TextUtils.isEmpty(img.getUploadedUrl())) {
				new ImageUploadTask(handler, img).run();
			} else {
				retryCount++;
			}
		}
		if (retryCount >= state.getImages().size()) {
			submitPublish();
		}
	}

	/**
	 * Runs the compression off the calling thread. Images that are already uploaded, or whose
	 * compressed localPath still exists from an earlier attempt, are skipped. When compressImage
	 * returns null, localPath is left unchanged.
	 */
	private void prepareImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (PublishImgFileBean img : state.getImages()) {
					if (!TextUtils.isEmpty(img.getUploadedUrl())) {
						continue;
					}
					if (!TextUtils.isEmpty(img.getLocalPath()) && new File(img.getLocalPath()).exists()) {
						continue;
					}
					String path = compressImage(img);
					if (path != null) {
						img.setLocalPath(path);
					}
				}
				// Sent even if some compressions failed.
				handler.obtainMessage(114).sendToTarget();
			}
		}).start();
	}

	private String compressImage(PublishImgFileBean img) {
		Bitmap bitmap = null;
		try {
			String sourcePath = img.getSourcePath();
			Logger.log(Strings.decode(""), ""+sourcePath);
			File imageFile = new File(sourcePath);
			// Size in KB rounded up: 1024 bytes gives 1023/1024+1 = 1, and 1025 bytes gives
			// 1024/1024+1 = 2.
			int size = (int) ((imageFile.length() - 1) / 1024 + 1);
			Logger.log(Strings.decode(""), size+Strings.decode(""));
			// Files under 100 KB are not recompressed.
			if (size < 100) {
				return null;
			}
			int quality = 80;
			// Quality is 80 below 200 KB, 50 for 200 to 399 KB, and 30 from 400 KB up. Example: a
			// 350 KB file gets 50.
			if (size >= 200 && size < 400) {
				quality = 50;
			} else if (size >= 400) {
				quality = 30;
			}
			File localFile = new File(MyApplication.storageDir, Strings.decode("")+String.valueOf(System.currentTimeMillis())+Strings.decode(""));
			if (!localFile.exists()){
				localFile.getParentFile().mkdirs();
				localFile.createNewFile();
			}
			// stays 0 when the source cannot be decoded, which forces the downscaled fallback
			int compressedSize = 0;
			bitmap = BitmapUtils.decodeFileSampled(imageFile, 0);
			if (bitmap != null) {
				Logger.log(Strings.decode(""), ""+quality);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, new FileOutputStream(localFile));
				compressedSize = (int) ((localFile.length() - 1) / 1024 + 1);
				Logger.log(Strings.decode(""), compressedSize+Strings.decode(""));
			}
			// Falls back when the first pass produced nothing or a file larger than the original.
			// The fallback decodes within 720x1280 and writes JPEG at quality 80. If that is still
			// not smaller, it returns null; otherwise the new pixel size is recorded. A null
			// fallback decode throws inside the try and also ends in null.
			if (compressedSize == 0 || compressedSize > size) {
				Logger.log(Strings.decode(""), Strings.decode(""));
				bitmap = BitmapUtils.decodeBitmapFromPath(img.getSourcePath(), 720, 1280);
				if (localFile.exists()) {
					localFile.delete();
				}
				localFile.createNewFile();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(localFile));
				compressedSize = (int) ((localFile.length() - 1) / 1024 + 1);
				Logger.log(Strings.decode(""), compressedSize + Strings.decode(""));
				Logger.log(Strings.decode(""), img.getWidth() + "");
				Logger.log(Strings.decode(""), img.getHeight() + "");
				Logger.log(Strings.decode(""), bitmap.getWidth() + "");
				Logger.log(Strings.decode(""), bitmap.getHeight() + "");
				if (compressedSize == 0 || compressedSize > size) {
					Logger.log(Strings.decode(""), Strings.decode(""));
					return null;
				} else {
					img.setWidth(bitmap.getWidth());
					img.setHeight(bitmap.getHeight());
				}
			} else {
				// The first pass kept the original dimensions, so only the quality is recorded.
				img.setQuality(quality);
			}
			return localFile.getPath();
		} catch (Exception e) {
			Logger.log("", Strings.decode(""));
		} finally {
			recycleBitmap(bitmap);
		}
		return null;
	}

	private void recycleBitmap(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	@Override
	public void onSuccess2(ResponseWrapper rSet, int requestCode) {
		// A missing JSON body counts as failure for either request.
		JSONObject response = rSet.getJson();
		Logger.log(Strings.decode(""), ""+response);
		if (response == null) {
			onPublishFailed();
		} else {
			int code = response.optInt(Strings.decode(""));
			switch (requestCode) {
			case 202:
				// Code 0 copies the place fields from the data object and then publishes.
				// optString yields an empty string rather than null for absent keys.
				if (code == 0) {
					JSONObject data = response.optJSONObject(Strings.decode(""));
					state.setPlaceName(data.optString(Strings.decode("")));
					state.setCityName(data.optString(Strings.decode("")));
					state.setAddress(data.optString(Strings.decode("")));
					state.setDistrict(data.optString(Strings.decode("")));
					submitPublish();
				} else {
					onPublishFailed();
				}
				break;
			case 333:
				// Set whenever topic names were sent, before the result code is checked, so it is
				// stored even for a rejected publish.
				if (state.getTopicNames()!=null && !state.getTopicNames().isEmpty()) {
					PrefsStore.putBoolean(Strings.decode(""), true);
				}
				// 0 and 3 count as success, and 3 also shows the server's message. 1 and 2 show a
				// message and fail. Every other code fails silently.
				switch (code) {
				case 0:
					break;
				case 1:
					Toast.makeText(context, response.optString(Strings.decode("")), Toast.LENGTH_SHORT).show();
					onPublishFailed();
					return;
				case 2:
					Toast.makeText(context, Strings.decode(""), Toast.LENGTH_SHORT).show();
					onPublishFailed();
					return;
				case 3:
					Toast.makeText(context, response.optString(Strings.decode("")), Toast.LENGTH_SHORT).show();
					break;
				default:
					onPublishFailed();
					return;
				}
				if (MyApplication.userConfig!=null && MyApplication.userConfig.getVipId()) {
					if (state.getChannel() == 2) {
						Toast.makeText(context, Strings.decode(""), Toast.LENGTH_SHORT).show();
					} else if (state.getChannel() == 1) {
						Toast.makeText(context, Strings.decode(""), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, Strings.decode(""), Toast.LENGTH_SHORT).show();
					}
				}
				// Builds a local copy of the new post from the state and the reply, without
				// fetching it again. The text content goes into setNickname.
				Dynamic dynamic = new Dynamic();
				dynamic.setNickname(state.getContent());
				dynamic.setCreateTime(response.optLong(Strings.decode("")));
				// After a successful type 2 upload, address is non-null even if the server omitted
				// it, because optString gave an empty string.
				if (state.getAddress() != null) {
					dynamic.setLocation(state.getCityName());
					dynamic.setTitle(state.getAddress());
				}
				if (state.getDistrict() != null) dynamic.setSubtitle(state.getDistrict());
				if (state.getImages()!=null && !state.getImages().isEmpty()) {
					JSONArray pictureIds = response.optJSONArray(Strings.decode(""));
					ArrayList<MultiPictureBean> pictures = new ArrayList<MultiPictureBean>();
					for (int i = 0; i < state.getImages().size(); i++) {
						MultiPictureBean picture = new MultiPictureBean();
						PublishImgFileBean file = state.getImages().get(i);
						// Picture ids are matched by index; an image without a matching id keeps a
						// null pictureId.
						if (pictureIds != null && pictureIds.length() > i) {
							picture.setPictureId(pictureIds.optLong(i));
						}
						picture.setUrl(file.getUrl());
						picture.setThumbUrl(file.getThumbUrl());
						picture.setWidth(file.getWidth());
						picture.setHeight(file.getHeight());
						picture.setSortIndex(i);
						pictures.add(picture);
					}
					dynamic.setPictures(pictures);
				}
				int gender = -1;
				// Maps the publish type to the gender field: type 0 gives 2, type 1 gives 1, type
				// 2 gives 0.
				switch (state.getType()) {
				case 0:
					gender = 2;
					break;
				case 1:
					gender = 1;
					break;
				case 2:
					gender = 0;
					break;
				default:
					break;
				}
				dynamic.setGender(gender);
				dynamic.setDynamicId(response.optLong(Strings.decode("")));
				// getUser returns MyApplication.currentUser itself, so the next two setters change
				// that shared object.
				dynamic.setUser(MyApplication.currentUser);
				dynamic.getUser().setHobbyText(MyApplication.getStoredStringI());
				dynamic.getUser().setMood(MyApplication.getProvince());
				dynamic.setTag(Strings.decode(""));
				dynamic.setStatus(0);
				dynamic.setComments(new ArrayList<DynamicComment>());
				
				ArrayList<Topics> topics = new ArrayList<Topics>();
				JSONArray descriptions = response.optJSONArray(Strings.decode(""));
				JSONArray topicIds = response.optJSONArray(Strings.decode(""));
				if (descriptions != null && topicIds != null) {
					// Pairs descriptions and ids by index up to the shorter array; 3 descriptions
					// and 2 ids give 2 topics.
					int length = descriptions.length() <= topicIds.length() ? descriptions.length() : topicIds.length();
					for (int i = 0 ; i < length ; i++) {
						Topics topic = new Topics();
						topic.setDescription(descriptions.optString(i));
						topic.setTopicsId(topicIds.optLong(i));
						topics.add(topic);
					}
				}
				dynamic.setTopics(topics);
				dynamic.setTop(false);
				dynamic.setType(0);
				dynamic.setLikeUsers(new ArrayList<User>());
				// Hands the new post to other code through this static field.
				MyApplication.selectedDynamic = dynamic;
				onPublishSuccess();
				break;
			default:
				onPublishFailed();
				break;
			}
		}
	}

	@Override
	public void onProgress(int progress) {
		onPublishFailed();
	}
	
	private void onPublishFailed() {
		// The state stays in PublishQueue.pendingPublishes.
		state.setPrivacy(2);
		sendResultBroadcast(2);
	}

	private void onPublishSuccess() {
		state.setPrivacy(1);
		// PublishStateBean does not override equals, so this removes the same instance that
		// enqueue added.
		PublishQueue.pendingPublishes.remove(state);
		sendResultBroadcast(1);
	}

	/**
	 * The parameter shadows the state field; it is the result code 1 or 2 sent as an extra.
	 */
	private void sendResultBroadcast(int state) {
		Intent intent = new Intent();
		intent.setAction(Strings.decode(""));
		intent.putExtra(Strings.decode(""), state);
		context.sendBroadcast(intent);
	}

}
