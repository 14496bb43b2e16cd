/*
 * A level requirement whose mutable isSelected flag, false by default, tracks whether it is
 * selected.
 */
package com.galralin.app.entity

data class LevelRequirement(
    val id: String,
    val isDeleted: Int,
    val levelId: Int,
    val requirementsContent: String,
    var isSelected: Boolean = false,
)
