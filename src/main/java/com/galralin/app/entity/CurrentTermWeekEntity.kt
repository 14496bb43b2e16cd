/*
 * Immutable value for a term's current week and class counts; every field is non-null.
 */
package com.galralin.app.entity

data class CurrentTermWeekEntity(
    val countClass: Int,
    val countClassStudent: Int,
    val currWeekNum: Int,
    val endDay: String,
    val id: String,
    val termName: String,
    val termSubType: Int,
    val termType: Int,
    val termYear: Int
)
