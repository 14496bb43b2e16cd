/*
 * Holds one staff work-hour entry: date and start/end clock fields, string forms of begin, end and
 * work date, plus campus and work type.
 */
package com.galralin.app.entity

import java.util.Calendar

/**
 * Defaults are read from the current time at each construction, so end equals start until set, and
 * month uses Calendar's zero-based numbering.
 */
data class StaffHourTime(
    var year: Int = Calendar.getInstance().get(Calendar.YEAR),
    var month: Int = Calendar.getInstance().get(Calendar.MONTH),
    var day: Int = Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
    var startHour: Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
    var startMinute: Int = Calendar.getInstance().get(Calendar.MINUTE),
    var endHour: Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
    var endMinute: Int = Calendar.getInstance().get(Calendar.MINUTE),
    var beginTime: String = "",
    var endTime: String = "",
    var workDate: String = "",
    var campusId: String = "",
    var consumerTime: String = "",
    var workType: WorkType? = null
)
