/*
 * Models attachments as Parcelable values that Android can pass between components or keep in
 * saved state. Local files are Media subtypes (Image, Video, Other), and each exposes a Uri as its
 * data source. Gif exposes a url string instead. Each class writes its fields to a Parcel in a
 * fixed order, and its CREATOR reads them back in that same order, so any field change must be
 * made on both sides. Video nests an Image thumbnail by calling Image's writer and reader
 * directly.
 */
package io.intercom.android.sdk.m5.upload.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

sealed interface MediaData : Parcelable {
    /**
     * Typed Any so that each subtype can narrow it: Media overrides it with a Uri and Gif
     * overrides it with a String.
     */
    val dataSource: Any

    sealed interface Media : MediaData {
        val mimeType: String
        val fileName: String
        val size: Long
        val uri: Uri

        /**
         * Every Media subtype reports its uri as its data source, so callers can treat all local
         * files the same way.
         */
        override val dataSource: Uri get() = uri

        data class Image(
            override val mimeType: String,
            val width: Int,
            val height: Int,
            override val size: Long,
            override val fileName: String,
            override val uri: Uri,
            val exifData: Map<String, String> = emptyMap()
        ) : Media {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(mimeType)
                parcel.writeInt(width)
                parcel.writeInt(height)
                parcel.writeLong(size)
                parcel.writeString(fileName)
                parcel.writeParcelable(uri, flags)
                // The map is written as its entry count followed by key/value string pairs, so
                // {"a":"1","b":"2"} becomes 2, "a", "1", "b", "2".
                parcel.writeInt(exifData.size)
                exifData.forEach { (key, value) ->
                    parcel.writeString(key)
                    parcel.writeString(value)
                }
            }

            companion object CREATOR : Parcelable.Creator<Image> {
                /**
                 * Reads fields in the exact order writeToParcel wrote them. Each !! throws if the
                 * parcel yields null where a non-null string or Uri is expected.
                 */
                override fun createFromParcel(parcel: Parcel): Image = Image(
                    mimeType = parcel.readString()!!,
                    width = parcel.readInt(),
                    height = parcel.readInt(),
                    size = parcel.readLong(),
                    fileName = parcel.readString()!!,
                    uri = parcel.readParcelable(Image::class.java.classLoader)!!,
                    exifData = mutableMapOf<String, String>().apply {
                        // Reads the count first, then that many pairs. A count of 0 gives an empty
                        // map.
                        repeat(parcel.readInt()) {
                            // Kotlin evaluates arguments left to right, so the first read is the
                            // key and the second is the value, which matches the write order.
                            put(parcel.readString()!!, parcel.readString()!!)
                        }
                    }
                )

                override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
            }
        }

        data class Video(
            override val mimeType: String,
            val width: Int,
            val height: Int,
            override val size: Long,
            override val fileName: String,
            override val uri: Uri,
            val duration: Long,
            val thumbnail: Image?
        ) : Media {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(mimeType)
                parcel.writeInt(width)
                parcel.writeInt(height)
                parcel.writeLong(size)
                parcel.writeString(fileName)
                parcel.writeParcelable(uri, flags)
                parcel.writeLong(duration)
                // A 0/1 flag precedes the optional thumbnail so the reader knows whether Image
                // fields follow.
                if (thumbnail == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    // This writes the Image fields inline with no class name or length, so the
                    // reader must call Image.createFromParcel directly at this position.
                    thumbnail.writeToParcel(parcel, flags)
                }
            }

            companion object CREATOR : Parcelable.Creator<Video> {
                override fun createFromParcel(parcel: Parcel): Video = Video(
                    mimeType = parcel.readString()!!,
                    width = parcel.readInt(),
                    height = parcel.readInt(),
                    size = parcel.readLong(),
                    fileName = parcel.readString()!!,
                    uri = parcel.readParcelable(Video::class.java.classLoader)!!,
                    duration = parcel.readLong(),
                    thumbnail = when (parcel.readInt()) {
                        // Only 0 means absent; any other flag value is treated as a thumbnail
                        // being present.
                        0 -> null
                        else -> Image.createFromParcel(parcel)
                    }
                )

                override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
            }
        }

        data class Other(
            override val mimeType: String,
            override val size: Long,
            override val fileName: String,
            override val uri: Uri
        ) : Media {
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Other has no dimensions, so its layout is four fields: mimeType, size, fileName,
             * uri.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(mimeType)
                parcel.writeLong(size)
                parcel.writeString(fileName)
                parcel.writeParcelable(uri, flags)
            }

            companion object CREATOR : Parcelable.Creator<Other> {
                override fun createFromParcel(parcel: Parcel): Other = Other(
                    mimeType = parcel.readString()!!,
                    size = parcel.readLong(),
                    fileName = parcel.readString()!!,
                    uri = parcel.readParcelable(Other::class.java.classLoader)!!
                )

                override fun newArray(size: Int): Array<Other?> = arrayOfNulls(size)
            }
        }

        companion object {
            /**
             * Builds an Image with empty strings, zero size and dimensions, Uri.EMPTY and the
             * default empty exif map.
             */
            fun empty() = Image(
                mimeType = "",
                width = 0,
                height = 0,
                size = 0,
                fileName = "",
                uri = Uri.EMPTY
            )
        }
    }

    data class Gif(
        val width: Int,
        val height: Int,
        val url: String,
        val attribution: String,
    ) : MediaData {
        override fun describeContents(): Int = 0

        /**
         * The layout is width, height, url, attribution, and createFromParcel reads them back in
         * that order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeString(url)
            parcel.writeString(attribution)
        }

        /**
         * A Gif is identified by its url String rather than a Uri.
         */
        override val dataSource: String
            get() = url

        companion object CREATOR : Parcelable.Creator<Gif> {
            override fun createFromParcel(parcel: Parcel): Gif = Gif(
                width = parcel.readInt(),
                height = parcel.readInt(),
                url = parcel.readString()!!,
                attribution = parcel.readString()!!,
            )

            override fun newArray(size: Int): Array<Gif?> = arrayOfNulls(size)
        }
    }
}
