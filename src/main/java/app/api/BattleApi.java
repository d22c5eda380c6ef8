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
 * Paid battles between the players of a live. The repository's names don't tell what each call
 * does: each path follows the action of LiveRoomViewModel2 that makes the call.
 */
public interface BattleApi {

    @POST("paid-battle/publish-result")
    Observable<HttpResult<Object>> createBattle(@Body RequestBody requestEntity);

    @POST("paid-battle/tiebreaker")
    Observable<HttpResult<Object>> joinBattle(@Body RequestBody requestEntity);

    @POST("paid-battle/create")
    Observable<HttpResult<Object>> quitBattle(@Body RequestBody requestEntity);

    @POST("paid-battle/member-list")
    Observable<HttpResult<List<BattleUserSocial>>> getBattleMembers(@Body RequestBody requestEntity);

    @POST("paid-battle/show-score")
    Observable<HttpResult<Object>> endBattle(@Body RequestBody requestEntity);

    @POST("paid-battle/close")
    Observable<HttpResult<Object>> cancelBattle(@Body RequestBody requestEntity);

    @POST("paid-battle/send-gift")
    Observable<HttpResult<SendGiftResult>> sendBattleGift(@Body RequestBody requestEntity);

}
