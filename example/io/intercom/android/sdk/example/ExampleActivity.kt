/*
 * Builds a one-screen gallery that draws the library's attachment row, media group, preview bar,
 * table and code block on fixed sample data. ExampleScreen keeps all of its state in remembered
 * Compose state: the status text, the upload list, the preview page and two flags that open
 * full-screen dialogs. Each callback only rewrites that state, so the next recomposition shows the
 * effect, such as the status line naming what was tapped or a removed attachment disappearing. The
 * activity wraps the screen in IntercomTheme, whose Material 3 colour scheme comes from the
 * library palette.
 */
package io.intercom.android.sdk.example

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.intercom.android.sdk.m5.conversation.states.MediaUploadItem
import io.intercom.android.sdk.m5.conversation.states.MediaUploadItem.UploadState
import io.intercom.android.sdk.m5.conversation.states.UploadError
import io.intercom.android.sdk.m5.conversation.ui.components.composer.MediaItems
import io.intercom.android.sdk.m5.conversation.ui.components.row.GroupedMedia
import io.intercom.android.sdk.m5.conversation.ui.components.row.MediaItem
import io.intercom.android.sdk.m5.conversation.ui.components.row.createPreviewImageBlock
import io.intercom.android.sdk.m5.preview.data.IntercomPreviewFile
import io.intercom.android.sdk.m5.preview.model.PreviewUiState
import io.intercom.android.sdk.m5.preview.ui.PreviewBottomBar
import io.intercom.android.sdk.m5.upload.data.MediaData
import io.intercom.android.sdk.survey.block.Block
import io.intercom.android.sdk.survey.block.BlockData
import io.intercom.android.sdk.survey.block.CodeBlockMode
import io.intercom.android.sdk.survey.block.EnhancedCodeBlock
import io.intercom.android.sdk.survey.block.ExpandedCodeBlockDialog
import io.intercom.android.sdk.survey.block.ExpandedTableBlockDialog
import io.intercom.android.sdk.survey.block.TableBlock
import io.intercom.android.sdk.survey.block.TableBlockMode
import io.intercom.android.sdk.survey.block.sampleTableBlock
import io.intercom.android.sdk.ui.theme.IntercomTheme

/**
 * Shows each component on sample data; what a tap does is written on the status line at the top.
 */
class ExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Composed inside the IntercomTheme function, so the Material components underneath get
        // the scheme built from the library's action and text colours.
        setContent { IntercomTheme { ExampleScreen() } }
    }
}

private fun uri(name: String) = Uri.parse("content://example/$name")

/**
 * A retryable failure used by the sample PDF; canRetry = true is what separates it from the
 * non-retryable "Too large" error in the list below.
 */
private val failure = UploadState.Error("Upload failed", UploadError("Upload failed", canRetry = true))

@Composable
private fun ExampleScreen() {
    // Most callbacks overwrite this with what the last tap did; the table and code expand actions
    // leave it unchanged.
    var status by remember { mutableStateOf("Tap anything below") }
    // Four attachments, one for each state the composer shows: uploaded, uploading, failed with
    // retry, and failed for good. Each MediaUploadItem gets its own random instanceId, so two
    // items with equal media would still be distinct.
    var uploads by remember {
        mutableStateOf(
            listOf(
                MediaUploadItem(MediaData.Media.Image("image/jpeg", 800, 600, 84_456, "beach.jpg", uri("beach.jpg")), UploadState.Success),
                MediaUploadItem(MediaData.Media.Video("video/mp4", 640, 480, 1_200_000, "clip.mp4", uri("clip.mp4"), 4_000, null), UploadState.Uploading),
                MediaUploadItem(MediaData.Media.Other("application/pdf", 3_000, "Invoice.pdf", uri("Invoice.pdf")), failure),
                MediaUploadItem(
                    MediaData.Media.Image("image/png", 10, 10, 12, "huge.png", uri("huge.png")),
                    UploadState.Error("Too large", UploadError("Too large", canRetry = false)),
                ),
            ),
        )
    }
    // Index into the preview bar's three files; 0 makes a.jpg the current page.
    var page by remember { mutableStateOf(0) }
    // Open flags for the full-screen table and code dialogs drawn after the Column; the inline
    // blocks set them and each dialog's dismiss clears its own.
    var tableExpanded by remember { mutableStateOf(false) }
    var codeExpanded by remember { mutableStateOf(false) }
    // Built again on every recomposition. Its HTML uses the span classes keyword and string, both
    // of which have colours in the theme's syntax map, and it escapes the quotes as &quot;.
    val codeBlock = Block(
        data = BlockData("kotlin", "fun main() {\n    println(\"Hello\")\n}"),
        highlightedHtml = "<span class='keyword'>fun</span> main() {\n    println(<span class='string'>&quot;Hello&quot;</span>)\n}",
    )

    // The scroll modifier comes before the padding, so the 16dp bottom padding is part of the
    // scrolled content and appears at the end of the scroll. spacedBy adds the gaps between
    // children.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(status, modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp))
        // Delete rebuilds the list without the tapped item. The minus operator drops the first
        // element equal to it, and because instanceIds differ, only that item goes. onItemClick
        // gets the position, so tapping beach.jpg reads "Opened attachment at position 0". Tapping
        // Invoice.pdf reads "Retry Invoice.pdf: Upload failed"; the cast to Error throws for an
        // item in any other state.
        MediaItems(
            mediaUploadItems = uploads,
            onItemClick = { status = "Opened attachment at position $it" },
            onItemDeleteClick = { item ->
                uploads = uploads - item
                status = "Removed ${item.mediaData.fileName}"
            },
            onFailedItemClick = { status = "Retry ${it.mediaData.fileName}: ${(it.uploadState as UploadState.Error).errorMessage}" },
        )
        GroupedMedia(
            mediaItems = (0..4).map { MediaItem(createPreviewImageBlock(it), isVideo = it % 2 == 1) },
            cornerShape = RoundedCornerShape(16.dp),
            modifier = Modifier.padding(horizontal = 16.dp).width(280.dp),
            onImageClick = { status = "Image: $it" },
            onVideoClick = { status = "Video: $it" },
        )
        // The bar gets page on each composition, so a thumbnail tap that stores its index moves
        // the current page there. The "Sent 3 files" text is fixed because the file list is fixed
        // too.
        PreviewBottomBar(
            uiState = PreviewUiState(
                files = listOf(IntercomPreviewFile.LocalFile(uri("a.jpg")), IntercomPreviewFile.LocalFile(uri("b.jpg")), IntercomPreviewFile.LocalFile(uri("c.jpg"))),
                currentPage = page,
                confirmationText = "Send",
            ),
            onThumbnailClick = {
                page = it
                status = "Preview page $it"
            },
            onCtaClick = { status = "Sent 3 files" },
        )
        // Inline mode with onExpand set is what offers the expand action. sampleTableBlock() is
        // called here and again for the dialog, so the two show separately built copies of the
        // same sample.
        TableBlock(
            block = sampleTableBlock(),
            modifier = Modifier.padding(horizontal = 16.dp),
            mode = TableBlockMode.Inline(onExpand = { tableExpanded = true }),
        )
        // Same pattern as the table: Inline with onExpand sets codeExpanded, and the dialog below
        // shows the same codeBlock value.
        EnhancedCodeBlock(
            block = codeBlock,
            modifier = Modifier.padding(horizontal = 16.dp),
            mode = CodeBlockMode.Inline(onExpand = { codeExpanded = true }),
        )
    }
    // The dialogs sit outside the scrolling Column and show while their flag is true; onDismiss
    // resets the flag, which removes the dialog on the next recomposition.
    if (tableExpanded) ExpandedTableBlockDialog(sampleTableBlock(), onDismiss = { tableExpanded = false })
    if (codeExpanded) ExpandedCodeBlockDialog(codeBlock, onDismiss = { codeExpanded = false })
}
