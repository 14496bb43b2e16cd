/*
 * Second registration step screen: it inflates its layout, forwards taps on the next button to a
 * host-set callback, and builds the agreement line with its second phrase colored.
 */
package com.galralin.app.ui.fragment

import android.graphics.Color
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.lxj.androidktx.base.BaseFragment
import com.lxj.androidktx.core.click
import com.lxj.androidktx.widget.ShapeTextView
import com.galralin.app.R

class RegisterFragmentTwo : BaseFragment() {

    /**
     * Null until the host assigns it, so taps on the next button before then do nothing.
     */
    var onNext: (() -> Unit)? = null

    override fun getLayoutId() = R.layout.layout_register_step2

    override fun initData() {}

    override fun initView() {
        requireView().findViewById<ShapeTextView>(R.id.tv_next).click { onNext?.invoke() }
        SpanUtils.with(requireView().findViewById<TextView>(R.id.tv_agree))
            .append("Agree To ")
            .append("User Term Conditions")
            .setForegroundColor(Color.parseColor("#1A41A7"))
            .create()
    }

}
