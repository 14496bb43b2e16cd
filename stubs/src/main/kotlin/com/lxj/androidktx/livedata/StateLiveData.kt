// Stand-in for AndroidKTX's StateLiveData, written from the app's call sites.
package com.lxj.androidktx.livedata

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** A MutableLiveData that also carries the [State] of the last load in [state]. */
class StateLiveData<T> : MutableLiveData<T> {
    constructor() : super()
    constructor(value: T) : super(value)

    enum class State { Loading, Success, Empty, Error }

    val state = MutableLiveData<State>()
    private val main = Handler(Looper.getMainLooper())

    /** Sets [value], then [s], in one step on the main thread. */
    fun postValueAndState(value: T?, s: State) {
        main.post { setValue(value); state.value = s }
    }

    fun postValueAndSuccess(value: T) = postValueAndState(value, State.Success)

    /**
     * Runs [block] off the main thread and posts its result: null is Error (Empty when [nullIsEmpty]),
     * an empty list is Empty when [listEmptyIsEmpty], anything else Success.
     */
    fun launchAndSmartPost(
        scope: CoroutineScope? = null,
        nullIsEmpty: Boolean = false,
        listEmptyIsEmpty: Boolean = false,
        block: suspend () -> T?
    ) = (scope ?: GlobalScope).launch(Dispatchers.IO) {
        main.post { state.value = State.Loading }
        val result = try { block() } catch (e: Exception) { e.printStackTrace(); null }
        postValueAndState(result, when {
            result == null -> if (nullIsEmpty) State.Empty else State.Error
            listEmptyIsEmpty && result is Collection<*> && result.isEmpty() -> State.Empty
            else -> State.Success
        })
    }
}
