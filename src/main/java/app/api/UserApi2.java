package app.api;

import io.reactivex.o_2;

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

import nf.c0_2;
import nf.h0_2;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Several paths repeat: user/profilesetting twice, user/peek with and without a body, and
 * follow/operation shared with FollowApi and LiveStreamApi. Changing one endpoint's contract
 * affects every declaration of it.
 */
public interface UserApi2 {

    @POST("user/peek")
    o_2<HttpResult<UserInfoEntity>> getUserInfo();

    @POST("user/profilesetting")
    o_2<HttpResult<UserInfoEntity>> updateProfileSetting(@Body h0_2 requestEntity);

    @POST("user/profilesetting")
    o_2<HttpResult<UserInfoEntity>> updateProfile(@Body h0_2 requestEntity);

    @POST("user/versioncheck3")
    o_2<HttpResult<VersionEntity>> checkVersion();

    @POST("user/rtmp-info")
    o_2<HttpResult<RtmpEntity>> getRtmpInfo();

    @POST("gift/list")
    o_2<HttpResult<List<GiftDetailEntity>>> getGiftList(@Body h0_2 requestEntity);

    @POST("gift/read-message")
    o_2<HttpResult> markGiftMessageRead(@Body h0_2 requestEntity);

    @POST("follow/operation")
    o_2<HttpResult<ContactEntity>> followUser(@Body h0_2 requestEntity);

    @POST("livestream/history-share-url")
    o_2<HttpResult<List<ShareLinkEntity>>> getHistoryShareUrls(@Body h0_2 requestEntity);

    @POST("user/rtmp-email")
    o_2<HttpResult<Object>> sendRtmpEmail();

    @POST("user/set-notify-type")
    o_2<HttpResult> setNotifyType(@Body h0_2 requestEntity);


    @POST("system/setting")
    o_2<HttpResult<DefaultSettingEntity>> getSystemSetting();


    @POST("order/recharge-product")
    o_2<HttpResult<List<CoinBuyEntity>>> getRechargeProducts(@Body h0_2 requestEntity);

    @POST("user/get-collection-account")
    o_2<HttpResult<BankingInfoList>> getCollectionAccount();


    @POST("user/save-collection-account")
    o_2<HttpResult<Object>> saveCollectionAccount(@Body h0_2 requestEntity);



    @POST("user/peek")
    o_2<HttpResult<UserInfoEntity>> peekUserInfo(@Body h0_2 requestEntity);

    @POST("order/gold-list")
    o_2<HttpResult<RechargeHistoryListEntity>> getGoldList(@Body h0_2 requestEntity);


    @POST("order/googlepay")
    o_2<HttpResult<WalletDetailEntity>> payWithGooglePay(@Body h0_2 requestEntity);

    @POST("order/googlepay2")
    o_2<HttpResult<WalletDetailEntity>> payWithGooglePay2(@Body h0_2 requestEntity);

    @Multipart
    @POST("user/uploadmedia")
    o_2<HttpResult<List<ImageEntity>>> uploadMedia(@PartMap()Map<String, h0_2> params, @Part c0_2.b_2 file);

}
