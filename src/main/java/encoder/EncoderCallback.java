package encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

/**
 * The codec callbacks of one CodecEncoderThread, delivered on that thread's looper.
 */
public final class EncoderCallback extends MediaCodec.Callback {
    private final CodecEncoderThread encoder;

    public EncoderCallback(CodecEncoderThread encoder) {
        this.encoder = encoder;
    }

    /** No PCM source feeds the encoder here, so input buffers are left with the codec. */
    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
    }

    /** Encoded output is given back to the codec at once. */
    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        codec.releaseOutputBuffer(index, false);
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        encoder.onError(e);
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
    }
}
