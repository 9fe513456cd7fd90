/*
 * Callback that receives one list of ReplyFeedbackModel items on success.
 */
package com.calsano.comx.listener;

import com.calsano.comx.bean.ReplyFeedbackModel;

import java.util.List;

public interface FeedbackListCallback {
    void onSuccess(List<ReplyFeedbackModel> list);
}
