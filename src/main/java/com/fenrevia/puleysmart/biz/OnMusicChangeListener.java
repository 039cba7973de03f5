/*
 * Callback set for a music player covering playback actions, play modes, track switches and
 * progress.
 */
package com.fenrevia.puleysmart.biz;

import android.media.MediaPlayer;

import com.fenrevia.puleysmart.model.Mp3Info;

public interface OnMusicChangeListener {

    /**
     * The codes fall in two groups, 1 to 3 and 4 to 6, so no two values share one int.
     */
    int PLAY = 1, PAUSE = 2, STOP = 3;
    int AGAIN = 4, RANDOM = 5, LOOPER = 6;

    /**
     * 操作监听
     */
    void onPlayingChange(int type);

    /**
     * 模式监听
     */
    void onModeChange(int type);

    /**
     * 歌曲切换
     */
    void onMusicChange(Mp3Info mp3Info);

    /**
     * 歌曲进度监听
     */
    void onProgressChange(MediaPlayer mediaPlayer);
}
