/*
 * Plays short interface sounds through a one-stream SoundPool, with ids kept in a map keyed by
 * file path or by raw resource id as a string. init() must run first: it fetches the AudioManager,
 * creates the pool once and loads the downloaded files that exist plus the bundled raw sounds.
 * Each named play method looks up its id and passes it to playSound. playSound skips the sound
 * when the id is missing, the ringer is not in normal mode, or the top activity is in the excluded
 * list. playBasicSound skips these checks.
 */
package com.calmevex.stu.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build

import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.ui.lesson.acc.phone.TeacherCallActivity
import com.calmevex.stu.ui.lesson.playback.PlaybackActivity
import com.calmevex.stu.ui.lesson.preview.PreviewActivity
import com.calmevex.stu.ui.live.LiveRoomActivity

import app.config.StoragePaths

import java.io.File

object SoundManager {

    /**
     * Keys are either a full storage path or a resource id turned into a string, so both kinds of
     * sound share one map.
     */
    private val soundIds = HashMap<String, Int>()
    private var audioManager: AudioManager? = null
    private lateinit var soundPool: SoundPool
    /**
     * Matched by exact class, so subclasses of these activities do not silence sounds.
     */
    private val excludedActivities = arrayListOf<Class<*>>(
        PlaybackActivity::class.java,
        PreviewActivity::class.java,
        LiveRoomActivity::class.java,
        TeacherCallActivity::class.java
    )

    @JvmStatic
    fun init() {
        audioManager = LawApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Repeated init() calls reuse the pool, but they fetch the AudioManager again and load the
        // sounds again, replacing the map entries with new ids.
        if (!::soundPool.isInitialized) {
            createSoundPool()
        }
        // Only files that exist at init time are loaded. A file downloaded later gets no id, and
        // its play method does nothing until init() runs again.
        loadSoundFiles(
            "${StoragePaths.basicSoundPath}/client_Ticktack_Valid.mp3",
            "${StoragePaths.basicSoundPath}/client_Ticktack_Invalid.mp3",
            "${StoragePaths.basicSoundPath}/basic9.mp3"
        )
        loadRawSounds(
            R.raw.client_cloud,
            R.raw.client_course_button_hop,
            R.raw.client_drawer_close,
            R.raw.client_drawer_open,
            R.raw.client_get_achieve,
            R.raw.client_get_course
        )
    }

    private fun createSoundPool() {
        // SoundPool.Builder and AudioAttributes need API 21. Older devices use the legacy
        // constructor with one stream on STREAM_MUSIC.
        soundPool = if (Build.VERSION.SDK_INT >= 21) {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build()
            // With one stream, starting a sound can stop the one already playing.
            SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(attributes)
                .build()
        } else SoundPool(1, AudioManager.STREAM_MUSIC, 0)
    }

    private fun isInExcludedActivity(): Boolean {
        return excludedActivities.contains(LawApplication.getTopActivity()::class.java)
    }

    private fun isRingerMuted(): Boolean {
        val manager = audioManager
        // Vibrate and silent modes both count as muted, and so does a missing AudioManager.
        return manager == null || manager.ringerMode != AudioManager.RINGER_MODE_NORMAL
    }

    @JvmStatic
    fun playBasicSound() {
        try {
            val soundId = soundIds["${StoragePaths.basicSoundPath}/basic9.mp3"] ?: return
            // Arguments: full left and right volume, priority 1, no loop, normal rate. Unlike
            // playSound, this ignores the ringer mode and the excluded activities.
            soundPool.play(soundId, 1F, 1F, 1, 0, 1F)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun playTicktackInvalid() {
        playSound(soundIds["${StoragePaths.basicSoundPath}/client_Ticktack_Invalid.mp3"])
    }

    @JvmStatic
    fun playTicktackValid() {
        playSound(soundIds["${StoragePaths.basicSoundPath}/client_Ticktack_Valid.mp3"])
    }

    @JvmStatic
    fun playCloud() {
        playSound(soundIds[R.raw.client_cloud.toString()])
    }

    @JvmStatic
    fun playCourseButtonHop() {
        playSound(soundIds[R.raw.client_course_button_hop.toString()])
    }

    @JvmStatic
    fun playDrawerClose() {
        playSound(soundIds[R.raw.client_drawer_close.toString()])
    }

    @JvmStatic
    fun playDrawerOpen() {
        playSound(soundIds[R.raw.client_drawer_open.toString()])
    }

    @JvmStatic
    fun playGetAchieve() {
        playSound(soundIds[R.raw.client_get_achieve.toString()])
    }

    @JvmStatic
    fun playGetCourse() {
        playSound(soundIds[R.raw.client_get_course.toString()])
    }

    private fun loadSoundFiles(vararg soundPath: String) {
        for (path in soundPath) {
            if (File(path).exists()) {
                // SoundPool.load is asynchronous, so a play call made before loading finishes may
                // produce no sound.
                soundIds[path] = soundPool.load(path, 1)
            }
        }
    }

    private fun loadRawSounds(vararg resId: Int) {
        for (path in resId) {
            soundIds[path.toString()] = soundPool.load(LawApplication.getAppContext(), path, 1)
        }
    }

    private fun playSound(soundId: Int?) {
        try {
            // The checks and the play run inside the try, so any exception, including one from an
            // uninitialized soundPool, is printed and not thrown.
            if (soundId == null || isRingerMuted() || isInExcludedActivity()) return
            soundPool.play(soundId, 1F, 1F, 1, 0, 1F)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
