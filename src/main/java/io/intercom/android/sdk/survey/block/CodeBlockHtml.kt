package io.intercom.android.sdk.survey.block

import android.content.Context
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em

private val SPAN_OPEN = Regex("<span\\b([^>]*)>", RegexOption.IGNORE_CASE)
private val SPAN_CLOSE = Regex("</span\\s*>", RegexOption.IGNORE_CASE)
private val CLASS_ATTRIBUTE = Regex("class\\s*=\\s*(['\"])(.*?)\\1", RegexOption.IGNORE_CASE)

/**
 * Turns the highlighter's `<span class='…'>` tokens into `<font color>` tags, which the legacy HTML
 * parse colours. A token whose classes have no colour in syntaxColors takes textColor, so every
 * opened span still closes; everything else passes through.
 */
internal fun String.toSyntaxHighlightedHtml(syntaxColors: Map<String, Color>, textColor: Color): String =
    replace(SPAN_OPEN) { span ->
        val classes = CLASS_ATTRIBUTE.find(span.groupValues[1])?.groupValues?.get(2).orEmpty()
        val color = classes.split(' ').firstNotNullOfOrNull { syntaxColors[it] } ?: textColor
        "<font color=\"#%06X\">".format(color.toArgb() and 0xFFFFFF)
    }.replace(SPAN_CLOSE, "</font>")

/**
 * Keeps the code's layout through the HTML parse: outside tags, each line break becomes `<br>` and
 * each space `&nbsp;`, so indentation and the line count survive.
 */
internal fun preserveCodeIndentation(html: String): String = buildString {
    var inTag = false
    html.forEach { char ->
        when {
            char == '<' -> inTag = true
            char == '>' -> inTag = false
        }
        when {
            inTag || char == '>' -> append(char)
            char == '\n' -> append("<br>")
            char == ' ' -> append("&nbsp;")
            else -> append(char)
        }
    }
}

/**
 * Copies each span of the parsed HTML onto the same range as a [SpanStyle]. Absolute sizes, in
 * pixels or dp, are turned into sp with the context's density and font scale.
 */
internal fun Spanned.toAnnotatedString(context: Context): AnnotatedString = AnnotatedString.Builder(toString()).apply {
    getSpans(0, length, Any::class.java).forEach { span ->
        val style = when (span) {
            is ForegroundColorSpan -> SpanStyle(color = Color(span.foregroundColor))
            is BackgroundColorSpan -> SpanStyle(background = Color(span.backgroundColor))
            is StyleSpan -> SpanStyle(
                fontWeight = if (span.style and Typeface.BOLD != 0) FontWeight.Bold else null,
                fontStyle = if (span.style and Typeface.ITALIC != 0) FontStyle.Italic else null,
            )
            is UnderlineSpan -> SpanStyle(textDecoration = TextDecoration.Underline)
            is StrikethroughSpan -> SpanStyle(textDecoration = TextDecoration.LineThrough)
            is TypefaceSpan -> SpanStyle(
                fontFamily = when (span.family) {
                    "monospace" -> FontFamily.Monospace
                    "serif" -> FontFamily.Serif
                    else -> FontFamily.SansSerif
                },
            )
            is RelativeSizeSpan -> SpanStyle(fontSize = span.sizeChange.em)
            is AbsoluteSizeSpan -> SpanStyle(
                fontSize = with(Density(context)) { if (span.dip) span.size.dp.toSp() else span.size.toSp() },
            )
            is SubscriptSpan -> SpanStyle(baselineShift = BaselineShift.Subscript)
            is SuperscriptSpan -> SpanStyle(baselineShift = BaselineShift.Superscript)
            else -> null
        }
        if (style != null) addStyle(style, getSpanStart(span), getSpanEnd(span))
    }
}.toAnnotatedString()
