/*
 * Crops the image in CroppingData on a background thread, saves the cropped bitmap as a JPEG in
 * the external cache and scores it for sharpness, glare and moire. The scores and crop details go
 * into a JSON string that is written to the image's EXIF description along with device and time
 * tags. The result is kept in the image and error fields and passed to the listener on the main
 * thread in onPostExecute. Exactly one of those fields is filled, depending on whether cropping
 * gave a bitmap.
 */
package com.norrilin.acuantimagepreparation.background

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build

import androidx.exifinterface.media.ExifInterface

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation
import com.norrilin.acuantimagepreparation.model.NorrilinImage
import com.norrilin.acuantimagepreparation.model.CroppingData

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import org.json.JSONObject

@Suppress("DEPRECATION")
internal class EvaluationTask(private val context: Context, private val data: CroppingData,
                              private val listener: EvaluateImageListener) : AsyncTask<String, String, String>() {

    /**
     * The params and the returned string are unused; the real result is kept in the image and
     * error fields.
     */
    override fun doInBackground(vararg params: String): String {
        // The first element is the crop result; the second is the elapsed value written under
        // "cropping".
        val result = NorrilinImagePreparation.cropDetailed(data)
        val cropped = result.first
        val image = cropped.image
        if (image != null) {
            val folder = context.externalCacheDir
            // A random UUID gives each output its own file, so repeated runs do not overwrite each
            // other.
            val fileName = UUID.randomUUID().toString() + ".jpg"
            val destination = File(folder,"$fileName")
            try {
                FileOutputStream(destination).use { outputStream ->
                    image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The NorrilinImage keeps the saved file path and copies the crop's aspect ratio, dpi
            // and passport flags.
            this.image = NorrilinImage(image, destination.absolutePath).apply {
                aspectRatio = cropped.aspectRatio
                dpi = cropped.dpi
                isCorrectAspectRatio = cropped.isCorrectAspectRatio
                isPassport = cropped.isPassport
            }
            val sharpness = NorrilinImagePreparation.sharpnessDetailed(image)
            val glare = NorrilinImagePreparation.glareDetailed(image)
            // Moire is measured on the original input image, not the cropped one; the first
            // element is a pair of normalized and raw scores.
            val moire = NorrilinImagePreparation.moireDetailed(data.image)

            this.image.sharpness = sharpness.first
            this.image.glare = glare.first

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                this.image.exifInterface?.setAttribute(ExifInterface.TAG_SOFTWARE, "Norrilin Android SDK 11.4.9")
            } else {
                this.image.exifInterface?.setAttribute(ExifInterface.TAG_SOFTWARE, "Norrilin Android SDK 11.4.9")
            }
            this.image.exifInterface?.setAttribute(ExifInterface.TAG_SOFTWARE, "Norrilin Android SDK 11.4.9")

            this.image.exifInterface?.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER)
            this.image.exifInterface?.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL)

            // Uses the EXIF date layout with colons between date parts; Locale.US keeps the digits
            // ASCII on any device locale.
            val sdf = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
            val now = Calendar.getInstance().timeInMillis

            val dateTime = sdf.format(Date(now))

            this.image.exifInterface?.setAttribute(ExifInterface.TAG_DATETIME, dateTime)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                this.image.exifInterface?.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTime)
            } else {
                this.image.exifInterface?.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTime)
            }
            // Builds a JSON tree of the form {"device":{...},"cvml":{version, sharpness, glare,
            // cropping, moire}}, with the elapsed value of each step.
            val metaData = JSONObject()
            val cvml = JSONObject()
            val jsonSharpness = JSONObject()
            val jsonGlare = JSONObject()
            val jsonMoire = JSONObject()
            val jsonCropping = JSONObject()
            val jsonDevice = JSONObject()

            jsonSharpness.put("normalized", this.image.sharpness)
            jsonSharpness.put("elapsed", sharpness.second)

            jsonGlare.put("normalized", this.image.glare)
            jsonGlare.put("elapsed", glare.second)

            jsonMoire.put("normalized", moire.first.first)
            jsonMoire.put("raw", moire.first.second)
            jsonMoire.put("elapsed", moire.second)

            jsonCropping.put("iscropped", "true")
            jsonCropping.put("dpi", this.image.dpi)
            // Passport-sized documents are labelled ID3 and all others ID1.
            jsonCropping.put("idsize", if (this.image.isPassport) "ID3" else "ID1")
            jsonCropping.put("elapsed", result.second)

            cvml.put("version", NorrilinImagePreparation.getCvmlVersion())
            cvml.put("sharpness", jsonSharpness)
            cvml.put("glare", jsonGlare)
            cvml.put("cropping", jsonCropping)
            cvml.put("moire", jsonMoire)

            jsonDevice.put("version", "Android ${Build.VERSION.RELEASE}")

            metaData.put("device", jsonDevice)
            metaData.put("cvml", cvml)

            val value = metaData.toString()
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                this.image.exifInterface?.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, value)
            } else {
                this.image.exifInterface?.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, value)
            }
            // Every setAttribute above only edits values in memory; this call writes them to the
            // file. When exifInterface is null, all of these steps are skipped.
            this.image.exifInterface?.saveAttributes()
        } else {
            // Cropping failed, so image stays uninitialized and onPostExecute takes the error
            // branch.
            this.error = cropped.error ?: Error(-7, "Could not crop image")
        }

        return ""
    }

    override fun onPostExecute(result: String) {
        super.onPostExecute(result)
        // Runs on the main thread. The image field is read only when error is null, which happens
        // only after image was assigned.
        error?.let { listener.onError(it) } ?: listener.onSuccess(this.image)
    }

    /**
     * Set only on the success path; reading it before assignment would throw.
     */
    private lateinit var image: NorrilinImage
    private var error: Error? = null
}
