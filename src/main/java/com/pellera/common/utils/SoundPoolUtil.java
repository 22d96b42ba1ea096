/*
 * Plays one looping sound through a single-stream SoundPool held by a singleton. initSound
 * prepares a sound for a later playSound(), while playSound(context, rid) starts the sound as soon
 * as loading ends. Both discard any earlier pool first, and stopSound stops the stream started
 * most recently.
 */
package com.pellera.common.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

public class SoundPoolUtil {
    static SoundPoolUtil instance = null;

    public static SoundPoolUtil getInstance() {
        if (instance == null) {
            instance = new SoundPoolUtil();
        }
        return instance;
    }

    private SoundPool soundPool;
    private boolean initSuc = false;
    private int streamId = 0;

    //循环播放
    public void initSound(Context context, int rid) {
        // Cleared before rebuilding so that playSound() cannot play until the new sample has
        // loaded with success.
        initSuc = false;
        stopSound();
        if (soundPool != null) soundPool.release();
        SoundPool.Builder spBuilder = new SoundPool.Builder();
        spBuilder.setMaxStreams(1);
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        spBuilder.setAudioAttributes(attrBuilder.build());
        // 生成实例
        soundPool = spBuilder.build();
        // 加载音频文件
        soundPool.load(context, rid, 1);
        // Loading finishes asynchronously; only a status of 0 marks success and allows playing.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            if (status == 0) {
                initSuc = true;
            }
        });
    }

    public void playSound() {
        // Plays sample ID 1, looping without end (-1) at full volume and normal rate until
        // stopSound is called. If it is called before loading succeeds, it only logs an error.
        if (soundPool != null && initSuc == true) {
            // 播放音频
            streamId = soundPool.play(1, 1.0f, 1.0f, 0, -1, 1.0f);
            MyLog.w("sound", "play");
        } else {
            Log.e("\u64ad\u653e\u5668", "\u64ad\u653e\u5668\u521d\u59cb\u5316\u5931\u8d25");
        }
    }

    //加载完成后立即循环播放
    public void playSound(Context context, int rid) {
        // Unlike initSound, this does not clear initSuc or call stopSound first; releasing the old
        // pool ends its streams.
        if (soundPool != null) soundPool.release();
        SoundPool.Builder spBuilder = new SoundPool.Builder();
        spBuilder.setMaxStreams(1);
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        spBuilder.setAudioAttributes(attrBuilder.build());
        // 生成实例
        soundPool = spBuilder.build();

        // 加载音频文件
        soundPool.load(context, rid, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // 播放音频
                streamId = soundPool.play(1, 1.0f, 1.0f, 0, -1, 1.0f);
            }
        });
    }

    public void stopSound() {
        if (soundPool != null) {
            // Stops only the stream returned by the latest play call.
            soundPool.stop(streamId);
            MyLog.w("sound", "stop");
        }
    }
}
