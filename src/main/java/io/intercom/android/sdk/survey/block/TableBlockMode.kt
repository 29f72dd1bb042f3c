/*
 * Table display mode: inline with an optional expand action, or expanded with a close action.
 */
package io.intercom.android.sdk.survey.block

sealed interface TableBlockMode {

    data class Inline(val onExpand: (() -> Unit)? = null) : TableBlockMode

    data class Expanded(val onClose: () -> Unit) : TableBlockMode
}
