// Stand-in for AndroidKTX's shape widgets (ShapeTextView, ShapeEditText, ShapeLinearLayout): setup() draws a
// GradientDrawable background of fill colour, stroke and corner radius. Unnamed arguments keep their last value.
package com.lxj.androidktx.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

internal class ShapeState(private val view: View) {
    private var inited = false
    private var solid = 0
    private var stroke = 0
    private var strokeW = 0
    private var radius = 0f

    fun setup(solidColor: Int?, strokeColor: Int?, strokeWidth: Int?, radius: Int?, backColor: Int?) {
        if (!inited) {
            inited = true
            when (val bg = view.background) {
                is ColorDrawable -> solid = bg.color
                is GradientDrawable -> if (Build.VERSION.SDK_INT >= 24) {
                    solid = bg.color?.defaultColor ?: 0
                    this.radius = bg.cornerRadius
                }
            }
        }
        (backColor ?: solidColor)?.let { solid = it }
        strokeColor?.let { stroke = it; if (strokeW == 0) strokeW = view.resources.displayMetrics.density.toInt().coerceAtLeast(1) }
        strokeWidth?.let { strokeW = it }
        radius?.let { this.radius = it.toFloat() }
        view.background = GradientDrawable().apply {
            setColor(solid)
            cornerRadius = this@ShapeState.radius
            if (strokeW > 0) setStroke(strokeW, stroke)
        }
    }
}

open class ShapeTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private val shape = ShapeState(this)
    fun setup(solidColor: Int? = null, strokeColor: Int? = null, strokeWidth: Int? = null, radius: Int? = null, backColor: Int? = null) =
        shape.setup(solidColor, strokeColor, strokeWidth, radius, backColor)
}

open class ShapeEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    private val shape = ShapeState(this)
    fun setup(solidColor: Int? = null, strokeColor: Int? = null, strokeWidth: Int? = null, radius: Int? = null, backColor: Int? = null) =
        shape.setup(solidColor, strokeColor, strokeWidth, radius, backColor)
}

open class ShapeLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val shape = ShapeState(this)
    fun setup(solidColor: Int? = null, strokeColor: Int? = null, strokeWidth: Int? = null, radius: Int? = null, backColor: Int? = null) =
        shape.setup(solidColor, strokeColor, strokeWidth, radius, backColor)
}
