/*
 * Retrofit declarations for listing, adding, removing and searching a host's moderators, each a
 * POST whose reply is parsed into an HttpResult of the declared type.
 */
package app.api;

import io.reactivex.Observable;

import java.util.List;

import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.entry.GetAudiencesEntity;
import net.prilevel.app.entry.GetHostsEntity;
import net.prilevel.app.entry.GetModeratorsEntity;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.ModeratorOpEntity;
import net.prilevel.app.entry.SearchAudienceEntity;
import net.prilevel.app.entry.live.LiveAudienceList;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * A host's standing moderators. Every request is a typed entity that the converter serializes;
 * moderator/add and moderator/remove are the paths LiveStreamApi also posts to from a live.
 */
public interface ModeratorService {

    /**
     * Audience lookups return a LiveAudienceList, while the host and moderator lookups below
     * return a plain list of AudienceEntity.
     */
    @POST("moderator/audience-list")
    Observable<HttpResult<LiveAudienceList>> getAudiences(@Body GetAudiencesEntity getAudiencesEntity);

    @POST("moderator/host-list")
    Observable<HttpResult<List<AudienceEntity>>> getHosts(@Body GetHostsEntity getHostsEntity);

    @POST("moderator/list")
    Observable<HttpResult<List<AudienceEntity>>> getModerators(@Body GetModeratorsEntity getModeratorsEntity);

    /**
     * Add and remove take the same ModeratorOpEntity and return no typed payload.
     */
    @POST("moderator/add")
    Observable<HttpResult<Object>> addModerator(@Body ModeratorOpEntity moderatorOpEntity);

    @POST("moderator/remove")
    Observable<HttpResult<Object>> removeModerator(@Body ModeratorOpEntity moderatorOpEntity);

    /**
     * Search returns the same LiveAudienceList shape as getAudiences.
     */
    @POST("moderator/search-audience")
    Observable<HttpResult<LiveAudienceList>> searchAudience(@Body SearchAudienceEntity searchAudienceEntity);

}
