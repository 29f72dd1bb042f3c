/*
 * Checks that each MediaData kind survives a write and read through an Android Parcel under
 * Robolectric. It also checks that dataSource gives the URI for media and the URL for a GIF.
 * roundTrip writes a marker string after the value, so a read that consumes too many or too few
 * bytes shows up as a wrong marker.
 */
package io.intercom.android.sdk.m5.upload.data

import android.net.Uri
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaDataParcelTest {
    private val uri = Uri.parse("content://media/external/7")
    /**
     * The metadata map is passed so that the round trip must also carry map entries.
     */
    private val image = MediaData.Media.Image(
        "image/jpeg", 1600, 1200, 84_456, "a.jpg", uri, mapOf("Orientation" to "6", "Model" to "X"),
    )

    // Through the framework's own path: writeParcelable names the class, readParcelable finds its CREATOR.
    private fun roundTrip(data: MediaData): MediaData? {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(data, 0)
            // This is the trailing marker. If MediaData reads more or fewer bytes than it wrote,
            // the next readString returns something other than "after".
            parcel.writeString("after")
            // Rewinds to the start. Without it, the read would begin past the written data.
            parcel.setDataPosition(0)
            return parcel.readParcelable<MediaData>(MediaData::class.java.classLoader)
                .also { assertEquals("after", parcel.readString()) }
        } finally {
            // Returns the parcel to the pool whether the read or the assertion throws or not.
            parcel.recycle()
        }
    }

    @Test
    fun everyKindComesBackEqual() {
        // Video appears with and without a thumbnail, so the nested nullable Image is exercised
        // both ways.
        listOf(
            image,
            MediaData.Media.Video("video/mp4", 640, 480, 9_000, "v.mp4", uri, 4_000, thumbnail = image),
            MediaData.Media.Video("video/mp4", 640, 480, 9_000, "v.mp4", uri, 4_000, thumbnail = null),
            MediaData.Media.Other("application/pdf", 3_000, "f.pdf", uri),
            MediaData.Gif(200, 100, "https://gifs.example.com/1.gif", "via gifs"),
        ).forEach { assertEquals(it, roundTrip(it)) }
    }

    @Test
    fun dataSourceIsTheUriForMediaAndTheUrlForGif() {
        assertEquals(uri, image.dataSource)
        assertEquals("https://gifs.example.com/1.gif", MediaData.Gif(1, 1, "https://gifs.example.com/1.gif", "").dataSource)
    }
}
