// Stand-in for the StateLayout library's StateLayout, written from the app's call sites.
package com.lxj.statelayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/** Shows its content (the first child from XML) or a loading, empty or error view built in code. */
class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val loadingView by lazy { add(ProgressBar(context)) }
    private val emptyView by lazy { add(TextView(context).apply { text = "No data" }) }
    private val errorView by lazy { add(TextView(context).apply { text = "Loading failed, pull to retry" }) }
    private var contentView: View? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        contentView = getChildAt(0)
    }

    private fun add(v: View) = v.also {
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    private fun show(v: View?) {
        if (contentView == null && childCount > 0) contentView = getChildAt(0)
        for (i in 0 until childCount) getChildAt(i).visibility = if (getChildAt(i) === v) View.VISIBLE else View.GONE
    }

    fun showContent() = show(contentView ?: getChildAt(0))
    fun showLoading() = show(loadingView)
    fun showEmpty() = show(emptyView)
    fun showError() = show(errorView)
}
