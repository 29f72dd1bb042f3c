/*
 * Converts a block's rows into a header and body rows of equal width, and computes column widths
 * from measured cell widths.
 */
package io.intercom.android.sdk.survey.block

import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.blocks.lib.models.TableCell

internal data class TableModel(
    val header: List<Cell>,
    val rows: List<List<Cell>>,
) {
    val columnCount: Int get() = header.size
}

internal fun Block.toTableModel(): TableModel {
    val allRows = rows
    if (allRows.isEmpty()) return TableModel(header = emptyList(), rows = emptyList())
    // The widest row sets the column count, and the first row becomes the header.
    val columnCount = allRows.maxOf { it.cells.size }
    val header = allRows.first().cells.toCells(columnCount)
    val rows = allRows.drop(1).map { it.cells.toCells(columnCount) }
    return TableModel(header = header, rows = rows)
}

// Pads short rows with empty cells up to the column count.
private fun List<TableCell>.toCells(columnCount: Int) =
    (map { it.toCell() } + List(columnCount - size) { Cell("") })

/**
 * Joins the cell's text parts with newlines and trims the result.
 */
private fun TableCell.toCell() =
    Cell(content.joinToString("\n") { it.text }.trim())

internal fun columnWidths(cellWidths: List<List<Int>>, maxColumnWidth: Int): List<Int> {
    // Assumes every row has as many entries as the first; no rows gives no columns.
    if (cellWidths.isEmpty()) return emptyList()
    val columnCount = cellWidths.first().size
    return List(columnCount) { col ->
        cellWidths.maxOf { row -> row[col] }.coerceAtMost(maxColumnWidth)
    }
}
