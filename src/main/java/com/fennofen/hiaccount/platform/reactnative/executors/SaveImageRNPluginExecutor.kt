/*
 * Saves an image, given either as a content URI or as Base64 text, into the device's MediaStore
 * image collection and reports the outcome through a React Native Promise. If write-storage
 * permission is already held, the image is saved and the promise resolved at once. Otherwise the
 * method publishes a permission request on RxBus and subscribes for the user's answer. A grant
 * saves the image and resolves "success", while denial or never-ask resolves "failed" rather than
 * rejecting. The subscription disposes itself after the first answer it handles.
 */
package com.fennofen.hiaccount.platform.reactnative.executors

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Promise
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionStatus
import com.fennofen.hiaccount.commons.permissions.PermissionUserActionEvent
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.util.UUID
import org.apache.xerces.impl.dv.util.Base64

class SaveImageRNPluginExecutor(private val activity: Activity)  {

    private lateinit var busSubscription: Disposable

    @Throws(IOException::class)
    fun saveImageToCamera(image: String, imageType: String, promise: Promise) {
        // The bitmap is decoded before the permission check, so the deferred save in the
        // subscriber reuses it. The type strings are matched exactly and are case-sensitive.
        var bitmap: Bitmap? = null
        if (imageType == "URI") {
            val imageUri = Uri.parse(image)
            bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, imageUri)
        } else if (imageType == "BASE_64") {
            val decodedString = Base64.decode(image)
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //call method to save file
            savePhotoInCameraRoll(bitmap!!)
            promise.resolve("success")
        } else {
            // InboxContainerActivity in this document listens for RequestPermissionEvent and
            // passes the permission name, dialog text and request code to PermissionUtils.
            RxBus.publish(
                RequestPermissionEvent(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    activity.resources.getString(R.string.write_external_storage_perm_required),
                    1362
                )
            )

            // Subscribes only after publishing the request. The event is destructured, so its
            // first component is the PermissionStatus.
            busSubscription = RxBus.listen(PermissionUserActionEvent.ExternalStorage::class.java).subscribe { (status) ->
                when (status) {
                    is PermissionStatus.GRANTED -> {
                        savePhotoInCameraRoll(bitmap!!)
                        promise.resolve("success")
                    }

                    is PermissionStatus.DENIED -> {
                        promise.resolve("failed")
                    }

                    is PermissionStatus.NEVER_ASK -> {
                        promise.resolve("failed")
                    }
                }

                // Disposing after the first answer stops a later ExternalStorage event from saving
                // the image again or resolving this promise a second time.
                if (!busSubscription.isDisposed) {
                    busSubscription.dispose()
                }
            }
        }
    }

    /**
     * Title and description each use their own random UUID. The value returned by insertImage is
     * ignored, so a failed insert still leads to "success".
     */
    private fun savePhotoInCameraRoll(bitmap: Bitmap) {
        MediaStore.Images.Media.insertImage(
            activity.contentResolver, bitmap, UUID.randomUUID().toString(),
            "Remittance " + UUID.randomUUID()
        )
    }
}
