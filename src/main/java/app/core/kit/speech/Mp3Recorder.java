package app.core.kit.speech;

import com.stkouyu.lame.SimpleLame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes mono 16-bit PCM samples to an MP3 file through the LAME encoder, which the caller sets
 * up with SimpleLame.init first: start opens the file, write encodes the samples handed to it and
 * stopRecording flushes the encoder and closes the file.
 */
public class Mp3Recorder {

    private final File file;
    private final int bufferSize;
    private FileOutputStream output;
    private byte[] mp3Buffer;

    public Mp3Recorder(File file, int bufferSize) {
        this.file = file;
        this.bufferSize = bufferSize;
    }

    public synchronized void start() throws IOException {
        if (output == null) {
            output = new FileOutputStream(file);
            mp3Buffer = new byte[(int) (7200 + bufferSize * 1.25)];
        }
    }

    public synchronized void write(short[] samples, int count) throws IOException {
        if (output == null) {
            return;
        }
        int needed = (int) (7200 + count * 1.25);
        if (mp3Buffer.length < needed) {
            mp3Buffer = new byte[needed];
        }
        int encoded = SimpleLame.encode(samples, samples, count, mp3Buffer);
        if (encoded > 0) {
            output.write(mp3Buffer, 0, encoded);
        }
    }

    public synchronized void stopRecording() {
        if (output == null) {
            return;
        }
        try {
            int flushed = SimpleLame.flush(mp3Buffer);
            if (flushed > 0) {
                output.write(mp3Buffer, 0, flushed);
            }
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (IOException ignored) {
            }
            output = null;
            SimpleLame.close();
        }
    }
}
