package com.calsano.comx.analytics.listeners;

import com.calsano.comx.analytics.network.entity.ExpABData;

import java.util.Map;

/**
 * 多个 AB 实验取值的结果回调，key 为实验变量名。
 */
public interface OnReceivedMultiDataListener {

    void onReceivedData(Map<String, ExpABData> map);
}
