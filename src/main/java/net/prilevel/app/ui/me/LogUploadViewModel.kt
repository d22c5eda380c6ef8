package net.prilevel.app.ui.me

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File
import net.prilevel.app.app.App
import net.prilevel.app.base.HttpObserver
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.UploadUrlResponseEntity
import net.prilevel.app.entry.commerce.AddressInfoEntity

class LogUploadViewModel(private val settingsRepository: LogUploadRepository) : ViewModel() {
    /**
     * Each emit is a fresh UiState, so any flag not passed falls back to false and earlier flags
     * are cleared.
     */
    inner class UiState(
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        showMsg: String = "",
        val isError: Boolean = false,
        private val addresses: List<AddressInfoEntity>? = null
    )

    val state = MutableLiveData(UiState())

    /**
     * Uploads the SDK log file, if present, to a pre-signed URL, then submits the feedback
     * content together with the uploaded file path.
     *
     * @param content The feedback text to submit.
     */
    fun uploadLog(content: String) {
        /**
         * Loading is emitted before any file check or network call.
         */
        state.setValue(UiState(isLoading = true))
        val file = getLogFile()
        /**
         * With no log file, the feedback is still submitted, with an empty log path.
         */
        if (file == null) {
            postLogContent(content, "")
            return
        }
        if (!file.exists()) {
            postLogContent(content, "")
            return
        }
        /**
         * Steps run in order: get an upload URL, upload the file, then submit. A failure at any
         * step reports an error and the feedback is not submitted.
         */
        settingsRepository.requestUploadUrl()?.subscribe(object : HttpObserver<HttpResult<UploadUrlResponseEntity>>() {
            override fun onFail(error: String?) {
                state.setValue(UiState(isError = true))
            }

            override fun onSuccess(response: HttpResult<UploadUrlResponseEntity>?) {
                val data = response?.data ?: return
                settingsRepository.uploadFile(data.pre_url, file)?.subscribe(object : HttpObserver<HttpResult<String>>() {
                    override fun onFail(error: String?) {
                        state.setValue(UiState(isError = true))
                    }

                    override fun onSuccess(response: HttpResult<String>?) {
                        // The submit call gets file_path from the first response, not the pre_url
                        // used for the upload.
                        postLogContent(content, data.file_path)
                    }
                })
            }
        })
    }

    /**
     * @return The SDK log file in the app's external files directory, or `null` if that directory is unavailable.
     */
    private fun getLogFile(): File? {
        // getExternalFilesDir returns null when shared storage is unavailable.
        val externalDir = App.instance.getExternalFilesDir("")
        return if (externalDir != null) File(externalDir, "agorasdk.log") else null
    }

    /**
     * Sends the final feedback payload to the backend.
     *
     * @param content The feedback text.
     * @param logS3Path The uploaded log file path, or empty if no log was uploaded.
     */
    private fun postLogContent(content: String, logS3Path: String) {
        settingsRepository.submitLog(content, logS3Path)?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(error: String?) {
                state.setValue(UiState(isError = true))
            }

            override fun onSuccess(response: HttpResult<Any>?) {
                state.setValue(UiState(isSuccess = true))
            }
        })
    }
}
