/*
 * Single callback method that receives progress as an int.
 */
package frame.callback;

/**
 * 上传进度回调
 */
public interface Callback {
	void onProgress(int progress);
}
