package encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.HandlerThread;
import android.util.Log;

import container.TrackStream;

/**
 * The thread an audio encoder runs on. The codec and the output track are set once the codec is
 * started; a setup failure goes to onError.
 */
public final class CodecEncoderThread extends HandlerThread {
    public MediaFormat format;
    public float bytesPerMicrosecond;
    public String codecName;
    public Writer writer;
    public Config config;
    public MediaCodec codec;
    public TrackStream trackStream;

    public CodecEncoderThread(String name) {
        super(name);
    }

    /** Reports the failure and ends the thread; nothing more is encoded. */
    public void onError(Exception error) {
        Log.e("CodecEncoderThread", "encoder failed", error);
        quitSafely();
    }

    /** Opens the track the encoded samples go to. */
    public interface Writer {
        TrackStream openTrack(String output);
    }

    /** Where the encoded audio is written. */
    public static final class Config {
        public String output;
    }
}
