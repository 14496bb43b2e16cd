/*
 * Centered popup that collects a comment: cancel only dismisses, while confirm checks the input
 * field and, when it holds text, dismisses and then passes that text to the constructor's
 * callback.
 */
package com.galralin.app.ui.popup

import android.content.Context
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.widget.ShapeEditText
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.xpopup.core.CenterPopupView
import com.galralin.app.R

class AddCommentPopup(context: Context, val onComment: (String) -> Unit) :
    CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_add_comment
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ShapeTextView>(R.id.tv_cancel).click {
            dismiss()
        }

        findViewById<ShapeTextView>(R.id.tv_confirm).click {
            // Null or empty input shows a toast and keeps the popup open without calling the
            // callback.
            if (findViewById<ShapeEditText>(R.id.et_comment).text.isNullOrEmpty()) {
                toast("\u8bf7\u8f93\u5165\u5907\u6ce8\u5185\u5bb9")
                return@click
            }
            // The callback runs once dismissal completes, reading the field's text at that point.
            dismissWith {
                onComment.invoke(findViewById<ShapeEditText>(R.id.et_comment).text.toString())
            }
        }
    }

}
