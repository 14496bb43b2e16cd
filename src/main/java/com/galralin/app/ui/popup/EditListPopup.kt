/*
 * Centered dialog that lists EditUserListEntity rows by title, each with a selection marker, in
 * single- or multi-select mode. Taps write isSelected straight onto the passed entities, so flags
 * toggled before cancel stay changed. Confirm passes that same list to onResult after closing.
 */
package com.galralin.app.ui.popup

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.xpopup.core.CenterPopupView
import com.galralin.app.R
import com.galralin.app.entity.EditUserListEntity
import kotlinx.android.synthetic.main.popup_select_list.view.*

class EditListPopup(
    context: Context,
    private val title: String,
    private val isMulti: Boolean = false,
    private val list: List<EditUserListEntity>,
    private val onResult: (list: List<EditUserListEntity>) -> Unit,
) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.popup_select_list

    override fun onCreate() {
        super.onCreate()
        tv_title.text = title
        tv_cancel.click {
            dismiss()
        }
        tv_confirm.click {
            dismissWith {
                onResult.invoke(list)
            }
        }

        // The transparent divider works as a gap between rows: 20dp on tablets, otherwise 20 pt
        // adapted.
        recyclerView.divider(
            color(R.color.trans),
            if(DeviceUtils.isTablet()) ConvertUtils.dp2px(20f) else AdaptScreenUtils.pt2Px(20f)
        ).bindData(list, R.layout.item_select, { holder, item, _, _ ->
            // Partial refresh only updates the selection state
            holder.getView<View>(R.id.iv_select).isSelected = item.isSelected
        }, { holder, item, _ ->
            holder.setText(R.id.tv_title, item.title)
                .getView<View>(R.id.iv_select).isSelected = item.isSelected
            holder.itemView.click{
                // Multi mode toggles only this row. Single mode marks the tapped item and clears
                // every item whose title differs.
                if(isMulti){
                    item.isSelected = !item.isSelected
                }else{
                    list.forEach {
                        if(it.title == item.title){
                            item.isSelected = true
                        }else{
                            it.isSelected = false
                        }
                    }
                }
                // Every row is re-bound because, in single mode, any row may have changed. The
                // refresh payload sends each row to the partial binder above, so only the marker
                // is redrawn.
                findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemRangeChanged(0,list.size,"refresh")
            }
        })
    }
}
