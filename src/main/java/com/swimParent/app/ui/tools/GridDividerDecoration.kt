/*
 * getItemOffsets reserves spacingPx on the right and bottom of each item only, so the first column
 * and first row get no gap on their left or top edge. onDraw then paints, for each child currently
 * laid out, a strip on its right and a strip below it, both in the paint's single color.
 */
package com.swimParent.app.ui.tools

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid spacing: leaves spacingPx right of and below each item and fills that gap with color.
 */
class GridDividerDecoration(private val spacingPx: Int, color: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, spacingPx, spacingPx)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val v = parent.getChildAt(i)
            // The right strip also extends spacingPx downward, so the square at each item's
            // lower-right corner is covered.
            c.drawRect(v.right.toFloat(), v.top.toFloat(), (v.right + spacingPx).toFloat(), (v.bottom + spacingPx).toFloat(), paint)
            c.drawRect(v.left.toFloat(), v.bottom.toFloat(), v.right.toFloat(), (v.bottom + spacingPx).toFloat(), paint)
        }
    }
}
