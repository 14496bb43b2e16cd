/*
 * Final registration step; tapping tv_next only invokes onComplete, set by the host, and does
 * nothing when unset.
 */
package com.galralin.app.ui.fragment

import com.lxj.androidktx.base.BaseFragment
import com.lxj.androidktx.core.click
import com.galralin.app.R
import kotlinx.android.synthetic.main.layout_register_step3.*

class RegisterFragmentThree : BaseFragment() {

    var onComplete: (() -> Unit)? = null

    override fun initView() {
        tv_next.click {
            onComplete?.invoke()
        }

    }

    override fun initData() {

    }

    override fun getLayoutId() = R.layout.layout_register_step3
}
