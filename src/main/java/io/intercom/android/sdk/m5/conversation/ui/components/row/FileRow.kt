/*
 * Draws one attachment as a bordered, clickable row. The file name sits on one line with an
 * ellipsis, and its size appears below as a short readable string. An optional 36dp circle at the
 * end holds an icon that the caller supplies. Colours and text styles come from IntercomTheme, and
 * the size text uses the composition's Android context for formatting.
 */
package io.intercom.android.sdk.m5.conversation.ui.components.row

import android.text.format.Formatter
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.intercom.android.sdk.m5.upload.data.MediaData
import io.intercom.android.sdk.ui.theme.IntercomTheme

/**
 * A file attachment as a tappable row in the given shape: its name and size, then
 * additionalIconContent (such as a progress or retry icon) when there is any.
 */
@Composable
internal fun FileRow(
    file: MediaData.Media,
    shape: Shape,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    additionalIconContent: (@Composable () -> Unit)? = null,
) {
    // Modifier order matters here. The clip comes before clickable, so the press ripple stays
    // inside the shape. The padding comes after clickable, so the padded edge of the row can be
    // tapped too.
    Row(
        modifier = modifier
            .clip(shape)
            .background(IntercomTheme.colors.composerMediaBackground, shape)
            .border(1.dp, IntercomTheme.colors.alpha.black10, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width left after the icon slot, so a long name
        // is cut off with an ellipsis instead of pushing the icon out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = file.fileName,
                color = IntercomTheme.colors.text.default,
                style = IntercomTheme.typography.type04,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // formatShortFileSize turns the byte count into a short size string in the context's
            // locale.
            Text(
                text = Formatter.formatShortFileSize(LocalContext.current, file.size),
                color = IntercomTheme.colors.text.muted,
                style = IntercomTheme.typography.type05,
            )
        }
        // The icon sits on the dim uploading background, where the light foreground of progress
        // and retry icons shows.
        if (additionalIconContent != null) {
            // The slot is fixed at 36dp whatever size the icon content has, and contentAlignment
            // centres the icon within it.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(IntercomTheme.colors.composerMediaUploadingBackground, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                additionalIconContent()
            }
        }
    }
}
