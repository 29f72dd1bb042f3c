package io.intercom.android.sdk.ui.coil

import android.content.Context
import coil.ImageLoader
import coil.decode.VideoFrameDecoder

@Volatile
private var imageLoader: ImageLoader? = null

/**
 * The SDK's one image loader, made on first use: it loads image Uris and URLs, and shows a video
 * Uri as one of its frames.
 */
fun getImageLoader(context: Context): ImageLoader =
    imageLoader ?: synchronized(ImageLoader::class) {
        imageLoader ?: ImageLoader.Builder(context.applicationContext)
            .components { add(VideoFrameDecoder.Factory()) }
            .build()
            .also { imageLoader = it }
    }
