/*
 * Draws a translucent bottom bar for a file preview, with a scrolling strip of thumbnails on the
 * left when there is more than one file and a confirm button on the right when confirmation text
 * is present. Clicks go straight up through the two callbacks. The current page comes from the ui
 * state, so the bar keeps no selection of its own. The thumbnail strip tracks which indices are
 * laid out and scrolls the current page into view when it is not among them.
 */
package io.intercom.android.sdk.m5.preview.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.intercom.android.sdk.m5.preview.data.IntercomPreviewFile
import io.intercom.android.sdk.m5.preview.model.PreviewUiState
import io.intercom.android.sdk.ui.theme.IntercomTheme
import kotlinx.coroutines.launch

@Composable
fun PreviewBottomBar(
    modifier: Modifier = Modifier,
    uiState: PreviewUiState,
    onThumbnailClick: (Int) -> Unit,
    onCtaClick: () -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(100.dp)
            .background(Color.Black.copy(alpha = 0.5f))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The weighted box takes all spare width, so the button stays at the right edge even when
        // a single file leaves the box empty.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            if (uiState.files.size > 1) {
                ThumbnailList(files = uiState.files, currentPage = uiState.currentPage, onThumbnailClick = onThumbnailClick)
            }
        }
        // A null or blank text hides the button entirely rather than showing an empty one.
        if (uiState.confirmationText.isNullOrBlank().not()) {
            Button(
                onClick = onCtaClick,
                modifier = Modifier.padding(end = 16.dp),
                shape = IntercomTheme.shapes.small,
                colors = ButtonDefaults.buttonColors(containerColor = IntercomTheme.colors.action),
            ) {
                Text(uiState.confirmationText)
            }
        }
    }
}

@Composable
private fun ThumbnailList(files: List<IntercomPreviewFile>, currentPage: Int, onThumbnailClick: (Int) -> Unit) {
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val visibleItems = remember { mutableStateOf<List<Int>>(emptyList()) }

    // The constant key starts the collector once, and it runs for as long as the strip stays
    // composed. It copies the laid-out indices into state each time scrolling or layout changes
    // them.
    LaunchedEffect("") {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.map { it.index } }
            .collect { visibleIndices ->
                visibleItems.value = visibleIndices
            }
    }

    LazyRow(
        state = listState,
        contentPadding = PaddingValues(
            horizontal = 8.dp,
            vertical = 4.dp,
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The item value is ignored: each thumbnail receives the whole list plus its index.
        itemsIndexed(files) { index, _ ->
            ThumbnailItem(
                files = files,
                currentPage = currentPage,
                index = index,
                onThumbnailClick = onThumbnailClick,
            )
        }

        // Check if the current page is currently visible
        if (currentPage !in visibleItems.value) {
            // For example, with visible indices [0, 1, 2] and currentPage 5, this animates the row
            // until item 5 is on screen.
            scope.launch {
                listState.animateScrollToItem(currentPage)
            }
        }
    }
}
