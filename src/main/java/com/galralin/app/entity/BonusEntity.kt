package com.galralin.app.entity

import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.string
import com.galralin.app.R

/**
 * All fields are nullable, so each one may be absent from the source data without failing
 * construction.
 */
data class BonusEntity(
    val employeeId: Int?,//员工ID
    val id: Int?,
    val num: Int?,
    val onDutyNum: Int?,//在职人数
    val status: Int?,
    val termId: Int?,//学期ID
    val weekDay: Int?
){
    // Non-positive or missing status is shown as the "none" text
    fun getStatusText(): String{
        // A null status counts as 0, so both null and negative values fall into the "none" branch.
        return if ((status?:0) <= 0){
            AndroidKTX.context.string(R.string.none)
        } else {
            // Status is known to be non-null here, so this yields the plain number, e.g. 3 gives
            // "3".
            status.toString()
        }
    }
}
