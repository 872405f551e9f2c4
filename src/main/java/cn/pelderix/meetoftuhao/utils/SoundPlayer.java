/*
 * Holds one static MediaPlayer for prompt sounds; release frees it and clears the field, so a
 * repeated call does nothing.
 */
package cn.pelderix.meetoftuhao.utils;

import android.media.MediaPlayer;

/**
 * 提示音播放
 */
public class SoundPlayer {

	private static MediaPlayer player;

	// 停止并释放正在播放的提示音
	public static void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
