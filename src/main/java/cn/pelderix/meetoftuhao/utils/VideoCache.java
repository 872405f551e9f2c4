package cn.pelderix.meetoftuhao.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.view.TextureVideoView;
import frame.util.AppUtils;
import frame.util.HashUtil;
import frame.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;

@SuppressLint("NewApi")
public class VideoCache {
	/**
	 * Runs on the Looper of the thread that builds it. It acts on a message only while its
	 * TextView still carries this VideoCache's tag, so a view retagged by a later play call
	 * ignores stale messages.
	 */
	public class ProgressHandler extends Handler {
		ProgressBar progressBar;
		TextView textView;
		TextureVideoView videoView;

		/**
		 * Making the text and the progress bar visible here shows the loading state before any
		 * download message arrives.
		 */
		public ProgressHandler(TextView txtV, TextureVideoView videoView, ProgressBar bar) {
			txtV.setVisibility(View.VISIBLE);
			bar.setVisibility(View.VISIBLE);
			textView = txtV;
			this.videoView = videoView;
			progressBar = bar;
		}

		void showProgress(String text) {
			if (null != textView) {
				textView.setText(text + Strings.text(""));
			}
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if ((null == tag && null == textView.getTag()) || (null != tag && tag.equals(textView.getTag()))) {
				if (msg.what == 88) {
					executor.execute(new DownloadThread(this));
				} else if (msg.what == 124) {
					String proString = (String) msg.obj;
					textView.setText(proString + Strings.text(""));
					if (proString.equals(Strings.text(""))) {
						textView.setText(Strings.text(""));
					} else {
						textView.setText(proString + Strings.text(""));
						try {
							// Progress is copied to every handler queued for the same URL, so
							// views waiting behind the first download show it too; exceptions here
							// are swallowed.
							Vector<Handler> theVector = loadingHandlers.get(url);
							if (theVector != null) {
								for (Handler theHandler : theVector) {
									ProgressHandler progressHandler = (ProgressHandler) theHandler;
									progressHandler.showProgress(proString);
								}
							}
						} catch (Exception e) {

						}
					}
				} else if (msg.what != 111) {
					// Reached for code 125, which is sent when the file is already cached or the
					// download succeeded.
					videoView.setDataSource(localPath);
					videoView.play();
					textView.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	public static final String CACHE_DIR = MyApplication.downloadDir + Strings.text("");
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + Strings.text("");

	/**
	 * Maps a URL that is downloading to the handlers waiting for it; a key exists only while one
	 * thread downloads that URL.
	 */
	public static ConcurrentHashMap<String, Vector<Handler>> loadingHandlers = new ConcurrentHashMap<String, Vector<Handler>>();
	/**
	 * Shared by all instances, so a new play call can stop whichever view was playing.
	 */
	static public TextureVideoView currentVideo;

	private static ExecutorService executor = Executors.newCachedThreadPool();
	private String url;
	private String localPath;
	private Object tag;

	public VideoCache(String url, Object tag) {
		this.tag = tag;
		this.url = url;
		localPath = CACHE_DIR + HashUtil.hash(url);
	}

	public void play(TextView textView, TextureVideoView videoView, ProgressBar bar) {
		if (null != currentVideo) {
			currentVideo.stop();
		}
		currentVideo = null;
		currentVideo = videoView;
		if (null != textView) {
			textView.setTag(tag);
			if (isCached(url)) {
				if ((null == tag && null == textView.getTag()) || (null != tag && tag.equals(textView.getTag()))) {
					videoView.setDataSource(localPath);
					videoView.play();
					textView.setVisibility(View.GONE);
					bar.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
				}

			} else {
				if (null != localPath && !"".equals(localPath)) {
					final ProgressHandler progressHandler = new ProgressHandler(textView, currentVideo, bar);
					executor.execute(new DownloadThread(progressHandler));
				}
			}
		}
	}

	/**
	 * Although it extends Thread, the executor runs it as a task.
	 */
	class DownloadThread extends Thread {
		TextView view;
		ProgressHandler progressHandler;
		TextureVideoView videoView;

		public DownloadThread(ProgressHandler handler) {
			view = handler.textView;
			progressHandler = handler;
			videoView = handler.videoView;
		}

		@Override
		public void run() {
			if ((null == tag && null == view.getTag()) || (null != tag && tag.equals(view.getTag()))) {
				if (!isCached(url)) {
					// The first thread for a URL registers an empty waiting list and downloads. A
					// later thread only adds its handler to that list.
					if (!loadingHandlers.containsKey(url)) {
						loadingHandlers.put(url, new Vector<Handler>());
						int result = downloadToCache(url, progressHandler);
						if (result == -1) {
							File file = new File(localPath);
							file.delete();
							progressHandler.obtainMessage(111).sendToTarget();
						} else if (result == -2) {
							progressHandler.obtainMessage(111).sendToTarget();
							File file = new File(localPath);
							file.delete();
						} else if (result == 1) {
							progressHandler.obtainMessage(125).sendToTarget();
						}
						// The entry is removed before 88 is sent. Each retried thread therefore
						// finds the file cached and plays it, or after a failure finds no entry
						// and starts a new download.
						Vector<Handler> jobSet = loadingHandlers.remove(url);
						if (jobSet != null) {
							for (Handler theHandler : jobSet) {
								theHandler.obtainMessage(88).sendToTarget();
							}
						}
					} else {
						Vector<Handler> jobSet = loadingHandlers.get(url);
						if (jobSet != null) {
							jobSet.add(progressHandler);
						}
					}
				} else {
					progressHandler.obtainMessage(125).sendToTarget();
				}
			}
		}
	}

	/**
	 * Uses the same hash as the constructor, so for this instance's url it checks localPath. It
	 * also creates CACHE_DIR as a side effect.
	 */
	public Boolean isCached(String path) {
		File dir = new File(CACHE_DIR);
		dir.mkdirs();
		String cachePath = CACHE_DIR + HashUtil.hash(path);
		File targetCacheFile = new File(cachePath);
		return targetCacheFile.exists() ? true : false;
	}

	int downloadToCache(String path, ProgressHandler progressHandler) {
		int ret = -1;
		try {
			File dir = new File(CACHE_DIR);
			dir.mkdirs();
			String cachePath = CACHE_DIR + HashUtil.hash(path);
			File targetCacheFile = new File(cachePath);
			if (targetCacheFile.exists()) {
				ret = 1;
			} else {

				Logger.log(Strings.text(""), path);

				File downloadDir = new File(ROOT_DIR);
				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
				}
				// The timestamp keeps concurrent downloads of one URL apart. The temporary file
				// moves to cachePath only after the whole stream is copied.
				String downloadPath = ROOT_DIR + HashUtil.hash(path) + System.currentTimeMillis();
				URL myURL = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
				Logger.log(Strings.text(""), conn.getResponseCode() + "");

				ret = -1;
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(downloadPath);
					byte[] bs = new byte[1024];
					int len;
					long total = conn.getContentLength();
					long downloaded = 0;
					while ((len = is.read(bs)) != -1) {
						fos.write(bs, 0, len);
						downloaded += len;

						android.os.Message message = new android.os.Message();
						// Progress uses long arithmetic: 512 of 2,048 bytes sends "25" under code
						// 124.
						message.obj = downloaded * 100 / total + "";
						message.what = 124;
						progressHandler.sendMessage(message);
					}
					fos.close();
					is.close();
					AppUtils.moveFile(new File(downloadPath), new File(cachePath));
					ret = 1;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			ret = -1;
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
}
