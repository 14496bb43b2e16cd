// Stand-in for AndroidKTX's Context/Fragment/View helpers: string, color, toast, startActivity, getVM, replace,
// bindFragment, postDelay, toBundle.
package com.lxj.androidktx.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager.widget.ViewPager
import com.lxj.androidktx.AndroidKTX
import java.io.Serializable

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

// ---- string / color
fun Context.string(id: Int, vararg formatArgs: Any?): String =
    if (formatArgs.isEmpty()) getString(id) else getString(id, *formatArgs)
fun Fragment.string(id: Int, vararg formatArgs: Any?): String = requireContext().string(id, *formatArgs)
fun View.string(id: Int, vararg formatArgs: Any?): String = context.string(id, *formatArgs)
@JvmName("stringOf")
fun string(context: Context, id: Int): String = context.getString(id)

fun Context.color(id: Int): Int = ContextCompat.getColor(this, id)
fun Fragment.color(id: Int): Int = requireContext().color(id)
fun View.color(id: Int): Int = context.color(id)

// ---- toast (always shown on the main thread)
private fun showToast(msg: String?, length: Int) {
    val show = { Toast.makeText(AndroidKTX.context, msg.orEmpty(), length).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) show() else mainHandler.post(show)
}
fun toast(msg: String?) = showToast(msg, Toast.LENGTH_SHORT)
fun toastLong(msg: String?) = showToast(msg, Toast.LENGTH_LONG)
fun Context.toast(msg: String?) = showToast(msg, Toast.LENGTH_SHORT)
fun Context.toastLong(msg: String?) = showToast(msg, Toast.LENGTH_LONG)
fun Fragment.toast(msg: String?) = showToast(msg, Toast.LENGTH_SHORT)
fun Fragment.toastLong(msg: String?) = showToast(msg, Toast.LENGTH_LONG)
fun View.toast(msg: String?) = showToast(msg, Toast.LENGTH_SHORT)
fun View.toastLong(msg: String?) = showToast(msg, Toast.LENGTH_LONG)

// ---- startActivity with extras (null values are skipped)
fun Array<out Pair<String, Any?>>.toBundle(): Bundle? = Bundle().also { b ->
    forEach { (k, v) ->
        when (v) {
            null -> {}
            is Int -> b.putInt(k, v)
            is Long -> b.putLong(k, v)
            is Boolean -> b.putBoolean(k, v)
            is Double -> b.putDouble(k, v)
            is Float -> b.putFloat(k, v)
            is Short -> b.putShort(k, v)
            is Byte -> b.putByte(k, v)
            is Char -> b.putChar(k, v)
            is String -> b.putString(k, v)
            is CharSequence -> b.putCharSequence(k, v)
            is Bundle -> b.putBundle(k, v)
            is Parcelable -> b.putParcelable(k, v)
            is IntArray -> b.putIntArray(k, v)
            is Serializable -> b.putSerializable(k, v)
            else -> throw IllegalArgumentException("Unsupported extra type for $k: ${v.javaClass}")
        }
    }
}

inline fun <reified T : Activity> Context.startActivity(vararg pairs: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    pairs.toBundle()?.let { intent.putExtras(it) }
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

inline fun <reified T : Activity> Fragment.startActivity(vararg pairs: Pair<String, Any?>) {
    val intent = Intent(requireContext(), T::class.java)
    pairs.toBundle()?.let { intent.putExtras(it) }
    startActivity(intent)
}

// ---- ViewModels
fun <T : ViewModel> FragmentActivity.getVM(clazz: Class<T>): T = ViewModelProvider(this).get(clazz)
fun <T : ViewModel> FragmentActivity.getVM(owner: ViewModelStoreOwner, clazz: Class<T>): T =
    ViewModelProvider(owner).get(clazz)
inline fun <reified T : ViewModel> FragmentActivity.getVM(): T = getVM(T::class.java)

fun <T : ViewModel> Fragment.getVM(clazz: Class<T>): T = ViewModelProvider(this).get(clazz)
fun <T : ViewModel> Fragment.getVM(owner: ViewModelStoreOwner, clazz: Class<T>): T =
    ViewModelProvider(owner).get(clazz)
inline fun <reified T : ViewModel> Fragment.getVM(): T = getVM(T::class.java)

// ---- fragments
fun FragmentActivity.replace(containerId: Int, fragment: Fragment) {
    supportFragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
}

fun ViewPager.bindFragment(fm: FragmentManager, fragments: List<Fragment>) {
    adapter = object : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int) = fragments[position]
        override fun getCount() = fragments.size
    }
}

// ---- delayed work on the main thread, skipped once the owner is destroyed
fun LifecycleOwner.postDelay(ms: Long, action: () -> Unit) {
    mainHandler.postDelayed({
        if (lifecycle.currentState != Lifecycle.State.DESTROYED) action()
    }, ms)
}
