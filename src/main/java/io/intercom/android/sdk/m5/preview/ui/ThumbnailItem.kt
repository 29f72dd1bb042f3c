/*
 * Draws one square 48dp preview thumbnail through Coil's AsyncImage. It loads the file's Uri with
 * the SDK's shared image loader and shows the load-failed drawable on error. The selection outline
 * is a 2dp border, white for the current page and transparent otherwise, so thumbnails keep the
 * same size whichever one is selected. A tap only reports the index; the outline moves once the
 * caller passes the new currentPage back in.
 */
package io.intercom.android.sdk.m5.preview.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.intercom.android.sdk.R
import io.intercom.android.sdk.m5.preview.data.IntercomPreviewFile
import io.intercom.android.sdk.ui.coil.getImageLoader
import io.intercom.android.sdk.ui.theme.IntercomTheme

/**
 * The thumbnail of files[index], outlined when it is the current page. A tap hands its index to
 * onThumbnailClick.
 */
@Composable
internal fun ThumbnailItem(
    files: List<IntercomPreviewFile>,
    currentPage: Int,
    index: Int,
    onThumbnailClick: (Int) -> Unit,
) {
    val context = LocalContext.current
    // One shape serves both the clip and the border, so the outline follows the clipped corners.
    val shape = RoundedCornerShape(8.dp)
    // files[index] throws IndexOutOfBoundsException when index is outside files. The padding comes
    // first in the modifier chain, so the 4dp gaps on each side are not part of the clickable
    // area.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(files[index].uri)
            .error(R.drawable.intercom_image_load_failed)
            .build(),
        contentDescription = null,
        imageLoader = getImageLoader(context),
        modifier = Modifier
            .padding(horizontal = 4.dp)
            .size(48.dp)
            .clip(shape)
            .border(
                width = 2.dp,
                color = if (index == currentPage) IntercomTheme.colors.alpha.white100 else Color.Transparent,
                shape = shape,
            )
            .clickable { onThumbnailClick(index) },
        contentScale = ContentScale.Crop,
    )
}
