/*
 * Checks under Robolectric how MediaItems routes taps and shows upload states. Each test composes
 * the list once through show, inside IntercomTheme, with callbacks that append a tag to clicks. It
 * then performs taps and compares clicks with the expected tags in order. Tests that tap nothing
 * check the on-screen nodes instead. Image items are found by content description, which the tests
 * take to be the file name; other nodes are found by text or by button role.
 */
package io.intercom.android.sdk.m5.conversation.ui.components.composer

import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.intercom.android.sdk.m5.conversation.states.MediaUploadItem
import io.intercom.android.sdk.m5.conversation.states.MediaUploadItem.UploadState
import io.intercom.android.sdk.m5.conversation.states.UploadError
import io.intercom.android.sdk.m5.upload.data.MediaData
import io.intercom.android.sdk.ui.theme.IntercomTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaItemsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * A 10x10, 100-byte JPEG at a content Uri ending in name; each call makes a new item with its
     * own instanceId.
     */
    private fun image(name: String, state: UploadState) = MediaUploadItem(
        MediaData.Media.Image("image/jpeg", 10, 10, 100L, name, Uri.parse("content://media/$name")),
        state,
    )

    /**
     * A failed state whose message and reason are both "failed", differing only in canRetry.
     */
    private fun failed(canRetry: Boolean) = UploadState.Error("failed", UploadError("failed", canRetry))

    private val sent = image("sent.jpg", UploadState.Success)
    private val uploading = image("uploading.jpg", UploadState.Uploading)
    private val retryable = image("retryable.jpg", failed(canRetry = true))
    private val final = image("final.jpg", failed(canRetry = false))
    /**
     * Records callback tags in call order; JUnit 4 makes a new test instance per method, so each
     * test starts with an empty list.
     */
    private val clicks = mutableListOf<Any>()

    private fun show(items: List<MediaUploadItem>) = rule.setContent {
        IntercomTheme {
            MediaItems(
                mediaUploadItems = items,
                onItemClick = { clicks += "item $it" },
                onItemDeleteClick = { clicks += "delete ${it.mediaData.fileName}" },
                onFailedItemClick = { clicks += "failed ${it.mediaData.fileName}" },
            )
        }
    }

    @Test
    fun tapsReachTheCallbackOfTheItemsUploadState() {
        // The taps run out of list order. The sent item sits at position 2, so its tap records
        // "item 2". The retryable failure goes to onFailedItemClick. The uploading item's tap
        // records nothing, which the two-entry expected list confirms.
        show(listOf(uploading, retryable, sent))
        rule.onNodeWithContentDescription("sent.jpg").performClick()
        rule.onNodeWithContentDescription("retryable.jpg").performClick()
        rule.onNodeWithContentDescription("uploading.jpg").performClick()
        assertEquals(listOf<Any>("item 2", "failed retryable.jpg"), clicks)
    }

    @Test
    fun deleteButtonHandsOverItsItem() {
        show(listOf(uploading, sent))
        // The items' delete buttons, in order: the second is the sent item's.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[1].performClick()
        assertEquals(listOf<Any>("delete sent.jpg"), clicks)
    }

    @Test
    fun retryIconShowsOnlyForARetryableFailure() {
        // Of a retryable failure, a final failure, an uploading item and a sent item, only the
        // first should show a Retry icon.
        show(listOf(retryable, final, uploading, sent))
        rule.onAllNodesWithContentDescription("Retry").assertCountEquals(1)
    }

    @Test
    fun otherFileShowsAsAFileRowWithItsName() {
        // An Other media item is found by its name text, and its tap reports position 0 through
        // onItemClick.
        val file = MediaUploadItem(
            MediaData.Media.Other("application/pdf", 2048L, "report.pdf", Uri.parse("content://media/report.pdf")),
            UploadState.Success,
        )
        show(listOf(file))
        rule.onNodeWithText("report.pdf").performClick()
        assertEquals(listOf<Any>("item 0"), clicks)
    }
}
