package io.intercom.android.sdk.m5.preview.data

import android.net.Uri

/**
 * A file shown in the preview: one fetched over the network, or one on the device.
 */
sealed interface IntercomPreviewFile {
    val uri: Uri

    data class NetworkFile(override val uri: Uri) : IntercomPreviewFile

    data class LocalFile(override val uri: Uri) : IntercomPreviewFile
}
