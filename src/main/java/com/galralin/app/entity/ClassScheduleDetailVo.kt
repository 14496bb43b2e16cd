/*
 * Schedule detail with week days as a string, plus week, work-day and work-hour numbers.
 */
package com.galralin.app.entity

data class ClassScheduleDetailVo(
    val weekDays: String?,
    val weekNum: Int?,
    val workDays: Int?,
    val workHours: Int?
)
