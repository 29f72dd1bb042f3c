package io.intercom.android.sdk.blocks.lib

/**
 * The kinds of content block, each with the name it has in the serialized message.
 */
enum class BlockType(val serializedName: String) {
    PARAGRAPH("paragraph"),
    IMAGE("image"),
    CODE("code"),
    TABLE("table"),
}
