package com.galralin.app.entity

/**
 *Describe:消息体
 */
data class MessageEntity(
    val messageTitle: String?,
    val messageContent: String?,
    val createTime: String?,
    val imgPath: String?,
    val id: String?
)
