/*
 * Holds one student's assessment record and derives display text and approval flags from its raw
 * fields: a full name, a sex-and-level line, the approval date and two status checks.
 */
package com.galralin.app.entity

import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.string
import com.galralin.app.R
import com.galralin.app.tools.CommonUtils

data class AssessmentEntity(
    val adoptStatus: Int?,
    val approvalStatus: Int?,
    val approvalTime: String?,
    val approvalUserId: Any?,
    val avatar: String?,
    val birthday: String?,
    val campusId: Int?,
    val campusName: String?,
    val canSwim: Int?,
    val createTime: String?,
    val evalVideo: Any?,
    val family: Family,
    val familyId: Int?,
    val firstName: String?,
    val id: String?,
    val intentionCampusName: Any?,
    val isDeleted: Int?,
    val isNewborn: Any?,
    val level: Level,
    val levelId: Int?,
    val medicalHistory: String?,
    val remark: Any?,
    val sendCertificate: Int?,
    val sex: Int?,
    val studentLevelName: String?,
    val studentLevelStatus: Int?,
    val studentStatus: Int?,
    val surname: String?,
    val sysStudentRemarkList: List<Any>
) {

    /**
     * Joins with one space; a null part is rendered as the text "null" by Kotlin's nullable string
     * concatenation.
     */
    val name: String get() {
        return firstName + " " + surname
    }

    val info: String get() {
        return "${CommonUtils.getSexText(sex)}·${AndroidKTX.context.string(R.string.level)}${level.levelValue}"
    }

    // Date part of the approval time (text before the first space)
    val time: String get() {
        val list = approvalTime?.split(" ")
        // split always returns at least one element, so the fallback runs only when approvalTime
        // is null and yields "".
        return if (list?.isNotEmpty() == true) {
            list[0]
        } else {
            approvalTime ?: ""
        }
    }

    val isApproval: Boolean get() {
        // True for null or any status other than 1, so status 2 also counts here.
        return approvalStatus == null || approvalStatus != 1
    }

    val isAchieved: Boolean get() {
        // Only status 2 gives true; a record with status 2 is also isApproval.
        return approvalStatus != null && approvalStatus == 2
    }
}
