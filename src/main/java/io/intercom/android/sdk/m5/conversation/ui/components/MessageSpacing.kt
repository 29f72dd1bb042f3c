package io.intercom.android.sdk.m5.conversation.ui.components

import androidx.compose.ui.unit.dp

/**
 * The gap between parts of one grouped message, such as the tiles of a media group.
 */
val groupedMessageGap = 4.dp
