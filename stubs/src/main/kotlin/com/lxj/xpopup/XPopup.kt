// Stand-in for XPopup's entry point: XPopup.Builder with the options the app uses.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.impl.LoadingPopupView

class XPopup {
    class Builder(private val context: Context) {
        private var dismissOnTouchOutside = true
        private var atView: View? = null

        fun animationDuration(duration: Int) = this // no animations in the stand-in
        fun dismissOnTouchOutside(value: Boolean) = apply { dismissOnTouchOutside = value }
        fun atView(view: View) = apply { atView = view }
        /**
         * Ignored here, like the next flag; XPopup uses them to focus an EditText and open the
         * soft keyboard on show.
         */
        fun autoFocusEditText(value: Boolean) = this
        fun autoOpenSoftInput(value: Boolean) = this

        fun <T : BasePopupView> asCustom(popup: T): T = popup.also {
            it.dismissOnTouchOutside = dismissOnTouchOutside
            it.atView = atView
        }

        fun asLoading(): LoadingPopupView = asCustom(LoadingPopupView(context))

        fun asConfirm(title: CharSequence?, content: CharSequence?, onConfirm: () -> Unit): BasePopupView =
            asCustom(ConfirmPopupView(context, title, content, onConfirm))
    }
}
