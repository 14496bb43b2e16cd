/*
 * Holds one submitted hour report and builds a display label from its term, week number and
 * creation time.
 */
package com.galralin.app.entity

import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.string
import com.galralin.app.R

/**
 * 描述: 上报课时实体类
 */
data class HourReportEntity(
    val approvalStatus: Int,
    val beginDate: String,
    val campusId: Int,
    val createBy: String,
    val createTime: String,
    val employeeId: String,
    val endDate: String,
    val reportManhour: Int,
    val termId: String,
    val termName: String,
    val weekNum: Int
) {
    val info: String get() {
        val weekStr: String = AndroidKTX.context.string(R.string.week)
        // The week string resource is a format pattern that weekNum fills; the label is recomputed
        // on every read.
        return "$termName ${String.format(weekStr, weekNum)} $createTime"
    }
}
