package com.fennofen.hiaccount.platform.reactnative

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import java.security.KeyPairGenerator
import java.security.spec.MGF1ParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import org.junit.Assert.assertEquals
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
class RemittanceModuleTest {

    /**
     * Runs a promise-based method and returns what it resolved with; a rejection fails the test
     * inside TestPromise.await.
     */
    private fun call(module: com.facebook.react.bridge.NativeModule, method: String, vararg args: Any?): Any? =
        TestPromise().also { module.callReactMethod(method, *args, it) }.await()

    @Test
    fun remittanceMethodsAnswerFromTheirInput() {
        // The container is resumed first and then handed to the context as its current activity.
        // The module's permission, eKYC and start calls go through that activity.
        val container = Robolectric.buildActivity(
            activityClass("com.fennofen.hiaccount.platform.reactnative.RemittanceContainerActivity"),
            Intent().putExtra("hiAppBundle", Bundle())).create().start().resume().get()
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication()).apply { onHostResume(container) }
        val remittance = appPackage("com.fennofen.hiaccount.platform.reactnative.ReactNativePackage")
            .module(context, "RemittanceModule")
        val answers = ArrayList<Any?>()
        // Callback-style methods answer with their first argument. Each check takes the oldest
        // answer off the list, so checks must follow call order.
        val callback = Callback { args -> answers.add(args[0]) }

        assertEquals("success", call(remittance, "setUserData", "msisdn", "91234567"))
        assertEquals("91234567", call(remittance, "getUserData", "msisdn"))
        remittance.callReactMethod("getMobileNumber", callback)
        // The number stored under msisdn comes back with 65 and a space in front: "91234567" gives
        // "65 91234567".
        assertEquals("65 91234567", answers.removeAt(0))

        // Asked through the container: a refusal resolves false, a held permission true at once.
        // A name it does not know fails that request alone; the next one still reaches the container.
        remittance.callReactMethod("getPermission", "MICROPHONE", TestPromise())
        val pending = TestPromise()
        remittance.callReactMethod("getPermission", "CALL_PHONE", pending)
        // The result below must carry this same code, 1361, or the pending promise is not settled.
        assertEquals(1361, shadowOf(container).lastRequestedPermission.requestCode)
        container.onRequestPermissionsResult(1361, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(false, pending.await())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(true, call(remittance, "getPermission", "CAMERA"))
        // eKYC with the camera held: the verification screen gets the key that libkeys holds, and its
        // result 1122 reaches the promise through the container.
        val keys = java.io.File.createTempFile("keys", ".txt").apply { writeText("PROD_KEY=prod-key-6\n"); deleteOnExit() }
        // System properties are global to the JVM, so keys.file is cleared after the eKYC step and
        // later tests do not read it.
        System.setProperty("keys.file", keys.path)
        val ekyc = TestPromise()
        remittance.callReactMethod("initEkyc", JavaOnlyMap.of("ixrerexAuthToken", "token", "documentType", "PASSPORT",
            "country", "SGP", "region", "SG"), ekyc)
        val verification = shadowOf(container).nextStartedActivityForResult
        assertEquals("prod-key-6", verification.intent.getStringExtra("ixrerex_auth_key"))
        shadowOf(container).receiveResult(verification.intent, Activity.RESULT_OK, Intent().putExtra("mrzData", "scan-6"))
        assertEquals("scan-6", (ekyc.await() as ReadableMap).getMap("data")!!.getString("scanReference"))
        System.clearProperty("keys.file")

        remittance.callReactMethod("checkContactAccess", callback)
        // READ_CONTACTS was never granted in this test, so the answer is false.
        assertEquals(false, answers.removeAt(0))

        // The PIN goes out under the telepin key (PKCS#1), then under the midlayer key (OAEP SHA-256).
        val telepin = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val midlayer = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        remittance.callReactMethod("encryptPin", "1357",
            Base64.encodeToString(telepin.public.encoded, Base64.NO_WRAP),
            Base64.encodeToString(midlayer.public.encoded, Base64.NO_WRAP), callback)
        // The outer layer comes off first. The answer is Base64 of the OAEP ciphertext, and its
        // plaintext is itself Base64 text of the PKCS#1 ciphertext.
        val outer = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding").apply {
            // The parameters set MGF1 to SHA-256 as well; the transformation name alone gives MGF1
            // with SHA-1 on the default provider.
            init(Cipher.DECRYPT_MODE, midlayer.private,
                OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
        }.doFinal(Base64.decode(answers.removeAt(0) as String, Base64.DEFAULT))
        val pin = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, telepin.private) }
            .doFinal(Base64.decode(String(outer), Base64.DEFAULT))
        assertEquals("1357", String(pin))

        assertEquals("Android", (call(remittance, "getDeviceInfo") as ReadableMap).getString("platform"))
        remittance.callReactMethod("openApp", "com.example.partner")
        assertEquals("market://details?id=com.example.partner", shadowOf(container).nextStartedActivity.dataString)
    }
}
