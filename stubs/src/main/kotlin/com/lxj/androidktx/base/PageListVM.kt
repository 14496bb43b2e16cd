// Stand-in for AndroidKTX's PageListVM, written from the app's call sites.
package com.lxj.androidktx.base

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.livedata.StateLiveData.State
import com.lxj.statelayout.StateLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A paged list: [load] fetches page [page] and hands the rows to [processData]. [listData] always
 * holds the same CopyOnWriteArrayList, filled in place, so an adapter can be bound to it at once.
 */
abstract class PageListVM<T> : ViewModel() {
    var page = 1
    private val list = CopyOnWriteArrayList<T>()
    val listData = StateLiveData<List<T>>(list)
    private var noMore = false

    open fun load() {}

    fun refresh() {
        page = 1
        listData.state.value = State.Loading
        load()
    }

    fun loadMore() {
        page++
        load()
    }

    /** Called from any thread with the rows of [page]; page 1 replaces the list, later pages append. */
    fun processData(rows: List<T>?, hasMore: Boolean) {
        Handler(Looper.getMainLooper()).post {
            if (rows == null) {
                if (page > 1) page--
                listData.state.value = State.Error
                return@post
            }
            if (page == 1) list.clear()
            list.addAll(rows)
            noMore = rows.isEmpty() || !hasMore
            listData.value = list
            listData.state.value = if (list.isEmpty()) State.Empty else State.Success
        }
    }

    fun bindRecyclerView(
        owner: LifecycleOwner,
        rv: RecyclerView,
        smartRefresh: SmartRefreshLayout?,
        stateLayout: StateLayout?,
        hasMore: Boolean = true,
        autoLoad: Boolean = true,
        isGrid: Boolean = false
    ) {
        // A layout without a header or footer has nothing to pull: give it the classic ones.
        smartRefresh?.apply {
            if (refreshHeader == null) setRefreshHeader(ClassicsHeader(context))
            if (refreshFooter == null) setRefreshFooter(ClassicsFooter(context))
        }
        smartRefresh?.setOnRefreshListener { refresh() }
        smartRefresh?.setOnLoadMoreListener { loadMore() }
        if (!hasMore) smartRefresh?.setEnableLoadMore(false)
        listData.observe(owner) { rv.adapter?.notifyDataSetChanged() }
        listData.state.observe(owner) {
            when (it) {
                State.Loading -> if (list.isEmpty()) stateLayout?.showLoading()
                State.Empty -> stateLayout?.showEmpty()
                State.Error -> if (list.isEmpty()) stateLayout?.showError() else stateLayout?.showContent()
                else -> stateLayout?.showContent()
            }
            if (it != State.Loading) {
                smartRefresh?.finishRefresh()
                if (noMore) smartRefresh?.finishLoadMoreWithNoMoreData() else smartRefresh?.finishLoadMore()
                if (page == 1 && !noMore) smartRefresh?.setNoMoreData(false)
            }
        }
        if (autoLoad) refresh()
    }
}
