/*
 * Carries a reported work-hour entry for a campus, time frame and weekday.
 */
package com.galralin.app.entity

data class SubmitHourEntity(
    val campusId: String,
    val reportManhour: String,
    val timeFrame: Int,
    val weekDay: Int
)
