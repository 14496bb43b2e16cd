// Stand-in for AndroidKTX's StateLayout.observeState extension, written from the app's call sites.
package com.lxj.androidktx.core

import androidx.lifecycle.LifecycleOwner
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.statelayout.StateLayout

/**
 * Maps [liveData]'s states to this layout's views and to the callbacks; [onFinish] runs after any
 * result. [slideTime] delays showing the content, in ms.
 */
fun StateLayout.observeState(
    owner: LifecycleOwner,
    liveData: StateLiveData<*>,
    slideTime: Long = 0,
    onLoading: (() -> Unit)? = null,
    onSuccess: (() -> Unit)? = null,
    onEmpty: (() -> Unit)? = null,
    onError: (() -> Unit)? = null,
    onFinish: (() -> Unit)? = null
) {
    liveData.state.observe(owner) {
        when (it) {
            StateLiveData.State.Loading -> { showLoading(); onLoading?.invoke() }
            StateLiveData.State.Success -> {
                if (slideTime > 0) postDelayed({ showContent() }, slideTime) else showContent()
                onSuccess?.invoke()
            }
            StateLiveData.State.Empty -> { showEmpty(); onEmpty?.invoke() }
            else -> { showError(); onError?.invoke() }
        }
        if (it != StateLiveData.State.Loading) onFinish?.invoke()
    }
}
