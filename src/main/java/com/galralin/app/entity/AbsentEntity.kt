/*
 * Holds one class-session record with scheduling, student, level and leave-approval fields, and
 * derives display strings from them. The derived properties are computed again on each access from
 * localized resources read through AndroidKTX.context, so that context must be set up before any
 * of them is read. CommonUtils turns the numeric weekDay and timeFrame into names.
 */
package com.galralin.app.entity

import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.string
import com.galralin.app.R
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.Extension

/**
 * As a data class, equals, hashCode and copy use only the constructor fields, so the computed
 * properties below take no part in comparisons.
 */
data class AbsentEntity(
    val actualClassNum: Any?,
    val actualWeekNum: Any?,
    val beginTime: String?,
    val campusId: Int?,
    val campusName: String?,
    val classDate: String?,
    val classDetailId: Int?,
    val classId: Int?,
    val classStatus: Int?,
    val classSubType: Int?, // 班级子类型：1集体课，其他私教课
    val classType: Int?,
    val createBy: Any?,
    val createTime: Any?,
    val currentNum: Int?,
    val employeeId: Int?,
    val employeeName: String?,
    val endTime: String?,
    val id: String?,
    val isDeleted: Int?,
    val laneName: String?, // 分道名称
    val leaveReason: Any?,
    val orderId: Long,
    val orderSnapshot: String?, //订单快照
    val productName: String?, // 课程名称
    val prouctId: Int?,
    val remark: Any?,
    val signinTime: Any?,
    val studentBirthday: String?,
    val studentHighestLevelName: String?, // 最高水平等级名称
    val studentId: Int?,
    val studentLowestLevelName: String?, // 最低水平等级名称
    val studentName: String?,
    val takeOverClassStatus: Int?,
    val takeOverClassTeacher: Any?, // 顶班教师名称
    val sysStudentVoList: List<SysStudentVo>?,
    val termId: Int?,
    val termName: String?,
    val coverImg: String?,
    val studentAverageAge: String?,
    val timeFrame: Int?,
    val updateBy: Any?,
    val updateTime: Any?,
    val weekDay: Int?,
    val startTime: String?,
    val askOffReason: String?, //请假理由
    val refusalSeason: String?, //请假被拒绝原因
    val approvalStatus: Int?,
    val weekNum: Int?
) {
    /**
     * Maps approvalStatus: 1 gives in-review, 2 gives passed, and 3 gives the rejection text with
     * refusalSeason filled in. Any other value, including null, gives an empty string.
     */
    val statusContent: String
        get() = when (approvalStatus) {
            1 -> AndroidKTX.context.string(R.string.in_review)
            2 -> AndroidKTX.context.string(R.string.review_pass)
            3 -> String.format(AndroidKTX.context.string(R.string.review_reject), refusalSeason.toString())
            else -> ""
        }

    // 班类型 集体课 私教课
    val classSubTypeText: String
        get() = if (classSubType != Extension.GroupLesson) {
            // Any classSubType other than Extension.GroupLesson, including null, is shown as a
            // private lesson.
            AndroidKTX.context.string(R.string.private_lesson)
        } else {
            AndroidKTX.context.string(R.string.group_lesson)
        }

    // 学生数量
    val studentNumber: Int
        get() = sysStudentVoList?.size ?: 0

    /**
     * A null weekDay or timeFrame is passed to CommonUtils as 0 rather than skipped.
     */
    val info: String
        get() = String.format(
            "%s·%s-%s %s·%s",
            CommonUtils.getSimpleWeek(weekDay ?: 0),
            beginTime,
            endTime,
            CommonUtils.getTimeFrameName(timeFrame ?: 0),
            classDate
        )

    /**
     * The parameters shadow the campusName and termName fields, so the caller's values are
     * printed, not the entity's own.
     */
    fun getDialogInfo(campusName: String?, termName: String?): String {
        return String.format(
            "%s \u00b7 %s-%s %s \u00b7 %s %s, %s",
            CommonUtils.getSimpleWeek(weekDay ?: 0),
            beginTime,
            endTime,
            CommonUtils.getTimeFrameName(timeFrame ?: 0),
            "",
            campusName,
            termName
        )
    }

    /**
     * 有平均年龄时才显示年龄
     */
    val isShowAge: Boolean
        get() = studentAverageAge != null

    /**
     * 学生相关信息
     */
    val studentInfo: String
        get() =
            String.format(
                "%s%s %s-%s\u00b7%s %s",
                if (isShowAge) String.format(
                    AndroidKTX.context.string(R.string.age2),
                    studentAverageAge
                ) else "",
                AndroidKTX.context.string(R.string.level),
                studentLowestLevelName,
                studentHighestLevelName,
                AndroidKTX.context.string(R.string.lane),
                laneName
            )
}
