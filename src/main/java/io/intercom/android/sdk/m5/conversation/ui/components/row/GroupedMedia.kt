/*
 * Lays out a list of media attachments as a bubble of square tiles and sends each tap to an image
 * or a video callback. GroupedMedia asks calculateMediaLayout for a row plan based on the item
 * count. It then walks that plan while one running index takes items in order.
 * getMediaShapeForPosition gives each tile its corners, so only the bubble's outer corners keep
 * the caller's radius. SingleMediaItem draws the tile background, border and optional play badge
 * around SingleImage, which loads the block URL through the SDK image loader.
 */
package io.intercom.android.sdk.m5.conversation.ui.components.row

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.m5.conversation.ui.components.groupedMessageGap
import io.intercom.android.sdk.ui.IntercomPreviews
import io.intercom.android.sdk.ui.R
import io.intercom.android.sdk.ui.coil.getImageLoader
import io.intercom.android.sdk.ui.theme.IntercomTheme

/**
 * Both callbacks default to no-ops, so a caller that leaves one out gets taps on that media kind
 * ignored; the previews pass only the callbacks their items need.
 */
@Composable
fun GroupedMedia(
    mediaItems: List<MediaItem>,
    cornerShape: RoundedCornerShape,
    modifier: Modifier = Modifier,
    onImageClick: (imageUrl: String) -> Unit = {},
    onVideoClick: (imageUrl: String) -> Unit = {},
) {
    val borderColor = IntercomTheme.colors.alpha.black10
    val borderWidth = 1.dp
    val backgroundColor = IntercomTheme.colors.composerMediaBackground
    // The plan always holds exactly mediaItems.size tiles (for example 5 gives 3 + 2), so the
    // indexing below stays within the list for any non-negative size.
    val layoutRows = calculateMediaLayout(mediaItems.size)
    // A plain local counter, not remembered state: each composition starts it at 0 and raises it
    // once per tile, so items fill rows left to right, top to bottom.
    var mediaIndex = 0

    // The outer Box only wraps its content's width and pins the column to the top end.
    Box(
        modifier = modifier.wrapContentWidth(),
        contentAlignment = Alignment.TopEnd
    ) {
        // Clipping the whole column to the caller's shape keeps the outer tile edges inside the
        // bubble outline.
        Column(
            modifier = Modifier
                .clip(cornerShape),
            verticalArrangement = Arrangement.spacedBy(groupedMessageGap),
            horizontalAlignment = Alignment.Start,
        ) {
            layoutRows.forEachIndexed { rowIndex, rowLayout ->
                val isFirstRow = rowIndex == 0
                // With a single row, both flags are true, so that row's tiles may take both top
                // and bottom outer corners.
                val isLastRow = rowIndex == layoutRows.lastIndex

                when (rowLayout) {
                    is RowLayout.SingleFullWidth -> {
                        // A full-width row takes exactly one item and shows it as a square as wide
                        // as the column.
                        val mediaItem = mediaItems[mediaIndex]
                        // A full-width tile spans the whole row, so its top corners follow only
                        // isFirstRow and its bottom corners follow only isLastRow; a lone item
                        // gets all four outer corners.
                        val itemShape = getMediaShapeForPosition(
                            isTopStart = isFirstRow,
                            isTopEnd = isFirstRow,
                            isBottomStart = isLastRow,
                            isBottomEnd = isLastRow,
                            cornerShape = cornerShape
                        )
                        // The tap target is picked per item, so in a mixed list video tiles call
                        // onVideoClick and image tiles call onImageClick.
                        SingleMediaItem(
                            block = mediaItem.block,
                            shouldShowOverlayPlayIcon = mediaItem.isVideo,
                            cornerShape = itemShape,
                            backgroundColor = backgroundColor,
                            borderColor = borderColor,
                            borderWidth = borderWidth,
                            onClick = if (mediaItem.isVideo) onVideoClick else onImageClick,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(1f)
                        )
                        mediaIndex++
                    }

                    is RowLayout.Grid -> {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(groupedMessageGap),
                            verticalAlignment = Alignment.Top
                        ) {
                            // weight(1f) splits the row evenly among the columns and aspectRatio
                            // keeps each share square, so a two-column row has larger tiles than a
                            // three-column row.
                            repeat(rowLayout.columns) { colIndex ->
                                val media = mediaItems[mediaIndex]
                                val isFirstCol = colIndex == 0
                                // With five items, the first Grid(3) row gives the outer top-start
                                // corner to column 0 and top-end to column 2. The closing Grid(2)
                                // row gives bottom-start to column 0 and bottom-end to column 1.
                                val isLastCol = colIndex == rowLayout.columns - 1
                                val itemShape = getMediaShapeForPosition(
                                    isTopStart = isFirstRow && isFirstCol,
                                    isTopEnd = isFirstRow && isLastCol,
                                    isBottomStart = isLastRow && isFirstCol,
                                    isBottomEnd = isLastRow && isLastCol,
                                    cornerShape = cornerShape
                                )
                                SingleMediaItem(
                                    block = media.block,
                                    shouldShowOverlayPlayIcon = media.isVideo,
                                    cornerShape = itemShape,
                                    backgroundColor = backgroundColor,
                                    borderColor = borderColor,
                                    borderWidth = borderWidth,
                                    onClick = if (media.isVideo) onVideoClick else onImageClick,
                                    modifier = Modifier
                                        .weight(1f)
                                        .aspectRatio(1f)
                                )
                                mediaIndex++
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds rows of three and then a tail from the remainder: a remainder of 1 becomes one full-width
 * row, 2 becomes a two-column row and 0 adds nothing. So 7 gives Grid(3), Grid(3),
 * SingleFullWidth, and 10 gives three Grid(3) rows plus one full-width row. A zero or negative
 * count gives an empty plan, and GroupedMedia then draws an empty clipped column.
 */
private fun calculateMediaLayout(count: Int): List<RowLayout> {
    if (count == 0) return emptyList()

    val layouts = mutableListOf<RowLayout>()
    when (count) {
        // Four is the only special case: the general rule would give Grid(3) plus a lone
        // full-width tile, but this makes a 2×2 grid instead.
        4 -> {
            layouts += RowLayout.Grid(2)
            layouts += RowLayout.Grid(2)
        }
        else -> {
            val fullRows = count / 3
            val remainder = count % 3
            repeat(fullRows) {
                layouts += RowLayout.Grid(3)
            }
            when (remainder) {
                1 -> {
                    layouts += RowLayout.SingleFullWidth
                }
                2 -> {
                    layouts += RowLayout.Grid(2)
                }
            }
        }
    }
    return layouts
}

/**
 * Draws one square tile. The caller sets its size through modifier and its corners through
 * cornerShape.
 */
@Composable
private fun SingleMediaItem(
    block: Block,
    shouldShowOverlayPlayIcon: Boolean,
    cornerShape: RoundedCornerShape,
    backgroundColor: Color,
    borderColor: Color,
    borderWidth: Dp,
    onClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The background sits under the image while it loads. Clip cuts the image to the tile shape,
    // and the border wraps the clipped content, so the outline sits over the image edges.
    Box(
        modifier = modifier
            .background(backgroundColor, cornerShape)
            .clip(cornerShape)
            .border(borderWidth, borderColor, cornerShape),
        contentAlignment = Alignment.Center
    ) {
        // matchParentSize makes the image take the tile's size from the modifier rather than from
        // the picture's own dimensions.
        SingleImage(
            block = block,
            onClick = onClick,
            modifier = Modifier.matchParentSize()
        )
        // The play badge is drawn after the image, so it sits centred on top of the thumbnail.
        if (shouldShowOverlayPlayIcon) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(
                        color = IntercomTheme.colors.composerMediaPlayBackground,
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(R.drawable.intercom_ic_play),
                    contentDescription = "Play Video",
                    modifier = Modifier
                        .size(28.dp)
                        .offset(x = 1.dp),
                    tint = IntercomTheme.colors.composerMediaUploadingForeground
                )
            }
        }
    }
}

/**
 * Shows a block's image with crop scaling and calls onClick with the block URL, whether the tile
 * is an image or a video.
 */
@Composable
fun SingleImage(
    block: Block,
    onClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val clickableModifier = modifier.clickable { onClick(block.url) }
    val context = LocalContext.current
    // Coil fades the image in once it loads and shows the SDK's load-failed drawable if the
    // request fails.
    val request = ImageRequest.Builder(context)
        .data(block.url)
        .crossfade(true)
        .error(io.intercom.android.sdk.R.drawable.intercom_image_load_failed)
        .build()
    val imageLoader = getImageLoader(LocalContext.current)
    // A blank block text falls back to the localized attached-image string, so screen readers
    // never get an empty description.
    val description = block.text.ifBlank { stringResource(io.intercom.android.sdk.R.string.intercom_image_attached) }
    AsyncImage(
        model = request,
        contentDescription = description,
        imageLoader = imageLoader,
        modifier = clickableModifier,
        contentScale = ContentScale.Crop
    )
}

/**
 * Each flagged corner copies the matching corner of the bubble shape, and every other corner gets
 * a fixed 4.dp radius. For example, with RoundedCornerShape(16.dp) the top-left tile of a
 * three-column first row gets 16.dp top-start and 4.dp on its other three corners.
 */
private fun getMediaShapeForPosition(
    isTopStart: Boolean,
    isTopEnd: Boolean,
    isBottomStart: Boolean,
    isBottomEnd: Boolean,
    cornerShape: RoundedCornerShape
): RoundedCornerShape {
    val mediaInternalRadius = 4.dp
    val internalCornerSize = CornerSize(mediaInternalRadius)
    return RoundedCornerShape(
        topStart = if (isTopStart) cornerShape.topStart else internalCornerSize,
        topEnd = if (isTopEnd) cornerShape.topEnd else internalCornerSize,
        bottomEnd = if (isBottomEnd) cornerShape.bottomEnd else internalCornerSize,
        bottomStart = if (isBottomStart) cornerShape.bottomStart else internalCornerSize,
    )
}

/**
 * One image gives a single full-width tile that has all four 16.dp corners.
 */
@IntercomPreviews
@Composable
fun GroupedMediaWith1ImagePreview() {
    IntercomTheme {
        GroupedMedia(
            mediaItems = listOf(
                MediaItem(createPreviewImageBlock(0), false)
            ),
            cornerShape = RoundedCornerShape(16.dp),
            onImageClick = { }
        )
    }
}


/**
 * Same single tile as a video, so the play badge is shown and only onVideoClick is wired.
 */
@IntercomPreviews
@Composable
fun GroupedMediaWith1VideoPreview() {
    IntercomTheme {
        GroupedMedia(
            mediaItems = listOf(
                MediaItem(createPreviewImageBlock(0), true)
            ),
            cornerShape = RoundedCornerShape(16.dp),
            onVideoClick = { }
        )
    }
}

/**
 * Two items give one Grid(2) row.
 */
@IntercomPreviews
@Composable
fun GroupedMediaWith2ImagesPreview() {
    IntercomTheme {
        GroupedMedia(
            mediaItems = (0..1).map { MediaItem(createPreviewImageBlock(it), false) },
            cornerShape = RoundedCornerShape(16.dp),
            onImageClick = { }
        )
    }
}

/**
 * Three items give one full Grid(3) row.
 */
@IntercomPreviews
@Composable
fun GroupedMediaWith3ImagesPreview() {
    IntercomTheme {
        GroupedMedia(
            mediaItems = (0..2).map { MediaItem(createPreviewImageBlock(it), false) },
            cornerShape = RoundedCornerShape(16.dp),
            onImageClick = { }
        )
    }
}

/**
 * Four items use the special 2×2 plan, with the second tile as a video.
 */
@IntercomPreviews
@Composable
fun GroupedMediaWith4MixedItemsPreview() {
    IntercomTheme {
        GroupedMedia(
            mediaItems = (0..3).map { MediaItem(createPreviewImageBlock(it), it == 1) },
            cornerShape = RoundedCornerShape(16.dp),
            onImageClick = { },
            onVideoClick = { }
        )
    }
}

/**
 * Five items give a Grid(3) row then a Grid(2) row, with the video at the end of the first row.
 */
@IntercomPreviews
@Composable
fun GroupedMediaWith5MixedItemsPreview() {
    IntercomTheme {
        GroupedMedia(
            mediaItems = (0..4).map { MediaItem(createPreviewImageBlock(it), it == 2) },
            cornerShape = RoundedCornerShape(16.dp),
            onImageClick = { },
            onVideoClick = { }
        )
    }
}


/**
 * Six items give two Grid(3) rows, with the video starting the second row.
 */
@IntercomPreviews
@Composable
fun GroupedMediaWith6MixedItemsPreview() {
    IntercomTheme {
        GroupedMedia(
            mediaItems = (0..5).map { MediaItem(createPreviewImageBlock(it), it == 3) },
            cornerShape = RoundedCornerShape(16.dp),
            onImageClick = { },
            onVideoClick = { }
        )
    }
}

/**
 * Seven items give two Grid(3) rows plus a full-width last tile, with videos at indexes 1, 3 and
 * 5.
 */
@IntercomPreviews
@Composable
fun GroupedMediaWith7MixedItemsPreview() {
    IntercomTheme {
        GroupedMedia(
            mediaItems = (0..6).map { MediaItem(createPreviewImageBlock(it), it in listOf(1, 3, 5)) },
            cornerShape = RoundedCornerShape(16.dp),
            onImageClick = { },
            onVideoClick = { }
        )
    }
}

/**
 * Ten items give three Grid(3) rows and a full-width tile. Videos fall at indexes 0, 3, 6 and 9,
 * so each row starts with a video and the final tile is one too.
 */
@IntercomPreviews
@Composable
fun GroupedMediaWith10MixedItemsPreview() {
    IntercomTheme {
        GroupedMedia(
            mediaItems = (0..9).map { MediaItem(createPreviewImageBlock(it), it % 3 == 0) },
            cornerShape = RoundedCornerShape(16.dp),
            onImageClick = { },
            onVideoClick = { }
        )
    }
}
