/*
 * Links a cover image string to a class id, with a sort number.
 */
package com.galralin.app.entity

data class ClassCover(
    val classId: Int?,
    val coverImg: String?,
    val id: Int?,
    val sort: Int?
)
