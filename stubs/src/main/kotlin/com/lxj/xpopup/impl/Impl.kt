// Stand-ins for XPopup's PartShadowPopupView, LoadingPopupView and the confirm popup of XPopup.Builder.asConfirm.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView

/** Content drops down from under the atView anchor; the dim covers only the area below the anchor. */
open class PartShadowPopupView(context: Context) : BasePopupView(context) {
    override fun contentGravity() = Gravity.TOP

    override fun placeIn(content: ViewGroup) {
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        atView?.let { anchor ->
            val a = IntArray(2).also { anchor.getLocationInWindow(it) }
            val c = IntArray(2).also { content.getLocationInWindow(it) }
            lp.topMargin = (a[1] + anchor.height - c[1]).coerceAtLeast(0)
        }
        content.addView(this, lp)
    }
}

/** A spinner in a small box; show() and dismiss() may repeat or come when nothing is showing. */
open class LoadingPopupView(context: Context) : CenterPopupView(context) {
    override fun buildImplView(): View = LinearLayout(context).apply {
        gravity = Gravity.CENTER
        val pad = (20 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        setBackgroundColor(Color.parseColor("#CC333333"))
        addView(ProgressBar(context))
    }
}

/** The popup of asConfirm: title, content, and Cancel (tag "cancel") / OK (tag "confirm") buttons. */
class ConfirmPopupView(context: Context, private val title: CharSequence?, private val content: CharSequence?,
                       private val onConfirm: () -> Unit) : CenterPopupView(context) {
    override fun buildImplView(): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        val pad = (20 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        setBackgroundColor(Color.WHITE)
        layoutParams = FrameLayout.LayoutParams((resources.displayMetrics.widthPixels * 0.8).toInt(),
            FrameLayout.LayoutParams.WRAP_CONTENT)
        if (!title.isNullOrEmpty()) addView(TextView(context).apply {
            text = title; textSize = 17f; setTextColor(Color.BLACK); tag = "title"
        })
        addView(TextView(context).apply { text = content; textSize = 15f; tag = "content"; setPadding(0, pad / 2, 0, pad / 2) })
        addView(LinearLayout(context).apply {
            gravity = Gravity.END
            addView(Button(context).apply {
                tag = "cancel"; setText(android.R.string.cancel); setOnClickListener { dismiss() }
            })
            addView(Button(context).apply {
                tag = "confirm"; setText(android.R.string.ok); setOnClickListener { dismissWith(onConfirm) }
            })
        })
    }
}
