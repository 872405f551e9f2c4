/*
 * Wraps TextureVideoView so it can be measured at a fixed pixel size and driven through
 * VideoView-style method names that delegate to the base class. Prepared and error listeners
 * registered here are called from the base class's MediaPlayer callbacks, alongside its own
 * handling.
 */
package cn.pelderix.meetoftuhao.module.message.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import cn.pelderix.meetoftuhao.view.TextureVideoView;

/**
 * 尺寸可固定的视频视图（视频通话背景）
 */
public class FixedTextureVideoView extends TextureVideoView {

	private int fixedWidth;
	private int fixedHeight;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnErrorListener errorListener;

	public FixedTextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFixedSize(int width, int height) {
		fixedWidth = width;
		fixedHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes must be positive; otherwise normal measuring applies, so setFixedSize(0, 0)
		// restores it.
		if (fixedWidth > 0 && fixedHeight > 0)
			setMeasuredDimension(fixedWidth, fixedHeight);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setVideoPath(String path) {
		setDataSource(path);
	}

	public void start() {
		play();
	}

	public void stopVideo() {
		stop();
	}

	public void releaseVideo() {
		release();
	}

	public boolean canPause() {
		return prepared;
	}

	public int getCurrentPosition() {
		// Before preparation there is no valid position, so 0 is returned.
		return prepared ? player.getCurrentPosition() : 0;
	}

	public void setMute(boolean mute) {
		// The volume goes into the base class's field and is applied at once when a player exists.
		volume = mute ? 0f : 1f;
		if (player != null)
			player.setVolume(volume, volume);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The caller's prepared listener runs before the base class handles preparation.
		if (preparedListener != null)
			preparedListener.onPrepared(mp);
		super.onPrepared(mp);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		super.onError(mp, what, extra);
		if (errorListener != null)
			errorListener.onError(mp, what, extra);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call its
		// completion listener.
		return true;
	}
}
