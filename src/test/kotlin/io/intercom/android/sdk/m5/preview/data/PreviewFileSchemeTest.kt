/*
 * Checks which URIs the preview file types accept. Each sample is wrapped in NetworkFile or
 * LocalFile, and the hasSafeScheme results are compared as a list with the expected booleans in
 * the same order. Network files pass only with https, in either letter case, and a host. Local
 * files pass only with the content scheme.
 */
package io.intercom.android.sdk.m5.preview.data

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewFileSchemeTest {
    private fun network(uri: String) = IntercomPreviewFile.NetworkFile(Uri.parse(uri)).hasSafeScheme()

    private fun local(uri: String) = IntercomPreviewFile.LocalFile(Uri.parse(uri)).hasSafeScheme()

    @Test
    fun networkFilesNeedHttpsWithAHost() {
        // Position matters. The third entry is plain http, the fourth is https with an empty host,
        // and the fifth has no scheme at all.
        assertEquals(
            listOf(true, true, false, false, false),
            listOf(
                network("https://files.example.com/a.png"),
                network("HTTPS://files.example.com/a.png"),
                network("http://files.example.com/a.png"),
                network("https:///a.png"),
                network("files.example.com/a.png"),
            ),
        )
    }

    @Test
    fun localFilesNeedTheContentScheme() {
        assertEquals(
            listOf(true, false, false),
            listOf(local("content://media/external/1"), local("file:///sdcard/a.png"), local("https://files.example.com/a.png")),
        )
    }
}
