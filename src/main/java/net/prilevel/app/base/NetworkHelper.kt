package net.prilevel.app.base

import android.util.Log
import com.google.gson.Gson
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody

open class NetworkHelper {

  fun <T> applySchedulers(observable: Observable<T>): Observable<T> {
    // Errors are logged and replaced by a null item, which RxJava refuses with a
    // NullPointerException caused by the error; HttpObserver reads that cause (e.g. HTTP 440).
    return observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .onErrorReturn { logNetworkError(it) }
  }

  private fun logNetworkError(throwable: Throwable): Nothing? {
    Log.i("net err", "addSubscriber: $throwable")
    return null
  }

  // 工具函数：将 HashMap 转换为 JSON 格式的 RequestBody
  open fun convertRequestBody(map: HashMap<*, *>): RequestBody {
    // A new Gson is built on each call; the map is serialized with Gson's default settings.
    val json = Gson().toJson(map) // 将 HashMap 转换为 JSON 字符串
    return RequestBody.create(
      MediaType.parse("application/json;charset=UTF-8"),
      json
    ) // 设置为 JSON 格式
  }
}
