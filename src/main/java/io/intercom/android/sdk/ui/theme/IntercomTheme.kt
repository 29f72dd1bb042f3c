/*
 * Defines the library's light palette and type scale as private constants and exposes them in two
 * ways. The IntercomTheme composable wraps content in a Material 3 theme whose primary and
 * onSurface colours come from that palette. The IntercomTheme object's composable getters hand
 * components the palette, the type scale and Material's shapes. The getters return the same light
 * constants whatever the system night mode is.
 */
package io.intercom.android.sdk.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/**
 * Fixed-opacity black and white; black10 is the 10% black that FileRow uses for its border.
 */
data class IntercomAlphaColors(val black10: Color, val black100: Color, val white100: Color)

data class IntercomIconColors(val error: Color, val muted: Color)

data class IntercomContainerColors(val codeBlock: Color)

data class IntercomBorderColors(val neutral: Color)

/**
 * default is for main text such as a file name, and muted is for secondary lines such as FileRow's
 * size.
 */
data class IntercomTextColors(val default: Color, val muted: Color)

/**
 * The colours that the library's components read. syntax maps a highlighter token class (such as
 * "keyword" or "string") to its colour; a class missing here is drawn in the text colour.
 */
data class IntercomColors(
    val action: Color,
    val composerMediaBackground: Color,
    val composerMediaUploadingBackground: Color,
    val composerMediaUploadingForeground: Color,
    val composerMediaPlayBackground: Color,
    val alpha: IntercomAlphaColors,
    val icon: IntercomIconColors,
    val container: IntercomContainerColors,
    val border: IntercomBorderColors,
    val text: IntercomTextColors,
    val syntax: Map<String, Color>,
)

/**
 * FileRow uses type04 for the file name and type05 for the size.
 */
data class IntercomTypography(val type04: TextStyle, val type04Point5: TextStyle, val type05: TextStyle)

/**
 * Syntax keys must match the highlighter's class names exactly, because toSyntaxHighlightedHtml
 * looks up each class by its text; a class with no key falls back to the text colour.
 */
private val LightColors = IntercomColors(
    action = Color(0xFF1F5FD1),
    composerMediaBackground = Color(0xFFF1F1F1),
    composerMediaUploadingBackground = Color.Black.copy(alpha = 0.5f),
    composerMediaUploadingForeground = Color.White,
    composerMediaPlayBackground = Color.Black.copy(alpha = 0.6f),
    alpha = IntercomAlphaColors(
        black10 = Color.Black.copy(alpha = 0.1f),
        black100 = Color.Black,
        white100 = Color.White,
    ),
    icon = IntercomIconColors(error = Color(0xFFD32F2F), muted = Color(0xFF6B6B6B)),
    container = IntercomContainerColors(codeBlock = Color(0xFFF6F7F9)),
    border = IntercomBorderColors(neutral = Color(0xFFDEDEDE)),
    text = IntercomTextColors(default = Color(0xFF1A1A1A), muted = Color(0xFF646464)),
    syntax = mapOf(
        "keyword" to Color(0xFF8E24AA),
        "string" to Color(0xFF2E7D32),
        "comment" to Color(0xFF757575),
        "number" to Color(0xFFC62828),
        "function" to Color(0xFF1565C0),
        "type" to Color(0xFFAD5A00),
    ),
)

private val Typography = IntercomTypography(
    type04 = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
    type04Point5 = TextStyle(fontSize = 15.sp, lineHeight = 22.sp),
    type05 = TextStyle(fontSize = 12.sp, lineHeight = 18.sp),
)

/**
 * Material 3 beneath, coloured from the library's palette; [IntercomTheme]'s getters read the
 * library's own colours, type scale and shapes.
 */
@Composable
fun IntercomTheme(content: @Composable () -> Unit) {
    // Only primary and onSurface are set, so other roles keep lightColorScheme's defaults. No
    // typography or shapes are passed either, so MaterialTheme's defaults apply to those.
    MaterialTheme(
        colorScheme = lightColorScheme(primary = LightColors.action, onSurface = LightColors.text.default),
        content = content,
    )
}

/**
 * Shares its name with the composable: IntercomTheme { } calls the function, while
 * IntercomTheme.colors reads this object.
 */
object IntercomTheme {
    /**
     * These getters are composable, so they can only be read during composition.
     */
    val colors: IntercomColors
        @Composable get() = LightColors

    val typography: IntercomTypography
        @Composable get() = Typography

    /**
     * Reads MaterialTheme.shapes, which the IntercomTheme function leaves at Material's defaults.
     */
    val shapes: Shapes
        @Composable get() = MaterialTheme.shapes
}
