package io.intercom.android.sdk.survey.block

import io.intercom.android.sdk.blocks.lib.BlockType
import io.intercom.android.sdk.blocks.lib.models.Block

/**
 * A code block's source: its language (empty when unknown) and the code text.
 */
internal data class BlockData(val language: String, val text: String)

/**
 * Builds a code block from its data, with the highlighter's HTML when there is any.
 */
internal fun Block(data: BlockData, highlightedHtml: String = ""): Block =
    Block.Builder()
        .withType(BlockType.CODE.serializedName)
        .withText(data.text)
        .withHighlightedHtml(highlightedHtml)
        .build()
