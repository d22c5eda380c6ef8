package services;

import io.reactivex.Observable;

import net.prilevel.app.entry.HttpResult;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SettingsApi {

    /**
     * Sends the user's feedback text with the path of the log file uploaded before it.
     */
    @POST("system/submit-log")
    Observable<HttpResult<Object>> submitLog(@Body RequestBody requestEntity);

}
