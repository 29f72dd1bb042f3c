package io.intercom.android.sdk.logger

import com.intercom.twig.Twig

/**
 * Hands every caller the SDK's one shared logger.
 */
object LumberMill {
    private val twig = Twig()

    @JvmStatic
    fun getLogger(): Twig = twig
}
