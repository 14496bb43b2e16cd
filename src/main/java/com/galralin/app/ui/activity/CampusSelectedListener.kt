package com.galralin.app.ui.activity

import android.widget.TextView

import com.galralin.app.entity.HourEntity
import com.galralin.app.tools.CommonUtils

/**
 * Receives the picked campus id and writes it to one slot of the given day: 0 morning top (the
 * default), 1 morning down, 2 afternoon top, 3 afternoon down.
 */
internal class CampusSelectedListener(
    private val t: HourEntity, private val view: TextView, private val slot: Int = 0
) : Function1<String, Unit> {
    override fun invoke(id: String) {
        // The name is looked up from the stored id and used for both the label and the entity, so
        // they match.
        val name = CommonUtils.getCampusName(id)
        view.text = name
        when (slot) {
            0 -> { t.amTopCampusId = id; t.amTopCampusName = name }
            1 -> { t.amDownCampusId = id; t.amDownCampusName = name }
            2 -> { t.pmTopCampusId = id; t.pmTopCampusName = name }
            else -> { t.pmDownCampusId = id; t.pmDownCampusName = name }
        }
    }
}
