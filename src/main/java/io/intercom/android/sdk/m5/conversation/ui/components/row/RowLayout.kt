package io.intercom.android.sdk.m5.conversation.ui.components.row

/**
 * One row of a media group: a single tile spanning the width, or a grid row of equal columns.
 */
internal sealed interface RowLayout {
    data object SingleFullWidth : RowLayout

    data class Grid(val columns: Int) : RowLayout
}
