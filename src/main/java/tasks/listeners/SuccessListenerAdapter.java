package tasks.listeners;

import com.huawei.hmf.tasks.OnSuccessListener;

/** Success listener for Huawei HMF tasks. */
public final class SuccessListenerAdapter implements OnSuccessListener {
}
