/*
 * Represents a named option with an id whose mutable isSelected flag starts false.
 */
package com.galralin.app.entity

data class AssessmentChild(val name: String, val id:String,var isSelected:Boolean = false)
