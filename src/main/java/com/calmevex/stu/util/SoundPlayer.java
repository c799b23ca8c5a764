/*
 * Wraps a single MediaPlayer that plays either a file path or an asset, preparing asynchronously
 * and starting from the prepared listener. Each play call clears pendingCallbacks, resets the
 * player and queues the end callback. On completion the first queued callback gets
 * onStatusChanged(COMPLETE) if it is a PlayCallback, and run() otherwise. Setup failures report
 * FAILED or run the callback at once, then clear the queue. Instances come from create(), and
 * stopAndRelease stops and releases the player.
 */
package com.calmevex.stu.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.LinkedList;

public class SoundPlayer {

    private MediaPlayer player;
    /**
     * Holds at most one entry, because every play call clears it before adding; a null endCallback
     * is stored as well and skipped on completion.
     */
    private LinkedList<Runnable> pendingCallbacks = new LinkedList<>();


    public enum PlayStatus {COMPLETE, FAILED}

    private SoundPlayer() {
        //MediaPlayer初始化
        this.player = new MediaPlayer();

        this.player.setOnCompletionListener(mediaPlayer -> {

            // peekFirst leaves the callback queued, and the next play call removes it.
            Runnable peekFirst = pendingCallbacks.peekFirst();
            if (peekFirst != null) {
                try {
                    if (peekFirst instanceof PlayCallback) {
                        ((PlayCallback) peekFirst).onStatusChanged(PlayStatus.COMPLETE);
                    } else {
                        peekFirst.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //播放准备好了便开始播放
        this.player.setOnPreparedListener(mediaPlayer -> {
            // Playback begins only here, once prepareAsync has finished.
            mediaPlayer.start();
        });

    }

    public static SoundPlayer create() {
        return new SoundPlayer();
    }

    /**
     * 播放音频
     *
     * @param path   音频路径
     * @param endCallback  播放结束后执行，如果外部无需处理直接调用该方法，传入null即可。
     */
    public void play(String path , Runnable endCallback) {

        // Clearing first drops the previous sound's callback, so a sound replaced before it ends
        // never has its callback called.
        pendingCallbacks.clear();

        if (player != null) {
            // reset returns the player to the idle state, which MediaPlayer requires before
            // setDataSource can be called on a player that has been used.
            player.reset();
            try {
                //播放资源配置
                pendingCallbacks.add(endCallback);
                player.setDataSource(path);
                //开始异步执行播放
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // A PlayCallback is told FAILED; a plain Runnable just runs, so it cannot tell
                // failure from completion.
                if (endCallback != null){
                    if(endCallback instanceof PlayCallback){
                        ((PlayCallback)endCallback).onStatusChanged(PlayStatus.FAILED);
                    }else{
                        endCallback.run();
                    }
                }
                pendingCallbacks.clear();
            }
        } else {
            if (endCallback != null){
                if(endCallback instanceof PlayCallback){
                    ((PlayCallback)endCallback).onStatusChanged(PlayStatus.FAILED);
                }else{
                    endCallback.run();
                }
            }
        }
    }

    /**
     * 从assets 里播放音频
     */
    public void playAsset(AssetManager assets, String filePath, Runnable endCallback) {

        pendingCallbacks.clear();

        if (player != null) {
            player.reset();
            // Only IOException is caught here. On failure a PlayCallback gets FAILED, while a
            // plain Runnable simply runs.
            pendingCallbacks.add(endCallback);
            try {
                // MediaPlayer lets the caller close the descriptor as soon as setDataSource
                // returns, so it is closed before preparing.
                AssetFileDescriptor fileDescriptor = assets.openFd(filePath);
                player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                fileDescriptor.close();
                //开始异步执行播放
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                if (endCallback != null) {
                    if (endCallback instanceof PlayCallback) {
                        ((PlayCallback) endCallback).onStatusChanged(PlayStatus.FAILED);
                    } else {
                        endCallback.run();
                    }
                }
                pendingCallbacks.clear();
            }
        } else {
            // Unlike play(), this branch always calls run(), so a PlayCallback gets only its empty
            // run() and no FAILED status.
            if (endCallback != null){
                endCallback.run();
            }
        }
    }


    /**
     * 释放资源
     */
    public void stopAndRelease() {
        if (player != null) {
            try {
                // stop can throw when the player is not in a state that allows it; that is ignored
                // and release still runs in finally.
                player.stop();
            } catch (Exception e) {

            } finally {
                player.release();
            }
        }
    }

    /**
     * Subclass this to receive COMPLETE or FAILED; run() is empty, so any path that calls run() on
     * it does nothing.
     */
    public static abstract class PlayCallback implements Runnable {
        @Override
        public void run() {

        }

        public abstract void onStatusChanged(PlayStatus status);
    }
}
