/*
 * Tests TableBlock and its expanded dialog. Blocks are built with table, and the tests treat the
 * first row passed as the header. Each block is rendered under IntercomTheme through show. The
 * tests cover caption fallback, short rows, the streaming placeholder, a table with no rows, and
 * the expand and close callbacks.
 */
package io.intercom.android.sdk.survey.block

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.blocks.lib.models.TableCell
import io.intercom.android.sdk.blocks.lib.models.TableRow
import io.intercom.android.sdk.ui.theme.IntercomTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TableBlockTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Counts onDismiss calls in the dialog test. JUnit 4 creates a new instance for each test, so
     * it starts at zero every time.
     */
    private var dismissed = 0

    /**
     * Each row becomes a TableRow and each string a TableCell holding one text Block. Passing no
     * rows gives a block with an empty row list.
     */
    private fun table(caption: String, vararg rows: List<String>) = Block.Builder()
        .withCaption(caption)
        .withRows(
            rows.map { row ->
                TableRow.Builder().withCells(row.map { TableCell.Builder().withContent(listOf(Block.Builder().withText(it))) })
            },
        )
        .build()

    private fun show(block: Block, mode: TableBlockMode = TableBlockMode.Inline(), isStreaming: Boolean = false) =
        rule.setContent { IntercomTheme { TableBlock(block, mode = mode, isStreaming = isStreaming) } }

    @Test
    fun showsCaptionAndEveryCellAndExpands() {
        var expanded = 0
        // The header has two cells, Title and Year, and the single body row has Ponyo and 2008.
        show(table("Films", listOf("Title", "Year"), listOf("Ponyo", "2008")), TableBlockMode.Inline(onExpand = { expanded++ }))
        listOf("Films", "Title", "Year", "Ponyo", "2008").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        rule.onNodeWithContentDescription("Expand table").performClick()
        assertEquals(1, expanded)
    }

    @Test
    fun blankCaptionFallsBackToTheDefaultTitleAndNoExpandWithoutHandler() {
        // A caption of only spaces counts as blank, so the default title is shown. No onExpand is
        // passed, so no expand control is expected.
        show(table("  ", listOf("Title"), listOf("Ponyo")))
        rule.onNodeWithText("Data table").assertIsDisplayed()
        rule.onAllNodesWithContentDescription("Expand table").assertCountEquals(0)
    }

    @Test
    fun shortRowsArePaddedToTheWidestRow() {
        // The header has one cell and the body row three, yet all three body values must still be
        // displayed.
        show(table("Films", listOf("Title"), listOf("Ponyo", "2008", "7.6")))
        listOf("Ponyo", "2008", "7.6").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
    }

    @Test
    fun streamingWithOnlyTheHeaderShowsTheGeneratingPlaceholder() {
        // Only the header row is present while streaming. The placeholder stands in, and even the
        // header text must be absent.
        show(table("Films", listOf("Title", "Year")), isStreaming = true)
        rule.onNodeWithText("Generating table…").assertIsDisplayed()
        rule.onAllNodesWithText("Title").assertCountEquals(0)
    }

    @Test
    fun blockWithoutRowsShowsNothing() {
        // With no rows, neither the caption nor the fallback title is rendered, even though
        // isStreaming is false.
        show(table("Films"))
        rule.onAllNodesWithText("Data table").assertCountEquals(0)
        rule.onAllNodesWithText("Films").assertCountEquals(0)
    }

    @Test
    fun expandedDialogShowsTheTableAndCloses() {
        // The assertion below relies on sampleTableBlock containing a "Spirited Away" cell.
        rule.setContent { IntercomTheme { ExpandedTableBlockDialog(sampleTableBlock(), onDismiss = { dismissed++ }) } }
        rule.onNodeWithText("Spirited Away").assertIsDisplayed()
        rule.onNodeWithContentDescription("Close expanded table").performClick()
        assertEquals(1, dismissed)
    }
}
