/*
 * Plays a queue of audio sources one after another on a single MediaPlayer and reports each change
 * to a listener as a state and index pair. A queue is held in one of three lists: URL strings,
 * file Uris or asset descriptors. Both load methods clear the other two lists, and the play and
 * completion paths check urls, then descriptors, then uris. play() resets to the first item and
 * calls prepareAsync, onPrepared starts playback, and onCompletion prepares the next item until
 * the last one ends. The class registers itself as the MediaPlayer's completion, prepared and
 * error listener, so those callbacks drive the state field.
 */
package com.calmevex.stu.util

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.net.Uri

import com.calmevex.stu.base.LawApplication

import java.io.File

import app.core.common.log.Logger

class PlaylistPlayer : MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * onPrepared reports PREPARED and then PLAYING straight after it, so listeners see both in
     * sequence.
     */
    enum class PlayerState {
        IDLE,// 等待动作
        INITIALIZE,// 初始化
        PREPARING,// 准备中
        PREPARED,// 准备完成
        PLAYING,// 播放中
        PAUSE,// 暂停
        STOP,// 停止
        COMPLETE,// 完成
        ERROR// 错误
    }

    private var urls: MutableList<String>? = null
    private var uris: MutableList<Uri>? = null
    private var descriptors: MutableList<AssetFileDescriptor>? = null
    /**
     * -1 means no current item. Loading sets it to 0, and finishing the last item sets it back to
     * -1.
     */
    private var currentIndex = -1
    /**
     * The default does nothing until setStateListener replaces it. It is called synchronously on
     * every transition.
     */
    private var stateListener: ((PlayerState, Int) -> Unit) = { _, _ -> }
    /**
     * Created eagerly. release() sets it to null, after which every mediaPlayer?. call does
     * nothing.
     */
    private var mediaPlayer: MediaPlayer? = MediaPlayer()
    private var state: PlayerState = PlayerState.IDLE

    init {
        // This runs before any listener can be set, so only the default no-op sees the initial
        // IDLE, -1.
        stateListener.invoke(state, currentIndex)
        mediaPlayer?.setOnCompletionListener(this)
        mediaPlayer?.setOnPreparedListener(this)
        mediaPlayer?.setOnErrorListener(this)
    }

    fun setUrls(vararg urls: String) {
        loadUrls(urls.toMutableList())
    }

    fun loadFiles(list: MutableList<File>?) {
        // A null or empty list throws NullPointerException instead of leaving an empty queue.
        if (list.isNullOrEmpty()) {
            throw NullPointerException("The audios cannot be empty or of size 0")
        }
        urls = null
        descriptors = null
        uris = list.map { Uri.fromFile(it) }.toMutableList()
        currentIndex = 0
        mediaPlayer?.reset()
        try {
            // If setDataSource throws, the state becomes ERROR, and the listener is still notified
            // below.
            mediaPlayer?.setDataSource(LawApplication.getAppContext(), uris!![currentIndex])
            state = PlayerState.INITIALIZE
        } catch (e: Exception) {
            state = PlayerState.ERROR
        }
        stateListener.invoke(state, currentIndex)
    }

    fun loadUrls(list: MutableList<String>?) {
        if (list.isNullOrEmpty()) {
            throw NullPointerException("The audios cannot be empty or of size 0")
        }
        uris = null
        descriptors = null
        // The caller's list is stored as it is, so later edits the caller makes to it change the
        // queue.
        urls = list
        currentIndex = 0
        mediaPlayer?.reset()
        // This call is not wrapped in a try, so a setDataSource exception goes to the caller and
        // the state stays unchanged.
        mediaPlayer?.setDataSource(list[currentIndex])
        state = PlayerState.INITIALIZE
        stateListener.invoke(state, currentIndex)
    }

    fun setFiles(vararg files: File) {
        loadFiles(files.toMutableList())
    }

    fun setFile(file: File) {
        // Goes through addFiles, so while playing the file is appended instead of replacing the
        // queue.
        addFiles(mutableListOf(file))
    }

    fun addFiles(list: MutableList<File>) {
        // A Uri queue cannot be mixed with URLs or descriptors; the call logs a message and
        // returns.
        if ((!urls.isNullOrEmpty()) || (!descriptors.isNullOrEmpty())) {
            Logger.d("cannot add different types of files")
            return
        }
        // onCompletion reads the current size of uris on each completion, so files appended here
        // play after the existing ones. When not playing, loadFiles replaces the queue and waits
        // for play().
        if (isPlaying()) {
            uris?.addAll(list.map { Uri.fromFile(it) })
        } else {
            loadFiles(list)
        }
    }

    fun play() {
        when (state) {
            PlayerState.PAUSE -> {
                // Seeks to the current position and then resumes from there.
                mediaPlayer?.seekTo(getPosition())
                mediaPlayer?.start()
                state = PlayerState.PLAYING
                stateListener.invoke(state, currentIndex)
            }
            // Every one of these states restarts from the first item. For example, after COMPLETE
            // has set the index to -1, it becomes 0 and item 0 is prepared again.
            PlayerState.INITIALIZE, PlayerState.STOP, PlayerState.COMPLETE, PlayerState.ERROR -> {
                currentIndex = 0
                mediaPlayer?.reset()
                try {
                    if (!urls.isNullOrEmpty() && urls!!.size > 0) {
                        mediaPlayer?.setDataSource(urls!![currentIndex])
                        mediaPlayer?.prepareAsync()
                    } else if (!descriptors.isNullOrEmpty() && descriptors!!.size > 0) {
                        val descriptor = descriptors!![currentIndex]
                        mediaPlayer?.setDataSource(
                            descriptor.fileDescriptor,
                            descriptor.startOffset,
                            descriptor.length
                        )
                        mediaPlayer?.prepareAsync()
                    } else if (!uris.isNullOrEmpty() && uris!!.size > 0) {
                        mediaPlayer?.setDataSource(LawApplication.getAppContext(), uris!![currentIndex])
                        mediaPlayer?.prepareAsync()
                    }
                    state = PlayerState.PREPARING
                } catch (e: Exception) {
                    // Exceptions from setDataSource or prepareAsync put the player in ERROR
                    // instead of being thrown.
                    state = PlayerState.ERROR
                }
                stateListener.invoke(state, currentIndex)
            }
            else -> {}
        }
    }

    fun stop() {
        // Calls made in IDLE, INITIALIZE, PREPARED, STOP or ERROR are ignored.
        if (state == PlayerState.PLAYING || state == PlayerState.COMPLETE || state == PlayerState.PREPARING || state == PlayerState.PAUSE) {
            mediaPlayer?.seekTo(0)
            mediaPlayer?.stop()
            state = PlayerState.STOP
            // The listener gets the index that was playing before it is reset to 0.
            stateListener.invoke(state, currentIndex)
            currentIndex = 0
        }
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // A pause state or a missing player leaves the queue where it is.
        if (mp == null || state == PlayerState.PAUSE) return
        if ((!urls.isNullOrEmpty()) && urls!!.size > 0) {
            // Advances only while a later item exists. For example, with 3 URLs, index 1 finishing
            // moves to 2 and prepares it.
            if (currentIndex < urls!!.size - 1) {
                if (state == PlayerState.PAUSE && state == PlayerState.STOP) return
                currentIndex++
                val url = urls?.get(currentIndex)
                if (url == null) {
                    currentIndex--
                    stateListener.invoke(state, currentIndex)
                } else {
                    try {
                        mp.reset()
                        mp.setDataSource(url)
                        mp.prepareAsync()
                        state = PlayerState.PREPARING
                    } catch (e: Exception) {
                        state = PlayerState.ERROR
                    }
                    stateListener.invoke(state, currentIndex)
                }
            } else {
                // With 3 URLs, index 2 finishing fails 2 < 2, so COMPLETE is reported with index 2
                // and the index then becomes -1.
                state = PlayerState.COMPLETE
                stateListener.invoke(state, currentIndex)
                currentIndex = -1
            }
        } else if ((!descriptors.isNullOrEmpty()) && descriptors!!.size > 0) {
            if (currentIndex < descriptors!!.size - 1) {
                if (state == PlayerState.PAUSE && state == PlayerState.STOP) return
                currentIndex++
                val descriptor = descriptors?.get(currentIndex)
                if (descriptor == null) {
                    currentIndex--
                    stateListener.invoke(state, currentIndex)
                } else {
                    // This branch has no try, so a failing descriptor throws out of the completion
                    // callback.
                    mp.reset()
                    mp.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
                    mp.prepareAsync()
                    state = PlayerState.PREPARING
                    stateListener.invoke(state, currentIndex)
                }
            } else {
                state = PlayerState.COMPLETE
                stateListener.invoke(state, currentIndex)
                currentIndex = -1
            }
        } else if ((!uris.isNullOrEmpty()) && uris!!.size > 0) {
            if (currentIndex < uris!!.size - 1) {
                if (state == PlayerState.PAUSE && state == PlayerState.STOP) return
                currentIndex++
                val uri = uris?.get(currentIndex)
                if (uri == null) {
                    currentIndex--
                    stateListener.invoke(state, currentIndex)
                } else {
                    try {
                        mp.reset()
                        mp.setDataSource(LawApplication.getAppContext(), uri)
                        mp.prepareAsync()
                        state = PlayerState.PREPARING
                    } catch (e: Exception) {
                        state = PlayerState.ERROR
                    }
                    stateListener.invoke(state, currentIndex)
                }
            } else {
                state = PlayerState.COMPLETE
                stateListener.invoke(state, currentIndex)
                currentIndex = -1
            }
        }
    }

    /**
     * Returning true tells MediaPlayer the error is handled, so it does not also call
     * onCompletion.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        state = PlayerState.ERROR
        stateListener.invoke(state, currentIndex)
        return true
    }

    override fun onPrepared(mp: MediaPlayer?) {
        if (mp == null) return
        state = PlayerState.PREPARED
        stateListener.invoke(state, currentIndex)
        mp.duration
        // Playback starts as soon as preparation finishes; there is no separate start step after
        // play().
        mp.start()
        state = PlayerState.PLAYING
        stateListener.invoke(state, currentIndex)
    }

    /**
     * Acts only once. After the player is nulled, later calls find nothing and return.
     * currentIndex is left unchanged.
     */
    fun release() {
        mediaPlayer?.let {
            it.release()
            mediaPlayer = null
            uris = null
            urls = null
            descriptors = null
            state = PlayerState.IDLE
            stateListener.invoke(state, currentIndex)
        }
    }

    fun getPosition(): Int {
        // Returns 0 after release().
        return mediaPlayer?.currentPosition ?: 0
    }

    fun isPlaying(): Boolean {
        // Reads this class's own state, not MediaPlayer.isPlaying().
        return state == PlayerState.PLAYING
    }

    fun setStateListener(listener: (state: PlayerState, position: Int) -> Unit) {
        this.stateListener = listener
    }
}
