package com.galralin.app.entity

import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.string
import com.galralin.app.R

data class WeekEntity(val type: Int, val week: String, val isSelected: Int? = null, val weekNum: Int? = null, var isUserSelected: Boolean = false) {

    fun isSelectedFlag():Boolean {
        if(isSelected != null) {
            return isSelected == 1
        } else {
            return false
        }
    }

    val name: String get() {
        return AndroidKTX.context.string(R.string.week,weekNum)
    }

}
