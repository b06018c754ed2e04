/*
 * Starts the Mobile Ads SDK and loads country-flag bitmaps from the app's assets.
 */
package sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.fenbetia.explore.ExploreApplication
import com.google.android.gms.ads.MobileAds
import java.io.IOException

object AdsSdkInit {

    /**
     * Starts the ads SDK.
     */
    fun init(context: Context) {
        MobileAds.initialize(context)
    }

    /**
     * The flag for a lower-case country code, from assets/flags/<code>.png; null when the app is
     * not created yet or no flag exists for the code.
     */
    fun getFlag(code: String): Bitmap? {
        val assets = ExploreApplication.instance?.assets ?: return null
        return try {
            // use closes the stream even if decoding fails; decodeStream gives null for data it
            // cannot decode, and a missing asset throws IOException, caught below.
            assets.open("flags/$code.png").use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }
}
