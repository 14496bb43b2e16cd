/*
 * Campus id and name with a mutable selection flag that starts false.
 */
package com.galralin.app.entity

class CampusEntity(
    val id: String?,//主键
    val campusName: String?,//校区名称
    var isSelected: Boolean = false
)
