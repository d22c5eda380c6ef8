package net.prilevel.app.entry

import java.io.File
import java.net.URLConnection

class UploadUrlRequestEntity2(isPreview: Boolean, isAvatar: Boolean, val file: File) {
    var distinct = ""
    var type = ""
    var file_type = ""

    init {
        distinct = if (isAvatar) "user" else "livestream"
        // isAvatar wins over isPreview, so an avatar is never typed "preview".
        type = if (isAvatar) "avatar" else if (isPreview) "preview" else "cover"
        // Guessed from the file name's extension only; an unknown extension falls back to a
        // generic binary type.
        file_type = URLConnection.getFileNameMap().getContentTypeFor(file.name) ?: "application/octet-stream"
    }
}
