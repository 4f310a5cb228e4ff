/*
 * Tests CASNativeLoader. load() and load(n) deliver that many NativeAdContent objects to the
 * callback once the main looper runs. load(0) delivers none and logs a warning. The loader's
 * settings read back what was written to them.
 */
package com.velvovik.sdk.nativead

import android.app.Application
import android.os.Looper
import android.util.Log
import com.velvovik.sdk.OnAdImpressionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CASNativeLoaderTest {
    private val ads = mutableListOf<NativeAdContent>()
    /**
     * The callback only records ads, so counting them after a load shows how many were delivered.
     */
    private val loader = CASNativeLoader(RuntimeEnvironment.getApplication(), "demo", object : NativeAdContentCallback() {
        override fun onNativeAdLoaded(nativeAd: NativeAdContent) {
            ads += nativeAd
        }
    })

    /**
     * Clears earlier ads, starts a load and drains the main looper so posted callbacks have run.
     * Returns how many ads arrived.
     */
    private fun loadedAfter(start: () -> Unit): Int {
        ads.clear()
        start()
        shadowOf(Looper.getMainLooper()).idle()
        return ads.size
    }

    @Test
    fun loadAsksForOneOrManyAds() {
        assertEquals(1, loadedAfter { loader.load() })
        assertEquals(3, loadedAfter { loader.load(3) })
        // With the looper idle, no load is left in progress.
        assertFalse(loader.isLoading)
    }

    @Test
    fun loadOfZeroOnlyWarns() {
        assertEquals(0, loadedAfter { loader.load(0) })
        // The warning is matched at WARN level by a substring of its text.
        assertTrue(ShadowLog.getLogsForTag("CAS.AI").any { it.type == Log.WARN && "less than 1 ad" in it.msg })
    }

    @Test
    fun propertiesReadAndWriteLoaderSettings() {
        val listener = OnAdImpressionListener { }
        loader.adChoicesPlacement = 3
        loader.onImpressionListener = listener
        loader.placement = "home"
        loader.isStartVideoMuted = false
        assertEquals(3, loader.adChoicesPlacement)
        assertSame(listener, loader.onImpressionListener)
        assertEquals("home", loader.placement)
        assertFalse(loader.isStartVideoMuted)
        // placement accepts null and reads back null.
        loader.placement = null
        assertNull(loader.placement)
    }
}
