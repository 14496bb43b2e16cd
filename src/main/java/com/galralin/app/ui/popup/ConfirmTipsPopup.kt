/*
 * Centered dialog with a title and a message asking the user to confirm; cancel only closes it,
 * while confirm closes it and then runs onConfirm.
 */
package com.galralin.app.ui.popup

import android.content.Context
import com.lxj.androidktx.core.click
import com.lxj.xpopup.core.CenterPopupView
import com.galralin.app.R
import kotlinx.android.synthetic.main.popup_confirm_tips.view.*

class ConfirmTipsPopup(
    context: Context,
    val title: String,
    val content: String,
    private val onConfirm: () -> Unit,
) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.popup_confirm_tips

    override fun onCreate() {
        super.onCreate()
        tv_all.text = title
        tv_cancel.click {
            dismiss()
        }
        tv_content.text = content
        tv_confirm.click {
            // onConfirm runs only after the popup has finished closing.
            dismissWith {
                this.onConfirm.invoke()
            }
        }
    }
}
