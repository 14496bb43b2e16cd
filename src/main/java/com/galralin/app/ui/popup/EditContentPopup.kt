/*
 * Centered dialog for editing one text value: the field starts with content, and on confirm the
 * edited text goes to onContent; cancel discards the edit.
 */
package com.galralin.app.ui.popup

import android.content.Context
import com.lxj.androidktx.core.click
import com.lxj.xpopup.core.CenterPopupView
import com.galralin.app.R
import kotlinx.android.synthetic.main.popup_edit_content.view.*

class EditContentPopup(
    context: Context,
    val title: String,
    val content: String?,
    private val onContent: (String) -> Unit,
) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.popup_edit_content

    override fun onCreate() {
        super.onCreate()
        tv_all.text = title
        tv_cancel.click {
            dismiss()
        }
        // A null content leaves the field empty.
        et_content.setText(content)
        tv_confirm.click {
            dismissWith {
                onContent.invoke(et_content.text.toString())
            }
        }
    }
}
