package io.intercom.android.sdk.m5.preview.model

import io.intercom.android.sdk.m5.preview.data.IntercomPreviewFile

/**
 * What the preview screen shows: its files, the page on screen, and the label of its confirm
 * button (blank for none).
 */
data class PreviewUiState(
    val files: List<IntercomPreviewFile> = emptyList(),
    val currentPage: Int = 0,
    val confirmationText: String = "",
)
