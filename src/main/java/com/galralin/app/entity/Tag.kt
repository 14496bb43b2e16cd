package com.galralin.app.entity

data class Tag(
    val id: Int?,
    val tagName: String?
)
