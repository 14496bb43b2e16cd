/*
 * Holds one work-hour record and derives display text from its nullable fields. The status code
 * picks a localized pending, approved or declined label, and it also decides the approval flag and
 * whether the reason is shown.
 */
package com.galralin.app.entity

import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.string
import com.galralin.app.R

/**
 *Describe:工时实体
 */
data class ManHourEntity(
    val approvalStatus: Int?,
    val status: Int?,
    val id: Int?,
    val campusId: Int?,
    val employeeId: String?,
    val endDate: String?,
    val manhour: String?,
    val reason: String?,
    val reportManhour: Int?,
    val total: Int?,
    val termId: String?,
    val weekNum: Int?,
    val createTime: String?
) {

    val info: String
        get() = createTime ?: ""

    /**
     * Any status other than 0, 1 or 2, including null, gives an empty string.
     */
    val statusText: String
        get() = when (status) {
            0 -> AndroidKTX.context.string(R.string.pending)
            1 -> AndroidKTX.context.string(R.string.approved)
            2 -> String.format(AndroidKTX.context.string(R.string.declined))
            else -> ""
        }

    val isApproved: Boolean
        get() = status != null && status == 1

    fun showReason(): String {
        // The reason is returned only for status 2 with a non-empty reason; every other case gives
        // an empty string.
        return if (status != null && status == 2 && !reason.isNullOrEmpty()) {
            reason
        } else {
            ""
        }
    }

    /**
     * A null total is passed to the hours format string as 0.
     */
    val titleHour: String
        get() = AndroidKTX.context.string(R.string.hours).format(total ?: 0)

}
