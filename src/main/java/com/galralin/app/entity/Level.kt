/*
 * Carries a level's id, name and value, each of them nullable.
 */
package com.galralin.app.entity

data class Level(
    val id: Int?,
    val levelName: String?,
    val levelValue: String?
)
