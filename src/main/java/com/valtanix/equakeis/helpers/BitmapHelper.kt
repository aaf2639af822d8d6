package com.valtanix.equakeis.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

class BitmapHelper {
    fun getBitmapFromView(view: View): Bitmap? {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Writes the picture to the external cache folder that the app's FileProvider serves, and
     * returns its content Uri for another app to read.
     */
    fun getImageUri(context: Context, bitmap: Bitmap): Uri {
        val folder = File(context.externalCacheDir, "deprem_maps/")
        folder.mkdirs()
        val file = File(folder, "page.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(context, context.packageName + ".provider", file)
    }
}
