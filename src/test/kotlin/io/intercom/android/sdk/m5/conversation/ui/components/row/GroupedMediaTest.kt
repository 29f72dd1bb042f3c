/*
 * Checks GroupedMedia under Robolectric: that a tap reaches the image or video callback with the
 * block's url, how many tiles each row holds for several counts, and that play markers sit only on
 * video tiles. Tiles are found by content description. That comes from the block's text, or from
 * the image-attached string when the text is blank. Rows are told apart by the top edge of each
 * tile's bounds.
 */
package io.intercom.android.sdk.m5.conversation.ui.components.row

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.ui.theme.IntercomTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupedMediaTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Callback results in tap order; empty at the start of each test.
     */
    private val clicks = mutableListOf<String>()

    /**
     * A fixed 300dp width keeps tile bounds the same whatever the test screen's size.
     */
    private fun show(items: List<MediaItem>) = rule.setContent {
        IntercomTheme {
            GroupedMedia(
                mediaItems = items,
                cornerShape = RoundedCornerShape(16.dp),
                modifier = Modifier.width(300.dp),
                onImageClick = { clicks += "image $it" },
                onVideoClick = { clicks += "video $it" },
            )
        }
    }

    private fun media(index: Int, isVideo: Boolean, text: String = if (isVideo) "video $index" else "image $index") =
        MediaItem(Block.Builder().withUrl("content://media/$index").withText(text).build(), isVideo)

    @Test
    fun tapsHandTheUrlToTheCallbackOfTheMediaKind() {
        // Index 0 is an image and index 1 a video, so each tap should reach a different callback
        // with its own url.
        show(listOf(media(0, isVideo = false), media(1, isVideo = true)))
        rule.onNodeWithContentDescription("image 0").performClick()
        rule.onNodeWithContentDescription("video 1").performClick()
        assertEquals(listOf("image content://media/0", "video content://media/1"), clicks)
    }

    @Test
    fun tilesFillRowsOfThreeWithFourAsTwoByTwo() {
        // Snapshot state read inside setContent, so assigning it recomposes GroupedMedia with the
        // new count without calling setContent again.
        var count by mutableStateOf(1)
        rule.setContent {
            IntercomTheme {
                GroupedMedia(List(count) { MediaItem(createPreviewImageBlock(it), false) }, RoundedCornerShape(16.dp))
            }
        }
        // For each count, sets it, waits for recomposition, then groups the tile nodes by their
        // top edge. The group sizes, in the order first seen, are the tiles per row.
        val rows = listOf(1, 4, 5, 7).associateWith { n ->
            count = n
            rule.waitForIdle()
            // Blank block text: each tile is described by the image-attached string.
            rule.onAllNodesWithContentDescription("Image attached").fetchSemanticsNodes()
                .groupBy { it.boundsInRoot.top }.values.map { it.size }
        }
        // Rows fill three at a time, except that four splits into two rows of two: 7 gives 3, 3, 1
        // and 5 gives 3, 2.
        assertEquals(mapOf(1 to listOf(1), 4 to listOf(2, 2), 5 to listOf(3, 2), 7 to listOf(3, 3, 1)), rows)
    }

    @Test
    fun playMarkerShowsOnVideosOnly() {
        // Indexes 1 and 3 are videos, so two markers are expected.
        show(List(5) { media(it, isVideo = it % 2 == 1) })
        // substring = true with the trailing space matches descriptions such as "video 1" and
        // "video 3" but never the other kind.
        fun tiles(kind: String) =
            rule.onAllNodesWithContentDescription("$kind ", substring = true).fetchSemanticsNodes().map { it.boundsInRoot }
        val markers = rule.onAllNodesWithContentDescription("Play Video").fetchSemanticsNodes()
        assertEquals(2, markers.size)
        // Each marker's centre must fall inside some video tile and inside no image tile.
        markers.map { it.boundsInRoot.center }.forEach { center ->
            assertTrue(tiles("video").any { it.contains(center) })
            assertTrue(tiles("image").none { it.contains(center) })
        }
    }
}
