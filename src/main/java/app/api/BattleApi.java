package app.api;

import io.reactivex.Observable;

import java.util.List;

import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.SendGiftResult;
import net.prilevel.app.entry.paidbattle.BattleUserSocial;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paid battles between the players of a live.
 */
public interface BattleApi {

    @POST("paid-battle/create")
    Observable<HttpResult<Object>> createBattle(@Body RequestBody requestEntity);

    @POST("paid-battle/join")
    Observable<HttpResult<Object>> joinBattle(@Body RequestBody requestEntity);

    @POST("paid-battle/quit")
    Observable<HttpResult<Object>> quitBattle(@Body RequestBody requestEntity);

    @POST("paid-battle/member-list")
    Observable<HttpResult<List<BattleUserSocial>>> getBattleMembers(@Body RequestBody requestEntity);

    @POST("paid-battle/end")
    Observable<HttpResult<Object>> endBattle(@Body RequestBody requestEntity);

    @POST("paid-battle/cancel")
    Observable<HttpResult<Object>> cancelBattle(@Body RequestBody requestEntity);

    @POST("paid-battle/send-gift")
    Observable<HttpResult<SendGiftResult>> sendBattleGift(@Body RequestBody requestEntity);

}
