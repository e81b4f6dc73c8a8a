// Stand-in for com.tbruyelle.rxpermissions3.RxPermissions (com.github.tbruyelle:rxpermissions, not
// served here): the members this project calls. Like the library it asks through a headless
// fragment, with the platform's permission request.
package com.tbruyelle.rxpermissions3

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Emits one Permission for all of [permissions]: granted only when every one is granted,
     * with a rationale when any refused one may still be explained.
     */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        Observable.defer {
            val missing = permissions.filter {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isEmpty()) {
                Observable.just(Permission(permissions.joinToString(", "), true))
            } else {
                fragment().request(arrayOf(*permissions))
            }
        }

    private fun fragment(): RxPermissionsFragment {
        val manager = activity.supportFragmentManager
        return manager.findFragmentByTag(TAG) as RxPermissionsFragment?
            ?: RxPermissionsFragment().also {
                manager.beginTransaction().add(it, TAG).commitNow()
            }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}

class RxPermissionsFragment : Fragment() {
    private var pending: PublishSubject<Permission>? = null

    fun request(permissions: Array<String>): Observable<Permission> {
        val subject = PublishSubject.create<Permission>()
        pending = subject
        @Suppress("DEPRECATION")
        requestPermissions(permissions, REQUEST_CODE)
        return subject
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val refused = permissions.filterIndexed { i, _ ->
            grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED
        }
        val subject = pending ?: return
        pending = null
        subject.onNext(
            Permission(
                permissions.joinToString(", "),
                grantResults.isNotEmpty() && refused.isEmpty(),
                refused.any { shouldShowRequestPermissionRationale(it) }
            )
        )
        subject.onComplete()
    }

    private companion object {
        const val REQUEST_CODE = 42
    }
}
