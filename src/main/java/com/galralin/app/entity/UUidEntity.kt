package com.galralin.app.entity

data class UUidEntity(
    val uuid: String
)
