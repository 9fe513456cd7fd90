package adapter;

import com.calsano.comx.listener.InitCallBack;
import com.calsano.comx.utils.initer.InitManager;

/**
 * Callback of a pre-init that InitManager.initJpa starts when no pre-init has succeeded yet: a
 * successful pre-init goes on to the full init with the wrapped callback, and a failed one reports
 * false to it.
 */
public class InitCallbackAdapter implements InitCallBack {
    private final InitCallBack callBack;

    public InitCallbackAdapter(InitCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onResult(boolean isSuccess) {
        if (isSuccess) {
            InitManager.init(callBack, true);
        } else if (callBack != null) {
            callBack.onResult(false);
        }
    }
}
