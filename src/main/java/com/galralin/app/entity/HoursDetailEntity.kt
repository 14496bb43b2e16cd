/*
 * Holds one employee's hours record and turns its detail rows into StaffHourTime items. transList
 * parses each row's date and clock strings, and any missing or unparsable part takes its value
 * from the current clock. It then calls calculateHour for the duration text and getWorkType to
 * match the numeric type against Tool.workList.
 */
package com.galralin.app.entity

import com.galralin.app.tools.Tool
import java.util.Calendar

data class HoursDetailEntity(
    val createTime: String?,
    val detailList: List<Detail>?,
    val employeeId: Int?,
    val employeeName: String?,
    val id: Int?,
    val reason: String?,
    val status: Int?,
    val total: Int?
){
    fun transList():List<StaffHourTime>{
        val list = mutableListOf<StaffHourTime>()
        detailList.orEmpty().forEach {
            val start = it.beginTime?.split(":")
            val end = it.endTime?.split(":")
            val date = it.workDate?.split("-")
            var year = Calendar.getInstance().get(Calendar.YEAR)
            var month = Calendar.getInstance().get(Calendar.MONTH)
            var day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            var presentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            var presentMinute = Calendar.getInstance().get(Calendar.MINUTE)
            date?.getOrNull(0)?.toIntOrNull()?.let { year = it }
            (date?.size ?: 0).let {
                // With two or more date parts the month is the parsed value less one, as the date
                // picker counts months from 0; an unparsable month keeps the current month.
                if (it > 1) month = date?.getOrNull(1)?.toIntOrNull()?.minus(1) ?: month
            }
            date?.getOrNull(2)?.toIntOrNull()?.let { day = it }
            // Start values fall back to the current time before the end values overwrite it
            val startHour = start?.getOrNull(0)?.toIntOrNull() ?: presentHour
            val startMinute = start?.getOrNull(1)?.toIntOrNull() ?: presentMinute
            // The end time reuses presentHour and presentMinute, so a missing end part takes the
            // current time.
            end?.getOrNull(0)?.toIntOrNull()?.let { presentHour = it }
            end?.getOrNull(1)?.toIntOrNull()?.let { presentMinute = it }
            val staffHourTime = StaffHourTime(
                year,
                month,
                day,
                startHour,
                startMinute,
                presentHour,
                presentMinute,
                it.beginTime ?: "",
                it.endTime ?: "",
                it.workDate ?: "",
                it.campusId?.toString().orEmpty(),
                workType = getWorkType(it.workType)
            )
            // consumerTime is set after construction because it is worked out from the built
            // item's parsed fields.
            staffHourTime.consumerTime = calculateHour(staffHourTime)
            list.add(staffHourTime)
        }
        return list
    }

    /**
     * Returns the span from start to end as HH:MM, borrowing an hour when the end minute is
     * smaller. For example, 9:45 to 11:20 gives hours 2, then 1, and minutes 80 less 45, so 01:35.
     * The result is empty unless both raw time strings are non-empty.
     */
    private fun calculateHour(staffHourTime: StaffHourTime): String {
        if (staffHourTime.beginTime.isNotEmpty() && staffHourTime.endTime.isNotEmpty()){
            var hours:Int = staffHourTime.endHour - staffHourTime.startHour
            var minutes:Int = staffHourTime.endMinute
            if (minutes < staffHourTime.startMinute){
                hours --
                minutes += 60
            }
            minutes -= staffHourTime.startMinute
            return String.format("%02d:%02d", hours, minutes)
        }else{
            return ""
        }
    }

    /**
     * Returns the first Tool.workList entry whose type equals the given code; a null code or no
     * match falls back to WorkType.Admin.
     */
    private fun getWorkType(type:Int?): WorkType {
        Tool.workList.forEach {
            if(type != null && it.type == type) {
                return it
            }
        }
        return WorkType.Admin
    }
}
