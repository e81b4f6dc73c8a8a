/*
 * Hosts the React Native "RNConsumerInbox" app in its own activity. It builds a
 * ReactInstanceManager from a bundled JS asset and a fixed package list, and forwards lifecycle,
 * back, menu-key, activity-result and permission callbacks to that instance. It also bridges
 * permission requests: between onStart and onStop it listens on RxBus for RequestPermissionEvent
 * and hands each one to PermissionUtils. The PermissionCallback methods delegate their results to
 * PermissionHandler. Activity results with request code 1122 are republished on RxBus as
 * IxrerexEvent. The React instance is created in onCreate and torn down in onDestroy.
 */
package com.fennofen.hiaccount.platform.reactnative.inbox

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.BV.LinearGradient.LinearGradientPackage
import com.airbnb.android.react.lottie.LottiePackage
import com.dylanvann.fastimage.FastImageViewPackage
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.facebook.react.shell.MainReactPackage
import com.horcrux.svg.SvgPackage
import com.imagepicker.ImagePickerPackage
import com.oblador.keychain.KeychainPackage
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage
import com.reactnativecommunity.cameraroll.CameraRollPackage
import com.reactnativecommunity.netinfo.NetInfoPackage
import com.reactnativecommunity.webview.RNCWebViewPackage
import com.rnfs.RNFSPackage
import com.fennofen.dls.core.RNDLSPackage
import com.fennofen.dt.mafcommoninbox.ReactNativeConsumerInboxPackage
import com.fennofen.hiaccount.commons.event.IxrerexEvent
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionCallback
import com.fennofen.hiaccount.commons.permissions.PermissionUtils
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent
import com.fennofen.hiaccount.platform.reactnative.PermissionHandler
import com.fennofen.hiaccount.platform.reactnative.ReactNativePackage
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage
import com.swmansion.reanimated.ReanimatedPackage
import com.swmansion.rnscreens.RNScreensPackage
import com.th3rdwave.safeareacontext.SafeAreaContextPackage
import fr.greweb.reactnativeviewshot.RNViewShotPackage
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import org.reactnative.camera.RNCameraPackage
import org.reactnative.maskedview.RNCMaskedViewPackage

class InboxContainerActivity : AppCompatActivity(), DefaultHardwareBackBtnHandler, PermissionCallback,
    PermissionAwareActivity {

    /**
     * Null until onCreate builds it. Every callback checks for null before forwarding, so
     * callbacks arriving before onCreate or after a failed build do nothing.
     */
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView: ReactRootView? = null


    /**
     * Holds the listener handed over by a React Native module through requestPermissions. It is
     * cleared once the listener reports that it consumed a result.
     */
    private var mPermissionListener: PermissionListener? = null
    private lateinit var permissionHandler: PermissionHandler
    private lateinit var permissionUtils: PermissionUtils
    /**
     * Assigned in onStart and disposed in onStop. unRegisterDisposables needs registerDisposables
     * to have run first, and the lifecycle pairing ensures this.
     */
    private lateinit var requestPermissionDisposable: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val intent = intent
        // The extras under "hiAppBundle" become the initial props of the React app. A missing
        // bundle starts it with no props.
        val bundle = intent.getBundleExtra("hiAppBundle") ?: null


        // Only the keys are logged, never the values.
        if (bundle != null) {
            for (key in bundle.keySet()) {
                Log.d("Key: ", key)
            }
        }
        permissionHandler = PermissionHandler()
        // PermissionUtils receives this activity, which implements PermissionCallback.
        permissionUtils = PermissionUtils(this)

        mReactRootView = ReactRootView(this)

        // JS is loaded from the asset "index.android.bundle.inbox" with developer support off. The
        // instance starts in the RESUMED state because it is built inside onCreate, before
        // onResume forwards onHostResume.
        mReactInstanceManager = ReactInstanceManager
            .builder()
            .setApplication(application)
            .setCurrentActivity(this)
            .setBundleAssetName("index.android.bundle.inbox")
            .setJSMainModulePath("index")
            .addPackage(MainReactPackage())
            .addPackage(RNGestureHandlerPackage())
            .addPackage(RNCameraPackage())
            .addPackage(RNFSPackage())
            .addPackage(LottiePackage())
            .addPackage(LinearGradientPackage())
            .addPackage(RNScreensPackage())
            .addPackage(SafeAreaContextPackage())
            .addPackage(RNViewShotPackage())
            .addPackage(ReactNativePackage())
            .addPackage(ReactNativeConsumerInboxPackage())
            .addPackage(RNCMaskedViewPackage())
            .addPackage(CameraRollPackage())
            .addPackage(AsyncStoragePackage())
            .addPackage(RNCWebViewPackage())
            .addPackage(ImagePickerPackage())
            .addPackage(SvgPackage())
            .setUseDeveloperSupport(false)
            .setInitialLifecycleState(LifecycleState.RESUMED)
            .addPackage(RNDLSPackage())
            .addPackage(FastImageViewPackage())
            .addPackage(KeychainPackage())
            .addPackage(ReanimatedPackage())
            .addPackage(NetInfoPackage())

            .build()

        // The module name must match the component registered by the JS bundle, or the root view
        // renders nothing.
        mReactRootView!!.startReactApplication(mReactInstanceManager, "RNConsumerInbox", bundle)

        setContentView(mReactRootView)
    }

    /**
     * React Native calls this when JS does not handle back. It calls super directly, because this
     * class's onBackPressed would send the press back to React and loop.
     */
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        if (mReactInstanceManager != null) {
            mReactInstanceManager!!.onHostPause(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (mReactInstanceManager != null) {
            // Passing this as the back-button handler lets React call invokeDefaultOnBackPressed.
            mReactInstanceManager!!.onHostResume(this, this)
        }
    }


    /**
     * Teardown order is host destroy, then unmounting the root view, then destroying the instance,
     * so the view is detached before its instance is released.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (mReactInstanceManager != null) {
            mReactInstanceManager!!.onHostDestroy(this)
        }

        if (mReactRootView != null) {
            mReactRootView!!.unmountReactApplication()
        }
        mReactInstanceManager?.destroy()
    }

    /**
     * Back presses go to JS first and fall back to the default only when no instance exists.
     */
    override fun onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager!!.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The menu key opens the React developer options dialog, and returning true consumes the
        // key.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager!!.showDevOptionsDialog()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // Permission requests from RxBus are handled only while the activity is started.
        registerDisposables()
    }

    override fun onStop() {
        super.onStop()
        unRegisterDisposables()
    }

    fun registerDisposables() {
        // Each event carries one permission name, wrapped in a single-element list for
        // checkPermission.
        requestPermissionDisposable = RxBus.listen(RequestPermissionEvent::class.java)
            .subscribe { requestPermissionEvent ->
                // A request that fails (a module's unknown permission name) must not end the subscription.
                try {
                    permissionUtils.checkPermission(
                        arrayListOf(
                            requestPermissionEvent.permissionName
                        ), requestPermissionEvent.dialogContent, requestPermissionEvent.requestCode
                    )
                } catch (e: Exception) {
                    Log.e("InboxContainerActivity", "permission request ${requestPermissionEvent.requestCode} failed", e)
                }
            }
    }

    fun unRegisterDisposables() {
        // The guard makes a second unregister call harmless.
        if (!requestPermissionDisposable.isDisposed) {
            requestPermissionDisposable.dispose()
        }
    }


    /**
     * Request code 1122 turns the result into a IxrerexEvent; the OK branch asserts that the data
     * intent is non-null, while a cancelled result may arrive without one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(mReactInstanceManager!=null)
            // React modules see every activity result first, and then the 1122 handling below runs
            // as well.
            mReactInstanceManager!!.onActivityResult(this, requestCode, resultCode, data)

        when (requestCode) {
            1122 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        val mrzObj = data!!.getStringExtra("mrzData")
                        RxBus.publish(IxrerexEvent(true, mrzObj, null, null))
                    }
                    RESULT_CANCELED -> {
                        // Safe calls mean a missing intent or missing extras publish null code and
                        // message.
                        val errorMsg = data?.getStringExtra("errorMessage")
                        val errorCode = data?.getStringExtra("errorCode")
                        RxBus.publish(IxrerexEvent(false, null, errorCode, errorMsg))
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // A result reaches both the pending React listener and PermissionUtils, so one request
        // code is seen by both paths.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (mPermissionListener != null) {
            // The listener returns true when it handled the result. It is then dropped, so each
            // listener receives at most one consumed result.
            if (mPermissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                mPermissionListener = null
            }
        }

        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun requestPermissions(permissions: Array<out String>?, requestCode: Int, listener: PermissionListener) {
        // A new call replaces any listener still waiting. The array is asserted non-null before
        // the platform requestPermissions is called.
        mPermissionListener = listener
        requestPermissions(permissions!!, requestCode)
    }

    override fun permissionGranted(requestCode: Int) {
        // This and the three methods below only forward the request code, and any granted list, to
        // PermissionHandler.
        permissionHandler.permissionGranted(requestCode)
    }

    override fun partialPermissionGranted(requestCode: Int, grantedPermissions: ArrayList<String>) {
        permissionHandler.partialPermissionGranted(requestCode, grantedPermissions)
    }

    override fun permissionDenied(requestCode: Int) {
        permissionHandler.permissionDenied(requestCode)
    }

    override fun neverAskAgain(requestCode: Int) {
        permissionHandler.neverAskAgain(requestCode)
    }
}
