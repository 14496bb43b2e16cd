/*
 * Shows a campus list in a partial-shadow popup, lets the user tick one row, and passes the chosen
 * campus id to onSelect when the confirm button closes the popup. onCreate copies the campus list
 * and can put an "all" entry first. It then marks the preselected row and binds the list to the
 * RecyclerView. The mutable id property is the shared state: it starts as the preselection, each
 * row tap overwrites it, and the confirm handler reads it.
 */
package com.galralin.app.ui.popup

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.deepCopy
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.easyadapter.EasyAdapter
import com.lxj.xpopup.impl.PartShadowPopupView
import com.galralin.app.R
import com.galralin.app.entity.CampusEntity
import com.galralin.app.tools.CommonUtils

/**
 * 描述：校区筛选
 */
class FilterCampusPopup(
    context: Context,
    var id: String, var isHasAll:Boolean =false,
    private val onSelect: (campusID: String) -> Unit) : PartShadowPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.popup_filter_item
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate() {
        super.onCreate()
        // 深拷贝校区列表，避免修改全局数据的选中状态
        val list = CommonUtils.getCampusList()?.deepCopy() as? MutableList<CampusEntity>
        // The "all" entry has an empty id, so an empty id both preselects it and is what onSelect
        // reports for "all".
        if(isHasAll){
            list?.add(0, CampusEntity("",CommonUtils.all,true))
        }
        // With an empty id the first row is marked and id takes its id, so confirming without a
        // tap reports that row.
        if(id.isEmpty()) list?.get(0)?.isSelected = true
        id = id.ifEmpty {
            list?.get(0)?.id?:""
        }
        list?.find { it.id == id  }?.isSelected = true
        findViewById<RecyclerView>(R.id.recyclerView).bindData<CampusEntity>(
            list ?: arrayListOf(),
            R.layout.item_select_popup
        ) { holder, t, position ->
                holder.getView<TextView>(R.id.tv_content).text = t.campusName
                holder.getView<TextView>(R.id.tv_content).isSelected = t.isSelected
                holder.getView<View>(R.id.iv_select).visibility =
                    if (t.isSelected) VISIBLE else GONE

                // A tap clears every row's flag, marks the tapped row, records its id, then
                // rebinds all rows so only one check mark shows.
                holder.itemView.click {
                    (findViewById<RecyclerView>(R.id.recyclerView).adapter as EasyAdapter<*>).data.forEach { campusEntity ->
                        (campusEntity as CampusEntity).isSelected = false
                    }
                    t.isSelected = true
                    this@FilterCampusPopup.id = t.id?:""
                    findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemRangeChanged(
                        0, (findViewById<RecyclerView>(R.id.recyclerView).adapter as EasyAdapter<*>).data.size)
                }

            }
        // onSelect is handed to dismissWith, so it runs as the popup closes, with whatever id
        // holds then.
        findViewById<ShapeTextView>(R.id.stv_confirm).click {
            dismissWith {
                onSelect.invoke(id)
            }
        }

    }

}
