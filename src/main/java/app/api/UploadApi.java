package app.api;

import io.reactivex.o_2;

import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.UploadUrlResponseEntity;

import nf.h0_2;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface UploadApi {

    @POST("user/get-presigned-url")
    o_2<HttpResult<UploadUrlResponseEntity>> getPresignedUrl(@Body h0_2 requestEntity);

    @PUT
    o_2<HttpResult<String>> uploadToUrl(@Url String url, @Body h0_2 requestEntity);

}
