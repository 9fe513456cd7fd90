package tasks.listeners;

import com.huawei.hmf.tasks.OnFailureListener;

/** Failure listener for Huawei HMF tasks. */
public final class FailureListenerAdapter implements OnFailureListener {
}
