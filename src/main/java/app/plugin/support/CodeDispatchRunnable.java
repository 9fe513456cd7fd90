/*
 * Runs one of several deferred actions chosen by a kind code, casting a single payload to the type
 * that kind expects. Most kinds are one-line forwards to platform-view, dialog, login, privacy or
 * lifecycle calls. Kind 2 configures and starts an audio encoder. Kind 1 loads emoji font metadata
 * and reports the outcome through a callback guarded by the worker's lock. Any kind outside 0 to
 * 10 drains a deferred queue.
 */
package app.plugin.support;

import emojicompat.FontRequestLoader;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

import androidx.activity.ComponentDialog;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.os.TraceCompat;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.MetadataRepo;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.taldalix.vibejot.LoginDebugEmitter;
import com.taldalix.vibejot.MainActivity;
import com.taldalix.vibejot.MobileXSdkBootstrap;
import com.taldalix.vibejot.PrivacyCenterWebBridge;
import com.taldalix.vibejot.SocialLoginHandler;

import container.TrackStream;

import dispatch.PendingAction;

import encoder.CodecEncoderThread;
import encoder.EncoderCallback;

import io.flutter.plugin.platform.PlatformViewsController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import queue.DeferredQueue;

import queuetasks.QueuedTask;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class CodeDispatchRunnable implements Runnable {
    /**
     * Its type depends entirely on kind, so a mismatched payload throws ClassCastException when
     * run() executes.
     */
    public final Object payload;
    public final int kind;

    public CodeDispatchRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10:
                ((PlatformViewsController) payload).onEndFrame();
                return;
            case 9:
                // The dialog's back fallback: with no enabled callback this is Dialog's own back.
                ((ComponentDialog) payload).onBackPressed();
                return;
            case 8:
                PendingAction pendingAction = (PendingAction) payload;
                Runnable runnable = pendingAction.action;
                if (runnable != null) {
                    runnable.run();
                    // The action is cleared only after it returns, so a second run does nothing.
                    // If the action throws, it stays set and runs again on a later run.
                    pendingAction.action = null;
                }
                return;
            case 7:
                // The 90 s WeChat login timeout.
                LoginDebugEmitter.INSTANCE.log("loginByWx", "超时 90s 无回调(检查微信是否回到应用)");
                ((SocialLoginHandler) payload).deliverWxError("TIMEOUT", "微信登录超时，请确认已安装微信且应用签名已在开放平台配置");
                return;
            case 6:
                PrivacyCenterWebBridge.INSTANCE.notifyPageFinished((String) payload);
                return;
            case 5:
                MobileXSdkBootstrap.INSTANCE.registerPreDataCallback((Function1<Integer, Unit>) payload);
                return;
            case 4:
                ((MainActivity) payload).openPrivacyCenterPage((MainActivity) payload);
                return;
            case 3:
                ProcessLifecycleOwner reporter = (ProcessLifecycleOwner) payload;
                // ON_PAUSE is dispatched before ON_STOP. ON_STOP is sent only once the pause has
                // been sent, either now or on an earlier run.
                reporter.dispatchPauseIfNeeded$lifecycle_process_release();
                reporter.dispatchStopIfNeeded$lifecycle_process_release();
                return;
            case 2:
                CodecEncoderThread encoder = (CodecEncoderThread) payload;
                MediaFormat format = encoder.format;
                // These reads happen before the try block, so a failure here propagates out of
                // run() instead of reaching encoder.onError.
                int sampleRate = format.getInteger("sample-rate");
                int channelCount = format.getInteger("channel-count");
                // Bytes per microsecond for 16-bit samples: 2 bytes × sample rate × channels ×
                // 1e-6. For 44100 Hz stereo that is 2 × 44100 × 2 = 176400 bytes per second, about
                // 0.1764 per microsecond.
                encoder.bytesPerMicrosecond = 16 / 8.0F * sampleRate * channelCount * 1e-06F;
                // Declared outside the try so the catch block can release a codec that was created
                // before a later step failed.
                MediaCodec codec = null;
                try {
                    codec = MediaCodec.createByCodecName(encoder.codecName);
                    // Codec callbacks arrive on the encoder's own looper, and the callback is set
                    // before configure.
                    codec.setCallback(new EncoderCallback(encoder), new Handler(encoder.getLooper()));
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    codec.start();
                    TrackStream trackStream = encoder.writer.openTrack(encoder.config.output);
                    // The fields are assigned only after start and openTrack both succeed, so a
                    // failed setup never stores a half-started codec.
                    encoder.codec = codec;
                    encoder.trackStream = trackStream;
                } catch (Exception error) {
                    if (codec != null) {
                        codec.release();
                    }
                    encoder.onError(error);
                }
                return;
            case 1:
                FontRequestLoader worker = (FontRequestLoader) payload;
                synchronized (worker.lock) {
                    // A null callback means no one awaits this load, so the fetch is skipped. Only
                    // this check holds the lock, not the slow work that follows.
                    if (worker.loadCallback == null) {
                        return;
                    }
                }
                try {
                    FontsContractCompat.FontInfo fontInfo = worker.retrieveFontInfo();
                    int resultCode = fontInfo.getResultCode();
                    if (resultCode == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized (worker.lock) {
                        }
                    }
                    // Any code other than OK, unavailable included, becomes an exception, which
                    // the outer catch reports through onFailed.
                    if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo metadataRepo;
                    try {
                        TraceCompat.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontRequestEmojiCompatConfig.FontProviderHelper fontProviderHelper = worker.fontProviderHelper;
                        Context context = worker.context;
                        // Throws NullPointerException here if the font provider helper is null.
                        // That exception is also routed to onFailed.
                        fontProviderHelper.getClass();
                        Typeface typeface = FontsContractCompat.buildTypeface(context, null,
                                new FontsContractCompat.FontInfo[]{fontInfo});
                        ByteBuffer buffer = TypefaceCompatUtil.mmap(worker.context, null, fontInfo.getUri());
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        // Each endSection sits in a finally, so the nested trace sections stay
                        // balanced even when building the typeface or the metadata throws.
                        try {
                            TraceCompat.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = MetadataRepo.create(typeface, buffer);
                        } finally {
                            TraceCompat.endSection();
                        }
                    } finally {
                        TraceCompat.endSection();
                    }
                    synchronized (worker.lock) {
                        // The callback is read again under the lock because it may have been
                        // cleared during the load; in that case the result is dropped.
                        EmojiCompat.MetadataRepoLoaderCallback loadCallback = worker.loadCallback;
                        if (loadCallback != null) {
                            loadCallback.onLoaded(metadataRepo);
                        }
                    }
                    worker.cleanUp();
                } catch (Throwable th) {
                    synchronized (worker.lock) {
                        EmojiCompat.MetadataRepoLoaderCallback failureCallback = worker.loadCallback;
                        if (failureCallback != null) {
                            failureCallback.onFailed(th);
                        }
                    }
                    worker.cleanUp();
                }
                return;
            case 0:
                ((MainThreadResult) payload).result.notImplemented();
                return;
            default:
                DeferredQueue queue = (DeferredQueue) payload;
                ArrayList pending = queue.pending;
                // Runs tasks from the head and removes each one only after its action returns. The
                // loop stops once queue.current is set, leaving the rest for a later drain. A task
                // whose action throws stays at the head.
                while (!pending.isEmpty() && queue.current == null) {
                    ((QueuedTask) pending.get(0)).action.run();
                    pending.remove(0);
                }
                return;
        }
    }
}
