/*
 * Renders a table block as a rounded Compose card, with a header row (title plus an expand or
 * close action) above either a shimmering "generating" placeholder or a scrollable grid of cells.
 * TableBlock turns the block into a table model once per block and picks inline mode (height
 * capped, optional expand button) or expanded mode (fills its parent, close button). It then
 * cross-fades between the placeholder and TableBody as streaming rows arrive. TableBody owns the
 * vertical scroll state and hands it, with the viewport width, to TableGrid. TableGrid's custom
 * measure policy sizes the columns, places cells and dividers, and pins the header row to the
 * scroll offset. It finds its children purely by position, so they must be emitted as all cells,
 * then dividers, then the header background; ExpandedTableBlockDialog and the previews are the
 * callers shown.
 */
package io.intercom.android.sdk.survey.block

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.TextStyle

import io.intercom.android.sdk.R
import io.intercom.android.sdk.blocks.lib.BlockType
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.blocks.lib.models.TableCell
import io.intercom.android.sdk.blocks.lib.models.TableRow
import io.intercom.android.sdk.ui.IntercomPreviews
import io.intercom.android.sdk.ui.theme.IntercomTheme

/**
 * TABLE_EXPAND_DURATION_MS is used as the fade-out length, the size-change length and the fade-in
 * delay, so the incoming content only fades in once the card has finished resizing; with 300 and
 * 400 a full swap takes 700 ms.
 */
private const val TABLE_EXPAND_DURATION_MS = 300
private const val TABLE_REVEAL_FADE_DURATION_MS = 400
private const val TABLE_SHIMMER_DURATION_MS = 1200
/**
 * Applied only in inline mode through heightIn; expanded mode takes whatever height its modifier
 * gives it.
 */
private val TABLE_MAX_HEIGHT = 370.dp
private val TABLE_CORNER_RADIUS = 8.dp
private val TABLE_EXPANDED_CORNER_RADIUS = 12.dp
/**
 * Caps only the width a column is sized to; a cell whose one-line text is wider is later measured
 * with this width as its maximum, so its text wraps onto more lines.
 */
private val TABLE_MAX_COLUMN_WIDTH = 220.dp
private val TABLE_COLUMN_SPACING = 16.dp
private val TABLE_CELL_VERTICAL_PADDING = 8.dp
private val TABLE_HORIZONTAL_PADDING = 16.dp
private val TABLE_BOTTOM_PADDING = 8.dp
private val TABLE_DIVIDER_HEIGHT = 1.dp
private val HEADER_ICON_SIZE = 20.dp
private val HEADER_ICON_BUTTON_SIZE = 40.dp
/**
 * Also feeds the expanded header's minimum height, so changing it moves both the padding and that
 * bound.
 */
private val TABLE_HEADER_TOP_PADDING = 16.dp
private val EXPANDED_DIALOG_MARGIN = 16.dp
private val TABLE_GENERATING_PLACEHOLDER_BOTTOM_PADDING = 16.dp

/**
 * Draws nothing when the model has no columns; otherwise builds the card, and a non-null shape
 * replaces the mode's default rounded corners for clip and border alike.
 */
@Composable
fun TableBlock(
    block: Block,
    modifier: Modifier = Modifier,
    mode: TableBlockMode = TableBlockMode.Inline(),
    shape: Shape? = null,
    isStreaming: Boolean = false,
) {
    // The model is rebuilt only when the block key changes, so recompositions from scrolling or
    // animation reuse the same model instance, which TableGrid also uses as a remember key.
    val model = remember(block) { block.toTableModel() }
    // Returning before any layout means a column-less table takes no space at all, not even for
    // its header.
    if (model.columnCount == 0) return

    // While streaming, a table without any body rows yet shows the generating placeholder.
    val isGeneratingTable = isStreaming && model.rows.isEmpty()

    // Inline cards get 8 dp corners and expanded cards 12 dp, unless a shape is passed in.
    val defaultCornerRadius = when (mode) {
        is TableBlockMode.Inline -> TABLE_CORNER_RADIUS
        is TableBlockMode.Expanded -> TABLE_EXPANDED_CORNER_RADIUS
    }
    val tableShape = shape ?: RoundedCornerShape(defaultCornerRadius)
    val isExpanded = mode is TableBlockMode.Expanded
    // Inline cards stop growing at 370 dp and their body scrolls inside that; expanded cards pass
    // the modifier through unchanged so the dialog's fillMaxSize decides.
    val tableModifier = if (isExpanded) {
        modifier
    } else {
        modifier.heightIn(max = TABLE_MAX_HEIGHT)
    }

    // Clipping before background and border keeps the background and the scrolled content inside
    // the rounded corners; the border is drawn with the same shape so its outline matches.
    Column(
        modifier = tableModifier
            .fillMaxWidth()
            .clip(tableShape)
            .background(IntercomTheme.colors.container.codeBlock)
            .border(1.dp, IntercomTheme.colors.border.neutral, tableShape),
    ) {
        // A caption that is empty or only whitespace falls back to the localized default title.
        TableHeader(
            title = block.caption.takeIf { it.isNotBlank() }
                ?: stringResource(R.string.intercom_data_table),
            mode = mode,
        )
        // Exactly one child below the header: either the placeholder or the table body,
        // cross-faded while the card resizes.
        AnimatedContent(
            targetState = isGeneratingTable,
            modifier = if (isExpanded) Modifier.weight(1f) else Modifier.weight(1f, fill = false),
            transitionSpec = {
                fadeIn(
                    animationSpec = tween(
                        durationMillis = TABLE_REVEAL_FADE_DURATION_MS,
                        delayMillis = TABLE_EXPAND_DURATION_MS,
                    ),
                ) togetherWith fadeOut(
                    animationSpec = tween(durationMillis = TABLE_EXPAND_DURATION_MS, delayMillis = 0),
                ) using SizeTransform(clip = true) { _, _ ->
                    tween(durationMillis = TABLE_EXPAND_DURATION_MS, delayMillis = 0)
                }
            },
            label = "TableGeneratingReveal",
        ) { isLoading ->
            if (isLoading) GeneratingTablePlaceholder() else TableBody(model, isExpanded = isExpanded)
        }
    }
}

/**
 * Lays out the title and the single action; inline mode shows an expand button only when an expand
 * handler exists, while expanded mode always shows close.
 */
@Composable
private fun TableHeader(title: String, mode: TableBlockMode) {
    val isExpanded = mode is TableBlockMode.Expanded
    val titleStyle = IntercomTheme.typography.type04Point5.copy(fontWeight = FontWeight.SemiBold)
    // Height of the box holding the action: one title line in expanded mode, the button size inline.
    val titleRowMinHeight =
        if (isExpanded) {
            // The line height in dp is the height of one title line, so in top-aligned expanded
            // mode the close button's box is centred on the first line of a title that may wrap.
            with(LocalDensity.current) { titleStyle.lineHeight.toDp() }
        } else {
            // Inline mode uses the full 40 dp button size, so the box fits the button exactly and
            // the row is centred on it.
            HEADER_ICON_BUTTON_SIZE
        }
    // In expanded mode the header is at least as tall as the top padding plus half the action
    // box plus half the icon button.
    val expandedHeaderMinHeight =
        TABLE_HEADER_TOP_PADDING +
            titleRowMinHeight / 2 +
            HEADER_ICON_BUTTON_SIZE / 2
    // heightIn comes before padding, so the minimum height includes the padding; for a 24 dp line
    // height the expanded band is at least 16 + 12 + 20 = 48 dp tall.
    val headerBandModifier = Modifier
        .fillMaxWidth()
        .then(if (isExpanded) Modifier.heightIn(min = expandedHeaderMinHeight) else Modifier)
        .padding(
            start = 16.dp,
            top = TABLE_HEADER_TOP_PADDING,
            end = 12.dp,
            bottom = TABLE_CELL_VERTICAL_PADDING,
        )
    // Inline mode centres the title against the action; expanded mode top-anchors them.
    Row(
        modifier = headerBandModifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = if (isExpanded) Alignment.Top else Alignment.CenterVertically,
    ) {
        // Weight 1 gives the title whatever width the action leaves, so a long title ellipsizes or
        // wraps instead of pushing the button out of the row.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = IntercomTheme.colors.text.default,
            // Inline mode keeps the title to one ellipsized line; expanded mode shows it in full.
            maxLines = if (isExpanded) Int.MAX_VALUE else 1,
            overflow = if (isExpanded) TextOverflow.Clip else TextOverflow.Ellipsis,
            style = titleStyle,
        )
        // One muted tint is shared by both actions so expand and close look alike.
        val iconTint = IntercomTheme.colors.icon.muted
        when (mode) {
            is TableBlockMode.Inline -> {
                // With no expand handler nothing is emitted here, and the weighted title takes the
                // whole row width.
                mode.onExpand?.let { onExpand ->
                    TableHeaderAction(
                        iconRes = io.intercom.android.sdk.ui.R.drawable.intercom_ic_expand,
                        description = "Expand table",
                        tint = iconTint,
                        onClick = onExpand,
                        layoutHeight = titleRowMinHeight,
                    )
                }
            }
            is TableBlockMode.Expanded -> {
                // The close action reuses the mode's onClose, so whoever builds the expanded mode
                // decides what closing does.
                TableHeaderAction(
                    iconRes = io.intercom.android.sdk.ui.R.drawable.intercom_ic_close,
                    description = "Close expanded table",
                    tint = iconTint,
                    onClick = mode.onClose,
                    layoutHeight = titleRowMinHeight,
                )
            }
        }
    }
}

/**
 * The header's expand/close button: a fixed-size [IconButton] centred in a box of
 * [layoutHeight], so it lines up with the title row.
 */
@Composable
private fun TableHeaderAction(
    iconRes: Int,
    description: String,
    tint: Color,
    onClick: () -> Unit,
    layoutHeight: Dp,
) {
    // The box's height is the layout slot, while the button keeps its own size; when the slot is
    // one title line shorter than 40 dp, the button spills evenly above and below the slot instead
    // of shrinking.
    Box(
        modifier = Modifier.height(layoutHeight),
        contentAlignment = Alignment.Center,
    ) {
        // requiredSize ignores the box's smaller height, so the touch target stays 40 dp in both
        // modes.
        IconButton(
            onClick = onClick,
            modifier = Modifier.requiredSize(HEADER_ICON_BUTTON_SIZE)
                .semantics(mergeDescendants = false) {
                    // The description sits on the button, and the icon's own description is null,
                    // so screen readers announce the action once, as a button.
                    contentDescription = description
                    role = Role.Button
                },
        ) {
            // A 20 dp icon sits centred in the 40 dp touch target.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(HEADER_ICON_SIZE),
                tint = tint,
            )
        }
    }
}

/**
 * Wraps the grid in a two-way scrolling viewport, with vertical scrolling on the outer box and
 * horizontal scrolling on the grid itself.
 */
@Composable
private fun TableBody(model: TableModel, isExpanded: Boolean, modifier: Modifier = Modifier) {
    // One ScrollState serves two roles: verticalScroll updates it, and TableGrid reads its value
    // during placement to keep the header row at the top of what is visible.
    val vScroll = rememberScrollState()
    // The body scrolls both ways; the vertical state is handed to the grid so it can pin its header.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(vScroll),
    ) {
        // The grid sits inside horizontalScroll, so its own width constraint is unbounded; the
        // viewport width is measured here instead and passed down so the grid can stretch to fill
        // at least the visible width.
        val availableWidthPx = with(LocalDensity.current) { maxWidth.roundToPx() }
        TableGrid(
            model = model,
            availableWidthPx = availableWidthPx,
            verticalScrollState = vScroll,
            modifier = Modifier.horizontalScroll(rememberScrollState()),
        )
    }
}

/**
 * Placeholder shown while the table is still streaming: the "generating table" label with a
 * shimmer sweeping across the text.
 */
@Composable
private fun GeneratingTablePlaceholder() {
    // The infinite transition keeps running for as long as the placeholder stays composed, and
    // stops when AnimatedContent swaps it for the body.
    val transition = rememberInfiniteTransition(label = "TableGeneratingShimmer")
    // sweepFraction rises linearly from 0 to 1 every 1200 ms, then jumps back to 0 and repeats.
    val sweepFraction by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = TABLE_SHIMMER_DURATION_MS, easing = LinearEasing),
        ),
        label = "TableGeneratingShimmerProgress",
    )
    // The text itself is drawn in the base colour, so the gradient's base-coloured ends leave it
    // unchanged and only the highlighted middle shows.
    val baseColor = IntercomTheme.colors.text.muted
    val highlightColor = IntercomTheme.colors.text.default
    val label = stringResource(R.string.intercom_generating_table)
    // fillMaxWidth makes size.width the full row width rather than the text width, so the
    // highlight sweeps across the whole row and passes past short labels.
    Text(
        text = label,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = TABLE_HORIZONTAL_PADDING,
                top = TABLE_CELL_VERTICAL_PADDING,
                end = TABLE_HORIZONTAL_PADDING,
                bottom = TABLE_GENERATING_PLACEHOLDER_BOTTOM_PADDING
            )
            // A near-1 alpha gives the text its own layer, so the SrcAtop shimmer below only
            // tints the text pixels.
            .graphicsLayer(alpha = 0.99f)
            .drawWithContent {
                // The text is drawn first, so the SrcAtop rectangle has text pixels to draw onto.
                drawContent()
                // The gradient spans one width and slides from [-w, 0] to [w, 2w]: at fraction 0
                // the highlight sits at -w/2, at 0.5 at w/2, and at 1 at 3w/2, so it enters and
                // leaves fully off-screen.
                val start = (sweepFraction * 2f - 1f) * size.width
                val end = start + size.width
                // Outside its start and end the linear gradient keeps its edge colour, the base
                // colour, so areas the band hasn't reached stay the plain muted text colour.
                drawRect(
                    brush = Brush.linearGradient(
                        colors = listOf(baseColor, highlightColor, baseColor),
                        start = Offset(x = start, y = 0f),
                        end = Offset(x = end, y = 0f),
                    ),
                    blendMode = BlendMode.SrcAtop,
                )
            },
        style = IntercomTheme.typography.type04Point5,
        color = baseColor,
    )
}

/**
 * Renders a [TableModel] as a plain [Layout] grid: one [TableCellContent] per cell, then a
 * divider box between each pair of rows, then the header background box.
 */
@Composable
private fun TableGrid(
    model: TableModel,
    availableWidthPx: Int,
    verticalScrollState: ScrollState,
    modifier: Modifier = Modifier,
) {
    // The header is prepended so index 0 is always the header row in both content and measurement;
    // the list is rebuilt only when the model changes.
    val rows = remember(model) { listOf(model.header) + model.rows }
    val columnCount = model.columnCount
    // Dividers go between rows only, for example a header plus 3 body rows gives 3 dividers, and a
    // header alone gives none.
    val dividerCount = (rows.size - 1).coerceAtLeast(0)
    val cellStyle = IntercomTheme.typography.type04Point5
    val headerCellColor = IntercomTheme.colors.text.muted
    val dataCellColor = IntercomTheme.colors.text.default
    val dividerColor = IntercomTheme.colors.border.neutral
    val headerBackground = IntercomTheme.colors.container.codeBlock

    // Each dp constant is converted to whole pixels here; all of them are remember keys below, so
    // a density change rebuilds the measure policy.
    val density = LocalDensity.current
    val maxColumnWidthPx = with(density) { TABLE_MAX_COLUMN_WIDTH.roundToPx() }
    val columnSpacingPx = with(density) { TABLE_COLUMN_SPACING.roundToPx() }
    val horizontalPaddingPx = with(density) { TABLE_HORIZONTAL_PADDING.roundToPx() }
    val verticalPaddingPx = with(density) { TABLE_CELL_VERTICAL_PADDING.roundToPx() }
    val bottomPaddingPx = with(density) { TABLE_BOTTOM_PADDING.roundToPx() }
    val dividerHeightPx = with(density) { TABLE_DIVIDER_HEIGHT.roundToPx() }

    // The scroll state is a key only by identity; its changing value is read inside the placement
    // block, so scrolling re-runs placement without rebuilding the policy.
    val measurePolicy = remember(
        rows,
        columnCount,
        dividerCount,
        maxColumnWidthPx,
        verticalPaddingPx,
        columnSpacingPx,
        horizontalPaddingPx,
        availableWidthPx,
        bottomPaddingPx,
        dividerHeightPx,
        verticalScrollState,
    ) {
        // Measurement runs in two passes over the same cell measurables: intrinsic widths first to
        // size the columns, then real measurement at those widths.
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                // Cell children take indices 0 until cellCount; dividers follow from cellCount,
                // and the header background is the last child.
                val cellCount = rows.sumOf { it.size }

                // Each column is as wide as its widest cell, capped at the max column width.
                val columnWidths = IntArray(columnCount)
                // cellIndex walks the measurables in the same row-major order the content lambda
                // emits cells, and advances even for cells beyond columnCount so later indices
                // stay aligned.
                var cellIndex = 0
                rows.forEach { row ->
                    row.forEachIndexed { column, _ ->
                        val width = measurables[cellIndex++].maxIntrinsicWidth(Constraints.Infinity)
                        // Cells past the model's column count add no width to any column.
                        if (column < columnCount) {
                            // For example, at density 1 a column whose cells need 90 and 300 px
                            // becomes min(300, 220) = 220 px wide.
                            columnWidths[column] = maxOf(columnWidths[column], minOf(width, maxColumnWidthPx))
                        }
                    }
                }
                // At density 1, columns of 100, 220 and 60 px give 16·2 + 380 + 16·2 = 444 px of
                // content.
                val contentWidth = horizontalPaddingPx * 2 + columnWidths.sum() +
                    columnSpacingPx * (columnCount - 1).coerceAtLeast(0)
                // A table narrower than the viewport is stretched to the viewport, so dividers and
                // the header background span the card; a wider one overflows and scrolls
                // horizontally.
                val layoutWidth = maxOf(contentWidth, availableWidthPx)

                // The counter restarts so the second pass reads the cells in the same order as the
                // first.
                cellIndex = 0
                val rowPlaceables = rows.map { row ->
                    row.mapIndexed { column, _ ->
                        val width = columnWidths.getOrElse(column) { 0 }
                        // Only the maximum width is bounded, so text wraps within its column and
                        // each cell takes its own height; a cell with no column gets width 0.
                        measurables[cellIndex++].measure(Constraints(maxWidth = width))
                    }
                }
                // Each row is as tall as its tallest cell plus 8 dp above and below; a row with no
                // cells is just the padding.
                val rowHeights = rowPlaceables.map { placeables ->
                    (placeables.maxOfOrNull { it.height } ?: 0) + verticalPaddingPx * 2
                }
                // Dividers are sized here to the full layout width and 1 dp tall, whatever their
                // own modifiers say.
                val dividerPlaceables = List(dividerCount) { index ->
                    measurables[cellCount + index].measure(Constraints.fixed(layoutWidth, dividerHeightPx))
                }
                // The header height includes its vertical padding, so the pinned background covers
                // the whole header row.
                val headerHeight = rowHeights.firstOrNull() ?: 0
                // The background is sized to exactly cover the header row across the full width.
                val headerBackgroundPlaceable = measurables[cellCount + dividerCount]
                    .measure(Constraints.fixed(layoutWidth, headerHeight))
                // At density 1, rows of 40, 60 and 60 px with 2 one-pixel dividers and 8 px bottom
                // padding give 170 px.
                val layoutHeight = rowHeights.sum() + dividerCount * dividerHeightPx + bottomPaddingPx

                // Placement reads the scroll value, so this block runs again on every scroll
                // change.
                return layout(layoutWidth, layoutHeight) {
                    // The header row stays pinned to the top of the vertically scrolled viewport.
                    val headerY = verticalScrollState.value
                        .coerceIn(0, (layoutHeight - headerHeight).coerceAtLeast(0))
                    // Header background at z 1 sits above body cells and dividers at 0, and header
                    // cells at z 2 sit above it, so scrolled rows slide out of sight beneath the
                    // header.
                    headerBackgroundPlaceable.place(0, headerY, zIndex = 1f)
                    // y follows the unscrolled layout; the header row still advances it, so the
                    // first body row starts below the header's original slot.
                    var y = 0
                    rowPlaceables.forEachIndexed { rowIndex, placeables ->
                        val isHeaderRow = rowIndex == 0
                        // With 170 px of layout and a 40 px header, a 50 px scroll puts the header
                        // at 50, and no scroll can move it below 130.
                        val rowY = if (isHeaderRow) headerY else y
                        // Cells start after the left padding, and each column moves x by its width
                        // plus 16 dp spacing, so every row's cells line up in the same columns.
                        var x = horizontalPaddingPx
                        placeables.forEachIndexed { column, placeable ->
                            placeable.place(x, rowY + verticalPaddingPx, zIndex = if (isHeaderRow) 2f else 0f)
                            x += columnWidths.getOrElse(column) { 0 } + columnSpacingPx
                        }
                        y += rowHeights[rowIndex]
                        // A divider follows every row but the last; divider 0 stays in its
                        // unscrolled place under the header and scrolls away beneath the pinned
                        // header background.
                        if (rowIndex < dividerCount) {
                            dividerPlaceables[rowIndex].place(0, y)
                            y += dividerHeightPx
                        }
                    }
                }
            }
        }
    }

    // The order of children here must match the indices used in the measure policy: all cells row
    // by row, then dividers, then the header background.
    Layout(
        modifier = modifier,
        content = {
            rows.forEachIndexed { rowIndex, row ->
                val isHeader = rowIndex == 0
                // One child per actual cell, so rows shorter or longer than columnCount change the
                // child count, and the policy counts the same way.
                row.forEach { cell ->
                    TableCellContent(
                        cell = cell,
                        style = cellStyle,
                        color = if (isHeader) headerCellColor else dataCellColor,
                    )
                }
            }
            repeat(dividerCount) {
                // These boxes carry only a colour; their size comes entirely from the fixed
                // constraints in the measure policy.
                Box(modifier = Modifier.background(dividerColor))
            }
            // Background behind the header row; always the last child.
            Box(modifier = Modifier.background(headerBackground))
        },
        measurePolicy = measurePolicy,
    )
}

/**
 * No line limit is set, so the column-width constraint makes long text wrap onto extra lines
 * instead of cutting it off.
 */
@Composable
private fun TableCellContent(cell: Cell, style: TextStyle, color: Color) {
    Text(
        text = cell.text,
        style = style,
        color = color,
    )
}

/**
 * Shows the block in expanded mode inside a dialog; the same onDismiss handles back presses,
 * outside taps and the close button.
 */
@Composable
fun ExpandedTableBlockDialog(block: Block, onDismiss: () -> Unit) {
    // Turning off the platform default width lets the content span the window; safe-drawing insets
    // and then a 16 dp margin are applied before fillMaxSize.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // isStreaming stays at its default of false here, so the expanded dialog goes straight to
        // the table body.
        TableBlock(
            block = block,
            modifier = Modifier
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(EXPANDED_DIALOG_MARGIN)
                .fillMaxSize(),
            mode = TableBlockMode.Expanded(onClose = onDismiss),
        )
    }
}

/**
 * Default inline preview with the standard sample table.
 */
@IntercomPreviews
@Composable
fun TableBlockPreview() {
    IntercomTheme {
        // Only the block is passed, so mode, shape and streaming use their defaults.
        TableBlock(block = sampleTableBlock())
    }
}

@IntercomPreviews
@Composable
fun TallTableBlockPreview() {
    // The sample table has eleven rows, enough to exceed the inline 370 dp cap.
    IntercomTheme {
        // A long table, so the inline height cap and the internal vertical scroll show.
        TableBlock(block = tallSampleTableBlock())
    }
}

@IntercomPreviews
@Composable
fun ExpandedTableBlockPreview() {
    IntercomTheme {
        // Expanded mode without a dialog, with a no-op close, previews the taller corners and
        // top-aligned header on their own.
        TableBlock(
            block = sampleTableBlock(),
            mode = TableBlockMode.Expanded(onClose = {}),
        )
    }
}

@IntercomPreviews
@Composable
fun GeneratingTableBlockPreview() {
    // isStreaming is passed as true, so the placeholder shows whenever the model ends up with no
    // body rows.
    IntercomTheme {
        // Header-only block while streaming shows the generating placeholder.
        TableBlock(
            block = headerOnlyTableBlock(),
            isStreaming = true,
        )
    }
}

/**
 * A table without a caption, showing the default title.
 */
@IntercomPreviews
@Composable
fun CaptionlessTableBlockPreview() {
    // No caption is set on this block, so the title comes from the string resource whenever the
    // caption is blank.
    IntercomTheme {
        TableBlock(block = captionlessSampleTableBlock())
    }
}

/**
 * Builds a captioned table block of four rows, four cells each; the local helpers return builders,
 * and only the final Block is built.
 */
internal fun sampleTableBlock(): Block {
    // Each cell holds exactly one paragraph block carrying its text.
    fun cell(text: String) = TableCell.Builder()
        .withContent(
            listOf(
                Block.Builder()
                    .withText(text)
                    .withType(BlockType.PARAGRAPH.serializedName),
            ),
        )

    // Passes the cell builders to the row builder in argument order, so argument order is column
    // order.
    fun row(vararg cells: TableCell.Builder) =
        TableRow.Builder().withCells(cells.toList())

    // The first row holds the column titles, and the rest are data rows.
    return Block.Builder()
        .withType(BlockType.TABLE.serializedName)
        .withCaption("Miyazaki feature films ranked by worldwide IMDb rating and critical acclaim")
        .withRows(
            listOf(
                row(cell("Title"), cell("Year"), cell("IMDb rating"), cell("Notes")),
                row(
                    cell("Spirited Away"),
                    cell("2001"),
                    cell("8.6"),
                    cell("Often his most acclaimed film worldwide; Oscar winner."),
                ),
                row(
                    cell("Princess Mononoke"),
                    cell("1997"),
                    cell("8.3"),
                    cell("Darker, more violent fantasy epic; consistently near the top."),
                ),
                row(
                    cell("My Neighbor Totoro"),
                    cell("1988"),
                    cell("8.1"),
                    cell("Gentle childhood fantasy that became Ghibli's mascot."),
                ),
            ),
        )
        .build()
}

/**
 * Same helpers as above, but there is no withCaption call; two rows of three cells keep it small.
 */
internal fun captionlessSampleTableBlock(): Block {
    fun cell(text: String) = TableCell.Builder()
        .withContent(
            listOf(
                Block.Builder()
                    .withText(text)
                    .withType(BlockType.PARAGRAPH.serializedName),
            ),
        )

    fun row(vararg cells: TableCell.Builder) =
        TableRow.Builder().withCells(cells.toList())

    // A single data row under the titles row is enough to show a table without a caption.
    return Block.Builder()
        .withType(BlockType.TABLE.serializedName)
        .withRows(
            listOf(
                row(cell("Title"), cell("Year"), cell("IMDb rating")),
                row(cell("Spirited Away"), cell("2001"), cell("8.6")),
            ),
        )
        .build()
}

/**
 * Builds a header row plus ten data rows from a list of four-string lists, with the same caption
 * and helpers.
 */
internal fun tallSampleTableBlock(): Block {
    fun cell(text: String) = TableCell.Builder()
        .withContent(
            listOf(
                Block.Builder()
                    .withText(text)
                    .withType(BlockType.PARAGRAPH.serializedName),
            ),
        )

    fun row(vararg cells: TableCell.Builder) =
        TableRow.Builder().withCells(cells.toList())

    // Each inner list must have exactly four entries, one for each destructured column below.
    val films = listOf(
        listOf("Spirited Away", "2001", "8.6", "Often his most acclaimed film worldwide; Oscar winner."),
        listOf("Princess Mononoke", "1997", "8.3", "Darker, more violent fantasy epic."),
        listOf("My Neighbor Totoro", "1988", "8.1", "Gentle childhood fantasy; Ghibli's mascot."),
        listOf("Howl's Moving Castle", "2004", "8.2", "Wartime fantasy adapted from Diana Wynne Jones."),
        listOf("Castle in the Sky", "1986", "8.0", "The first official Studio Ghibli feature."),
        listOf("Kiki's Delivery Service", "1989", "7.8", "Coming-of-age tale of a young witch."),
        listOf("Porco Rosso", "1992", "7.7", "A seaplane-flying pilot cursed with a pig's face."),
        listOf("The Wind Rises", "2013", "7.7", "Biographical drama about an aircraft designer."),
        listOf("Ponyo", "2008", "7.6", "A goldfish princess who longs to become human."),
        listOf("The Boy and the Heron", "2023", "7.5", "Late-career fantasy; won the Oscar for Best Animated Feature."),
    )
    // The titles row is joined to the mapped data rows, so the titles stay first.
    return Block.Builder()
        .withType(BlockType.TABLE.serializedName)
        .withCaption("Miyazaki feature films ranked by worldwide IMDb rating and critical acclaim")
        .withRows(
            listOf(row(cell("Title"), cell("Year"), cell("IMDb rating"), cell("Notes"))) +
                films.map { (title, year, rating, notes) ->
                    row(cell(title), cell(year), cell(rating), cell(notes))
                },
        )
        .build()
}

/**
 * Builds a block with a caption and only the titles row, the shape the streaming preview needs.
 */
internal fun headerOnlyTableBlock(): Block {
    fun cell(text: String) = TableCell.Builder()
        .withContent(
            listOf(
                Block.Builder()
                    .withText(text)
                    .withType(BlockType.PARAGRAPH.serializedName),
            ),
        )

    fun row(vararg cells: TableCell.Builder) =
        TableRow.Builder().withCells(cells.toList())

    // The four titles give the model four columns, so TableBlock gets past its empty-table check
    // while there are still no data rows.
    return Block.Builder()
        .withType(BlockType.TABLE.serializedName)
        .withCaption("Miyazaki feature films ranked by worldwide IMDb rating and critical acclaim")
        .withRows(
            // Header-only: no body rows yet.
            listOf(
                row(
                    cell("Title"),
                    cell("Year"),
                    cell("IMDb rating"),
                    cell("Notes"),
                ),
            ),
        )
        .build()
}
