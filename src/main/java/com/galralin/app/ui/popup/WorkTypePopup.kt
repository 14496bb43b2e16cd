/*
 * Shows a bottom sheet listing WorkType items for single selection and hands the chosen item to
 * onConfirm. onCreate wires cancel, picks the first preselected item as the starting choice, binds
 * rows whose tap moves the selection, and makes confirm require a choice. The selection is kept as
 * isSelected flags on the WorkType objects themselves, mirrored in mWorkType.
 */
package com.galralin.app.ui.popup

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.easyadapter.EasyAdapter
import com.lxj.xpopup.core.BottomPopupView
import com.galralin.app.R
import com.galralin.app.entity.WorkType

@SuppressLint("ViewConstructor")
class WorkTypePopup(context: Context, val list: List<WorkType>, private val onConfirm: (WorkType) -> Unit) :
    BottomPopupView(context) {
    /**
     * Current choice; stays null until an item arrives preselected or is tapped, and confirm
     * refuses while it is null.
     */
    var mWorkType: WorkType? = null
    override fun onCreate() {
        super.onCreate()
        findViewById<ShapeTextView>(R.id.tv_cancel).click {
            dismiss()
        }
        // If several items arrive selected, only the first becomes mWorkType, though all render as
        // selected until a tap clears them.
        mWorkType = list.firstOrNull { it.isSelected }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            divider(this@WorkTypePopup.color(R.color.trans),
                if (DeviceUtils.isTablet()) ConvertUtils.dp2px(10f) else AdaptScreenUtils.pt2Px(10f))
            bindData(list, R.layout.item_select_popup) { holder, t, i ->
                holder.getView<TextView>(com.lxj.xpopupext.R.id.tv_content).apply {
                    text = t.text
                    isSelected = t.isSelected
                }
                holder.getView<View>(R.id.iv_select).isVisible = t.isSelected
                holder.itemView.click {
                    // Single selection: clear every item, then mark the tapped one
                    (this@WorkTypePopup.findViewById<RecyclerView>(R.id.recyclerView).adapter as EasyAdapter<*>).data.forEach {
                        (it as WorkType).isSelected = false
                    }
                    t.isSelected = true
                    mWorkType = t
                    // Redraws every row, e.g. rows 0 to 3 for four items, so the old check mark
                    // disappears and the new one shows.
                    this@WorkTypePopup.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemRangeChanged(
                        0,
                        (this@WorkTypePopup.findViewById<RecyclerView>(R.id.recyclerView).adapter as EasyAdapter<*>).data.size
                    )
                }
            }
        }
        findViewById<ShapeTextView>(R.id.tv_confirm).click {
            if (mWorkType == null) {
                toast("Please selected WorkType")
                return@click
            }
            // onConfirm runs only once the dismiss animation ends.
            dismissWith {
                onConfirm(mWorkType!!)
            }
        }
    }

    /**
     * This layout must provide tv_cancel, recyclerView and tv_confirm, which onCreate looks up.
     */
    override fun getImplLayoutId(): Int = R.layout.popup_work_type
}
