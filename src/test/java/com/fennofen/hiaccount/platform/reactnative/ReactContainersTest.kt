package com.fennofen.hiaccount.platform.reactnative

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.dt.reactnativeesim.ReactNativeEsimPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.fennofen.dt.mafcommoninbox.ReactNativeConsumerInboxPackage
import com.fennofen.hiaccount.commons.event.IxrerexEvent
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionStatus
import com.fennofen.hiaccount.commons.permissions.PermissionUserActionEvent
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(
    application = Application::class,
    shadows = [ShadowArguments::class, ShadowReactInstanceManagerBuilder::class, ShadowReactRootView::class],
    instrumentedPackages = ["com.facebook.react"]
)
class ReactContainersTest {
    private val base = "com.fennofen.hiaccount.platform.reactnative."

    private fun start(container: String, bundle: Bundle): Activity =
        Robolectric.buildActivity(activityClass(base + container), Intent().putExtra("hiAppBundle", bundle)).create().start().resume().get()

    @Test
    fun eachContainerHostsItsBundleWithTheAppPackages() {
        start("inbox.InboxContainerActivity", Bundle().apply { putString("msisdn", "91234567") })
        assertEquals("assets://index.android.bundle.inbox", ShadowReactInstanceManagerBuilder.bundleAssetUrl)
        assertEquals("RNConsumerInbox", ShadowReactRootView.moduleName)
        assertEquals("91234567", ShadowReactRootView.initialProperties.getString("msisdn"))
        assertTrue(ShadowReactInstanceManagerBuilder.packages.any { it is ReactNativeConsumerInboxPackage })

        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val appPackage = ShadowReactInstanceManagerBuilder.packages.single { it.javaClass.name == base + "ReactNativePackage" }
        assertEquals(listOf("RemittanceModule", "RNeSIMSdk", "SecretVault", "RNMAFSecurity"),
            appPackage.createNativeModules(context).map { it.name })

        start("RemittanceContainerActivity", Bundle().apply { putString("apiKey", "key") })
        assertEquals("assets://index.android.bundle.remittance", ShadowReactInstanceManagerBuilder.bundleAssetUrl)
        assertEquals("key", ShadowReactRootView.initialProperties.getString("apiKey"))
        assertTrue(ShadowReactInstanceManagerBuilder.packages.any { it.javaClass == appPackage.javaClass })

        // The eSIM bundle ends its flow with EsimNavigation.navigateToClient: result 1123's extras.
        val esim = start("esim.EsimContainerActivity", Bundle().apply { putString("initialPath", "ekyc") })
        assertEquals("assets://index.android.bundle.esim", ShadowReactInstanceManagerBuilder.bundleAssetUrl)
        context.onHostResume(esim)
        ShadowReactInstanceManagerBuilder.packages.last().module(context, "EsimNavigation")
            .callReactMethod("navigateToClient", "eKycDone", "REF-1", "V-9")
        assertEquals(Activity.RESULT_OK, shadowOf(esim).resultCode)
        assertEquals("REF-1", shadowOf(esim).resultIntent.getStringExtra("refNumber"))
        assertEquals("V-9", shadowOf(esim).resultIntent.getStringExtra("verifyCode"))
        assertTrue(esim.isFinishing)
        // Beside the app package's RNeSIMSdk, the eSIM module ReactNativeEsim answers the bundle.
        val esimPackage = ShadowReactInstanceManagerBuilder.packages.single { it is ReactNativeEsimPackage }
        assertEquals(listOf("ReactNativeEsim"), esimPackage.createNativeModules(context).map { it.name })
        assertEquals(42.0, TestPromise().also { esimPackage.module(context, "ReactNativeEsim").callReactMethod("multiply", 6.0, 7.0, it) }.await())
    }

    @Test
    fun permissionRequestsAndVerificationResultsGoThroughTheContainer() {
        val activity = start("RemittanceContainerActivity", Bundle())
        val answers = ArrayList<PermissionStatus>()
        val subscription = RxBus.listen(PermissionUserActionEvent.Camera::class.java).subscribe { answers.add(it.status) }

        RxBus.publish(RequestPermissionEvent(Manifest.permission.CAMERA, "camera", 1363))
        assertEquals(1363, shadowOf(activity).lastRequestedPermission.requestCode)
        activity.onRequestPermissionsResult(1363, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(answers.single() is PermissionStatus.GRANTED)
        subscription.dispose()

        val events = ArrayList<IxrerexEvent>()
        val verification = RxBus.listen(IxrerexEvent::class.java).subscribe { events.add(it) }
        val request = Intent("verify")
        activity.startActivityForResult(request, 1122)
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED,
            Intent().putExtra("errorCode", "E1").putExtra("errorMessage", "cancelled"))
        assertEquals("E1", events.single().errorCode)
        verification.dispose()
    }

    @Test
    fun inboxContainerAnswersTheNextPermissionRequestAfterAFailedOne() {
        val inbox = start("inbox.InboxContainerActivity", Bundle())
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication()).apply { onHostResume(inbox) }
        val remittance = appPackage(base + "ReactNativePackage").module(context, "RemittanceModule")
        remittance.callReactMethod("getPermission", "MICROPHONE", TestPromise())
        val camera = TestPromise()
        remittance.callReactMethod("getPermission", "CAMERA", camera)
        assertEquals(1363, shadowOf(inbox).lastRequestedPermission.requestCode)
        inbox.onRequestPermissionsResult(1363, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, camera.await())
    }

    @Test
    fun inboxContainerTurnsABackedOutVerificationIntoAFailedEvent() {
        val inbox = start("inbox.InboxContainerActivity", Bundle())
        val events = ArrayList<IxrerexEvent>()
        val verification = RxBus.listen(IxrerexEvent::class.java).subscribe { events.add(it) }
        val request = Intent("verify")
        inbox.startActivityForResult(request, 1122)
        shadowOf(inbox).receiveResult(request, Activity.RESULT_CANCELED, null)
        verification.dispose()
        assertEquals(false, events.single().status)
    }
}
