package io.intercom.android.sdk.survey.block

/**
 * One table cell's text, as the table grid lays it out.
 */
internal data class Cell(val text: String)
