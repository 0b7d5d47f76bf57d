/*
 * Deletes everything inside the public shared-storage folders so the next guest finds them empty.
 */
package com.tornelia.icedroidplus.core.global.utility.device

import android.content.Context
import android.os.Environment
import com.tornelia.icedroidplus.core.global.utility.IceLogger

/**
 * Removes what a guest left in the shared storage's public folders: downloads, photos, videos,
 * music and documents.
 */
class ExternalStorageUserDataCleaner {

    fun cleanUpExternalStorage(@Suppress("UNUSED_PARAMETER") context: Context) {
        for (folder in PUBLIC_FOLDERS) {
            val directory = Environment.getExternalStoragePublicDirectory(folder)
            // listFiles is null when a folder is missing or unreadable, and that folder is
            // skipped. Only the contents go, the folders themselves stay. A failed deletion is
            // logged and the loop moves on.
            directory.listFiles()?.forEach { file ->
                if (!file.deleteRecursively()) IceLogger.w(TAG, "Not deleted: $file")
            }
        }
    }

    private companion object {
        const val TAG = "ExternalStorageCleaner"
        val PUBLIC_FOLDERS = arrayOf(
            Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_DOCUMENTS
        )
    }
}
