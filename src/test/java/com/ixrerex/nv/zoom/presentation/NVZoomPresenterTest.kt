package com.ixrerex.nv.zoom.presentation

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.util.Base64
import com.ixrerex.nv.models.ServerSettingsModel
import com.ixrerex.persistence.DataAccess
import com.ixrerex.sdk.exception.IxrerexError
import com.ixrerex.sdk.models.CredentialsModel
import com.ixrerex.sdk.provider.ConsentProvider
import com.ixrerex.zoom.view.interactors.ZoomView
import com.jalvolia.zoom.sdk.ZoomSDK
import jalvolia.license.ZoomLicenseServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.security.KeyPairGenerator

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NVZoomPresenterTest {

    @Test
    fun licenceRefusedByTheLicenceServerEndsTheFaceStepWithItsErrorCode() {
        val licenceServer = ZoomLicenseServer()
        System.setProperty(ZoomSDK.LICENSE_SERVER_URL, licenceServer.start())
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val publicKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair().public
            val pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(publicKey.encoded, Base64.DEFAULT) + "-----END PUBLIC KEY-----"
            DataAccess.update(activity, ServerSettingsModel::class.java, ServerSettingsModel().apply {
                parseResponse(JSONObject().put("faceProvider", "ZOOM").put("zoomKey", "device-key")
                    .put("zoomToken", "licence").put("zoomPublicKey", pem).put("maxAttempts", 3))
            })
            val errors = ArrayList<Throwable>()
            val view = object : ZoomView {
                override fun getActivity() = activity
                override fun getContext() = activity
                override fun getCredentialsModel() = CredentialsModel()
                override fun getCancelButtonLocation() = Rect(16, 16, 28, 28)
                override fun onError(error: Throwable) { errors.add(error) }
                override fun shutdown(result: Intent) {}
                override fun startZoom() {}
                override fun displayRotated() {}
                override fun userClickBack() {}
                override fun userCanceled() {}
                override fun consentClicked(provider: ConsentProvider) {}
                override fun scanComplete(allPartsFinished: Boolean) {}
                override fun internalError(errorCode: Int) {}
                override fun showUserConsent() {}
            }
            val presenter = NVZoomPresenter()
            presenter.attachView(view)
            presenter.onCreate()

            assertFalse(presenter.checkZoomStatus())
            assertEquals("N901110", (errors.single() as IxrerexError).errorCode)
        } finally {
            licenceServer.stop()
            System.clearProperty(ZoomSDK.LICENSE_SERVER_URL)
            DataAccess.clear()
        }
    }
}
