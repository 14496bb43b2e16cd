// Stand-in for XPopup's BasePopupView: a FrameLayout added over the activity content with a dim background.
// The impl layout is inflated into it; onCreate runs once after that. No animations.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

open class BasePopupView(context: Context) : FrameLayout(context) {
    internal var dismissOnTouchOutside = true
    internal var atView: View? = null
    var isShow = false
        private set
    private var created = false
    private var onDismissed: (() -> Unit)? = null

    protected open fun getImplLayoutId(): Int = 0
    protected open fun onCreate() {}
    /** Runs each time the popup has been dismissed. */
    protected open fun onDismiss() {}
    /** Height of the popup content in px; 0 or less keeps the layout's own height. */
    protected open fun getPopupHeight(): Int = 0

    /** Content built in code by the stand-in's own popups (no layout resource). */
    internal open fun buildImplView(): View? = null
    /** Where the content sits in the popup. */
    internal open fun contentGravity(): Int = Gravity.CENTER

    private fun activity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /** Places the popup in the activity content; the part-shadow popup moves below its anchor. */
    internal open fun placeIn(content: ViewGroup) {
        content.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    open fun show(): BasePopupView {
        if (isShow) return this
        val act = activity() ?: return this
        if (act.isFinishing) return this
        val content = act.findViewById<ViewGroup>(android.R.id.content) ?: return this
        if (!created) {
            val impl = if (getImplLayoutId() != 0) LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
            else buildImplView()
            if (impl != null) {
                val lp = impl.layoutParams as? FrameLayout.LayoutParams
                    ?: FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                lp.gravity = contentGravity()
                if (getPopupHeight() > 0) lp.height = getPopupHeight()
                impl.isClickable = true // taps on the content do not reach the dim background
                addView(impl, lp)
            }
            setBackgroundColor(Color.parseColor("#7F000000"))
            setOnClickListener { if (dismissOnTouchOutside) dismiss() }
        }
        (parent as? ViewGroup)?.removeView(this)
        placeIn(content)
        isShow = true
        if (!created) {
            created = true
            onCreate()
        }
        return this
    }

    open fun dismiss() {
        if (isShow) {
            isShow = false
            (parent as? ViewGroup)?.removeView(this)
            onDismiss()
        }
        val block = onDismissed
        onDismissed = null
        block?.invoke()
    }

    /** Dismisses the popup, then runs [block] once it is gone. */
    fun dismissWith(block: () -> Unit) {
        onDismissed = block
        dismiss()
    }
}

/** Stand-in for XPopup's CenterPopupView: content centred over the dim. */
open class CenterPopupView(context: Context) : BasePopupView(context)

/** Stand-in for XPopup's BottomPopupView: full-width content at the bottom, height from getPopupHeight(). */
open class BottomPopupView(context: Context) : BasePopupView(context) {
    override fun contentGravity() = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
}
