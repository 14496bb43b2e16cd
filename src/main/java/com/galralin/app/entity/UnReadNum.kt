package com.galralin.app.entity

data class UnReadNum(val unReadCount: Int?)
