/*
 * Draws the composer's strip of attachments and shows each one's upload state. MediaItems lays out
 * a horizontal lazy row keyed by each item's instanceId and passes every entry to
 * MediaItemWithState. That function sends images and videos to the 64dp thumbnail tile in
 * ImageItem and other files to the 200dp FileRow card in OtherItem. Both renderers read
 * uploadState to choose what a tap does: Error calls onFailedItemClick, Success calls onItemClick,
 * and Uploading ignores the tap. The same state decides the overlays: a spinner while uploading, a
 * retry icon when the error allows a retry, and an exclamation badge on any error. A delete button
 * is drawn on every item, whatever its state.
 */
package io.intercom.android.sdk.m5.conversation.ui.components.composer

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.intercom.android.sdk.R
import io.intercom.android.sdk.m5.conversation.states.MediaUploadItem
import io.intercom.android.sdk.m5.conversation.states.UploadError
import io.intercom.android.sdk.m5.conversation.ui.components.row.FileRow
import io.intercom.android.sdk.m5.upload.data.MediaData
import io.intercom.android.sdk.ui.IntercomPreviews
import io.intercom.android.sdk.ui.R as IntercomR
import io.intercom.android.sdk.ui.coil.getImageLoader
import io.intercom.android.sdk.ui.theme.IntercomTheme

/**
 * Shows the items left to right with 8dp gaps and 16dp side padding, and scrolls when they
 * overflow the width. onItemClick gets the item's position in mediaUploadItems as of the last
 * composition, so a caller that looks the item up by index must use the same list. An empty list
 * still draws an empty row with its 16dp top padding.
 */
@Composable
fun MediaItems(
    mediaUploadItems: List<MediaUploadItem>,
    onItemClick: (index: Int) -> Unit,
    onItemDeleteClick: (MediaUploadItem) -> Unit,
    onFailedItemClick: (MediaUploadItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Keying by instanceId ties each slot's Compose state to the attachment rather than to its
        // position, so deleting the first item does not shift state onto the next one. LazyRow
        // throws on duplicate keys, so instanceId must be unique within the list.
        itemsIndexed(
            mediaUploadItems,
            key = { _, item -> item.instanceId },
        ) { index, item ->
            MediaItemWithState(
                itemWithState = item,
                onItemClick = { onItemClick(index) },
                onItemDeleteClick = onItemDeleteClick,
                onFailedItemClick = onFailedItemClick,
            )
        }
    }
}

/**
 * Picks a renderer from the subtype of mediaData. Images and videos share the square thumbnail
 * tile, while Media.Other gets the file-row card. Only OtherItem's cast depends on this routing,
 * because it accepts nothing but Media.Other.
 */
@Composable
internal fun MediaItemWithState(
    itemWithState: MediaUploadItem,
    onItemClick: () -> Unit,
    onItemDeleteClick: (MediaUploadItem) -> Unit,
    onFailedItemClick: (MediaUploadItem) -> Unit,

    ) {
    when (itemWithState.mediaData) {
        is MediaData.Media.Image,
        is MediaData.Media.Video,
        -> ImageItem(
            itemWithState,
            onItemClick = onItemClick,
            onItemDeleteClick = onItemDeleteClick,
            onFailedItemClick = onFailedItemClick,
        )

        is MediaData.Media.Other -> OtherItem(
            itemWithState,
            onItemClick = onItemClick,
            onItemDeleteClick = onItemDeleteClick,
            onFailedItemClick = onFailedItemClick,
        )
    }
}

/**
 * Draws a 64dp rounded tile loaded from the item's uri, with state overlays stacked in a Box.
 * Children that come later in the Box draw on top, so the order of the calls below sets the
 * stacking: image first, then the state overlay or play icon, then the delete button.
 */
@Composable
private fun ImageItem(
    uploadItem: MediaUploadItem,
    onItemClick: () -> Unit,
    onItemDeleteClick: (MediaUploadItem) -> Unit,
    onFailedItemClick: (MediaUploadItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both values are read once per composition, and the click lambdas close over this snapshot. A
    // new uploadState reaches them only when the caller recomposes with an updated
    // MediaUploadItem.
    val item = uploadItem.mediaData
    val state = uploadItem.uploadState

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The same shape feeds clip, background and border below, so the crop, the fill and the
        // 1dp outline all follow the same 16dp corners.
        val shape = RoundedCornerShape(16.dp)
        val context = LocalContext.current
        // The request loads whatever item.uri points at and crossfades it in once ready. If
        // loading fails, the intercom_image_load_failed drawable is shown in its place.
        val imageRequest = ImageRequest.Builder(context)
            .data(item.uri)
            .crossfade(true)
            .error(R.drawable.intercom_image_load_failed)
            .build()
        val imageLoader: ImageLoader = getImageLoader(LocalContext.current)
        // The file name becomes the image's accessibility description, because the preview itself
        // carries no text.
        val imageDescription = item.fileName
        // clip comes before the clickable added at the AsyncImage call, so the touch ripple is
        // also bounded by the rounded corners.
        val mediaItemModifier = Modifier
            .align(Alignment.Center)
            .size(64.dp)
            .clip(shape)
            .background(IntercomTheme.colors.composerMediaBackground, shape)
            .border(1.dp, IntercomTheme.colors.alpha.black10, shape)

        // With ContentScale.Crop, the image scales uniformly until it covers the whole 64dp
        // square, and the excess is cut off. For example, a 1600x1200 image scales by 64/1200 to
        // about 85x64, and roughly 10dp is trimmed from each side.
        AsyncImage(
            model = imageRequest,
            contentDescription = imageDescription,
            imageLoader = imageLoader,
            modifier = mediaItemModifier
                .clickable(
                    onClick = {
                        when (state) {
                            is MediaUploadItem.UploadState.Error -> onFailedItemClick(uploadItem)
                            is MediaUploadItem.UploadState.Success -> onItemClick()
                            is MediaUploadItem.UploadState.Uploading -> Unit
                        }
                    },
                ),
            contentScale = ContentScale.Crop,
        )
        // The three branches exclude each other, with upload state taking precedence over media
        // type. A video that is still uploading or has failed shows the spinner or the error
        // overlay, not the play icon.
        if (state is MediaUploadItem.UploadState.Uploading) {
            // The same 64dp square is dimmed with the uploading background, centred over the image
            // so the spinner sits in the middle of the tile.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(64.dp)
                    .background(
                        color = IntercomTheme.colors.composerMediaUploadingBackground,
                        shape = IntercomTheme.shapes.large,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                MediaProgressIndicator()
            }
        } else if (state is MediaUploadItem.UploadState.Error) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(64.dp)
                    .background(
                        color = IntercomTheme.colors.composerMediaUploadingBackground,
                        shape = IntercomTheme.shapes.large,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The retry icon appears only when the error allows a retry. For a non-retryable
                // error the dimmed square stays empty, and only the exclamation badge signals the
                // failure.
                if (state.error.canRetry) {
                    MediaRetryIcon()
                }
            }
            // The badge is offset 8dp right and 8dp down from the bottom-end corner, so it hangs
            // over the tile's edge. It is a status marker, and its click does nothing.
            MediaIconButton(
                onClick = {},
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .offset(x = 8.dp, y = 8.dp),
                iconRes = IntercomR.drawable.intercom_ic_exlamation_mark,
                backgroundColor = IntercomTheme.colors.icon.error,
            )
        } else if (item is MediaData.Media.Video) {
            // Marks a finished video so it can be told apart from a still image. It has no content
            // description, so accessibility relies on the image's file-name description.
            Icon(
                painter = painterResource(id = IntercomR.drawable.intercom_ic_play),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.Center),
                tint = IntercomTheme.colors.composerMediaUploadingForeground,
            )
        }
        // Drawn last so it sits above every overlay. The (8, -8) offset pushes it past the top-end
        // corner. Unlike the tile itself, it stays active while uploading, so an upload in
        // progress can still be removed.
        MediaIconButton(
            onClick = { onItemDeleteClick(uploadItem) },
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 8.dp, y = (-8).dp),
        )
    }
}

/**
 * Renders a non-image file as a fixed-width FileRow, with the same badge and delete-button layout
 * as ImageItem. It hands FileRow the state's tap routing and an optional extra icon instead of
 * drawing overlays over the card.
 */
@Composable
internal fun OtherItem(
    uploadItem: MediaUploadItem,
    onItemClick: () -> Unit,
    onItemDeleteClick: (MediaUploadItem) -> Unit,
    onFailedItemClick: (MediaUploadItem) -> Unit,
) {
    // This cast throws ClassCastException for any other subtype. MediaItemWithState calls this
    // function only in the Media.Other branch.
    val item = uploadItem.mediaData as MediaData.Media.Other
    val state = uploadItem.uploadState

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier,
    ) {
        val shape = RoundedCornerShape(16.dp)
        // The fixed 200dp width keeps every file card the same size in the row, whatever the
        // length of the file name.
        FileRow(
            file = item,
            shape = shape,
            modifier = Modifier.width(200.dp),
            onClick = {
                when (state) {
                    is MediaUploadItem.UploadState.Error -> onFailedItemClick(uploadItem)
                    is MediaUploadItem.UploadState.Success -> onItemClick()
                    is MediaUploadItem.UploadState.Uploading -> Unit
                }
            },
            additionalIconContent = if (state is MediaUploadItem.UploadState.Uploading) {
                { MediaProgressIndicator() }
            } else if (state is MediaUploadItem.UploadState.Error && state.error.canRetry) {
                { MediaRetryIcon() }
            } else {
                // A finished file, or one whose error cannot be retried, passes no additional icon
                // content, so FileRow gets neither a spinner nor a retry icon.
                null
            },
        )
        // This badge has the same offset and icon as ImageItem's, so both kinds of attachment
        // signal a failure the same way.
        if (state is MediaUploadItem.UploadState.Error) {
            MediaIconButton(
                onClick = {},
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .offset(x = 8.dp, y = 8.dp),
                iconRes = IntercomR.drawable.intercom_ic_exlamation_mark,
                backgroundColor = IntercomTheme.colors.icon.error,
            )
        }
        // As in ImageItem, this is drawn after the card and the badge so it stays on top, and it
        // can be tapped in every upload state.
        MediaIconButton(
            onClick = { onItemDeleteClick(uploadItem) },
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 8.dp, y = (-8).dp),
        )
    }
}

/**
 * No progress value is passed, so the spinner is indeterminate: it shows that an upload is
 * running, not how far it has got. It is 24dp with a 2dp stroke, and both ImageItem and OtherItem
 * use it with the defaults.
 */
@Composable
private fun MediaProgressIndicator(
    size: Dp = 24.dp,
    color: Color = IntercomTheme.colors.composerMediaUploadingForeground,
) {
    CircularProgressIndicator(
        modifier = Modifier.size(size),
        color = color,
        strokeWidth = 2.dp,
    )
}

/**
 * Unlike the other icons in this file, it carries the localized retry string as its content
 * description, so assistive technology announces the retry option. Its callers show it only for
 * errors whose canRetry is true.
 */
@Composable
private fun MediaRetryIcon(
    size: Dp = 24.dp,
    color: Color = IntercomTheme.colors.composerMediaUploadingForeground,
) {
    Icon(
        painter = painterResource(id = R.drawable.intercom_ic_reload),
        contentDescription = stringResource(id = R.string.intercom_retry),
        modifier = Modifier.size(size),
        tint = color,
    )
}

/**
 * Wraps a 12dp glyph in a 24dp filled circle inside a 32dp touch target. The defaults, a white x
 * mark on a solid black circle, give the delete button. The error badge overrides the icon and the
 * background colour.
 */
@Composable
private fun MediaIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconRes: Int = IntercomR.drawable.intercom_ic_x_mark,
    backgroundColor: Color = IntercomTheme.colors.alpha.black100,
    iconColor: Color = IntercomTheme.colors.alpha.white100,
) {
    // size(32.dp) is appended after the caller's modifier, so the caller's align and offset place
    // the button and the size is then fixed at 32dp.
    IconButton(
        onClick = onClick,
        modifier = modifier.size(32.dp),
    ) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .background(
                    color = backgroundColor,
                    shape = CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The glyph has no content description, so a screen reader gets no label for either
            // the delete button or the error badge.
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = iconColor,
            )
        }
    }
}

/**
 * Six image and video items cover each tile state: an uploading image, an uploading video, a
 * retryable error, a non-retryable error, a success, and a second retryable error.
 */
@IntercomPreviews
@Composable
private fun MediaItemsPreview() {
    // The composables here read IntercomTheme.colors and IntercomTheme.shapes, so previews must be
    // wrapped in IntercomTheme to supply them.
    IntercomTheme {
        MediaItems(
            mediaUploadItems = listOf(
                MediaUploadItem(
                    mediaData = MediaData.Media.Image(
                        mimeType = "image/jpeg",
                        uri = Uri.parse("xxx"),
                        fileName = "xxx-xxx-xxx.jpeg",
                        size = 84456L,
                        width = 1600,
                        height = 1200,
                    ),
                    uploadState = MediaUploadItem.UploadState.Uploading,
                ),
                MediaUploadItem(
                    mediaData = MediaData.Media.Video(
                        mimeType = "video/mp4",
                        uri = Uri.parse("xxx"),
                        fileName = "xxx-xxx-xxx.mp4",
                        size = 84456L,
                        width = 1600,
                        height = 1200,
                        duration = 0L,
                        thumbnail = null,
                    ),
                    uploadState = MediaUploadItem.UploadState.Uploading,
                ),
                MediaUploadItem(
                    mediaData = MediaData.Media.Image(
                        mimeType = "image/jpeg",
                        uri = Uri.parse("xxx"),
                        fileName = "xxx-xxx-xxx.jpeg",
                        size = 84456L,
                        width = 1600,
                        height = 1200,
                    ),
                    uploadState = MediaUploadItem.UploadState.Error(
                        errorMessage = "Upload failed",
                        error = UploadError(
                            reason = "Upload failed",
                            canRetry = true,
                        ),
                    ),
                ),
                MediaUploadItem(
                    mediaData = MediaData.Media.Image(
                        mimeType = "image/jpeg",
                        uri = Uri.parse("xxx"),
                        fileName = "xxx-xxx-xxx.jpeg",
                        size = 84456L,
                        width = 1600,
                        height = 1200,
                    ),
                    uploadState = MediaUploadItem.UploadState.Error(
                        errorMessage = "Upload failed",
                        error = UploadError(
                            reason = "Upload failed",
                            canRetry = false,
                        ),
                    ),
                ),
                MediaUploadItem(
                    mediaData = MediaData.Media.Image(
                        mimeType = "image/jpeg",
                        uri = Uri.parse("xxx"),
                        fileName = "xxx-xxx-xxx.jpeg",
                        size = 84456L,
                        width = 1600,
                        height = 1200,
                    ),
                    uploadState = MediaUploadItem.UploadState.Success,
                ),
                MediaUploadItem(
                    mediaData = MediaData.Media.Image(
                        mimeType = "image/jpeg",
                        uri = Uri.parse("xxx"),
                        fileName = "xxx-xxx-xxx.jpeg",
                        size = 84456L,
                        width = 1600,
                        height = 1200,
                    ),
                    uploadState = MediaUploadItem.UploadState.Error(
                        errorMessage = "Upload failed",
                        error = UploadError(
                            reason = "Upload failed",
                            canRetry = true,
                        ),
                    ),
                ),
            ),
            onItemClick = { },
            onItemDeleteClick = { },
            onFailedItemClick = { },
        )
    }
}

/**
 * Six PDF items cover every FileRow state: a success, retryable and non-retryable errors, and an
 * upload in progress. Because all six share the same file name, only the badge, the extra icon and
 * the delete button tell them apart.
 */
@IntercomPreviews
@Composable
fun MediaFilesPreview() {
    // IntercomTheme supplies the colors and shapes that the file cards and buttons read.
    IntercomTheme {
        MediaItems(
            mediaUploadItems = listOf(
                MediaUploadItem(
                    mediaData = MediaData.Media.Other(
                        mimeType = "application/pdf",
                        uri = Uri.parse("xxx"),
                        fileName = "Example.pdf",
                        size = 3000L,
                    ),
                    uploadState = MediaUploadItem.UploadState.Success,
                ),
                MediaUploadItem(
                    mediaData = MediaData.Media.Other(
                        mimeType = "application/pdf",
                        uri = Uri.parse("xxx"),
                        fileName = "Example.pdf",
                        size = 3000L,
                    ),
                    uploadState = MediaUploadItem.UploadState.Error(
                        errorMessage = "Upload failed",
                        error = UploadError(
                            reason = "Upload Failed",
                            canRetry = true,
                        ),
                    ),
                ),
                MediaUploadItem(
                    mediaData = MediaData.Media.Other(
                        mimeType = "application/pdf",
                        uri = Uri.parse("xxx"),
                        fileName = "Example.pdf",
                        size = 3000L,
                    ),
                    uploadState = MediaUploadItem.UploadState.Error(
                        errorMessage = "Upload failed",
                        error = UploadError(
                            reason = "Upload Failed",
                            canRetry = false,
                        ),
                    ),
                ),
                MediaUploadItem(
                    mediaData = MediaData.Media.Other(
                        mimeType = "application/pdf",
                        uri = Uri.parse("xxx"),
                        fileName = "Example.pdf",
                        size = 3000L,
                    ),
                    uploadState = MediaUploadItem.UploadState.Uploading,
                ),
                MediaUploadItem(
                    mediaData = MediaData.Media.Other(
                        mimeType = "application/pdf",
                        uri = Uri.parse("xxx"),
                        fileName = "Example.pdf",
                        size = 3000L,
                    ),
                    uploadState = MediaUploadItem.UploadState.Error(
                        errorMessage = "Upload failed",
                        error = UploadError(
                            reason = "Upload Failed",
                            canRetry = false,
                        ),
                    ),
                ),
                MediaUploadItem(
                    mediaData = MediaData.Media.Other(
                        mimeType = "application/pdf",
                        uri = Uri.parse("xxx"),
                        fileName = "Example.pdf",
                        size = 3000L,
                    ),
                    uploadState = MediaUploadItem.UploadState.Error(
                        errorMessage = "Upload failed",
                        error = UploadError(
                            reason = "Upload Failed",
                            canRetry = true,
                        ),
                    ),
                ),
            ),
            onItemClick = { },
            onItemDeleteClick = { },
            onFailedItemClick = { },
        )
    }
}
