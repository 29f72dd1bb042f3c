package io.intercom.android.sdk.m5.conversation.states

import io.intercom.android.sdk.m5.upload.data.MediaData
import java.util.UUID

/**
 * A composer attachment and how far its upload has got. instanceId tells apart two items of the
 * same media; every new item gets its own.
 */
data class MediaUploadItem(
    val mediaData: MediaData.Media,
    val uploadState: UploadState,
    val instanceId: String = UUID.randomUUID().toString(),
) {
    sealed interface UploadState {
        data object Uploading : UploadState

        data object Success : UploadState

        data class Error(val errorMessage: String, val error: UploadError) : UploadState
    }
}

/**
 * Why an upload failed, and whether trying it again may help.
 */
data class UploadError(val reason: String, val canRetry: Boolean)
