/*
 * A table row is a list of cells; its Builder holds cell builders and builds them anew on each
 * build().
 */
package io.intercom.android.sdk.blocks.lib.models

data class TableRow(val cells: List<TableCell> = emptyList()) {
    class Builder {
        private var cells: List<TableCell.Builder> = emptyList()

        fun withCells(cells: List<TableCell.Builder>) = apply { this.cells = cells }

        fun build() = TableRow(cells.map { it.build() })
    }
}
