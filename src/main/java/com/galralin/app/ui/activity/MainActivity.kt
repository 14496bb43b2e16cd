/*
 * Hosts four fragments in a pager that cannot be swiped, driven by a bottom tab bar. initData sets
 * the pager's offscreen limit to the fragment count so every page stays retained, binds the
 * fragments, then builds one tab per title with matching selected and unselected icons. Selecting
 * a tab bounces its icon and moves the pager to the same position, so the order of mFragment, the
 * titles and both icon arrays must match.
 */
package com.galralin.app.ui.activity

import android.view.View
import androidx.fragment.app.Fragment
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lxj.androidktx.core.bindFragment
import com.lxj.androidktx.core.string
import com.lxj.androidktx.widget.pager.NoScrollViewPager
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.entity.TabEntityBean
import com.galralin.app.ui.fragment.AssessmentFragment
import com.galralin.app.ui.fragment.MainFragment
import com.galralin.app.ui.fragment.MeFragment
import com.galralin.app.ui.fragment.StaffHoursFragment

class MainActivity : AdapterPtActivity() {

    /**
     * Entry i is shown for tab i; the fragments are created once, along with the activity.
     */
    private val mFragment: ArrayList<Fragment> = arrayListOf(
        MainFragment(),
        StaffHoursFragment(),
        AssessmentFragment(),
        MeFragment()
    )

    override fun getLayoutId() = R.layout.activity_main
    override fun isLightStatusBar() = false

    override fun initData() {

        findViewById<NoScrollViewPager>(R.id.viewpager).offscreenPageLimit = mFragment.size
        findViewById<NoScrollViewPager>(R.id.viewpager).bindFragment(supportFragmentManager, mFragment)

        val titles = arrayOf(
            string(R.string.home),
            string(R.string.staff_hours),
            string(R.string.assessment),
            string(R.string.me)
        )
        val mTitles: ArrayList<String> = arrayListOf(*titles)

        val mIconUnselectIds = intArrayOf(
            R.mipmap.icon_main_home_normal,
            R.mipmap.icon_main_staff_normal,
            R.mipmap.icon_main_assessment_normal,
            R.mipmap.icon_main_me_normal
        )
        val mIconSelectIds = intArrayOf(
            R.mipmap.icon_main_home_selected,
            R.mipmap.icon_main_staff_selected,
            R.mipmap.icon_main_assessment_selected,
            R.mipmap.icon_main_me_selected
        )
        findViewById<CommonTabLayout>(R.id.tab_Layout).setTabData(
            ArrayList<CustomTabEntity>().apply {
                // The loop bound comes from mTitles, so both icon arrays need at least as many
                // entries as there are titles.
                for (i in mTitles.indices) {
                    add(TabEntityBean(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]))
                }
            }
        )

        findViewById<CommonTabLayout>(R.id.tab_Layout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                setAnim(findViewById<CommonTabLayout>(R.id.tab_Layout).getIconView(position))
                findViewById<NoScrollViewPager>(R.id.viewpager).setCurrentItem(position)
            }

            // Tapping the tab that is already selected does nothing.
            override fun onTabReselect(position: Int) {

            }

        })
    }

    // Bounce effect on the selected tab icon: shrink, grow, shrink, then back to normal size
    fun setAnim(view: View) {
        // Each stage starts the next one from its end action, so the whole bounce takes 120 + 120
        // + 120 + 100 = 460 ms.
        view.animate().scaleX(0.6f).scaleY(0.6f).setDuration(120).withEndAction {
            growAnim(view)
        }.start()
    }

    private fun growAnim(view: View) {
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).withEndAction {
            shrinkAnim(view)
        }.start()
    }

    private fun shrinkAnim(view: View) {
        view.animate().scaleX(0.8f).scaleY(0.8f).setDuration(120).withEndAction {
            resetAnim(view)
        }.start()
    }

    private fun resetAnim(view: View) {
        // The last stage has no end action, so the chain stops at normal scale.
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start()
    }
}
