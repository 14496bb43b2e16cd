/*
 * Evaluation video record; every field is nullable and has no default.
 */
package com.galralin.app.entity

data class EvalVideo(
    val arrivalTime: String?,
    val campusId: Int?,
    val evalType: Int?,
    val evalVideo: String?,
    val id: Int?,
    val studentId: Int?
)
