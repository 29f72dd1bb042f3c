package io.intercom.android.sdk.survey.block

internal data class TableModel(
    val header: List<Cell>,
    val rows: List<List<Cell>>,
) {
    /**
     * Header is padded to the widest source row, so this matches every row.
     */
    val columnCount: Int get() = header.size
}
