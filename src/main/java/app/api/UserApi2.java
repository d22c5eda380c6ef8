/*
 * Retrofit declarations for account, profile, payment, gift and media-upload calls. Each returns a
 * cold RxJava Observable that sends its POST on subscription and emits an HttpResult. Several
 * paths are declared twice with different signatures, so the same endpoint can be reached with or
 * without a body, or under another method name.
 */
package app.api;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import net.prilevel.app.entry.BankingInfoList;
import net.prilevel.app.entry.CoinBuyEntity;
import net.prilevel.app.entry.ContactEntity;
import net.prilevel.app.entry.DefaultSettingEntity;
import net.prilevel.app.entry.GiftDetailEntity;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.ImageEntity;
import net.prilevel.app.entry.RechargeHistoryListEntity;
import net.prilevel.app.entry.RtmpEntity;
import net.prilevel.app.entry.ShareLinkEntity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.entry.VersionEntity;
import net.prilevel.app.entry.WalletDetailEntity;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface UserApi2 {

    /**
     * Sends no body, whereas peekUserInfo posts to the same user/peek path with a caller-built
     * body.
     */
    @POST("user/peek")
    Observable<HttpResult<UserInfoEntity>> getUserInfo();

    /**
     * Has the same path and signature as changeUserInfo below, so the two send identical requests.
     */
    @POST("user/profilesetting")
    Observable<HttpResult<UserInfoEntity>> updateProfileSetting(@Body RequestBody requestEntity);

    @POST("user/profilesetting")
    Observable<HttpResult<UserInfoEntity>> changeUserInfo(@Body RequestBody requestEntity);

    /**
     * checkVersion, getRtmpInfo, sendRtmpEmail, getSystemSetting and getCollectionAccount take no
     * parameters and send their POSTs with an empty body.
     */
    @POST("user/versioncheck3")
    Observable<HttpResult<VersionEntity>> checkVersion();

    @POST("user/rtmp-info")
    Observable<HttpResult<RtmpEntity>> getRtmpInfo();

    @POST("gift/list")
    Observable<HttpResult<List<GiftDetailEntity>>> getGiftList(@Body RequestBody requestEntity);

    /**
     * A raw HttpResult, here and in setNotifyType, leaves the payload undecoded into any declared
     * type.
     */
    @POST("gift/read-message")
    Observable<HttpResult> markGiftMessageRead(@Body RequestBody requestEntity);

    /**
     * Third declaration of follow/operation, matching FollowApi.followOperation in both path and
     * response type.
     */
    @POST("follow/operation")
    Observable<HttpResult<ContactEntity>> followUser(@Body RequestBody requestEntity);

    @POST("livestream/history-share-url")
    Observable<HttpResult<List<ShareLinkEntity>>> getHistoryShareUrls(@Body RequestBody requestEntity);

    @POST("user/rtmp-email")
    Observable<HttpResult<Object>> sendRtmpEmail();

    @POST("user/set-notify-type")
    Observable<HttpResult> setNotifyType(@Body RequestBody requestEntity);


    @POST("system/setting")
    Observable<HttpResult<DefaultSettingEntity>> getSystemSetting();


    @POST("order/recharge-product")
    Observable<HttpResult<List<CoinBuyEntity>>> getRechargeProducts(@Body RequestBody requestEntity);

    @POST("user/get-collection-account")
    Observable<HttpResult<BankingInfoList>> getCollectionAccount();


    @POST("user/save-collection-account")
    Observable<HttpResult<Object>> saveCollectionAccount(@Body RequestBody requestEntity);



    @POST("user/peek")
    Observable<HttpResult<UserInfoEntity>> peekUserInfo(@Body RequestBody requestEntity);

    @POST("order/gold-list")
    Observable<HttpResult<RechargeHistoryListEntity>> getGoldList(@Body RequestBody requestEntity);


    /**
     * Both Google Pay variants decode WalletDetailEntity and differ only in path.
     */
    @POST("order/googlepay")
    Observable<HttpResult<WalletDetailEntity>> payWithGooglePay(@Body RequestBody requestEntity);

    @POST("order/googlepay2")
    Observable<HttpResult<WalletDetailEntity>> payWithGooglePay2(@Body RequestBody requestEntity);

    /**
     * Multipart request: each map key becomes a part name with its RequestBody as content, and the
     * file part carries its own headers, such as its form-data name.
     */
    @Multipart
    @POST("user/uploadmedia")
    Observable<HttpResult<List<ImageEntity>>> uploadMedia(@PartMap()Map<String, RequestBody> params, @Part MultipartBody.Part file);

}
