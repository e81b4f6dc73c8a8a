package com.fennofen.mobile.maf_security_module.module

import android.app.Application
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.fennofen.dt.mafvault.SecretVaultModule
import com.fennofen.hiaccount.platform.reactnative.DeviceKeyStore
import com.fennofen.hiaccount.platform.reactnative.ShadowArguments
import com.fennofen.hiaccount.platform.reactnative.TestPromise
import com.fennofen.mobile.maf_security_module.utils.MAFSecurityPreferences
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.ApiGatewayServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class SecurityModuleBridgeTest {
    private lateinit var gateway: ApiGatewayServer
    private lateinit var bridge: SecurityModuleBridge
    private lateinit var context: ReactApplicationContext

    @Before
    fun setUp() {
        DeviceKeyStore.install()
        val vault = File.createTempFile("vault", ".keys").apply {
            writeText("GATEWAY_CLIENT_ID_PROD=client-7\nGATEWAY_CLIENT_SECRET_PROD=secret-7\n")
            deleteOnExit()
        }
        System.setProperty("mafvault.keys", vault.path)
        gateway = ApiGatewayServer("client-7", "secret-7", "api-key-7", "hmac-7").apply { addAccount("91234567", "1357") }
        System.setProperty("maf.gateway.url", gateway.url())
        context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        bridge = SecurityModuleBridge(context)
    }

    @After
    fun tearDown() {
        gateway.close()
        System.clearProperty("maf.gateway.url")
        System.clearProperty("mafvault.keys")
    }

    private fun call(block: (TestPromise) -> Unit): Any? = TestPromise().also(block).await()

    private fun request(method: String, path: String, secure: Boolean): ReadableMap = JavaOnlyMap.of(
        "method", method, "baseURL", gateway.url(), "path", path,
        "params", JavaOnlyMap.of("amount", 25.0, "currency", "PHP"), "secureMode", secure)

    @Test
    fun configInitialiseLoginScheduleAndSession() {
        val configured = call { bridge.config("remit", "client-7", "secret-7", "api-key-7", "hmac-7", it) } as ReadableMap
        assertEquals(true, configured.getMap("data")!!.getBoolean("success"))
        assertEquals("success", call { bridge.initialise(it) })

        val refused = call { bridge.login("remit", "91234567", "0000", it) } as ReadableMap
        assertEquals(401, refused.getMap("error")!!.getInt("status"))
        assertEquals("Wrong mobile number or PIN", refused.getMap("error")!!.getString("detail"))
        assertEquals(true, call { bridge.isTokenExpired("remit", it) })

        val login = call { bridge.login("remit", "91234567", "1357", it) } as ReadableMap
        assertNull(login.getMap("error"))
        assertEquals(false, call { bridge.isTokenExpired("remit", it) })
        val current = (call { bridge.currentAccessToken("remit", it) } as ReadableMap).getMap("data")!!
        assertEquals("Bearer " + login.getMap("data")!!.getString("access_token"), current.getString("access_token"))

        // A plain call runs in parallel, a secure one through the queue with the user's token signed in.
        val plain = (call { bridge.schedule("remit", request("GET", "api/sg/v1/remit/rates", false), it) } as ReadableMap).getMap("data")!!
        assertEquals("GET", plain.getString("method"))
        assertEquals(false, plain.getBoolean("secure"))
        val secure = (call { bridge.schedule("remit", request("PUT", "api/sg/v1/remit/transfer", true), it) } as ReadableMap).getMap("data")!!
        assertEquals("PUT", secure.getString("method"))
        assertEquals(true, secure.getBoolean("secure"))
        assertEquals(true, secure.getString("body")!!.contains("\"amount\":25.0"))
        val put = (call { bridge.schedule("remit", request("PUT", "api/sg/v1/remit/profile", false), it) } as ReadableMap).getMap("data")!!
        assertEquals("PUT", put.getString("method"))

        // A token issued already expired is found expired and cleared.
        gateway.setTokenLifetime(-60)
        call { bridge.login("remit", "91234567", "1357", it) }
        assertEquals(true, call { bridge.isTokenExpired("remit", it) })
        val unsigned = call { bridge.schedule("remit", request("GET", "api/sg/v1/remit/rates", true), it) } as ReadableMap
        assertEquals("Unknown user token", unsigned.getMap("error")!!.getString("detail"))

        var cleared: Any? = null
        bridge.clearSession("remit") { args -> cleared = args[0] }
        assertEquals(true, cleared)
        assertEquals("secret-7", call { SecretVaultModule(context).keyFor("GATEWAY_CLIENT_SECRET_PROD", it) })
    }

    @Test
    fun tokenExpiryAskedBeforeAnyConfigurationReadsAsExpired() {
        // As in a fresh app process: the preferences were never set up.
        MAFSecurityPreferences::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }.set(null, null)
        assertEquals(true, call { bridge.isTokenExpired("remit", it) })
    }

    @Test
    fun deleteRequestIsRefusedOnBothThePlainAndTheSecurePath() {
        for (secure in listOf(false, true)) {
            val refused = runCatching { call { bridge.schedule("remit", request("DELETE", "api/sg/v1/remit/transfer", secure), it) } }.exceptionOrNull()
            assertEquals("Unsupported method: DELETE", refused?.cause?.message)
        }
    }
}
