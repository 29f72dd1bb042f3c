/*
 * Composes the listed preview functions together in one scrolling Column as a smoke test. No node
 * is checked, so the test passes as long as composition and the settle that follows throw nothing.
 * The previews span the composer media preview, grouped media rows of several sizes, code block
 * variants and table variants. The code block variants include highlighted, long, wide and
 * right-to-left ones, and the table variants include tall, generating and captionless ones. A new
 * preview is covered by importing it and calling it inside the Column.
 */
package io.intercom.android.sdk.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import io.intercom.android.sdk.m5.conversation.ui.components.composer.MediaFilesPreview
import io.intercom.android.sdk.m5.conversation.ui.components.row.GroupedMediaWith10MixedItemsPreview
import io.intercom.android.sdk.m5.conversation.ui.components.row.GroupedMediaWith1ImagePreview
import io.intercom.android.sdk.m5.conversation.ui.components.row.GroupedMediaWith1VideoPreview
import io.intercom.android.sdk.m5.conversation.ui.components.row.GroupedMediaWith2ImagesPreview
import io.intercom.android.sdk.m5.conversation.ui.components.row.GroupedMediaWith3ImagesPreview
import io.intercom.android.sdk.m5.conversation.ui.components.row.GroupedMediaWith4MixedItemsPreview
import io.intercom.android.sdk.m5.conversation.ui.components.row.GroupedMediaWith5MixedItemsPreview
import io.intercom.android.sdk.m5.conversation.ui.components.row.GroupedMediaWith6MixedItemsPreview
import io.intercom.android.sdk.m5.conversation.ui.components.row.GroupedMediaWith7MixedItemsPreview
import io.intercom.android.sdk.survey.block.CaptionlessTableBlockPreview
import io.intercom.android.sdk.survey.block.EnhancedCodeBlockHighlightedPreview
import io.intercom.android.sdk.survey.block.EnhancedCodeBlockLongPreview
import io.intercom.android.sdk.survey.block.EnhancedCodeBlockNewlineDelimitedPreview
import io.intercom.android.sdk.survey.block.EnhancedCodeBlockPreview
import io.intercom.android.sdk.survey.block.EnhancedCodeBlockRtlPreview
import io.intercom.android.sdk.survey.block.EnhancedCodeBlockWidePreview
import io.intercom.android.sdk.survey.block.ExpandedCodeBlockPreview
import io.intercom.android.sdk.survey.block.ExpandedTableBlockPreview
import io.intercom.android.sdk.survey.block.GeneratingTableBlockPreview
import io.intercom.android.sdk.survey.block.TableBlockPreview
import io.intercom.android.sdk.survey.block.TallTableBlockPreview
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntercomPreviewsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun publicPreviewsCompose() {
        rule.setContent {
            // verticalScroll gives the Column unbounded height, so each preview is measured at its
            // own height instead of being squeezed into the screen.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Every call below runs in the same composition, in order. An exception from any
                // one of them fails the whole test.
                MediaFilesPreview()
                // The grouped media previews cover 1, 2, 3, 4, 5, 6, 7 and 10 items, with both one
                // image and one video among the single-item cases.
                GroupedMediaWith1ImagePreview()
                GroupedMediaWith1VideoPreview()
                GroupedMediaWith2ImagesPreview()
                GroupedMediaWith3ImagesPreview()
                GroupedMediaWith4MixedItemsPreview()
                GroupedMediaWith5MixedItemsPreview()
                GroupedMediaWith6MixedItemsPreview()
                GroupedMediaWith7MixedItemsPreview()
                GroupedMediaWith10MixedItemsPreview()
                // The code block previews run from the plain and highlighted forms to long,
                // newline-delimited, wide and right-to-left content, followed by the expanded
                // dialog form.
                EnhancedCodeBlockPreview()
                EnhancedCodeBlockHighlightedPreview()
                EnhancedCodeBlockLongPreview()
                EnhancedCodeBlockNewlineDelimitedPreview()
                EnhancedCodeBlockWidePreview()
                EnhancedCodeBlockRtlPreview()
                ExpandedCodeBlockPreview()
                // The table previews include the inline, tall, expanded, generating and
                // captionless forms. These cover the streaming and caption-fallback branches that
                // TableBlockTest checks directly.
                TableBlockPreview()
                TallTableBlockPreview()
                ExpandedTableBlockPreview()
                GeneratingTableBlockPreview()
                CaptionlessTableBlockPreview()
            }
        }
        // Lets pending recompositions and effects settle, so errors raised after the first frame
        // also fail the test.
        rule.waitForIdle()
    }
}
