/*
 * Renders a code snippet as a rounded card: a header row with a label, a copy button and an expand
 * or close button, then the code beside a line-number gutter. EnhancedCodeBlock turns the block
 * into parsed HTML once, then derives from that parse both the styled text for display and a plain
 * string for copying and counting lines. It hands these to CodeBlockHeader and CodeBlockBody.
 * Inline mode caps the card's height, while ExpandedCodeBlockDialog shows the same composable in
 * expanded mode inside a full-screen dialog whose dismissal also drives the close button. The copy
 * confirmation lives only in the header's own state.
 */
package io.intercom.android.sdk.survey.block

import android.content.ClipData
import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.text.HtmlCompat
import com.intercom.twig.Twig
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.logger.LumberMill
import io.intercom.android.sdk.ui.IntercomPreviews
import io.intercom.android.sdk.ui.theme.IntercomTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal val TWIG: Twig = LumberMill.getLogger()

/**
 * Height cap applied in inline mode only; in expanded mode the height comes from the caller's
 * modifier.
 */
private val CODE_BLOCK_MAX_HEIGHT = 416.dp
private val CODE_BLOCK_CORNER_RADIUS = 8.dp
private val CODE_BLOCK_EXPANDED_CORNER_RADIUS = 12.dp
/**
 * How long, in milliseconds, the check icon replaces the copy icon after a copy.
 */
private const val COPY_CONFIRMATION_DURATION_MS = 1500L
private val HEADER_ICON_SIZE = 20.dp
/**
 * Touch target of each header button; the icon drawn inside it is the smaller HEADER_ICON_SIZE.
 */
private val HEADER_ICON_BUTTON_SIZE = 40.dp
private val GUTTER_TO_CODE_SPACING = 20.dp
/**
 * Margin kept around the expanded card, applied inside the safe-drawing insets.
 */
private val EXPANDED_DIALOG_MARGIN = 16.dp

/**
 * Displays syntax-highlighted code with a header row showing a label, a copy button,
 * and an expand button (inline mode, when available) or a close button (expanded mode).
 */
@Composable
internal fun EnhancedCodeBlock(
    block: Block,
    modifier: Modifier = Modifier,
    mode: CodeBlockMode = CodeBlockMode.Inline(),
    shape: Shape? = null,
) {
    // Colors and type are read from the theme on each composition, so the card follows the
    // surrounding IntercomTheme.
    val backgroundColor = IntercomTheme.colors.container.codeBlock
    val borderColor = IntercomTheme.colors.border.neutral
    val textColor = IntercomTheme.colors.text.default
    val gutterTextColor = IntercomTheme.colors.text.muted
    val iconColor = IntercomTheme.colors.icon.muted
    val syntaxColors = IntercomTheme.colors.syntax
    val textStyle = IntercomTheme.typography.type04.copy(fontFamily = FontFamily.Monospace)

    // Expanded mode gets the larger 12dp radius and inline mode gets 8dp; a non-null shape from
    // the caller overrides both.
    val defaultCornerRadius =
        if (mode is CodeBlockMode.Expanded) CODE_BLOCK_EXPANDED_CORNER_RADIUS else CODE_BLOCK_CORNER_RADIUS
    val codeBlockShape = shape ?: RoundedCornerShape(defaultCornerRadius)

    // Prefer the highlighted HTML when present, otherwise fall back to the plain text, escaped so
    // that characters such as < and & in the code are shown as written.
    val sourceHtml =
        block.highlightedHtml
            .takeIf { it.isNotBlank() }
            ?.toSyntaxHighlightedHtml(syntaxColors, textColor)
            ?: TextUtils.htmlEncode(block.text)
    // One legacy-mode HTML parse feeds both the displayed AnnotatedString and the copy text below,
    // so what is shown and what is copied come from the same source.
    val spannedText = HtmlCompat.fromHtml(preserveCodeIndentation(sourceHtml), HtmlCompat.FROM_HTML_MODE_LEGACY)
    val blockContent = spannedText.toAnnotatedString(LocalContext.current)
    // Non-breaking spaces become ordinary spaces so pasted code has normal whitespace. Trailing
    // whitespace is trimmed so lines() does not count an empty last line: "a\nb\n" becomes "a\nb",
    // giving 2 lines, not 3. Empty text still counts as 1 line, because "".lines() is [""].
    val rawCodeText = spannedText.toString().replace('\u00a0', ' ').trimEnd()
    val lineCount = remember(rawCodeText) { rawCodeText.lines().size }

    // In inline mode the card grows with its content up to 416dp, after which the body scrolls; in
    // expanded mode the caller's size applies.
    val cardModifier =
        if (mode is CodeBlockMode.Expanded) modifier else modifier.heightIn(max = CODE_BLOCK_MAX_HEIGHT)
    // The card is clipped before the background is drawn, so the background follows the rounded
    // corners; the border is drawn with the same shape on top.
    Column(
        modifier =
            cardModifier
                .fillMaxWidth()
                .clip(codeBlockShape)
                .background(backgroundColor)
                .border(1.dp, borderColor, codeBlockShape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header comes before the body and sits outside its scroll container, so it stays in
        // place while the code scrolls.
        CodeBlockHeader(
            rawCode = rawCodeText,
            iconTint = iconColor,
            labelColor = gutterTextColor,
            mode = mode,
        )
        CodeBlockBody(
            isExpanded = mode is CodeBlockMode.Expanded,
            lineCount = lineCount,
            blockContent = blockContent,
            textColor = textColor,
            gutterTextColor = gutterTextColor,
            textStyle = textStyle,
        )
    }
}

/**
 * Needs ColumnScope for weight. In expanded mode weight(1F) fills the height left under the
 * header. In inline mode fill = false lets a short snippet take only its own height, and a long
 * one is limited to the space left under the card's cap.
 */
@Composable
private fun ColumnScope.CodeBlockBody(
    isExpanded: Boolean,
    lineCount: Int,
    blockContent: AnnotatedString,
    textColor: Color,
    gutterTextColor: Color,
    textStyle: TextStyle,
) {
    val codeAreaModifier =
        if (isExpanded) {
            Modifier
                .fillMaxWidth()
                .weight(1F)
        } else {
            Modifier
                .fillMaxWidth()
                .weight(1F, fill = false)
        }
    // Vertical scrolling wraps the whole row, so the gutter and the code move together and the
    // line numbers stay level with their lines.
    Box(
        modifier =
            codeAreaModifier
                .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.TopStart,
    ) {
        // Code is always laid out left-to-right, regardless of the surrounding direction.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The gutter takes its own width first and the code text gets the rest of the row.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                LineNumberGutter(
                    lineCount = lineCount,
                    textStyle = textStyle,
                    textColor = gutterTextColor,
                    modifier = Modifier.padding(start = 12.dp, end = GUTTER_TO_CODE_SPACING),
                )
                // Only the code text scrolls horizontally, so the line numbers stay visible when
                // scrolling sideways. softWrap = false keeps each source line on one visual line;
                // wrapping would put the gutter's numbers out of step with the code.
                Text(
                    text = blockContent,
                    modifier =
                        Modifier
                            .horizontalScroll(rememberScrollState())
                            .padding(end = 16.dp),
                    color = textColor,
                    overflow = TextOverflow.Visible,
                    softWrap = false,
                    style = textStyle,
                )
            }
        }
    }
}

/**
 * Builds a single Text of newline-separated numbers in the same style as the code, so each number
 * lines up with a code line of the same height.
 */
@Composable
private fun LineNumberGutter(
    lineCount: Int,
    textStyle: TextStyle,
    textColor: Color,
    modifier: Modifier = Modifier,
) {
    val maxDigits = lineCount.toString().length
    val gutterText =
        remember(lineCount) {
            (1..lineCount).joinToString("\n") { it.toString().padStart(maxDigits) }
        }
    Text(
        text = gutterText,
        modifier =
            modifier.semantics(mergeDescendants = false) {
                // A single summary replaces the column of bare numbers for accessibility services.
                contentDescription =
                    "Line numbers 1 to $lineCount"
            },
        color = textColor,
        style = textStyle,
    )
}

/**
 * Holds the copy confirmation state and picks the trailing button from the mode: expand, close, or
 * nothing.
 */
@Composable
private fun CodeBlockHeader(
    rawCode: String,
    iconTint: Color,
    labelColor: Color,
    mode: CodeBlockMode,
) {
    val clipboard = LocalClipboard.current
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // Set to true only after a successful copy; it swaps the copy icon for a check until the
    // effect below clears it.
    var copied by remember { mutableStateOf(false) }
    // Reset the copy confirmation after a short delay.
    LaunchedEffect(copied) {
        if (copied) {
            delay(COPY_CONFIRMATION_DURATION_MS)
            copied = false
        }
    }

    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label is lowercased and given the remaining width, which pushes the buttons to the
        // end and truncates a long label with an ellipsis.
        Text(
            text =
                stringResource(
                    io.intercom.android.sdk.R.string.intercom_code_block_label,
                ).lowercase(),
            modifier =
                Modifier
                    .weight(1F),
            color = labelColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = IntercomTheme.typography.type05,
        )

        // Remembered per code string, scope, clipboard and haptics, so the callback is rebuilt
        // when the code changes and copies the current text. setClipEntry is a suspend call, so it
        // runs in a coroutine. Haptics and the check icon follow only after it returns; if it
        // throws, they are skipped.
        val onCopy =
            remember(rawCode, scope, clipboard, haptic) {
                {
                    scope.launch {
                        // "code" is only the clip's label; the copied text is rawCode, the plain
                        // string and not the styled one.
                        clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("code", rawCode)))
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        copied = true
                    }
                    // Makes the lambda return Unit instead of the Job from launch, so it fits
                    // onClick's () -> Unit type.
                    Unit
                }
            }
        IconButton(
            onClick = onCopy,
            modifier =
                Modifier
                    .size(HEADER_ICON_BUTTON_SIZE)
                    .semantics(mergeDescendants = false) {
                        contentDescription = "Copy code"
                        role = Role.Button
                    },
        ) {
            // The icon has no description of its own because the enclosing button's semantics
            // already say "Copy code".
            Icon(
                painter = painterResource(
                    if (copied) {
                        io.intercom.android.sdk.ui.R.drawable.intercom_ic_check
                    } else {
                        io.intercom.android.sdk.ui.R.drawable.intercom_ic_copy
                    },
                ),
                contentDescription = null,
                modifier = Modifier.size(HEADER_ICON_SIZE),
                tint = iconTint,
            )
        }

        when (mode) {
            is CodeBlockMode.Inline -> {
                // Inline mode shows the expand button only when a callback is supplied; without
                // one the header has just the label and copy button.
                if (mode.onExpand != null) {
                    IconButton(
                        onClick = mode.onExpand,
                        modifier =
                            Modifier
                                .size(HEADER_ICON_BUTTON_SIZE)
                                .semantics(mergeDescendants = false) {
                                    contentDescription = "Expand code"
                                    role = Role.Button
                                },
                    ) {
                        Icon(
                            painter = painterResource(io.intercom.android.sdk.ui.R.drawable.intercom_ic_expand),
                            contentDescription = null,
                            modifier = Modifier.size(HEADER_ICON_SIZE),
                            tint = iconTint,
                        )
                    }
                }
            }
            is CodeBlockMode.Expanded -> {
                // Expanded mode always shows a close button, wired to the mode's onClose.
                IconButton(
                    onClick = mode.onClose,
                    modifier =
                        Modifier
                            .size(HEADER_ICON_BUTTON_SIZE)
                            .semantics(mergeDescendants = false) {
                                contentDescription = "Close expanded code"
                                role = Role.Button
                            },
                ) {
                    Icon(
                        painter = painterResource(io.intercom.android.sdk.ui.R.drawable.intercom_ic_close),
                        contentDescription = null,
                        modifier = Modifier.size(HEADER_ICON_SIZE),
                        tint = iconTint,
                    )
                }
            }
        }
    }
}

/**
 * Full-screen dialog that displays a code block in expanded mode.
 * Shows the code at full height with a close button in the header.
 */
@Composable
internal fun ExpandedCodeBlockDialog(
    block: Block,
    onDismiss: () -> Unit,
) {
    // The platform default dialog width is turned off so the card can use nearly the full screen
    // width rather than a narrow dialog.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Modifier order matters: safe-drawing insets first, then the 16dp margin, then
        // fillMaxSize, so the card fills only the area inside both. onDismiss serves both the back
        // or outside dismissal and the close button.
        EnhancedCodeBlock(
            block = block,
            modifier =
                Modifier
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .padding(EXPANDED_DIALOG_MARGIN)
                    .fillMaxSize(),
            mode = CodeBlockMode.Expanded(onClose = onDismiss),
        )
    }
}

/**
 * Shows a short snippet with no expand button above a long-line snippet whose expand callback does
 * nothing.
 */
@IntercomPreviews
@Composable
fun EnhancedCodeBlockPreview() {
    IntercomTheme {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            EnhancedCodeBlock(
                block = Block(data = BlockData("", "fun main() {\n    println(\"Hello\")\n}")),
                modifier = Modifier.padding(16.dp),
            )
            EnhancedCodeBlock(
                block =
                    Block(
                        data =
                            BlockData(
                                "",
                                "fun main() {\n    val a = \"very very very very very very very very very " +
                                    "very very very very long string\"\n}",
                            ),
                    ),
                modifier = Modifier.padding(16.dp),
                mode = CodeBlockMode.Inline(onExpand = {}),
            )
        }
    }
}

/**
 * Gives the block non-blank highlighted HTML, so the highlighted path is used instead of the
 * escaped plain text.
 */
@IntercomPreviews
@Composable
fun EnhancedCodeBlockHighlightedPreview() {
    IntercomTheme {
        EnhancedCodeBlock(
            block =
                Block(
                    data = BlockData("", "fun main(){println(\"Hello\")}"),
                    highlightedHtml =
                        "<span class='keyword'>fun</span> main(){println(" +
                            "<span class='string'>&quot;Hello&quot;</span>)}",
                ),
            modifier = Modifier.padding(16.dp),
        )
    }
}

/**
 * A long comment line followed by code, showing that a long line scrolls sideways instead of
 * wrapping.
 */
@IntercomPreviews
@Composable
fun EnhancedCodeBlockLongPreview() {
    IntercomTheme {
        EnhancedCodeBlock(
            block =
                Block(
                    data =
                        BlockData(
                            "",
                            "// this is a long single-line code block comment that should not wrap\n" +
                                "fun main(){println(\"Hello\")}",
                        ),
                ),
            modifier = Modifier.padding(16.dp),
        )
    }
}

@IntercomPreviews
@Composable
fun EnhancedCodeBlockNewlineDelimitedPreview() {
    IntercomTheme {
        EnhancedCodeBlock(
            block = Block(data = BlockData("", "fun main() {\n    println(\"Hello\")\n}")),
            modifier = Modifier.padding(16.dp),
        )
    }
}

/**
 * A single line longer than the card, with a full-width modifier, to show horizontal scrolling of
 * a one-line block.
 */
@IntercomPreviews
@Composable
fun EnhancedCodeBlockWidePreview() {
    IntercomTheme {
        EnhancedCodeBlock(
            block =
                Block(
                    data =
                        BlockData(
                            "",
                            "val longLine = \"very very very very " +
                                "very very very very very very very very long\"",
                        ),
                ),
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        )
    }
}

/**
 * Sets a right-to-left direction around the theme, which the body's own left-to-right provider
 * overrides for the code and gutter.
 */
@IntercomPreviews
@Composable
fun EnhancedCodeBlockRtlPreview() {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        IntercomTheme {
            EnhancedCodeBlock(
                block = Block(data = BlockData("", "fun main() {\n    println(\"Hello\")\n}")),
                modifier = Modifier.padding(16.dp),
            )
        }
    }
}

/**
 * Renders expanded mode directly, without the dialog, so the close button and larger corner radius
 * can be previewed; closing does nothing.
 */
@IntercomPreviews
@Composable
fun ExpandedCodeBlockPreview() {
    IntercomTheme {
        EnhancedCodeBlock(
            block = Block(data = BlockData("", "fun main() {\n    println(\"Hello\")\n}")),
            modifier = Modifier.padding(16.dp),
            mode = CodeBlockMode.Expanded(onClose = {}),
        )
    }
}
