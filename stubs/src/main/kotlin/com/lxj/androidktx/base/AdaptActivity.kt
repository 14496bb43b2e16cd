// Stand-in for AndroidKTX's AdaptActivity: layout, then initView, then initData; pt sizes adapted to the design height.
package com.lxj.androidktx.base

import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.BarUtils

abstract class AdaptActivity : AppCompatActivity() {
    protected abstract fun getLayoutId(): Int
    protected open fun initView() {}
    protected open fun initData() {}

    /** Design height in pt; 0 leaves the resources as they are. */
    protected open fun getDesignHeight(): Int = 0
    protected open fun isLightStatusBar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, isLightStatusBar())
        setContentView(getLayoutId())
        initView()
        initData()
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        val h = getDesignHeight()
        return if (h > 0) AdaptScreenUtils.adaptHeight(res, h) else res
    }
}
