package com.fennofen.hiaccount.platform.reactnative

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactPackage
import com.facebook.react.ReactRootView
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.fennofen.hiaccount.commons.event.IxrerexEvent
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionCallback
import com.fennofen.hiaccount.commons.permissions.PermissionUtils
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent
import io.reactivex.disposables.Disposable

/**
 * Hosts one bundle in its own React Native instance, as InboxContainerActivity does for the
 * inbox: the page's "hiAppBundle" becomes the initial properties, permission requests from the
 * modules are answered through PermissionHandler, and result 1122 (ID verification) becomes an
 * IxrerexEvent.
 */
abstract class ReactContainerActivity : AppCompatActivity(), DefaultHardwareBackBtnHandler, PermissionCallback,
    PermissionAwareActivity {

    /** The bundle asset and the component that it registers. */
    protected abstract val bundleAssetName: String
    protected abstract val mainComponentName: String

    protected open fun packages(): List<ReactPackage> = ReactNativePackage.hostPackages()

    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView: ReactRootView? = null
    private var mPermissionListener: PermissionListener? = null
    private val permissionHandler = PermissionHandler()
    private lateinit var permissionUtils: PermissionUtils
    private var requestPermissionDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionUtils = PermissionUtils(this)
        mReactRootView = ReactRootView(this)
        mReactInstanceManager = ReactInstanceManager
            .builder()
            .setApplication(application)
            .setCurrentActivity(this)
            .setBundleAssetName(bundleAssetName)
            .setJSMainModulePath("index")
            .addPackages(packages())
            .setUseDeveloperSupport(false)
            .setInitialLifecycleState(LifecycleState.RESUMED)
            .build()
        mReactRootView!!.startReactApplication(mReactInstanceManager, mainComponentName, intent.getBundleExtra("hiAppBundle"))
        setContentView(mReactRootView)
    }

    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    override fun onBackPressed() {
        if (mReactInstanceManager != null) mReactInstanceManager!!.onBackPressed() else super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        mReactInstanceManager?.onHostPause(this)
    }

    override fun onResume() {
        super.onResume()
        mReactInstanceManager?.onHostResume(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mReactInstanceManager?.onHostDestroy(this)
        mReactRootView?.unmountReactApplication()
        mReactInstanceManager?.destroy()
    }

    override fun onStart() {
        super.onStart()
        requestPermissionDisposable = RxBus.listen(RequestPermissionEvent::class.java).subscribe {
            // A request that fails (a module's unknown permission name) must not end the subscription.
            try {
                permissionUtils.checkPermission(arrayListOf(it.permissionName), it.dialogContent, it.requestCode)
            } catch (e: Exception) {
                Log.e("ReactContainerActivity", "permission request ${it.requestCode} failed", e)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        requestPermissionDisposable?.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mReactInstanceManager?.onActivityResult(this, requestCode, resultCode, data)
        if (requestCode == 1122) {
            when (resultCode) {
                RESULT_OK -> RxBus.publish(IxrerexEvent(true, data?.getStringExtra("mrzData"), null, null))
                RESULT_CANCELED -> RxBus.publish(
                    IxrerexEvent(false, null, data?.getStringExtra("errorCode"), data?.getStringExtra("errorMessage"))
                )
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (mPermissionListener?.onRequestPermissionsResult(requestCode, permissions, grantResults) == true) {
            mPermissionListener = null
        }
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun requestPermissions(permissions: Array<out String>?, requestCode: Int, listener: PermissionListener) {
        mPermissionListener = listener
        requestPermissions(permissions!!, requestCode)
    }

    override fun permissionGranted(requestCode: Int) = permissionHandler.permissionGranted(requestCode)

    override fun partialPermissionGranted(requestCode: Int, grantedPermissions: ArrayList<String>) =
        permissionHandler.partialPermissionGranted(requestCode, grantedPermissions)

    override fun permissionDenied(requestCode: Int) = permissionHandler.permissionDenied(requestCode)

    override fun neverAskAgain(requestCode: Int) = permissionHandler.neverAskAgain(requestCode)
}
