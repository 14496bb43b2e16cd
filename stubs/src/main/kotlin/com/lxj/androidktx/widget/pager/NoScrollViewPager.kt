// Stand-in for AndroidKTX's NoScrollViewPager: a ViewPager that ignores swipes; pages change only in code.
package com.lxj.androidktx.widget.pager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

open class NoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent?) = false
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?) = false
    override fun setCurrentItem(item: Int) = super.setCurrentItem(item, false)
}
