/*
 * Immutable record linking one requirement's id and text to a student level, with an integer
 * state.
 */
package com.galralin.app.entity

data class SysStudentLevelItem(val levelRequirementsId: String, val requirementsContent: String, val state: Int, val studentLevelId: String)
