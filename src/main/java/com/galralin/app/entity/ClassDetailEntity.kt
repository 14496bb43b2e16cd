/*
 * Holds one class's detail data, nullable throughout except tagList, and builds display strings
 * from it. The computed properties and helper methods format the schedule, cover, ranking and
 * student summaries. They take labels from CommonUtils and localized strings through
 * AndroidKTX.context. isShowAge and isShowLine decide whether the optional age and lane parts of
 * studentInfo appear.
 */
package com.galralin.app.entity

import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.string
import com.galralin.app.R
import com.galralin.app.tools.CommonUtils

data class ClassDetailEntity (
    val beginTime: String?,
    val campusId: Int?,
    val campusName: String?,
    val coverList: List<ClassCover>?,
    val classDetailList: List<ClassDetail>?,
    val classNum: Int?,
    val classPrice: Int?,
    val classStatus: Int?,
    val classSubType: Int?,
    val classType: Int?,
    val employeeId: Int?,
    val employeeName: String?,
    val endTime: String?,
    val id: Int?,
    val laneId: Int?,
    val laneName: String?,
    val maxnum: Int?,
    val openBook: Int?,
    val productId: Int?,
    val productName: String?,
    val coverImg: String?,
    val resume: String?,
    val studentHighestLevel: Int?,
    val studentHighestLevelName: String?,
    val studentLowestLevel: Int?,
    val studentLowestLevelName: String?,
    val studentVoList: List<SysStudentVo>?,
    val sysStudentVoList: List<SysStudentVo>?,
    val tagList: List<Tag>,
    val termId: Int?,
    val termName: String?,
    val classDate: String?,
    val studentAverageAge: String?,
    val timeFrame: Int?,
    val vacancyNum: Int?,
    val vacancyStatus: Int?,
    val weekDay: Int?,
    val studentNum: Int?,
) {
    val classSubTypeText: String
        get() {
            return CommonUtils.getClassType(classSubType)
        }

    val cover: String
        get() {
            // A null or empty cover list gives an empty string; otherwise only the first cover's
            // image is used, with "" when that image is null.
            return if (coverList == null || coverList.size <= 0) {
                ""
            } else {
                coverList[0].coverImg ?: ""
            }
        }

    val info: String
        get() {
            // A null weekDay or timeFrame is passed as 0, while a null beginTime, endTime or
            // classDate is printed as "null" by String.format.
            return String.format("%s·%s-%s %s·%s",
                CommonUtils.getSimpleWeek(weekDay ?: 0),
                beginTime, endTime,
                CommonUtils.getTimeFrameName(timeFrame ?: 0), classDate)
        }

    fun getTodayInfo(position: Int): String {
        // Joins the ranking label and lesson text, the time span and the subtype label with " | ".
        return String.format("%s %s | %s-%s | %s",
            getPositionName(position),
            AndroidKTX.context.string(R.string.lesson_text),
            beginTime, endTime,
            CommonUtils.getClassType(classSubType)
        )
    }

    fun getPositionName(position: Int): String {
        // Position 0 gives "1st", 1 "2nd", 2 "3rd" and position 3 gives "4th".
        return when (position) { 0 -> "1st"; 1 -> "2nd"; 2 -> "3rd"; else -> "${position + 1}th" }
    }

    fun isShowAge(): Boolean {
        // Whitespace-only text is not empty, so it still counts as showable.
        return !(studentAverageAge == null || studentAverageAge.isEmpty())
    }

    fun isShowLine(): Boolean {
        return !(laneName == null || laneName.isEmpty())
    }

    val studentInfo: String
        get() {
            // With no age and no lane, the result is the level label, then "low-high", then two
            // trailing spaces from the empty lane parts.
            return String.format("%s%s %s-%s %s %s",
                if (isShowAge()) String.format(AndroidKTX.context.string(R.string.age2), studentAverageAge) else "",
                AndroidKTX.context.string(R.string.level),
                studentLowestLevelName, studentHighestLevelName,
                if (isShowLine()) "·${AndroidKTX.context.string(R.string.lane)}" else "",
                if (isShowLine()) laneName else "")
        }
}
