/*
 * Listener that receives the list of ReportType items on success.
 */
package com.calsano.comx.listener;

import com.calsano.comx.bean.ReportType;

import java.util.List;

public interface ReportTypeListener {
    void success(List<ReportType> typeList);
}
