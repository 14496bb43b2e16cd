/*
 * Shows a drop-down, single-choice list of time frames taken from CommonUtils, with an "all" row
 * of type -1 put first, and reports the chosen type when confirmed. onCreate copies the list,
 * marks the row whose type equals `time` and binds the rows. A row click clears every flag, marks
 * that row and writes its type back into `time`. The confirm button reads `time` and passes it to
 * onSelect.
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
import com.galralin.app.entity.TimeFrameEntity
import com.galralin.app.tools.CommonUtils
import kotlinx.android.synthetic.main.popup_filter_item.view.*

class FilterTimeFramePopup(
        context: Context, var time: Int?,
        val onSelect: (Int) -> Unit) : PartShadowPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        val timeFrameList = CommonUtils.getTimeFrameList().toJson()
        // deep copy so the shared list is not modified
        val items: MutableList<TimeFrameEntity> = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                .fromJson(timeFrameList, object : TypeToken<List<TimeFrameEntity>>() {}.type)
        // If time is null or matches no type, select stays null and the "all" row is marked
        // instead; for example, time = 7 with no type 7 preselects "all".
        val select = items.find { it.type == time }
        val noSelect = select == null
        // The "all" row is added after the search, so an initial time of -1 never matches it
        // through find, but it still ends up selected through noSelect.
        items.add(0, TimeFrameEntity(-1, AndroidKTX.context.string(R.string.title_all)))
        if (noSelect) items[0].isSelected = true
        else select?.isSelected = true

        with(recyclerView) {
            bindData(items, R.layout.item_select_popup) { holder, t, _ ->
                with(holder.getView<TextView>(com.lxj.xpopupext.R.id.tv_content)) {
                    text = t.name
                    isSelected = t.isSelected
                }
                holder.getView<View>(R.id.iv_select).visibility =
                        if (t.isSelected) View.VISIBLE else View.GONE
                holder.itemView.click {
                    recyclerView.apply {
                        (adapter as EasyAdapter<*>).data.forEach { (it as TimeFrameEntity).isSelected = false } //复位，在选择单个的情况下
                        t.isSelected = true
                        // Storing the type in the popup's `time` field lets the confirm click see
                        // the latest pick; clicking "all" stores -1.
                        time = t.type
                        // The whole range is refreshed because the previously marked row can be at
                        // any position.
                        adapter?.notifyItemRangeChanged(0, (adapter as EasyAdapter<*>).data.size)
                    }
                }
            }
        }

        // A null time with no click made is reported as -1, the same value the "all" row carries.
        stv_confirm.apply { click { dismissWith { onSelect(time ?: -1) } } }
    }

    override fun getImplLayoutId(): Int = R.layout.popup_filter_item
}
