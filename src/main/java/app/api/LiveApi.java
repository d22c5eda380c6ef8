/*
 * Retrofit declarations for setting up a live: creating, updating and reading it back, listing
 * categories and tickets, changing its state, and uploading a file.
 */
package app.api;

import io.reactivex.Observable;

import java.util.List;

import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.EditLiveDetailEntity;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.LiveCategoryEntity;
import net.prilevel.app.entry.LiveEditResultEntity;
import net.prilevel.app.entry.ResponseLiveTicket;
import net.prilevel.app.entry.UploadUrlResponseEntity;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Creating and editing a live before it starts. getUploadUrl asks the same signed
 * user/get-presigned-url as UploadApi.getPresignedUrl, and uploadFile puts the file at the URL it
 * gives.
 */
public interface LiveApi {

    @POST("livestream/create")
    Observable<HttpResult<BroadCastJoinEntity>> createLive(@Body RequestBody requestEntity);

    @POST("livestream/update")
    Observable<HttpResult<LiveEditResultEntity>> updateLive(@Body RequestBody requestEntity);

    @POST("livestream/edit-result")
    Observable<HttpResult<LiveEditResultEntity>> getLiveEditResult(@Body RequestBody requestEntity);

    /**
     * No body is declared, so Retrofit posts this request empty.
     */
    @POST("livestream/category-list")
    Observable<HttpResult<List<LiveCategoryEntity>>> getLiveCategories();

    @POST("livestream/detail")
    Observable<HttpResult<EditLiveDetailEntity>> getLiveDetail(@Body RequestBody requestEntity);

    @POST("user/get-presigned-url")
    Observable<HttpResult<UploadUrlResponseEntity>> getUploadUrl(@Body RequestBody requestEntity);

    /**
     * Like getLiveCategories, this request takes no body and is posted empty.
     */
    @POST("livestream/ticket-list")
    Observable<HttpResult<ResponseLiveTicket>> getLiveTickets();

    @POST("livestream/edit-state")
    Observable<HttpResult<Object>> editLiveState(@Body RequestBody requestEntity);

    @PUT
    Observable<HttpResult<String>> uploadFile(@Url String url, @Body RequestBody requestEntity);

}
