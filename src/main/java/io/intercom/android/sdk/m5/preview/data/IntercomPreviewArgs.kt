package io.intercom.android.sdk.m5.preview.data

import android.net.Uri
import com.intercom.twig.Twig
import io.intercom.android.sdk.logger.LumberMill

private val TWIG: Twig = LumberMill.getLogger()

/**
 * Returns true if the scheme is https and the host is non-blank.
 */
internal fun Uri.isSafeNetworkUrl(): Boolean {
    // A null scheme compares as unequal here, so scheme-less URIs return false.
    if (!scheme.equals("https", ignoreCase = true)) return false
    if (host.isNullOrBlank()) return false
    return true
}

/**
 * Returns true if the URI uses the content:// scheme.
 */
internal fun Uri.isLocalContentUri(): Boolean {
    return scheme.equals("content", ignoreCase = true)
}

internal fun IntercomPreviewFile.hasSafeScheme(): Boolean {
    // Exhaustive without an else branch, so a new file subtype won't compile until its scheme rule
    // is added.
    return when (this) {
        is IntercomPreviewFile.NetworkFile -> uri.isSafeNetworkUrl()
        is IntercomPreviewFile.LocalFile -> uri.isLocalContentUri()
    }
}
