/*
 * Tells whether a code block shows inline, optionally with an expand action, or expanded with a
 * required close action.
 */
package io.intercom.android.sdk.survey.block

internal sealed interface CodeBlockMode {

    data class Inline(val onExpand: (() -> Unit)? = null) : CodeBlockMode

    data class Expanded(val onClose: () -> Unit) : CodeBlockMode
}
