/*
 * A table cell is a list of blocks; its Builder holds block builders and builds them anew on each
 * build().
 */
package io.intercom.android.sdk.blocks.lib.models

data class TableCell(val content: List<Block> = emptyList()) {
    class Builder {
        private var content: List<Block.Builder> = emptyList()

        fun withContent(content: List<Block.Builder>) = apply { this.content = content }

        fun build() = TableCell(content.map { it.build() })
    }
}
