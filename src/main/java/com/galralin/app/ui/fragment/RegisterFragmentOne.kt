/*
 * First registration step; a tv_next tap only calls onNext, which the host assigns, and nothing
 * happens while it is null.
 */
package com.galralin.app.ui.fragment

import com.lxj.androidktx.base.BaseFragment
import com.lxj.androidktx.core.click
import com.galralin.app.R
import kotlinx.android.synthetic.main.layout_register_step1.*

class RegisterFragmentOne : BaseFragment() {

    var onNext: (() -> Unit)? = null

    override fun initView() {
        tv_next.click {
            onNext?.invoke()
        }
    }

    override fun initData() {

    }

    override fun getLayoutId() = R.layout.layout_register_step1
}
