/*
 * Lays out a scrollable table whose first row stays pinned at the top. Children must arrive as
 * every cell in row-major order, then the dividers, then one header background. Cells are measured
 * first, and column widths and row heights come from their sizes. Body rows are placed before the
 * header, so the header draws over body rows scrolled under it.
 */
package io.intercom.android.sdk.survey.block

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

internal class TableGridMeasurePolicy(
    private val allRows: List<List<Cell>>,
    private val columnCount: Int,
    private val dividerCount: Int,
    private val maxColumnWidthPx: Int,
    private val columnSpacingPx: Int,
    private val horizontalPaddingPx: Int,
    private val availableWidthPx: Int,
    private val bottomPaddingPx: Int,
    private val verticalPaddingPx: Int,
    private val dividerHeightPx: Int,
    private val verticalScrollState: ScrollState,
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // The index math depends on this order; for example, 3 columns and 2 rows give cells 0 to
        // 5, dividers from 6, and the background at 6 + dividerCount.
        val cellCount = allRows.size * columnCount
        val cellMeasurables = measurables.subList(0, cellCount)
        val dividerMeasurables = measurables.subList(cellCount, cellCount + dividerCount)
        val headerBackgroundMeasurable = measurables[cellCount + dividerCount]

        // Only a width cap is set, so long content wraps and height is left free.
        val cellPlaceables = cellMeasurables.map { measurable ->
            measurable.measure(Constraints(maxWidth = maxColumnWidthPx))
        }

        val cellWidths = allRows.indices.map { rowIndex ->
            (0 until columnCount).map { colIndex ->
                cellPlaceables[rowIndex * columnCount + colIndex].width
            }
        }
        // Each column takes its widest cell, capped again at maxColumnWidthPx.
        val colWidths = columnWidths(cellWidths, maxColumnWidthPx)
        // A row is as tall as its tallest cell plus padding above and below.
        val rowHeights = allRows.indices.map { rowIndex ->
            (0 until columnCount)
                .maxOf { colIndex -> cellPlaceables[rowIndex * columnCount + colIndex].height } +
                    verticalPaddingPx * 2
        }
        val tableInnerWidth = colWidths.sum() + columnSpacingPx * (columnCount - 1).coerceAtLeast(0)
        // The table grows to fill the available or minimum width; for example, columns of 40 and
        // 60 with spacing 8 and padding 16 give 140, raised to 300 if that much is available.
        val tableWidth = maxOf(
            horizontalPaddingPx * 2 + tableInnerWidth,
            availableWidthPx,
            constraints.minWidth,
        )
        val tableHeight = rowHeights.sum() + bottomPaddingPx

        val dividerWidth = (tableWidth - horizontalPaddingPx * 2).coerceAtLeast(0)
        val dividerPlaceables = dividerMeasurables.map { measurable ->
            measurable.measure(Constraints.fixed(dividerWidth, dividerHeightPx))
        }

        val headerHeight = rowHeights.first()
        val headerBackgroundPlaceable =
            headerBackgroundMeasurable.measure(
                Constraints.fixed(tableWidth, headerHeight),
            )

        return layout(tableWidth, tableHeight) {
            // The header row follows the scroll offset so it stays pinned at the top.
            val headerY = verticalScrollState.value
            // These are cumulative row tops; heights 30, 50 and 40 give 0, 30 and 80.
            val rowStartYs = IntArray(allRows.size).also {
                var y = 0
                allRows.indices.forEach { row ->
                    it[row] = y
                    y += rowHeights[row]
                }
            }

            // Row 0 is the header and is placed later at the scroll offset.
            allRows.indices.drop(1).forEach { rowIndex ->
                var x = horizontalPaddingPx
                repeat(columnCount) { colIndex ->
                    cellPlaceables[rowIndex * columnCount + colIndex].place(
                        x,
                        rowStartYs[rowIndex] + verticalPaddingPx,
                    )
                    x += colWidths[colIndex] + columnSpacingPx
                }
            }

            (1 until dividerCount).forEach { rowIndex ->
                dividerPlaceables[rowIndex].place(
                    horizontalPaddingPx,
                    rowStartYs[rowIndex] + rowHeights[rowIndex] - dividerHeightPx,
                )
            }

            // The background spans the full table width from x 0 and is placed before the header
            // cells, so they draw on top of it.
            headerBackgroundPlaceable.place(0, headerY)

            var headerContentX = horizontalPaddingPx
            (0 until columnCount).forEach { colIndex ->
                cellPlaceables[colIndex].place(headerContentX, headerY + verticalPaddingPx)
                headerContentX += colWidths[colIndex] + columnSpacingPx
            }

            // Divider 0 sits at the bottom of the pinned header. The others sit at the bottom of
            // body rows 1 up to dividerCount - 1, so dividerCount may not exceed the row count.
            if (dividerCount > 0) {
                dividerPlaceables[0].place(
                    horizontalPaddingPx,
                    headerY + headerHeight - dividerHeightPx,
                )
            }
        }
    }
}
