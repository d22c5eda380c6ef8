package app.push

import com.onesignal.OneSignalApiResponseHandler

import org.json.JSONObject

/**
 * Receives a JSONObject together with a OneSignalApiResponseHandler result.
 */
interface PushResultCallback {
    fun onResult(jsonObject: JSONObject, result: OneSignalApiResponseHandler)
}
