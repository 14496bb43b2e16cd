/*
 * Shows a popup where the user picks a term and then a week in that term, and hands the chosen
 * term id and week number to onSelect when the user confirms. The shared term and week lists are
 * deep-copied by a Gson JSON round trip, so the selection flags stay inside the popup. The copies
 * are bound to two RecyclerViews. Tapping a term asks AppVM to load that term's weeks, which come
 * back through an observer on AppVM.weekList that replaces the week rows and resets weekNum. The
 * id and weekNum fields hold the current choice: taps and the observer write them, and the confirm
 * button reads them.
 */
package com.galralin.app.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.toJson
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.easyadapter.EasyAdapter
import com.lxj.xpopup.impl.PartShadowPopupView
import com.galralin.app.R
import com.galralin.app.entity.TermsEntity
import com.galralin.app.entity.WeekEntity
import com.galralin.app.tools.CommonUtils
import com.galralin.app.vm.AppVM

/**
 * id and weekNum start as the caller's current choice, and are overwritten as the user taps rows
 * or as new week lists arrive.
 */
class FilterTermWeekPopup(context: Context, var id: String, var weekNum: Int, val onSelect: (String, Int) -> Unit) : PartShadowPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.popup_filter_item_term_week
    }

    // The week observer goes with the popup, so a dismissed popup no longer follows the week list.
    private var weekObserver: Observer<List<WeekEntity>>? = null

    override fun onDismiss() {
        super.onDismiss()
        // Unregisters the observer that onCreate attached to the activity, so it stops editing
        // this popup's week list after dismissal.
        weekObserver?.let { AppVM.weekList.removeObserver(it) }
    }


    override fun onCreate() {
        super.onCreate()
        val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
        val sharedTermList = CommonUtils.getTermList()
        // Work on a deep copy so the selection flags don't touch the shared list
        val termList:MutableList<TermsEntity> ?=
        if (sharedTermList != null) {
            // Serialising and parsing again yields new TermsEntity objects, so setting
            // isUserSelected leaves the list returned by CommonUtils unchanged.
            gson.fromJson(sharedTermList.toJson(), object : TypeToken<List<TermsEntity>>() {}.type)
        } else {
            null
        }

        // With no id given, the first term is shown as selected but id itself is left unchanged.
        if (id.isEmpty()) {
            termList?.firstOrNull()?.isUserSelected = true
        }
        termList?.find{it.id == id}?.isUserSelected = true
        // Rows are spaced 5dp apart on tablets and 5pt apart elsewhere.
        findViewById<RecyclerView>(R.id.recyclerView).divider(color(R.color.trans), if(DeviceUtils.isTablet()) ConvertUtils.dp2px(5f) else AdaptScreenUtils.pt2Px(5f)).bindData<TermsEntity>(
            termList?: mutableListOf(),
            R.layout.item_select_popup_term
        ) {
            holder, t, pos ->
            val view = holder.getView<ShapeTextView>(com.lxj.xpopupext.R.id.tv_content)
            view.text = t.termName
            view.isSelected = t.isUserSelected
            if(t.isUserSelected){
                view.setup(
                    solidColor = view.color(R.color.white)
                )
            }else{
                view.setup(
                    solidColor = view.color(R.color.gray_back)
                )
            }
            // A tap clears every term's flag and selects this term. It stores the term's id, with
            // null becoming an empty string, and requests its weeks. The week rows refresh later,
            // through the weekList observer.
            holder.itemView.click {
                (findViewById<RecyclerView>(R.id.recyclerView).adapter as EasyAdapter<*>).data.forEach {
                    (it as TermsEntity).isUserSelected = false
                }
                t.isUserSelected = true
                id = t.id?: ""
                AppVM.getWeekList(id)
                findViewById<RecyclerView>(R.id.recyclerView).adapter
                    ?.notifyItemRangeChanged(0,(findViewById<RecyclerView>(R.id.recyclerView).adapter as EasyAdapter<*>).data.size)
            }
        }
        val sharedWeekList = CommonUtils.getWeekNumList()
        // Initial week rows come from the stored week list, and the row whose weekNum matches the
        // constructor value is flagged.
        val weekList:MutableList<WeekEntity> ?=gson.fromJson(sharedWeekList.toJson(), object : TypeToken<List<WeekEntity>>() {}.type)
        weekList?.find{it.weekNum == weekNum}?.isUserSelected = true


        // Weeks of the chosen term arrive here; preselect the flagged week or fall back to the first one
        AppVM.weekList.observe(context as FragmentActivity, Observer<List<WeekEntity>> {
            it?.let {
                val termWeekList:MutableList<WeekEntity> ?=gson.fromJson(it.toJson(), object : TypeToken<List<WeekEntity>>() {}.type)
                var find = false
                termWeekList?.forEach{w->
                    if (w.isSelectedFlag()){
                        w.isUserSelected = true
                        find = true
                        weekNum = w.weekNum?: 1
                    }
                }
                if (!find){
                    if (termWeekList != null && termWeekList.isNotEmpty()){
                        termWeekList[0].isUserSelected = true
                    }
                    weekNum = 1
                }
                // Values delivered before the week RecyclerView gets its adapter further below are
                // skipped here.
                if( findViewById<RecyclerView>(R.id.recyclerView_week).adapter!= null){
                    (findViewById<RecyclerView>(R.id.recyclerView_week).adapter as EasyAdapter<WeekEntity>).data = termWeekList?: mutableListOf()
                    findViewById<RecyclerView>(R.id.recyclerView_week).adapter?.notifyDataSetChanged()
                }
            }

        }.also { weekObserver = it })


        // This binder handles only calls that carry a payload, which are the "refresh" range
        // updates from week taps. It updates the selection look without resetting the text.
        findViewById<RecyclerView>(R.id.recyclerView_week).bindData<WeekEntity>(
            weekList?: mutableListOf(),
            R.layout.item_select_popup_week,
            { holder, t, pos, payloads ->
                // Partial refresh: only the selection state changes
                if (payloads.isNotEmpty()) {
                    val view = holder.getView<TextView>(com.lxj.xpopupext.R.id.tv_content)
                    view.isSelected = t.isUserSelected
                    holder.getView<View>(R.id.iv_select).visibility = if (t.isUserSelected) View.VISIBLE else View.GONE
                }
            }
        ) {
            holder, t, pos ->
            val view = holder.getView<TextView>(com.lxj.xpopupext.R.id.tv_content)
            view.text = t.name
            view.isSelected = t.isUserSelected
            holder.getView<View>(R.id.iv_select).visibility = if (t.isUserSelected) View.VISIBLE else View.GONE
            // A tap clears every week's flag and selects this row. weekNum keeps its old value if
            // the row has no number.
            holder.itemView.click {
                (findViewById<RecyclerView>(R.id.recyclerView_week).adapter as EasyAdapter<*>).data.forEach {
                    (it as WeekEntity).isUserSelected = false
                }
                t.isUserSelected = true
                weekNum = t.weekNum?: weekNum
                findViewById<RecyclerView>(R.id.recyclerView_week).adapter
                    ?.notifyItemRangeChanged(0,(findViewById<RecyclerView>(R.id.recyclerView_week).adapter as EasyAdapter<*>).data.size, "refresh")
            }
        }

        // onSelect runs only after the dismiss finishes, with whatever id and weekNum hold at that
        // moment.
        findViewById<ShapeTextView>(R.id.stv_confirm).click {
            dismissWith {
                onSelect.invoke(id,weekNum )
            }
        }
    }
}
