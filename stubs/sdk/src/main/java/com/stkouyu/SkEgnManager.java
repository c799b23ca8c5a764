package com.stkouyu;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Stand-in for the stkouyu speech SDK's evaluation engine (a scoring engine and its server, which
 * can't be had here). initEngine succeeds for any non-empty key and secret. A recording takes the
 * audio fed to it (16-bit mono PCM at 16 kHz), reports its level, and on stop hands the listener
 * a result in the SDK's form: {"recordId", "refText", "result": {"overall", "integrity"}} (plus
 * "params" when asked). When none was fed, stop() takes instead the microphone's audio, as long
 * as the recording ran, from an AudioRecord in that format started with the recording. The score
 * is no pronunciation score: overall is the share of loud samples (0-100), integrity the share of
 * 100 ms chunks that hold any; no audio gives 0. When the setting names a record file, stop()
 * leaves there a WAV of the audio taken.
 */
public class SkEgnManager {

    private static final int STATUS_NOT_INITIALIZED = 0;
    private static final int STATUS_IDLE = 1;
    private static final int STATUS_RECORDING = 2;

    private static final int SAMPLE_RATE = 16000;
    private static final int LOUD = 1000;
    private static final int CHUNK = SAMPLE_RATE / 10;

    private int status = STATUS_NOT_INITIALIZED;
    private RecordSetting recordSetting;
    private OnRecordListener recordListener;
    private long samples;
    private long loudSamples;
    private long chunks;
    private long voicedChunks;
    private boolean chunkVoiced;
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private long startTime;
    private AudioRecord microphone;

    public SkEgnManager(Context context) {
    }

    public synchronized void initEngine(String appKey, String secretKey, String userId, EngineSetting setting) {
        OnInitEngineListener listener = setting.getOnInitEngineListener();
        if (listener != null) {
            listener.onStartInitEngine();
        }
        boolean ok = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(secretKey);
        if (ok && status == STATUS_NOT_INITIALIZED) {
            status = STATUS_IDLE;
        }
        if (listener != null) {
            if (ok) {
                listener.onInitEngineSuccess();
            } else {
                listener.onInitEngineFailed();
            }
        }
    }

    /** 0 when the recording starts; -1 when the engine isn't started or already records. */
    public synchronized int startRecord(RecordSetting setting, OnRecordListener listener) {
        if (status != STATUS_IDLE) {
            return -1;
        }
        status = STATUS_RECORDING;
        recordSetting = setting;
        recordListener = listener;
        samples = 0;
        loudSamples = 0;
        chunks = 0;
        voicedChunks = 0;
        chunkVoiced = false;
        audio.reset();
        startTime = SystemClock.elapsedRealtime();
        int channel = AudioFormat.CHANNEL_IN_MONO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channel, encoding,
                AudioRecord.getMinBufferSize(SAMPLE_RATE, channel, encoding));
        microphone.startRecording();
        if (listener != null) {
            listener.onRecordStart();
        }
        return 0;
    }

    /** A recording as startRecord makes it. */
    public int startSingleRecord(RecordSetting setting, OnRecordListener listener) {
        return startRecord(setting, listener);
    }

    public synchronized void feedAudio(byte[] data, int length) {
        if (status != STATUS_RECORDING || data == null) {
            return;
        }
        long sumSquares = 0;
        int count = Math.min(length, data.length) / 2;
        audio.write(data, 0, count * 2);
        for (int i = 0; i < count; i++) {
            int sample = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            sumSquares += (long) sample * sample;
            if (Math.abs(sample) >= LOUD) {
                loudSamples++;
                chunkVoiced = true;
            }
            if (++samples % CHUNK == 0) {
                chunks++;
                voicedChunks += chunkVoiced ? 1 : 0;
                chunkVoiced = false;
            }
        }
        if (recordListener != null && count > 0) {
            int volume = (int) Math.min(100, Math.sqrt(sumSquares / (double) count) * 100 / Short.MAX_VALUE);
            recordListener.onRecording(volume, (int) (samples * 100 / SAMPLE_RATE));
        }
    }

    /** Ends the recording and hands its result to the listener. */
    public void stop() {
        OnRecordListener listener;
        String result;
        synchronized (this) {
            if (status != STATUS_RECORDING) {
                return;
            }
            if (audio.size() == 0) {
                byte[] take = new byte[(int) ((SystemClock.elapsedRealtime() - startTime) * SAMPLE_RATE / 1000) * 2];
                feedAudio(take, microphone.read(take, 0, take.length));
            }
            microphone.release();
            status = STATUS_IDLE;
            listener = recordListener;
            result = result();
            writeRecordFile();
        }
        if (listener != null) {
            listener.onRecordEnd(result);
        }
    }

    /** The recording as a 16-bit mono PCM WAV where the setting asks for it. */
    private void writeRecordFile() {
        String file = recordSetting.getRecordFile();
        if (file == null) {
            return;
        }
        byte[] pcm = audio.toByteArray();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        } catch (IOException e) {
            // The directory is the app's to make; without it no file is left, as with a failed write.
        }
    }

    public synchronized int getStatus() {
        return status;
    }

    /** The status is kept current by every call, so there is nothing to refresh. */
    public void updateState() {
    }

    /** Drops a running recording without a result; the engine stays started. */
    public synchronized void release() {
        if (status == STATUS_RECORDING) {
            microphone.release();
            status = STATUS_IDLE;
        }
        recordListener = null;
    }

    /** Drops any recording and stops the engine; initEngine starts it again. */
    public synchronized void destroy() {
        if (status == STATUS_RECORDING) {
            microphone.release();
        }
        status = STATUS_NOT_INITIALIZED;
        recordListener = null;
    }

    private String result() {
        long allChunks = chunks + (samples % CHUNK == 0 ? 0 : 1);
        long allVoiced = voicedChunks + (samples % CHUNK != 0 && chunkVoiced ? 1 : 0);
        try {
            JSONObject scores = new JSONObject()
                    .put("overall", samples == 0 ? 0 : Math.round(100.0 * loudSamples / samples))
                    .put("integrity", allChunks == 0 ? 0 : Math.round(100.0 * allVoiced / allChunks));
            JSONObject json = new JSONObject()
                    .put("recordId", UUID.randomUUID().toString().replace("-", ""))
                    .put("refText", recordSetting.getRefText())
                    .put("result", scores);
            if (recordSetting.isNeedRequestParamsInResult()) {
                json.put("params", new JSONObject().put("request", new JSONObject()
                        .put("coreType", recordSetting.getCoreType())
                        .put("refText", recordSetting.getRefText())));
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
