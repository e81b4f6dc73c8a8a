/*
 * Runs an identity document verification flow for a calling activity and returns its outcome as an
 * activity result. onCreate reads string extras, optionally RSA-decrypts the auth token with a
 * supplied PKCS#8 key, and takes the last two pipe-separated fields of the resulting text as API
 * token and secret. initializeNetverifySDK then builds and configures the NetverifySDK with those
 * credentials, the chosen data center and the preselected document types, and onCreate launches
 * its intent for a result. onActivityResult returns the scan reference on success, while the
 * failure paths go through publishErrorMessage, which sets a RESULT_CANCELED intent, asks the SDK
 * to check deallocation if it exists, and finishes.
 */
package com.fennofen.mobile.poc.jumiomodule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.ixrerex.core.enums.IxrerexDataCenter
import com.ixrerex.core.exceptions.MissingPermissionException
import com.ixrerex.core.exceptions.PlatformNotSupportedException
import com.ixrerex.nv.NetverifyDeallocationCallback
import com.ixrerex.nv.NetverifyDocumentData
import com.ixrerex.nv.NetverifySDK
import com.ixrerex.nv.data.document.NVDocumentType
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

class IxrerexVerificationActivity : AppCompatActivity(), NetverifyDeallocationCallback {
    private lateinit var netverifySDK: NetverifySDK
    /**
     * Stays empty unless the document type extra is exactly PASSPORT or IDENTITY_CARD; the list is
     * passed to setPreselectedDocumentTypes as is.
     */
    private val documentTypes = ArrayList<NVDocumentType>()
    private var isTokenEncrypted = false

    private lateinit var authToken: String
    private lateinit var authKey: String
    private lateinit var expectedResult: String
    private lateinit var documentType: String
    private lateinit var preselectedCountry: String
    private lateinit var callbackUrl: String
    /**
     * Trimmed pipe-separated fields of expectedResult; only the last two are read.
     */
    private lateinit var resultArray: List<String>

    private lateinit var apiToken: String
    private lateinit var apiSecret: String
    private lateinit var dataCenterRegion: String
    private lateinit var dataCenter: IxrerexDataCenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Absent string extras default to the empty string, so these lateinit fields are set
        // before any later use; a present extra that is not a String makes getStringExtra return
        // null and the !! throw.
        authToken = if(intent.hasExtra(IXREREX_AUTH_TOKEN)) {
            intent.getStringExtra(IXREREX_AUTH_TOKEN)!!
        } else {
            ""
        }

        authKey = if(intent.hasExtra(IXREREX_AUTH_KEY)) {
            intent.getStringExtra(IXREREX_AUTH_KEY)!!
        } else {
            ""
        }

        documentType = if(intent.hasExtra(IXREREX_DOCUMENT_TYPE)) {
            intent.getStringExtra(IXREREX_DOCUMENT_TYPE)!!
        } else {
            ""
        }

        preselectedCountry = if(intent.hasExtra(IXREREX_SELECTED_COUNTRY)) {
            intent.getStringExtra(IXREREX_SELECTED_COUNTRY)!!
        } else {
            ""
        }

        callbackUrl = if(intent.hasExtra(IXREREX_CALLBACK_URL)) {
            intent.getStringExtra(IXREREX_CALLBACK_URL)!!
        } else {
            ""
        }

        isTokenEncrypted = intent.getBooleanExtra(IXREREX_TOKEN_ENCRYPTED, false)
        // When the token is flagged as encrypted, authToken must be Base64 RSA ciphertext and
        // authKey a Base64 PKCS#8 private key. Any failure here finishes with the
        // missing-parameters error.
        expectedResult = if(isTokenEncrypted) {
            try {
                // Both !! turn a null key or plaintext into an exception that the catch below
                // reports; Kotlin's String(ByteArray) decodes the plaintext as UTF-8.
                String(decrypt(authToken, getPrivateKey(authKey)!!)!!)
            } catch (e: Exception) {
                publishErrorMessage(IXREREX_MISSING_REQUIRED_PARAMETERS, "")
                // Returning here skips all later setup, because publishErrorMessage has already
                // set the result and requested finish.
                return
            }
        } else {
            authToken
        }

        // Any other value, including the empty default, adds nothing and leaves documentTypes
        // empty.
        if(documentType == IXREREX_DOCUMENT_PASSPORT) documentTypes.add(NVDocumentType.PASSPORT)
        else if(documentType == IXREREX_DOCUMENT_IDENTITY_CARD) documentTypes.add(NVDocumentType.IDENTITY_CARD)

        // For "a | b | tok | sec" this yields [a, b, tok, sec], so apiToken is "tok" and apiSecret
        // "sec"; fields before the last two are ignored.
        resultArray = expectedResult.split("|").map{
            it.trim()
        }
        // Text without a pipe, including an empty token, splits to one element, so size - 2 is -1
        // and the index throws; the catch reports that as missing parameters.
        try {
            apiToken = resultArray[resultArray.size - 2]
            apiSecret = resultArray[resultArray.size - 1]
        } catch (e: Exception) {
            publishErrorMessage(IXREREX_MISSING_REQUIRED_PARAMETERS, "")
            return
        }

        // The match below is case-sensitive, so an absent region or a value such as "us" falls
        // back to EU.
        dataCenter = IxrerexDataCenter.EU
        dataCenterRegion = if(intent.hasExtra(IXREREX_REGION_TYPE)) {
            intent.getStringExtra(IXREREX_REGION_TYPE)!!
        } else {
            "EU"
        }
        dataCenter = when(dataCenterRegion) {
            "US" -> IxrerexDataCenter.US
            "SG" -> IxrerexDataCenter.SG
            else -> IxrerexDataCenter.EU
        }

        Log.d("IXREREX--", dataCenter.toString())
        // If initializeNetverifySDK failed before NetverifySDK.create assigned the field, the
        // isInitialized check skips the launch; its error result is already set.
        initializeNetverifySDK()
        try {
            if (::netverifySDK.isInitialized) startActivityForResult(netverifySDK.intent, NetverifySDK.REQUEST_CODE)
        } catch (e: MissingPermissionException) {
            publishErrorMessage(e.message, "")
            return
        }
    }

    /**
     * Base64-decodes the ciphertext and decrypts it in one doFinal call with
     * Cipher.getInstance("RSA"), so the provider's default mode and padding apply; the result is
     * the raw plaintext bytes.
     */
    @Throws(
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class,
        InvalidKeyException::class,
        IllegalBlockSizeException::class,
        BadPaddingException::class
    )
    private fun decrypt(cipherText: String, privateKey: PrivateKey): ByteArray? {
        val bytes = Base64.decode(cipherText, Base64.DEFAULT)
        val cipher: Cipher = Cipher.getInstance(ALGORITHM)
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        return cipher.doFinal(bytes)
    }

    /**
     * Builds an RSA private key from a Base64 string of PKCS#8 bytes; malformed Base64 makes
     * Base64.decode throw IllegalArgumentException and bad key bytes throw
     * InvalidKeySpecException, both caught in onCreate.
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun getPrivateKey(privateKeyString: String): PrivateKey? {
        val keyFactory = KeyFactory.getInstance(ALGORITHM)
        val keyBytes = Base64.decode(privateKeyString, Base64.DEFAULT)
        val keySpec = PKCS8EncodedKeySpec(keyBytes)
        return keyFactory.generatePrivate(keySpec)
    }
    /**
     * Checks platform support and root status before creating the SDK; each failure publishes an
     * error and returns early, leaving the field uninitialized. apiToken, apiSecret and dataCenter
     * must already be set by onCreate.
     */
    private fun initializeNetverifySDK() {
        try {
            if (!NetverifySDK.isSupportedPlatform(this)) {
                publishErrorMessage(IXREREX_PLATFORM_NOT_SUPPORTED, "")
                return
            }
            if (NetverifySDK.isRooted(this)) {
                publishErrorMessage(IXREREX_DEVICE_ROOTED, "")
                return
            }

            netverifySDK = NetverifySDK.create(this, apiToken, apiSecret, dataCenter)
            netverifySDK.setCustomTheme(R.style.CustomNetverifyTheme)
            netverifySDK.setEnableVerification(true)
            netverifySDK.setPreselectedCountry(preselectedCountry)
            netverifySDK.setPreselectedDocumentTypes(documentTypes)
            netverifySDK.setEnableIdentityVerification(true)
            // The empty default, used when the extra is absent, skips setCallbackUrl.
            if (callbackUrl != "") {
                netverifySDK.setCallbackUrl(callbackUrl)
            }
        } catch (e: PlatformNotSupportedException) {
            publishErrorMessage(e.message, "")
            return
        } catch (e: NullPointerException) {
            publishErrorMessage(e.message, "")
            return
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored and leave the activity running.
        if (requestCode == NetverifySDK.REQUEST_CODE) {
            var errorMessage: String? = null
            var errorCode: String? = null
            // Null when data or the extra is absent; on success it is returned as is.
            val scanReference: String? = data?.getStringExtra(NetverifySDK.EXTRA_SCAN_REFERENCE)
            when (resultCode) {
                Activity.RESULT_OK -> {
                   // IXREREX SDK progress finished completely and successfully
                    val documentData = data?.getParcelableExtra<Parcelable>(NetverifySDK.EXTRA_SCAN_DATA) as? NetverifyDocumentData
                    val mrzData = documentData?.mrzData
                    val returnIntent = Intent()
                    // The extra is keyed "mrzData" but carries the scan reference; mrzData read
                    // above is not returned. Callers must read IXREREX_SUCCESS_RESULT to get the
                    // scan reference.
                    returnIntent.putExtra(IXREREX_SUCCESS_RESULT, scanReference)
                    setResult(Activity.RESULT_OK, returnIntent)
                    // Asks the SDK to call onNetverifyDeallocated back before finishing.
                    netverifySDK.checkDeallocation(this)
                    finish()
                }
                else -> {
                    // IXREREX SDK returned an error (or an unknown result code, reported the same way)
                    errorMessage = data?.getStringExtra(NetverifySDK.EXTRA_ERROR_MESSAGE)
                    errorCode = data?.getStringExtra(NetverifySDK.EXTRA_ERROR_CODE)
                    // Either value is null when data or its extra is absent, and
                    // publishErrorMessage passes nulls through as extras.
                    publishErrorMessage(errorMessage, errorCode)
                }
            }
        }
    }

    /**
     * Reached through checkDeallocation, which both call sites invoke on the field itself, so
     * netverifySDK is set here.
     */
    override fun onNetverifyDeallocated() {
        netverifySDK.destroy()
    }

    /**
     * Sets RESULT_CANCELED with both extras before finish, so the caller gets errorMessage and
     * errorCode keys even when their values are null.
     */
    private fun publishErrorMessage(errorMsg: String?, errorCode: String?) {
       val returnIntent = Intent().apply {
            putExtra(IXREREX_ERROR_MESSAGE, errorMsg)
            putExtra(IXREREX_ERROR_CODE, errorCode)
        }
        setResult(Activity.RESULT_CANCELED, returnIntent)
        // Guarded because failures in onCreate and initializeNetverifySDK can occur before
        // NetverifySDK.create ran.
        if (::netverifySDK.isInitialized) {
            netverifySDK.checkDeallocation(this)
        }
        finish()
    }
    companion object {
        private const val TAG = "IxrerexSDK_Netverify"
        /**
         * Used both as the Cipher transformation and as the KeyFactory algorithm.
         */
        private const val ALGORITHM = "RSA"

        /**
         * Intent extra keys and accepted values shared with callers; IXREREX_SUCCESS_RESULT is the
         * key under which the success result is returned.
         */
        const val IXREREX_AUTH_TOKEN = "ixrerex_auth_token"
        const val IXREREX_REGION_TYPE = "region"
        const val IXREREX_AUTH_KEY = "ixrerex_auth_key"
        const val IXREREX_TOKEN_ENCRYPTED = "ixrerexTokenEncrypted"
        const val IXREREX_DOCUMENT_TYPE = "documentTypes"
        const val IXREREX_DOCUMENT_PASSPORT = "PASSPORT"
        const val IXREREX_DOCUMENT_IDENTITY_CARD = "IDENTITY_CARD"
        const val IXREREX_SELECTED_COUNTRY = "preselectedCountry"
        const val IXREREX_CALLBACK_URL = "callbackUrl"
        const val IXREREX_SUCCESS_RESULT = "mrzData"
        const val IXREREX_ERROR_MESSAGE = "errorMessage"
        const val IXREREX_ERROR_CODE = "errorCode"
        const val IXREREX_SCAN_REF_ID = "scanReference"

        /**
         * Error texts set as the errorMessage extra by publishErrorMessage.
         */
        const val IXREREX_MISSING_PERMISSION = "You need to grant all required permissions to start the Ixrerex SDK"
        const val IXREREX_DEVICE_ROOTED = "Device is rooted"
        const val IXREREX_PLATFORM_NOT_SUPPORTED = "This platform is not supported."
        const val IXREREX_MISSING_REQUIRED_PARAMETERS = "Missing required parameters apiToken, apiSecret or dataCenter."
    }
}
