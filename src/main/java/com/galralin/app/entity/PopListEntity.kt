package com.galralin.app.entity

/**
 *Describe:弹窗列表条目实体
 */
data class PopListEntity(
    val campusName: String,//名称
    val id: String,//id
    var isSelect: Boolean = false
)
