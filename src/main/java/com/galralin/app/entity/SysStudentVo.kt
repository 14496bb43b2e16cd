/*
 * Holds one student's record, with mostly nullable fields, and builds display strings from it
 * using localized resources read through AndroidKTX.context. There are two parallel sets of
 * strings. info and comment read the nested level and sysStudentRemarkList. newInfo and newComment
 * read the flat levelName and remarkList. Each getter rebuilds its string on every access.
 */
package com.galralin.app.entity

import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.string
import com.galralin.app.R
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.Extension.toIds
import com.galralin.app.tools.Extension

data class SysStudentVo(
    val approvalStatus: Int?,
    val approvalTime: String?,
    val approvalUserId: Int?,
    val avatar: String?,
    val birthday: String?,
    val campusId: Int?,
    val campusName: String?,
    val studentId: String?,
    val studentName: String?,
    val age: String?,
    val studentLevelName: String?,
    val canSwim: Int?,
    val evalVideo: EvalVideo,
    val family: Family,
    val familyId: Int?,
    val firstName: String?,
    val id: Int?,
    val level: Level?,
    val levelId: Int?,
    val levelName: String?,
    val medicalHistory: String?,
    val sendCertificate: Int?,
    val sex: Int?,
    val studentStatus: Int?,
    val surname: String?,
    var remarkList: List<SysStudentRemark>?,
    var sysStudentRemarkList: List<SysStudentRemark>?
) {

    /**
     * A null part prints as the text "null", so firstName "Ann" with surname null gives "Ann
     * null".
     */
    val name: String get() {
        return "$firstName $surname"
    }


    fun getNewName(): String {
        // Returns an empty string when studentName is null.
        return studentName ?: ""
    }

    /**
     * The age text comes from CommonUtils.getAge(birthday). A null level makes %s print "null" for
     * the level part.
     */
    val info: String get() {
        return String.format(
            "%s %s · %s %s",
            AndroidKTX.context.string(R.string.age), CommonUtils.getAge(birthday),
            AndroidKTX.context.string(R.string.level), level?.levelName
        )
    }

    val newInfo: String get() {
        return String.format(
            "%s %s · %s %s",
            AndroidKTX.context.string(R.string.age), CommonUtils.getAge(birthday),
            AndroidKTX.context.string(R.string.level), levelName
        )
    }

    /**
     * A null medicalHistory and a blank one both fall back to the no_medical text, which is then
     * placed into the medical_history_content format.
     */
    val medical: String get() {
        return String.format(
            AndroidKTX.context.string(R.string.medical_history_content),
            medicalHistory?.ifBlank {
                AndroidKTX.context.string(R.string.no_medical)
            } ?: kotlin.run {
                AndroidKTX.context.string(R.string.no_medical)
            }
        )
    }

    val comment: String get() {
        return String.format(
            AndroidKTX.context.string(R.string.remark),
            sysStudentRemarkList?.takeIf { !it.isNullOrEmpty() }?.run {
                map { it.remarkContent }.toIds()
            } ?: kotlin.run {
                AndroidKTX.context.string(R.string.no_comment)
            }
        )
    }

    /**
     * Works the same as comment but reads remarkList instead of sysStudentRemarkList.
     */
    val newComment: String get() {
        return String.format(
            AndroidKTX.context.string(R.string.remark),
            remarkList?.takeIf { !it.isNullOrEmpty() }?.run {
                map { it.remarkContent }.toIds()
            } ?: kotlin.run {
                AndroidKTX.context.string(R.string.no_comment)
            }
        )
    }
}
