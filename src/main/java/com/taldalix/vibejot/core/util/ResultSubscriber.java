/*
 * Base Rx subscriber that ignores completion and logs errors, leaving onNext to subclasses.
 */
package com.taldalix.vibejot.core.util;

import rx.Subscriber;

/**
 * 网络请求后的结果返回输出类，
 * 参考{@link Subscriber}
 *
 */

public abstract class ResultSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Logger.warn("SimpleSubscriber", e + "");
    }
}
