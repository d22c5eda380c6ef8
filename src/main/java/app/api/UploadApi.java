/*
 * Retrofit declarations for requesting an upload URL and for putting content to any given URL.
 */
package app.api;

import io.reactivex.Observable;

import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.UploadUrlResponseEntity;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface UploadApi {

    @POST("user/get-presigned-url")
    Observable<HttpResult<UploadUrlResponseEntity>> getPresignedUrl(@Body RequestBody requestEntity);

    @PUT
    Observable<HttpResult<String>> uploadToUrl(@Url String url, @Body RequestBody requestEntity);

}
