/*
 * Plays a video from a path with a MediaPlayer that renders into this view's SurfaceTexture. open
 * creates the player only once both a source and a surface exist, so setDataSource and
 * onSurfaceTextureAvailable can arrive in either order. Preparation is asynchronous: play and
 * seekTo calls made before onPrepared are kept in playWhenReady and seekWhenPrepared and applied
 * there. release drops the player but keeps the source, so a later play or a new surface reopens
 * it.
 */
package cn.pelderix.meetoftuhao.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * 在 TextureView 上用 MediaPlayer 播放视频
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

	public enum ScaleType {
		CENTER_CROP
	}

	public interface MediaPlayerListener {
		void onVideoPrepared();

		void onVideoEnd();
	}

	public interface VideoListener {
		void onVideoStart();

		void onVideoComplete();
	}

	protected MediaPlayer player;
	private Surface surface;
	private String source;
	/**
	 * True only from onPrepared until the next release, and release clears it before nulling
	 * player, so code guarded by it can use player.
	 */
	protected boolean prepared;
	private boolean playWhenReady;
	/**
	 * A pending seek in milliseconds; 0 means none, so a seek to 0 requested before preparation is
	 * not stored.
	 */
	private int seekWhenPrepared;
	protected float volume = 1f;
	private ScaleType scaleType;
	private MediaPlayerListener mediaPlayerListener;
	private VideoListener videoListener;

	public TextureVideoView(Context context) {
		this(context, null);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		applyScale();
	}

	public void setListener(MediaPlayerListener listener) {
		mediaPlayerListener = listener;
	}

	public void setListener(VideoListener listener) {
		videoListener = listener;
	}

	public void setDataSource(String path) {
		// The old player is released first so that open can create a new one for the new path.
		release();
		source = path;
		open();
	}

	public void play() {
		playWhenReady = true;
		if (player == null) {
			// If open cannot run yet for lack of a surface or source, playWhenReady keeps the
			// request until onPrepared.
			open();
		} else if (prepared && !player.isPlaying()) {
			player.start();
			if (videoListener != null)
				videoListener.onVideoStart();
		}
	}

	public void pause() {
		playWhenReady = false;
		if (prepared && player.isPlaying())
			player.pause();
	}

	/** 停止播放并释放播放器，数据源保留，再次 play() 时重新打开 */
	public void stop() {
		release();
	}

	public void release() {
		playWhenReady = false;
		prepared = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public void seekTo(int msec) {
		if (prepared) {
			player.seekTo(msec);
			seekWhenPrepared = 0;
		} else {
			seekWhenPrepared = msec;
		}
	}

	private void open() {
		if (source == null || surface == null || player != null)
			return;
		prepared = false;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnVideoSizeChangedListener(this);
		try {
			player.setDataSource(source);
			player.setSurface(surface);
			player.setVolume(volume, volume);
			player.prepareAsync();
		} catch (Exception e) {
			// A setup failure goes through onError, which releases the partly set-up player.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void applyScale() {
		if (player == null || !prepared)
			return;
		float videoWidth = player.getVideoWidth();
		float videoHeight = player.getVideoHeight();
		Matrix matrix = new Matrix();
		// A null scale type or an unknown size keeps the identity matrix, which stretches the
		// video to fill the view.
		if (scaleType == ScaleType.CENTER_CROP && videoWidth > 0 && videoHeight > 0 && getWidth() > 0 && getHeight() > 0) {
			// TextureView 默认把画面拉伸到整个视图，按比例放大较短的一边再居中裁剪
			float scale = Math.max(getWidth() / videoWidth, getHeight() / videoHeight);
			// For example, a view of 1080 by 1920 and a video of 1920 by 1080 give a scale of
			// about 1.78, so x is scaled by about 3.16 and y by 1; the height is filled and the
			// sides are cropped.
			matrix.setScale(videoWidth * scale / getWidth(), videoHeight * scale / getHeight(),
					getWidth() / 2f, getHeight() / 2f);
		}
		setTransform(matrix);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		applyScale();
		if (mediaPlayerListener != null)
			mediaPlayerListener.onVideoPrepared();
		// This runs after prepared is set, so seekTo calls the player instead of storing the value
		// again.
		if (seekWhenPrepared != 0)
			seekTo(seekWhenPrepared);
		if (playWhenReady)
			play();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clears the flag so that a later reopen does not start playback on its own.
		playWhenReady = false;
		if (mediaPlayerListener != null)
			mediaPlayerListener.onVideoEnd();
		if (videoListener != null)
			videoListener.onVideoComplete();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		applyScale();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		surface = new Surface(texture);
		open();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
		applyScale();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		// 画面销毁后播放器无处输出，释放它；重新可见时按原数据源重新准备
		boolean resume = playWhenReady;
		release();
		playWhenReady = resume;
		surface.release();
		surface = null;
		// Returning true lets the framework release the SurfaceTexture after this call.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}
}
