// Stand-in for AndroidKTX's RecyclerView extensions (bindData, divider, vertical), written from the app's call sites.
package com.lxj.androidktx.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.easyadapter.EasyAdapter
import com.lxj.easyadapter.ViewHolder

fun RecyclerView.vertical(): RecyclerView = apply { layoutManager = LinearLayoutManager(context) }

/** Sets an EasyAdapter over [list] (a vertical list unless a layout manager is set). */
fun <T> RecyclerView.bindData(
    list: List<T>,
    layoutId: Int,
    payloadBinder: ((ViewHolder, T, Int, List<Any>) -> Unit)? = null,
    onBind: (ViewHolder, T, Int) -> Unit
): RecyclerView = apply {
    if (layoutManager == null) vertical()
    adapter = EasyAdapter(list, layoutId, onBind, payloadBinder)
}

/** Gaps of [size] px in [color] between items; replaces an earlier divider of this kind. */
fun RecyclerView.divider(color: Int, size: Int): RecyclerView = apply {
    for (i in itemDecorationCount - 1 downTo 0) if (getItemDecorationAt(i) is Divider) removeItemDecorationAt(i)
    addItemDecoration(Divider(color, size))
}

private class Divider(color: Int, private val size: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    private fun horizontal(parent: RecyclerView) =
        (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1) return
        if (horizontal(parent)) outRect.right = size else outRect.bottom = size
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val v = parent.getChildAt(i)
            if (horizontal(parent)) c.drawRect(v.right.toFloat(), v.top.toFloat(), (v.right + size).toFloat(), v.bottom.toFloat(), paint)
            else c.drawRect(v.left.toFloat(), v.bottom.toFloat(), v.right.toFloat(), (v.bottom + size).toFloat(), paint)
        }
    }
}
