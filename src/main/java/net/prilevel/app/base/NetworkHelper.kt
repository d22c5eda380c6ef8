package net.prilevel.app.base

import android.util.Log
import com.google.gson.Gson
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.RequestBody

open class NetworkHelper {

  fun <T> applySchedulers(single: Single<T>): Single<T> {
    // Errors are logged and replaced by a null item instead of reaching the subscriber's error
    // path.
    return single.subscribeOn(cd.a_2.b())
      .observeOn(hc.a_2.a())
      .onErrorReturn { logNetworkError(it) }
  }

  private fun logNetworkError(throwable: Throwable): Nothing? {
    Log.i("net err", "addSubscriber: $throwable")
    return null
  }

  // 工具函数：将 HashMap 转换为 JSON 格式的 RequestBody
  open fun toJsonBody(map: HashMap<*, *>): RequestBody {
    // A new Gson is built on each call; the map is serialized with Gson's default settings.
    val json = Gson().toJson(map) // 将 HashMap 转换为 JSON 字符串
    return RequestBody.create(
      MediaType.parse("application/json;charset=UTF-8"),
      json
    ) // 设置为 JSON 格式
  }
}
