/*
 * Carries one nullable count, monthAskOffDay, as a plain data holder.
 */
package com.galralin.app.entity

data class AbsentDaysEntity(
    val monthAskOffDay: Int?
)
