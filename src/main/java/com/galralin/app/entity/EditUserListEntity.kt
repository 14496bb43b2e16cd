/*
 * List item whose isSelected is the only mutable field and takes part in equals and hashCode.
 */
package com.galralin.app.entity

data class EditUserListEntity (
    val title:String,
    val id:String="",
    var isSelected:Boolean=false
)
