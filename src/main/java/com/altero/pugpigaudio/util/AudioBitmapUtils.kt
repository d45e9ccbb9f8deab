package com.altero.pugpigaudio.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Size
import android.widget.ImageView
import com.altero.pugpigbolt.App

object AudioBitmapUtils {

    /**
     * Loads the image off the main thread, scaled to the size, and sets it on the view on the main
     * thread. The callback gets false, and the view the placeholder, when it can't be loaded.
     */
    fun applyBitmapToImageView(uri: String, imageView: ImageView, size: Size, placeholder: Drawable?, callback: (Boolean) -> Unit) {
        App.INSTANCE.backgroundExecutor.execute {
            val bitmap = try {
                load(uri)?.let { Bitmap.createScaledBitmap(it, size.width, size.height, true) }
            } catch (e: Exception) {
                App.getLog().w("Couldn't load image %s: %s", uri, e)
                null
            }
            App.runOnMainThread {
                if (bitmap != null) imageView.setImageBitmap(bitmap) else imageView.setImageDrawable(placeholder)
                callback(bitmap != null)
            }
        }
    }

    private fun load(uri: String): Bitmap? {
        val parsed = Uri.parse(uri)
        if (parsed.scheme == "http" || parsed.scheme == "https") {
            val bytes = App.getDownloader().download(uri)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
        return App.getContext().contentResolver.openInputStream(parsed).use { BitmapFactory.decodeStream(it) }
    }
}
