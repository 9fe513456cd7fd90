/*
 * Obtains the device OAID and reports it to an OaidResultListener within a six-second deadline.
 * start arms a CountDownTimer and calls initSdk. initSdk loads a certificate from ConfigStore and
 * registers this object with MdidSdkHelper, and if the certificate cannot be initialised it
 * switches to the DeviceID library. Results arrive through onSupport, the DeviceID callbacks or
 * the timer, and they end in either onGetOaid or onResult(""). The timer and the result paths
 * share the timedOut flag, which suppresses listener delivery after the deadline, while onGetOaid
 * still persists the first OAID it sees through PrefsHelper.
 */
package com.taldalix.vibejot.core.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.InfoCode;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.calsano.comx.module.analytics.DataXClickAgent;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import diagnostics.DiagnosticUtils;
import strings.StringHelper;

public class OaidHelper implements IIdentifierListener {

    /**
     * Set by the timer's onFinish. Once it is true, the result paths stop calling the listener, so
     * a late OAID is still saved but not reported.
     */
    private boolean timedOut = false;//是否超时
    /**
     * Becomes true only when MdidSdkHelper.InitCert succeeds. It stays set, so later initSdk calls
     * skip loading the certificate.
     */
    private boolean certInited = false;
    /**
     * Passed as the debug flag to MdidSdkHelper.InitSdk.
     */
    public boolean debugMode = true;
    private final OaidResultListener listener;
    /**
     * Created by start. onSupport and onGetOaid cancel it, so they need start to have run first,
     * or they throw NullPointerException.
     */
    private CountDownTimer timer;
    /**
     * Stored by start for the DeviceID lookup and for the timeout analytics event.
     */
    private Context context;

    public OaidHelper(OaidResultListener listener) {
        this.listener = listener;
    }

    /**
     * These static accessors let the anonymous timer callbacks reach this instance's context and
     * listener.
     */
    public static Context getContext(OaidHelper helper) {
        return helper.context;
    }

    public static OaidResultListener getListener(OaidHelper helper) {
        return helper.listener;
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (DiagnosticUtils.isCheckEnabled(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int streamLoad = is.hashCode();
            if (file.hashCode() > 0 && streamLoad < 100) {
                if (DiagnosticUtils.verifyStream(0, streamLoad, "fc", buffer)) {
                    file.delete();
                    is.markSupported();
                }
            }
        }

        // Stops the deadline, so a result handled here is not followed by a timeout onResult("").
        timer.cancel();

        // supplier 提供者支持 support  limit 追踪
        if (idSupplier == null) {

            // A null supplier reports an empty OAID, unless the timer has already reported the
            // failure.
            if (!timedOut && listener != null) {//判断是否已经超时
                listener.onResult("");
            }
            Logger.warn("DeviceHelper", "onSupport: supplier is null");
            int k = new Random().nextInt(10);
            int value = (k + 5) * 3;
            int i = (int) Math.sqrt(value);
            int multi = k + 105;
            if (i > multi) {
                int mixed = 0xF0F0 ^ i;
                int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
                shifted = shifted < 0 ? -shifted : shifted; // abs
                DiagnosticUtils.reportRde(shifted, "ret#", "calcRde");
            }
            return;
        }

        boolean support = idSupplier.isSupported();
        boolean limit = idSupplier.isLimited();
        String oaid = idSupplier.getOAID();

        String status = "support: " + (support ? "true" : "false") + "\n"
                + "limit: " + (limit ? "true" : "false");
        Logger.info("DeviceHelper", "onSupport: ids: \n" + status);
        // The OAID is forwarded even when support is false or limit is true, because onGetOaid
        // does not check these flags.
        onGetOaid(oaid, "normal");
        if (DiagnosticUtils.isCheckEnabled(110, "systemMillis")) {
            String regEx = "^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher("someone@mail.example");
            if (matcher.matches()) {
                String group1 = matcher.group(1);
                String group2 = matcher.group(2);
                DiagnosticUtils.printTrace("getPatternResult=", group1.length() > group2.length(), System.out);
            }
        }
    }

    private void getOaidFromLibrary() {
        try {
            // DeviceID reports through one of two callbacks, and both end in onGetOaid, with an
            // empty string on error.
            DeviceID.getOAID(context, new IGetter() {
                @Override
                public void onOAIDGetComplete(String oaid) {
                    StringBuilder sb = new StringBuilder(DiagnosticUtils.generateText(12));
                    if (sb.length() > DiagnosticUtils.nextInRange(10, 100)) {
                        String mixedText = DiagnosticUtils.mixChars(2, 4, "c72xsnid83ytoje9", sb);
                        String text = mixedText.substring(0, 5);
                        text.replace('x', 'a');
                        Log.d("72xsni", "x27chm" + text);
                    }
                    handleOaid(OaidHelper.this, oaid, "getOaidFromLibrary#onOAIDGetComplete");
                    int k = new Random().nextInt(10);
                    int value = (k + 5) * 3;
                    int i = (int) Math.sqrt(value);
                    int multi = k + 105;
                    if (i > multi) {
                        int mixed = 0xF0F0 ^ i;
                        int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
                        shifted = shifted < 0 ? -shifted : shifted; // abs
                        DiagnosticUtils.reportRde(shifted, "ret#", "calcRde");
                    }
                }

                @Override
                public void onOAIDGetError(Exception e) {
                    handleOaid(OaidHelper.this, "", "getOaidFromLibrary#onOAIDGetError==>" + e.getMessage());
                }
            });
        } catch (Exception e) {
            // A failure thrown while starting the lookup is reported like a callback error: an
            // empty OAID, with the exception message in the source tag.
            onGetOaid("", StringHelper.join("getOaidFromLibrary#error==>" , e.getMessage()));
        }
    }

    /**
     * Must run before any result can arrive. It resets timedOut for a new attempt, keeps the
     * context, and arms a 6000 ms timer with 1000 ms ticks that are ignored, before it starts the
     * SDK.
     */
    public void start(Context context) {
        timedOut = false;
        this.context = context;
        //启动倒计时
        timer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                int o = DiagnosticUtils.nextRandom(10) & 0xAA;
                int rotated = (o >> 7) | (o << 1);
                boolean highBits = (rotated & 0xF0) == 0xA0;
                boolean lowBits = (rotated & 0x0F) != 5;
                if (highBits) {
                    if (lowBits) {
                        boolean print = (!highBits & !lowBits) | (highBits & lowBits);
                        DiagnosticUtils.printTrace("getInfo$=", print, System.out);
                    }
                }
                //超时
                setTimedOut(OaidHelper.this, true);
                Logger.info("DeviceHelper", "countDownTimer ---> onFinish");
                // Records an oaid_fail analytics event and reports an empty OAID. timedOut is
                // already set at this point, so any later result is only saved.
                DataXClickAgent.onEvent(getContext(OaidHelper.this), "oaid_fail");
                if (getListener(OaidHelper.this) != null) {
                    getListener(OaidHelper.this).onResult("");
                }
                int k = DiagnosticUtils.nextRandom(10);
                int value = (k + 5) * 3;
                int i = (int) Math.sqrt(value);
                int multi = k + 105;
                if (i > multi) {
                    int mixed = 0xF0F0 ^ i;
                    int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
                    shifted = shifted < 0 ? -shifted : shifted; // abs
                    DiagnosticUtils.reportRde(shifted, "ret#", "calcRde");
                }
            }
        };
        // The timer starts before initSdk, so a result the SDK returns synchronously can cancel
        // it.
        timer.start();
        // 获取设备信息
        initSdk(context, true, false, false);
    }


    /**
     * The three flags are passed through to InitSdk, and start asks only for the OAID.
     */
    public void initSdk(Context context, boolean isGetOaid, boolean isGetVaid, boolean isGetAaid) {
        if (!certInited) {
            try {
                // OAID_PEM_G takes precedence, and OAID_PEM is read only when the first value is
                // empty.
                String oaid_pem = ConfigStore.getInstance().getString("OAID_PEM_G");
                if (TextUtils.isEmpty(oaid_pem)) {
                    oaid_pem = ConfigStore.getInstance().getString("OAID_PEM");
                    Logger.info("DeviceHelper", "oaid od");
                } else {
                    Logger.info("DeviceHelper", "oaid ew");
                }
                Logger.info("DeviceHelper", TextUtils.isEmpty(oaid_pem) ? "oaid 签名证书为空" : "od et");
                certInited = MdidSdkHelper.InitCert(context, oaid_pem);
                Logger.info("DeviceHelper", "oaid 初始化：" + certInited);
            } catch (Error e) {
                // Error is caught, not Exception. An Error thrown here leaves certInited false,
                // which leads to the DeviceID lookup below.
                Logger.warn("DeviceHelper", "oaid 初始化异常：" + e.getMessage());
                e.printStackTrace();
            }
            // Without a certificate the SDK path is skipped entirely and the result comes from
            // DeviceID.
            if (!certInited) {
                Logger.warn("DeviceHelper", "初始化失败，start get from library");
                getOaidFromLibrary();
                return;
            }
        }
        int errCode = 0;
        try {
            // The SDK's own 5000 ms timeout is shorter than the 6000 ms timer, so the SDK can
            // answer before the deadline fires.
            MdidSdkHelper.setGlobalTimeout(5 * 1000);
        } catch (Error e) {
            e.printStackTrace();
        }
        try {
            // If InitSdk throws an Error, errCode keeps its initial 0, and that 0 is classified
            // below like any returned code.
            errCode = MdidSdkHelper.InitSdk(context, debugMode, isGetOaid, isGetVaid, isGetAaid, this);
        } catch (Error e) {
            e.printStackTrace();
        }
        // For the listed failure codes, onSupport is called here with a new IdSupplierImpl, so the
        // attempt finishes synchronously through the normal result path.
        IdSupplier supplier = new IdSupplierImpl();
        String msg = "";
        if (errCode == 1008616) {
            msg = "cert not init or check not pass";
        } else if (errCode == 1008612) {
            msg = "device not supported";
        } else if (errCode == 1008613) {
            msg = "failed to load config file";
        } else if (errCode == 1008611) {
            msg = "manufacturer not supported";
        } else if (errCode == 1008615) {
            msg = "sdk call error";
        } else {
            // For the delay, OK and unknown codes nothing is delivered here. The result must come
            // from the SDK calling onSupport, or from the timer.
            Logger.warn("DeviceHelper", errCode == InfoCode.INIT_INFO_RESULT_DELAY ? "result delay (async)"
                    : errCode == InfoCode.INIT_INFO_RESULT_OK ? "result ok (sync)" : "getDeviceIds: unknown code: " + errCode);
            return;
        }
        Logger.warn("DeviceHelper", msg);
        onSupport(supplier);
    }

    /**
     * Static entry point that the anonymous IGetter uses to reach the private onGetOaid.
     */
    public static void handleOaid(OaidHelper receiver, String oaid, String source) {
        receiver.onGetOaid(oaid, source);
    }

    private void onGetOaid(String oaid, String source) {
        Logger.info("DeviceHelper", "onGetOaid#oaid: " + oaid + "#from=" + source);
        // This cancel also covers paths that did not cancel the timer themselves, such as the
        // DeviceID lookup.
        timer.cancel();
        // A value already stored under MiitKeys.oaidKey is kept, and later results do not
        // overwrite it.
        if (!PrefsHelper.hasKey(MiitKeys.oaidKey)) {
            PrefsHelper.save(MiitKeys.oaidKey, oaid);
        }
        // The value is saved even after a timeout, but the listener is called only if the timer
        // has not fired.
        if (listener != null && !timedOut) {
            listener.onResult(oaid);
        }
    }

    /**
     * Static setter used from the timer callback. It returns the value it was given.
     */
    public static boolean setTimedOut(OaidHelper receiver, boolean timedOut) {
        int rand = DiagnosticUtils.nextRandom(10);
        int value = (rand + 5) * 3;
        int i = (int) Math.sqrt(value);
        int multi = rand + 105;
        if (i > multi) {
            int mixed = 0xF0F0 ^ i;
            int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
            shifted = shifted < 0 ? -shifted : shifted; // abs
            DiagnosticUtils.reportRde(shifted, "ret#", "calcRde");
        }
        receiver.timedOut = timedOut;
        int k = DiagnosticUtils.nextRandom(10);
        int masked = k & 0xAA;
        int o = (masked >> 7) | (masked << 1);
        boolean flag = (o & 0xF0) == 0xA0;
        boolean assertFlag = (o & 0x0F) != 5;
        if (flag) {
            if (assertFlag) {
                boolean assertTrue = (flag & assertFlag) | (!flag & !assertFlag);
                DiagnosticUtils.printTrace("getInfo$=", assertTrue, System.out);
            }
        }
        return timedOut;
    }
}
