/*
 * Work-entry record; every field is nullable without a default, so callers pass each one, even as
 * null.
 */
package com.galralin.app.entity

data class Detail(
    val beginTime: String?,
    val campusId: Int?,
    val campusName: String?,
    val employeeId: Int?,
    val endTime: String?,
    val id: Int?,
    val totalHours: Int?,
    val weekDay: Int?,
    val workDate: String?,
    val workId: Int?,
    val workType: Int?
)
