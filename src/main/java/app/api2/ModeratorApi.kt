/*
 * Wraps ModeratorService: reading audiences, hosts and moderators, searching the audience, and
 * adding or removing a moderator. Unlike the map-based wrappers, all six methods take a typed
 * entity and pass it on unchanged, so the field names are fixed by those entity classes. The
 * service is created by lazy on first use and shared by every method.
 */
package app.api2

import app.api.ModeratorService
import network.ApiServiceFactory
import io.reactivex.Observable
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.GetAudiencesEntity
import net.prilevel.app.entry.GetHostsEntity
import net.prilevel.app.entry.GetModeratorsEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.ModeratorOpEntity
import net.prilevel.app.entry.SearchAudienceEntity
import net.prilevel.app.entry.live.LiveAudienceList

class ModeratorApi : NetworkHelper() {

    /**
     * Built on first access; the synchronized default of lazy keeps it to one instance under
     * concurrent first calls.
     */
    private val moderatorServices: ModeratorService by lazy { ApiServiceFactory.create(ModeratorService::class.java) }

    /**
     * getAudiences and searchAudience both return LiveAudienceList, while getHosts and
     * getModerators return plain AudienceEntity lists.
     */
    fun getAudiences(requestBody: GetAudiencesEntity): Observable<HttpResult<LiveAudienceList>> {
        return applySchedulers(moderatorServices.getAudiences(requestBody))
    }

    fun getHosts(requestBody: GetHostsEntity): Observable<HttpResult<List<AudienceEntity>>> {
        return applySchedulers(moderatorServices.getHosts(requestBody))
    }

    fun getModerators(requestBody: GetModeratorsEntity): Observable<HttpResult<List<AudienceEntity>>> {
        return applySchedulers(moderatorServices.getModerators(requestBody))
    }

    /**
     * addModerator and removeModerator take the same ModeratorOpEntity; only the endpoint decides
     * add versus remove.
     */
    fun addModerator(requestBody: ModeratorOpEntity): Observable<HttpResult<Any>> {
        return applySchedulers(moderatorServices.addModerator(requestBody))
    }

    fun searchAudience(requestBody: SearchAudienceEntity): Observable<HttpResult<LiveAudienceList>> {
        return applySchedulers(moderatorServices.searchAudience(requestBody))
    }

    fun removeModerator(requestBody: ModeratorOpEntity): Observable<HttpResult<Any>> {
        return applySchedulers(moderatorServices.removeModerator(requestBody))
    }
}
