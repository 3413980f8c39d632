/*
 * Plays a raw sound resource once and frees the player when playback ends.
 */
package com.calberen.baselibrary.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 应用公共方法
 */
public class AppConstant {

	/**
	 * 播放 raw 中的提示音, 播完释放
	 */
	public static void playMusic(Context context, int rawId) {
		MediaPlayer player = MediaPlayer.create(context, rawId);
		// 资源打不开时 create 返回null
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Frees the player's native resources as soon as the sound has finished.
				mp.release();
			}
		});
		player.start();
	}
}
