/*
 * Builds the network calls for sending feedback with an optional log file: getting a signed upload
 * target, uploading the file and submitting the text. LogUploadViewModel calls them in that order
 * and passes the returned file_path to submitLog. Each call goes through applySchedulers and is
 * returned as an Observable for the caller to subscribe to.
 */
package net.prilevel.app.ui.me

import io.reactivex.Observable
import java.io.File
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.UploadUrlResponseEntity
import okhttp3.MediaType
import okhttp3.RequestBody
import services.SettingsApi
import app.api.UploadApi
import app.common.RequestSigner
import app.common.TimeUtils

class LogUploadRepository(
    private val settingsServices: SettingsApi,
    private val momentServices: UploadApi
) : NetworkHelper() {

    fun submitLog(content: String, logS3Path: String): Observable<HttpResult<Any>> =
        applySchedulers(
            settingsServices.submitLog(
                convertRequestBody(hashMapOf("content" to content, "log_file_path" to logS3Path))
            )
        )

    fun requestUploadUrl(): Observable<HttpResult<UploadUrlResponseEntity>> {
        val params = HashMap<String, String>()
        params["distinct"] = "feedback_log"
        params["file_type"] = "log"
        params["type"] = "log"
        params["mode"] = "log"
        params["ts"] = TimeUtils.currentUnixSeconds().toString()
        // The sign is computed over the other parameters, including ts in Unix seconds, before it
        // is added, so it never covers itself.
        val sign = RequestSigner.createSign(params, true)
        params["sign"] = sign
        return applySchedulers(momentServices.getPresignedUrl(convertRequestBody(params)))
    }

    /**
     * urlPath is the pre_url returned by requestUploadUrl, and the log file is sent as the request
     * body.
     */
    fun uploadFile(urlPath: String, file: File): Observable<HttpResult<String>> {
        val fileBody = RequestBody.create(MediaType.parse("Text"), file)
        return applySchedulers(momentServices.uploadToUrl(urlPath, fileBody))
    }
}
