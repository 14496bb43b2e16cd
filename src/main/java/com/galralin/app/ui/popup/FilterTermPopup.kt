/*
 * Shows the term list in a partial-shadow popup and passes the id of the ticked term to onSelect
 * when the confirm button closes it. The list is a deep copy, so isUserSelected flags set here
 * stay local to this popup. The mutable id property carries the selection: it starts as the given
 * id, each row tap replaces it, and the confirm handler reads it.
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
import com.galralin.app.entity.TermsEntity
import com.galralin.app.tools.CommonUtils
import java.util.Calendar

/**
 * 描述：学期筛选
 */
class FilterTermPopup(context: Context, var id:String, val isAddYear:Boolean=false, val onSelect: (id:String) -> Unit) : PartShadowPopupView(context) {
    override fun getImplLayoutId() = R.layout.popup_filter_item
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate() {
        super.onCreate()
        val list = CommonUtils.getTermList()?.deepCopy()
        // With an empty id the first row is highlighted but id stays empty, so confirming without
        // a tap passes "" to onSelect.
        if(id.isEmpty()) list?.get(0)?.isUserSelected = true
        list?.find { it.id == id  }?.isUserSelected = true
        // When isAddYear is true, the device's current year is appended to each term name at bind
        // time, changing only the shown text, never the id.
        findViewById<RecyclerView>(R.id.recyclerView).bindData<TermsEntity>(
            list ?: arrayListOf(),
            R.layout.item_select_popup
        ) { holder, t, position ->
                holder.getView<TextView>(R.id.tv_content).text =
                    if(isAddYear) t.termName+" "+Calendar.getInstance().get(Calendar.YEAR) else t.termName
                holder.getView<TextView>(R.id.tv_content).isSelected = t.isUserSelected
                holder.getView<View>(R.id.iv_select).visibility =
                    if (t.isUserSelected) VISIBLE else GONE
                // A tap clears every flag, marks this row, stores its id (null becomes ""), and
                // rebinds every row so one check mark remains.
                holder.itemView.click {
                    (findViewById<RecyclerView>(R.id.recyclerView).adapter as EasyAdapter<*>).data.forEach { termsEntity ->
                        (termsEntity as TermsEntity).isUserSelected = false
                    }
                    t.isUserSelected = true
                    this@FilterTermPopup.id = t.id?:""
                    findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemRangeChanged(
                        0, (findViewById<RecyclerView>(R.id.recyclerView).adapter as EasyAdapter<*>).data.size)
                }

            }
        // onSelect runs inside dismissWith, so it fires as the popup closes.
        findViewById<ShapeTextView>(R.id.stv_confirm).click {
            dismissWith {
                onSelect.invoke(id)
            }
        }
    }
}
