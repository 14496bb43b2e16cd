package com.galralin.app.entity

enum class WorkType(val text: String,val type: Int,var isSelected: Boolean = false) {
    Admin("Admin"  ,   1),
    Teaching("Teaching",2),
    Training("Training",3),
    Covered("Covered"  ,4)
}
