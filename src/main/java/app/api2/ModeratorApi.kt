package app.api2

import app.api.ModeratorService
import app.api3.ApiServiceFactory
import io.reactivex.o_2
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.GetAudiencesEntity
import net.prilevel.app.entry.GetHostsEntity
import net.prilevel.app.entry.GetModeratorsEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.ModeratorOpEntity
import net.prilevel.app.entry.SearchAudienceEntity
import net.prilevel.app.entry.live.LiveAudienceList

/**
 * Unlike the map-based wrappers, every request here is a typed entity passed straight through, so
 * the fields sent are fixed by those entity classes.
 */
class ModeratorApi : NetworkHelper() {

    /**
     * Created on the first moderator call and kept for the life of this ModeratorApi.
     */
    private val moderatorServices: ModeratorService by lazy { ApiServiceFactory.create(ModeratorService::class.java) }

    fun getAudiences(requestBody: GetAudiencesEntity): o_2<HttpResult<LiveAudienceList>> {
        return moderatorServices.getAudiences(requestBody).ScheduleConvert()
    }

    fun getHosts(requestBody: GetHostsEntity): o_2<HttpResult<List<AudienceEntity>>> {
        return moderatorServices.getHosts(requestBody).ScheduleConvert()
    }

    fun getModerators(requestBody: GetModeratorsEntity): o_2<HttpResult<List<AudienceEntity>>> {
        return moderatorServices.getModerators(requestBody).ScheduleConvert()
    }

    /**
     * addModerator and removeModerator take the same ModeratorOpEntity; only the endpoint decides
     * whether the user is added or removed.
     */
    fun addModerator(requestBody: ModeratorOpEntity): o_2<HttpResult<Any>> {
        return moderatorServices.addModerator(requestBody).ScheduleConvert()
    }

    fun searchAudience(requestBody: SearchAudienceEntity): o_2<HttpResult<LiveAudienceList>> {
        return moderatorServices.searchAudience(requestBody).ScheduleConvert()
    }

    fun removeModerator(requestBody: ModeratorOpEntity): o_2<HttpResult<Any>> {
        return moderatorServices.removeModerator(requestBody).ScheduleConvert()
    }
}
