/*
 * Records touch strokes into a single Path and draws it in black with round caps and joins.
 * onTouchEvent extends the path and invalidates, onDraw paints it over the view's background, and
 * redo empties it. Each read of bitmap renders the current path onto a new white bitmap the size
 * of the view, so every read allocates a fresh copy.
 */
package com.galralin.app.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Signature board: draws the finger's strokes. bitmap is null until something is drawn.
 */
class HandwritingBoardView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 6f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    val bitmap: Bitmap?
        get() = if (path.isEmpty || width == 0 || height == 0) null
        else Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply { drawColor(Color.WHITE); drawPath(path, paint) }
        }

    // Clears the strokes.
    fun redo() {
        path.reset()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            // The 0.1 px step lets a tap without movement leave a visible dot, since a lone moveTo
            // draws nothing.
            MotionEvent.ACTION_UP -> path.lineTo(event.x + 0.1f, event.y)
        }
        invalidate()
        return true
    }
}
