/*
 * Callback that receives a single ReplyModel when the request succeeds.
 */
package com.calsano.comx.listener;

import com.calsano.comx.bean.ReplyModel;

public interface FeedbackReplyCallback {
    void onSuccess(ReplyModel replyModel);
}
