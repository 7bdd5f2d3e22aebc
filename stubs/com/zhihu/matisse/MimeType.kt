// Stand-in for com.zhihu.matisse.MimeType (Matisse image picker): written from this app's calls.
package com.zhihu.matisse

import java.util.EnumSet

enum class MimeType(val mimeTypeName: String) {
    JPEG("image/jpeg"),
    PNG("image/png");

    companion object {
        fun of(type: MimeType, vararg rest: MimeType): Set<MimeType> = EnumSet.of(type, *rest)
    }
}
