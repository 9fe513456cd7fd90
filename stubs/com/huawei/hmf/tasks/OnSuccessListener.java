// Plain stand-in of Huawei HMF's task success listener (com.huawei.hmf:tasks, served by no registry here).
package com.huawei.hmf.tasks;

/** No code here calls onSuccess (tasks/listeners/SuccessListenerAdapter implements none), so it has no member. */
public interface OnSuccessListener<TResult> {
}
