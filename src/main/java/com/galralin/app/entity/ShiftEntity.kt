package com.galralin.app.entity

/**
 *Describe:排班
 */
data class ShiftEntity(
    val campusId: Int?,
    val campusName: String?,
    val classScheduleDetailVoList: List<ClassScheduleDetailVo>?,
    val termId: String?,
    val totalClass: Int?
)
