/*
 * Shows a drop-down, multi-choice weekday filter built from CommonUtils.getWeekList(), with an
 * "all" row of type -1 put first. onCreate copies the list and preselects each day in weekDays, or
 * "all" when weekDays is empty. A click on a day toggles that day and unmarks "all". A click on
 * "all" unmarks every day. The confirm button rewrites weekDays in place from the marked days and
 * passes that same list to onSelect.
 */
package com.galralin.app.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.toJson
import com.lxj.easyadapter.EasyAdapter
import com.lxj.xpopup.impl.PartShadowPopupView
import com.galralin.app.R
import com.galralin.app.entity.WeekEntity
import com.galralin.app.tools.CommonUtils
import kotlinx.android.synthetic.main.popup_filter_item.view.*

class FilterWeekPopup(
        context: Context, var weekDays: MutableList<Int>,
        val onSelect: (MutableList<Int>) -> Unit) : PartShadowPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        val weekListJson = CommonUtils.getWeekList().toJson() //需要重新new 一个
        val items: MutableList<WeekEntity> = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                .fromJson(weekListJson, object : TypeToken<List<WeekEntity>>() {}.type)
        items.add(0, WeekEntity(-1, AndroidKTX.context.string(R.string.title_all)))

        // An empty weekDays stands for no filter; values that match no type are skipped.
        if (weekDays.isEmpty()) items[0].isUserSelected = true
        else weekDays.forEach { index -> items.find { it.type == index }?.isUserSelected = true }

        with(recyclerView) {
            bindData(items, R.layout.item_select_popup) { holder, t, _ ->
                with(holder.getView<TextView>(com.lxj.xpopupext.R.id.tv_content)) {
                    text = t.week
                    isSelected = t.isUserSelected
                }
                holder.getView<View>(R.id.iv_select).visibility =
                        if (t.isUserSelected) View.VISIBLE else View.GONE
                holder.itemView.click {
                    //如果所有就是唯一选择
                    if (t.type != -1) {
                        items.find { it.type == -1 }?.isUserSelected = false //点击其他的防止选则所有
                        // This is a toggle, so unmarking the last marked day leaves no row marked;
                        // for example, with weekDays [1], a click on day 1 leaves nothing marked,
                        // and confirming then gives an empty list.
                        t.isUserSelected = !t.isUserSelected
                    } else {
                        items.apply { forEach { it.isUserSelected = false } } //复位，在选择单个的情况下
                        // "all" is set rather than toggled, so a second click on it keeps it
                        // marked.
                        t.isUserSelected = true
                    }
                    // Refreshes every row, since the "all" row and the clicked row can both
                    // change.
                    adapter?.notifyItemRangeChanged(0, (adapter as EasyAdapter<*>).data.size)
                }
            }
        }

        stv_confirm.apply {
            click {
                // weekDays is the list the caller passed in, so clearing and refilling it changes
                // the caller's list; onSelect then gets that same object.
                weekDays.clear()
                items.apply {
                    // The -1 row is never added, so choosing "all" yields an empty list, which the
                    // next opening shows as "all" again.
                    forEach { if (it.type != -1 && it.isUserSelected) weekDays.add(it.type) }
                }
                dismissWith { onSelect(weekDays) }
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.popup_filter_item
}
