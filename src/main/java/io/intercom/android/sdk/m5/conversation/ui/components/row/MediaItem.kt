package io.intercom.android.sdk.m5.conversation.ui.components.row

import io.intercom.android.sdk.blocks.lib.models.Block

/**
 * Represents a media item (image or video).
 *
 * @param block The Block which contains this media item.
 * @param isVideo Whether this media item is a video.
 */
data class MediaItem(
    val block: Block,
    val isVideo: Boolean,
)
