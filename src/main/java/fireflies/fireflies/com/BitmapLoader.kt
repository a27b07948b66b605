package fireflies.fireflies.com

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import java.nio.ByteOrder

/**
 * Reads the images of the assets, e.g. p/3, l/3 or lights/3, as bitmaps and as libGDX textures.
 */
class BitmapLoader {

    /** Decodes the asset "<name>.png". */
    fun load(context: Context, name: String): Bitmap = decode(context, name, BitmapFactory.Options())

    /** The same image decoded at half size, for the chooser's preview. */
    fun options(context: Context, name: String): Bitmap =
        decode(context, name, BitmapFactory.Options().apply { inSampleSize = 2 })

    /** Makes a texture of [bitmap]; GL calls need the render thread. */
    fun toTexture(bitmap: Bitmap): Texture {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (i in pixels.indices) {
            // ARGB to the pixmap's RGBA
            pixels[i] = (pixels[i] shl 8) or (pixels[i] ushr 24)
        }
        val pixmap = Pixmap(bitmap.width, bitmap.height, Pixmap.Format.RGBA8888)
        pixmap.pixels.duplicate().order(ByteOrder.BIG_ENDIAN).asIntBuffer().put(pixels)
        val texture = Texture(pixmap)
        pixmap.dispose()
        return texture
    }

    private fun decode(context: Context, name: String, options: BitmapFactory.Options): Bitmap =
        context.assets.open("$name.png").use { BitmapFactory.decodeStream(it, null, options)!! }
}
