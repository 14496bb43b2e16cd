/*
 * Centered confirmation dialog that shows a title above a read-only list of absence entries, one
 * row per AbsentClassInfo displaying its info text. Cancel only closes it. Confirm closes it and
 * calls onConfirm once dismissal finishes.
 */
package com.galralin.app.ui.popup

import android.content.Context
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.xpopup.core.CenterPopupView
import com.galralin.app.R
import com.galralin.app.entity.AbsentClassInfo
import kotlinx.android.synthetic.main.popup_confirm_absent.view.*

class ConfirmAbsentPopup(
    context: Context,
    val title: String,
    val list: List<AbsentClassInfo>,
    private val onConfirm: () -> Unit,
) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.popup_confirm_absent

    override fun onCreate() {
        super.onCreate()
        tv_all.text = title
        tv_cancel.click {
            dismiss()
        }
        // The transparent divider works as a gap between rows: 10dp on tablets, otherwise 10 pt
        // through screen adaptation.
        recyclerView.divider(
            color(R.color.trans),
            if(DeviceUtils.isTablet()) ConvertUtils.dp2px(10f) else AdaptScreenUtils.pt2Px(10f)
        ).bindData(
            list,
            R.layout.item_absent_popup
        ) { holder, item, _ ->
            holder.setText(R.id.tv_content, item.info)
        }
        tv_confirm.click {
            dismissWith{
                this.onConfirm.invoke()
            }
        }
    }
}
