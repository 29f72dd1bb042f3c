/*
 * Block is an immutable value whose fields default to empty. Its Builder makes a new Block through
 * copy for each scalar setter and keeps the row builders aside. It builds those rows, and through
 * them the cells and nested blocks, only in build().
 */
package io.intercom.android.sdk.blocks.lib.models

/**
 * One block of message content. Fields that a block's type does not use are empty, never null.
 */
data class Block(
    val type: String = "",
    val text: String = "",
    val url: String = "",
    val caption: String = "",
    val rows: List<TableRow> = emptyList(),
    val highlightedHtml: String = "",
) {
    class Builder {
        private var block = Block()
        /**
         * Held as builders rather than rows, so every build() call builds fresh rows.
         */
        private var rows: List<TableRow.Builder> = emptyList()

        fun withType(type: String) = apply { block = block.copy(type = type) }

        fun withText(text: String) = apply { block = block.copy(text = text) }

        fun withUrl(url: String) = apply { block = block.copy(url = url) }

        fun withCaption(caption: String) = apply { block = block.copy(caption = caption) }

        /**
         * Replaces any rows set earlier instead of appending to them.
         */
        fun withRows(rows: List<TableRow.Builder>) = apply { this.rows = rows }

        fun withHighlightedHtml(highlightedHtml: String) = apply { block = block.copy(highlightedHtml = highlightedHtml) }

        fun build(): Block = block.copy(rows = rows.map { it.build() })
    }
}
