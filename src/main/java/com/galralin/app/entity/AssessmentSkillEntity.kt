/*
 * Carries a student's campus, level and level requirements for a skill assessment, with no logic
 * of its own.
 */
package com.galralin.app.entity

data class AssessmentSkillEntity(
    val avatar: String,
    val campusId: Int,
    val campusName: String,
    val firstName: String,
    val level: Level,
    val levelRequirements: List<LevelRequirement>,
    val sex: Int,
    val surname: String
)
