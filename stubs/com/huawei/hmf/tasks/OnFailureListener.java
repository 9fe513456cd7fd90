// Plain stand-in of Huawei HMF's task failure listener (com.huawei.hmf:tasks, served by no registry here).
package com.huawei.hmf.tasks;

/** No code here calls onFailure (tasks/listeners/FailureListenerAdapter implements none), so it has no member. */
public interface OnFailureListener {
}
