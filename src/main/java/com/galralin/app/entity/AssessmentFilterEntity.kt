/*
 * Groups a list of assessment children under a titled filter type.
 */
package com.galralin.app.entity

data class AssessmentFilterEntity(
    val title: String,
    val type: AssessType,
    val list: List<AssessmentChild>
)
