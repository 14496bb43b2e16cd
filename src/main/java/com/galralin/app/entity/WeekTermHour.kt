package com.galralin.app.entity

data class WeekTermHour(val fullYearReportHour: Int, val fullYearWorkHour: Int, val lastWeekReportHour: Int
                        , val termReportHour: Int,
                        val termWorkHour: Int)
