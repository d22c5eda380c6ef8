/*
 * Holds three required strings, a URL plus image and file paths, serializably.
 */
package net.prilevel.app.entry

import java.io.Serializable

data class UploadUrlResponseEntity(val pre_url: String,
                                   val img_path: String,
                                   val file_path:String):Serializable
