package app.push

import com.onesignal.r2_2

import org.json.JSONObject

/**
 * Receives a JSONObject together with an r2_2 result.
 */
interface PushResultCallback {
    fun onResult(jsonObject: JSONObject, result: r2_2)
}
