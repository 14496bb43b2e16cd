package com.galralin.app.ui.activity

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.lxj.easyadapter.ViewHolder
import com.lxj.xpopup.XPopup
import com.galralin.app.R
import com.galralin.app.entity.HourEntity
import com.galralin.app.ui.popup.FilterCampusPopup

/**
 * Row handlers of the weekly hours list (item_add_hours), shared by the hours screens.
 */
fun amTopCampusClick(context: Context, view: TextView, t: HourEntity) = campusClick(context, view, t, 0)
/**
 * The slot numbers index the list in campusClick: 0 am top, 1 am down, 2 pm top, 3 pm down.
 * Changing one order means changing the other.
 */
fun amDownCampusClick(context: Context, view: TextView, t: HourEntity) = campusClick(context, view, t, 1)
fun pmTopCampusClick(context: Context, view: TextView, t: HourEntity) = campusClick(context, view, t, 2)
fun pmDownCampusClick(context: Context, view: TextView, t: HourEntity) = campusClick(context, view, t, 3)

// Opens the campus filter on the slot's current campus; the pick goes to that slot.
private fun campusClick(context: Context, view: TextView, t: HourEntity, slot: Int): (View) -> Unit = {
    val current = listOf(t.amTopCampusId, t.amDownCampusId, t.pmTopCampusId, t.pmDownCampusId)[slot]
    XPopup.Builder(context).atView(it)
        .asCustom(FilterCampusPopup(context, current, onSelect = CampusSelectedListener(t, view, slot))).show()
}

// A slot counts as filled unless its text is "0", "00" or "00:00", the value the delete buttons write.
private fun filled(hour: String) = hour != "0" && hour != "00" && hour != "00:00"

/**
 * Only afterTextChanged acts, once per edit, with the whole text. A null Editable reaches onText
 * as the text "null", which counts as filled.
 */
private fun hourWatcher(onText: (String) -> Unit): TextWatcher = object : TextWatcher {
    override fun afterTextChanged(s: Editable?) = onText(s.toString())
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

// A recycled row still holds the watchers of the day it showed before; they are dropped before its
// fields are written, so that day's hours are not overwritten with this day's.
fun ViewHolder.dropHourWatchers() =
    listOf(R.id.et_hours_top_am, R.id.et_hours_down_am, R.id.et_hours_top_pm, R.id.et_hours_down_pm)
        .map { getView<TextView>(it) }.forEach { view -> (view.tag as? TextWatcher)?.let(view::removeTextChangedListener) }

/**
 * The tag keeps the watcher so dropHourWatchers can find and remove it. Only the last one is kept,
 * so a second call without dropping leaves the first one attached but unreachable.
 */
fun TextView.watchHours(watcher: TextWatcher) = addTextChangedListener(watcher).also { tag = watcher }

// Each watcher sets its own slot's flag and may also set the other slot of the same half day.
fun amTopHourWatcher(t: HourEntity) = hourWatcher {
    t.amTopHour = it
    t.isHaveAmTop = filled(it)
    // Filling this slot while the other slot holds an hour marks both. For example, top "09:00"
    // and down "10:00" give both flags true. Clearing a slot never clears the other slot's flag.
    if (t.isHaveAmTop && filled(t.amDownHour)) t.isHaveAmDown = true
}

fun amDownHourWatcher(t: HourEntity) = hourWatcher {
    t.amDownHour = it
    t.isHaveAmDown = filled(it)
    if (t.isHaveAmDown && filled(t.amTopHour)) t.isHaveAmTop = true
}

fun pmTopHourWatcher(t: HourEntity) = hourWatcher {
    t.pmTopHour = it
    t.isHavePmTop = filled(it)
    if (t.isHavePmTop && filled(t.pmDownHour)) t.isHavePmDown = true
}

fun pmDownHourWatcher(t: HourEntity) = hourWatcher {
    t.pmDownHour = it
    t.isHavePmDown = filled(it)
    if (t.isHavePmDown && filled(t.pmTopHour)) t.isHavePmTop = true
}

// Deleting resets both hours to "00:00" and clears the flags before the fields are rewritten.
fun deleteAmClick(t: HourEntity, holder: ViewHolder): (View) -> Unit = {
    if (t.isAddAm) {
        t.isAddAm = false
        t.amTopHour = "00:00"
        t.amDownHour = "00:00"
        t.isHaveAmTop = false
        t.isHaveAmDown = false
        holder.getView<View>(R.id.ll_bottom_am).gone()
        // If this row's watchers are attached, these writes reach them. They store the same
        // "00:00" and keep both flags false, so the order above stays consistent.
        holder.getView<TextView>(R.id.et_hours_top_am).text = "00:00"
        holder.getView<TextView>(R.id.et_hours_down_am).text = "00:00"
    }
}

/**
 * Only shows the afternoon rows. Their hours are whatever the entity holds, which is "00:00" after
 * a delete.
 */
fun addPmClick(t: HourEntity, holder: ViewHolder): (View) -> Unit = {
    if (!t.isAddPm) {
        t.isAddPm = true
        holder.getView<View>(R.id.ll_bottom_pm).visible()
    }
}

/**
 * The afternoon version of deleteAmClick. It does nothing when no afternoon block was added.
 */
fun deletePmClick(t: HourEntity, holder: ViewHolder): (View) -> Unit = {
    if (t.isAddPm) {
        t.isAddPm = false
        t.pmTopHour = "00:00"
        t.pmDownHour = "00:00"
        t.isHavePmTop = false
        t.isHavePmDown = false
        holder.getView<View>(R.id.ll_bottom_pm).gone()
        holder.getView<TextView>(R.id.et_hours_top_pm).text = "00:00"
        holder.getView<TextView>(R.id.et_hours_down_pm).text = "00:00"
    }
}
