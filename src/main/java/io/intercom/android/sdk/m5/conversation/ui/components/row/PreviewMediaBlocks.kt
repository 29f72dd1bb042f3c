package io.intercom.android.sdk.m5.conversation.ui.components.row

import io.intercom.android.sdk.blocks.lib.BlockType
import io.intercom.android.sdk.blocks.lib.models.Block

/**
 * An image block for previews. Its url names an app asset that previews don't ship, so the tile
 * shows the load-failed image; its text is empty, so the tile is described as an attached image.
 */
internal fun createPreviewImageBlock(index: Int): Block =
    Block.Builder()
        .withType(BlockType.IMAGE.serializedName)
        .withUrl("file:///android_asset/preview_image_$index.jpg")
        .build()
