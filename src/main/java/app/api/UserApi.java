/*
 * Retrofit declarations for fetching search keywords and for sending the device's OneSignal id.
 */
package app.api;

import io.reactivex.Observable;

import java.util.ArrayList;

import net.prilevel.app.entry.HttpResult;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserApi {

    /**
     * No body is declared, so Retrofit posts this request empty.
     */
    @POST("search/keywords")
    Observable<HttpResult<ArrayList<String>>> getSearchKeywords();

    @POST("user/sync-onesignal")
    Observable<HttpResult<Object>> syncOneSignalId(@Body RequestBody requestEntity);

}
