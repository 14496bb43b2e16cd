package com.galralin.app.ui.activity

import android.widget.TextView

import com.galralin.app.entity.HourEntity
import com.galralin.app.tools.CommonUtils

/**
 * Receives the picked campus id and writes it only to the morning top slot of the given day.
 */
internal class CampusSelectedListener(
    private val t: HourEntity, private val view: TextView
) : Function1<String, Unit> {
    override fun invoke(id: String) {
        t.amTopCampusId = id
        // The name is looked up from the stored id and used for both the label and the entity, so
        // they match.
        view.text = CommonUtils.getCampusName(t.amTopCampusId)
        t.amTopCampusName = CommonUtils.getCampusName(t.amTopCampusId)
    }
}
