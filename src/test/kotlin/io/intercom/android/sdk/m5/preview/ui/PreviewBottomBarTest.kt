/*
 * Renders PreviewBottomBar under IntercomTheme and records each callback as a string in clicks, so
 * a test can check both which callbacks fired and in what order. Thumbnails are found as clickable
 * nodes that lack the Button role, which keeps the confirm button out of the thumbnail count. Each
 * test calls show once, before any node query.
 */
package io.intercom.android.sdk.m5.preview.ui

import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.intercom.android.sdk.m5.preview.data.IntercomPreviewFile
import io.intercom.android.sdk.m5.preview.model.PreviewUiState
import io.intercom.android.sdk.ui.theme.IntercomTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewBottomBarTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Shared by both callbacks, so its order is the order of the taps.
     */
    private val clicks = mutableListOf<String>()
    private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
    /**
     * This means clickable but not a Button. With three files the expected count is three, so the
     * confirm button must not be matched here.
     */
    private val thumbnails = hasClickAction() and !button

    private fun show(fileCount: Int, confirmationText: String = "Send") = rule.setContent {
        IntercomTheme {
            PreviewBottomBar(
                uiState = PreviewUiState(
                    files = List(fileCount) { IntercomPreviewFile.LocalFile(Uri.parse("content://media/$it")) },
                    currentPage = 0,
                    confirmationText = confirmationText,
                ),
                onThumbnailClick = { clicks += "thumbnail $it" },
                onCtaClick = { clicks += "cta" },
            )
        }
    }

    @Test
    fun thumbnailTapGivesItsIndexAndTheButtonConfirms() {
        show(fileCount = 3)
        rule.onAllNodes(thumbnails).assertCountEquals(3)
        // Index 2 of the matched nodes is the third thumbnail, and onThumbnailClick is expected to
        // receive that same index, 2.
        rule.onAllNodes(thumbnails)[2].performClick()
        rule.onNodeWithText("Send").performClick()
        assertEquals(listOf("thumbnail 2", "cta"), clicks)
    }

    @Test
    fun oneFileShowsNoThumbnails() {
        show(fileCount = 1)
        rule.onAllNodes(thumbnails).assertCountEquals(0)
    }

    @Test
    fun blankConfirmationTextShowsNoButton() {
        // A single space counts as blank here, so no node with the Button role may exist at all.
        show(fileCount = 2, confirmationText = " ")
        rule.onAllNodes(button).assertCountEquals(0)
    }
}
