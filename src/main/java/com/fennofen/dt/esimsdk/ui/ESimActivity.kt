/*
 * Lets the user scan a QR code and install the eSIM profile it describes. The scan button checks
 * camera permission on Android M and above. Once permission is granted, either at once or later in
 * onRequestPermissionsResult, the barcode scanner starts with this activity as its callback. The
 * decoded text is split into an SM-DP+ address and a matching id, which are passed to
 * ESimModel.addESIM with this activity as the installation callback. One progress dialog, built in
 * onCreate, is shown when a scan result arrives and dismissed by the scanner-error and
 * installation callbacks, which report the outcome by log or toast.
 */
package com.fennofen.dt.esimsdk.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.fennofen.barcodescanner.BarcodeErrors
import com.fennofen.barcodescanner.BarcodeScanner
import com.fennofen.barcodescanner.BarcodeScannerCallback
import com.fennofen.dt.esimsdk.R
import com.fennofen.dt.esimsdk.data.ESimProfile
import com.fennofen.dt.esimsdk.data.ESimSDKError
import com.fennofen.dt.esimsdk.euicc.ESimInstallationCallback
import com.fennofen.dt.esimsdk.euicc.ESimModel
import com.fennofen.dt.esimsdk.utils.logE

class ESimActivity : ComponentActivity(), BarcodeScannerCallback, ESimInstallationCallback {

    private lateinit var barcodeScanButton: Button
    private lateinit var closeTV: TextView
    private lateinit var barcodeScanner: BarcodeScanner
    private lateinit var eSimModel: ESimModel
    /**
     * Holds the latest scanned text. It is overwritten on every scan result and read only inside
     * onBarcodeResultFetched.
     */
    private var activationCode: String = ""

    /**
     * One dialog is reused for every progress message; show and hide only toggle this instance.
     */
    private lateinit var dialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_esim)

        barcodeScanButton = findViewById(R.id.scanQrBtn)
        closeTV = findViewById(R.id.closeTV)
        barcodeScanner = BarcodeScanner(this)
        eSimModel = ESimModel(this)

        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView: View = layoutInflater.inflate(R.layout.custom_dialog, null)
        dialogBuilder.setView(dialogView)
        dialog = dialogBuilder.create()
        // Touching outside dismisses the dialog, so it can disappear while an installation is
        // still running.
        dialog.setCanceledOnTouchOutside(true)

        barcodeScanButton.setOnClickListener {
            // Below API 23 the click starts neither a permission request nor a scan.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                requestPermission(Manifest.permission.CAMERA,CAMERA_REQUEST_CODE)
            }

        }

        closeTV.setOnClickListener{ finish() }
    }

    private fun requestPermission(permission: String, requestCode: Int){
        val grant: Int = ContextCompat.checkSelfPermission(this, permission)
        // If permission is already held, scanning starts at once; otherwise the system prompt
        // appears and scanning resumes in onRequestPermissionsResult.
        if(grant != PackageManager.PERMISSION_GRANTED) {
            val permissionList = arrayOfNulls<String>(1)
            permissionList[0] = permission
            requestPermissions(permissionList, requestCode)
        } else {
           barcodeScanner.scan(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if(requestCode == CAMERA_REQUEST_CODE) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial and shows the toast.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeScanner.scan(this)
            } else {
                Toast.makeText(this, "You need to grant camera permission to access this feature!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showProgressDialog(message: String) {
        dialog.show()
        // The text view is looked up after show() so the custom layout is attached; each call
        // replaces the previous message.
        dialog.findViewById<TextView>(R.id.text_progress_bar)!!.text = message
    }

    private fun hideProgressDialog() {
        dialog.dismiss()
    }

    override fun onBarcodeResultFetched(barcodeResult: String) {
        showProgressDialog("Please wait while Activating Esim ...")
        activationCode = barcodeResult

        if(activationCode.isNotBlank()) {
            // Activation code format: LPA:1$<SM-DP+ address>$<matching id>
            val splitResult = activationCode.split("$")
            var esimProfile: ESimProfile? = null
            // For example, "LPA:1$smdp.host$ABC" splits into three parts, and parts 1 and 2 become
            // the address and matching id. Any other part count leaves the profile null, so
            // addESIM is not called.
            if(splitResult.isNotEmpty() && splitResult.size == 3) {
                esimProfile = ESimProfile(splitResult[1], splitResult[2])
            }

            esimProfile?.let {
                // This activity receives the success, failure or terminated result through the
                // ESimInstallationCallback methods below.
                eSimModel.addESIM(it.smdpAddress, it.matchingId, true, this)
            }

        } else {
            Toast.makeText(this, "Activation code is empty !", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBarcodeResultError(error: BarcodeErrors) {
        // Scanner errors are only logged, and logE prints in debug builds only.
        logE(javaClass.name, "onBarcodeResultError::$error")
        hideProgressDialog()
    }

    override fun onESimInstallationSuccess(data: String) {
        hideProgressDialog()
        Toast.makeText(this, "eSim installation success !", Toast.LENGTH_SHORT).show()
    }

    override fun onESimInstallationFailed(error: ESimSDKError) {
        hideProgressDialog()
        Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
    }

    override fun onESimInstallationTerminated(message: String) {
        hideProgressDialog()
        Toast.makeText(this, "Terminated eSIM installation!", Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to the camera prompt.
         */
        const val CAMERA_REQUEST_CODE = 0x143
    }
}
