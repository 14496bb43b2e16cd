/*
 * Pairs one student level record with an optional list of level items.
 */
package com.galralin.app.entity

data class SubmitAccessEntity (
    val sysStudentLevel: SysStudentLevel,
    val sysStudentLevelItem: List<SysStudentLevelItem>?
)
