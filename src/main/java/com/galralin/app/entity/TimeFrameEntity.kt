package com.galralin.app.entity

class TimeFrameEntity(val type: Int, val name: String, var isSelected: Boolean = false)
