/*
 * Copies the audio track of an MP4 file into a new MP4 container at audioPath, then converts that
 * file to PCM at pcmPath in a task handed to TaskExecutor. extractAudio opens the output file and
 * muxer, then the source extractor. It picks the audio track while measuring the time gap between
 * its first two samples, then streams compressed samples into the muxer with timestamps rebuilt
 * from that gap. It returns false only when opening the output, the muxer or the source throws
 * IOException, or when the source has fewer than two tracks.
 */
package com.calmevex.stu.util.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.calmevex.stu.util.PcmConverter;
import com.calmevex.stu.util.audio.common.callback.ProgressCallback;

import foundation.kit.common.task.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp4AudioExtractor {



    /**
     * The copy runs on the calling thread; only the PCM step is handed to TaskExecutor.
     */
    public static boolean extractAudio(String videoPath, final String audioPath, final String pcmPath) {
        Log.i("mlxcs", "开始获取Mp4文件中的音频");
        //videoPath是mp4文件的地址
        //audioPath是输出音频文件的地址

        File outAudioFile = new File(audioPath);
        try {
            // An existing file is replaced so the muxer writes into an empty file.
            if (outAudioFile.exists())
                outAudioFile.delete();
            outAudioFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        MediaExtractor mediaExtractor = null;
        MediaMuxer mediaMuxer;
        try {
            mediaMuxer = new MediaMuxer(audioPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
            mediaExtractor.release();
            mediaMuxer.release();
            return false;
        }

        //判断是音频还是视频
        int audioTrack = 0;
        long frameRate = 0;
        // A source with fewer than two tracks counts as failure, so an audio-only file is rejected
        // here.
        if (mediaExtractor.getTrackCount() >= 2) {
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                System.out.println("==============i==============" + i + " mime:" + mime);
                // Every audio track found is selected and added to the muxer; with several,
                // audioTrack and frameRate end up taken from the last one.
                if (mime.startsWith("audio")) {
                    ByteBuffer inputBuffer = ByteBuffer.allocate(100 * 1024);
                    System.out.println("==============selectTrack==============" + i);
                    mediaExtractor.selectTrack(i);

                    mediaExtractor.readSampleData(inputBuffer, 0);

                    //用前两个采样的时间差作为每帧的时间间隔
                    long sampleTime = mediaExtractor.getSampleTime();
                    mediaExtractor.advance();
                    long sampleTime2 = mediaExtractor.getSampleTime();
                    // The gap is in microseconds: first sample times of 0 and 23220 give a
                    // frameRate of 23220.
                    frameRate = Math.abs(sampleTime2 - sampleTime);

                    //重新选择轨道，从头读取
                    mediaExtractor.unselectTrack(i);
                    mediaExtractor.selectTrack(i);
                    System.out.println("==============frameRate333==============" + frameRate);
                    //将读取的结果放入mediamuxter
                    audioTrack = mediaMuxer.addTrack(format);
                }
            }
        } else {
            mediaExtractor.release();
            mediaMuxer.release();
            return false;
        }
        mediaMuxer.start();
        MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
        videoBufferInfo.presentationTimeUs = 0;
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.presentationTimeUs = 0;
        while (true) {
            // The 1 MiB buffer has to hold a whole sample; a result of zero or less ends the copy.
            int sampleSize = mediaExtractor.readSampleData(buffer, 0);
            if (sampleSize <= 0) {
                break;
            }


            info.offset = 0;
            info.size = sampleSize;
            info.flags = mediaExtractor.getSampleFlags();
            // Timestamps come from a running sum rather than from the extractor: with a frameRate
            // of 23220, samples get 23220, 46440 and so on, so the first sample starts at one gap,
            // not zero.
            info.presentationTimeUs = info.presentationTimeUs + frameRate;
            mediaMuxer.writeSampleData(audioTrack, buffer, info);
            mediaExtractor.advance();
        }

        try {
            mediaExtractor.release();
            // A failure in stop is only logged and does not change the result; the finally block
            // frees the muxer either way.
            mediaMuxer.stop();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaMuxer.release();
        }

        //转换成pcm文件
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // onFinish deletes the intermediate audio file so only the PCM output remains;
                // onError leaves that file in place.
                PcmConverter.getInstance().convert(audioPath, pcmPath,0,90,new ProgressCallback() {
                    @Override
                    public void onProgress(int progress) {
                    }
                    @Override
                    public void onFinish() {
                        File outAudioFile = new File(audioPath);
                        if (outAudioFile.exists())
                            outAudioFile.delete();
                        Log.i("mlxcs", "结束获取Mp4文件中的音频,成功获取pcm文件");
                    }
                    @Override
                    public void onError() {
                    }
                });
            }
        });
        // True means the copy finished and the conversion task was submitted, not that the PCM
        // file is complete yet.
        return true;
    }


}
