/*
 * Holds one class record with all-nullable fields and derives display strings from it: lesson
 * kind, first cover image, a schedule line, program kind and a student summary. Text comes from
 * app string resources through the global AndroidKTX context, so these getters need that context
 * set before they are read. Each derived value is recomputed on every read.
 */
package com.galralin.app.entity

import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.string
import com.galralin.app.R
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.Extension

data class MainClassEntity(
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
    val id: String?,
    val classId: Int?,
    val laneId: Int?,
    val laneName: String?,
    val detailId: String?,
    val maxnum: Int?,
    val openBook: Int?,
    val productId: Int?,
    val productName: String?,
    val resume: String?,
    val studentHighestLevel: Int?,
    val studentHighestLevelName: String?,
    val studentLowestLevel: Int?,
    val studentLowestLevelName: String?,
    val levelNameBegin: String?,
    val levelNameEnd: String?,
    val studentNum: Int?,
    val tagList: List<Tag>?,
    val termId: Int?,
    val sysStudentVoList: List<SysStudentVo>?,
    val termName: String?,
    val coverImg : String?,
    val studentAverageAge : String?,
    val classDate: String?,
    val timeFrame: Int?,
    val vacancyNum: Int?,
    val vacancyStatus: Int?,
    val weekDay: Int?
) {
    /**
     * Null, or any value other than Extension.GroupLesson, falls through to the private lesson
     * text.
     */
    val classSubTypeText: String get() = if (classSubType != null && classSubType == Extension.GroupLesson) AndroidKTX.context.string(R.string.group_lesson) else AndroidKTX.context.string(R.string.private_lesson)

    val cover: String get() {
        var c = ""
        if (!coverList.isNullOrEmpty()) {
            // Only the first cover is used; a null coverImg there gives an empty string, as does a
            // null or empty list.
            c = coverList[0].coverImg ?: ""
        }

        return c
    }

    val checkCover: String get() {
        return coverImg ?: ""
    }

    fun getStudentNumber() :Int {
        // Counts sysStudentVoList entries rather than reading studentNum; a null list gives 0.
        return sysStudentVoList?.size ?: 0
    }

    val info: String get() {
        // Null weekDay and timeFrame are passed as 0, while a null beginTime, endTime or classDate
        // is formatted by %s as the text null.
        return String.format(
            "%s·%s-%s %s·%s",
            CommonUtils.getSimpleWeek(weekDay ?: 0),
            beginTime,
            endTime,
            CommonUtils.getTimeFrameName(timeFrame ?: 0),
            classDate
        )
    }

    val termType: String get() {
        // Anything but CommonUtils.Term, null included, reads as the holiday program.
        if (classType == null || classType != CommonUtils.Term) return AndroidKTX.context.string(R.string.holiday_program)
        return AndroidKTX.context.string(R.string.term_program)
    }

    fun isShowAge(): Boolean {
        return studentAverageAge != null
    }

    fun isShowLine(): Boolean {
        return !laneName.isNullOrEmpty()
    }

    val studentInfo: String get() {
        // The age2 resource serves as a format string, with the average age as its argument.
        val age = if (isShowAge()) String.format(AndroidKTX.context.string(R.string.age2), studentAverageAge) else ""
        val line = if (isShowLine()) "·${AndroidKTX.context.string(R.string.lane)}" else ""
        val lineName = if (isShowLine()) laneName else ""
        // With no lane name, line and lineName are empty but their spaces in the pattern stay,
        // leaving trailing spaces.
        return String.format(
            "%s%s %s-%s %s %s",
            age , AndroidKTX.context.string(R.string.level), levelNameBegin, levelNameEnd, line, lineName
        )
    }

}
