/*
 * Tests EnhancedCodeBlock and its expanded dialog through a Compose rule. It covers what lands on
 * the clipboard, how plain code is shown, the line-number gutter's description, the colour of a
 * highlighted keyword, and the expand and close callbacks. show must run before copiedCode or any
 * node query. It sets the content and also captures the theme's keyword colour into keywordColor
 * while composing.
 */
package io.intercom.android.sdk.survey.block

import android.content.ClipboardManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.ui.theme.IntercomTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnhancedCodeBlockTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The code ends in two blank lines. The HTML wraps fun in a keyword span and the string in a
     * span with escaped quotes. One block thus serves the tests on trimming, entity decoding and
     * colouring.
     */
    private val highlighted = Block(
        data = BlockData("kotlin", "fun main() {\n    println(\"Hi\")\n}\n\n"),
        highlightedHtml = "<span class='keyword'>fun</span> main() {\n    println(<span class=\"string\">&quot;Hi&quot;</span>)\n}\n\n",
    )
    /**
     * This is set only during composition in show, and it stays Unspecified until then.
     */
    private var keywordColor = Color.Unspecified

    private fun show(block: Block, mode: CodeBlockMode = CodeBlockMode.Inline()) = rule.setContent {
        IntercomTheme {
            // Read inside the theme so the test compares against the colour the block draws with.
            // getValue throws if the syntax map has no keyword entry.
            keywordColor = IntercomTheme.colors.syntax.getValue("keyword")
            EnhancedCodeBlock(block, mode = mode)
        }
    }

    /**
     * Clicks the copy control and returns the clipboard's first item as text.
     */
    private fun copiedCode(): String {
        rule.onNodeWithContentDescription("Copy code").performClick()
        // Waits for the click to be handled before the clipboard is read.
        rule.waitForIdle()
        val clipboard = ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSystemService(ClipboardManager::class.java)
        // Either !! throws if nothing reached the clipboard, which fails the test.
        return clipboard!!.primaryClip!!.getItemAt(0).text.toString()
    }

    @Test
    fun copyPutsThePlainIndentedCodeOnTheClipboard() {
        show(highlighted)
        // The expected text drops the two trailing newlines, keeps the four-space indent, turns
        // &quot; back into quotes and carries no span tags.
        assertEquals("fun main() {\n    println(\"Hi\")\n}", copiedCode())
    }

    @Test
    fun plainCodeIsShownAsWrittenNotReadAsHtml() {
        // The sample holds <, >, && and a literal &lt;. Read as HTML, List<String> would vanish
        // and &lt; would become <, so both assertions would fail.
        val code = "if (a < b && c > d) {\n    val xs: List<String> = listOf(\"&lt;\")\n}"
        show(Block(data = BlockData("kotlin", code)))
        rule.onNodeWithText("List<String>", substring = true).assertExists()
        assertEquals(code, copiedCode())
    }

    @Test
    fun gutterCountsTheLinesWithoutTrailingBlankOnes() {
        show(highlighted)
        rule.onNodeWithContentDescription("Line numbers 1 to 3").assertExists()
    }

    @Test
    fun highlightedKeywordIsDrawnInTheThemesKeywordColour() {
        show(highlighted)
        val code = rule.onNodeWithText("main", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].single()
        // single fails unless exactly one span carries the keyword colour, and that span's range
        // must cover exactly "fun".
        val keyword = code.spanStyles.single { it.item.color == keywordColor }
        assertEquals("fun", code.text.substring(keyword.start, keyword.end))
    }

    @Test
    fun expandShowsOnlyWithAHandlerAndCallsIt() {
        var expanded = 0
        show(highlighted, CodeBlockMode.Inline(onExpand = { expanded++ }))
        rule.onNodeWithContentDescription("Expand code").performClick()
        assertEquals(1, expanded)
    }

    @Test
    fun noExpandWithoutAHandler() {
        show(highlighted)
        rule.onAllNodesWithContentDescription("Expand code").assertCountEquals(0)
    }

    @Test
    fun expandedDialogClosesThroughOnDismiss() {
        var dismissed = 0
        rule.setContent { IntercomTheme { ExpandedCodeBlockDialog(highlighted, onDismiss = { dismissed++ }) } }
        rule.onNodeWithContentDescription("Close expanded code").performClick()
        assertEquals(1, dismissed)
    }
}
