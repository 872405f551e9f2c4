/*
 * Callback receiving a finished download's response and its request id.
 */
package cn.pelderix.meetoftuhao.module.base.download;

import frame.http.model.ResponseWrapper;

/**
 * 下载任务完成时的回调
 */
public interface DownloadProgressListener {
	void onSuccess2(ResponseWrapper res, int requestId);
}
