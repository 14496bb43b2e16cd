/*
 * Carries a work-hour entry with numeric campus and work type and string times.
 */
package com.galralin.app.entity

data class SubmitHourNewEntity(
    val campusId: Int,
    val beginTime: String,
    val endTime: String,
    val workDate: String,
    val workType: Int
)
