package app.api2

import app.api.LiveStreamApi
import app.api3.ApiServiceFactory
import io.reactivex.o_2
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.FocusList
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.LeaveLiveEntity
import net.prilevel.app.entry.ShareLinkCreateEntity
import net.prilevel.app.entry.ShareLinkLogEntity
import net.prilevel.app.entry.live.LiveAudienceList
import net.prilevel.app.entry.trivia.TriviaEntity
import net.prilevel.app.entry.trivia.TriviaJoinResultEntity
import net.prilevel.app.entry.trivia.TriviaLoseReason
import net.prilevel.app.entry.trivia.TriviaPlayerList
import net.prilevel.app.entry.trivia.TriviaWinnerResult

/**
 * Each method only shapes the request (a map goes through convertRequestBody, typed entities go as
 * they are) and returns the LiveStreamApi call after ScheduleConvert.
 */
class LiveApi : NetworkHelper() {

    /**
     * Built on first use, not at construction; lazy's default synchronized mode gives every call
     * on this instance the same service.
     */
    private val liveServices: LiveStreamApi by lazy { ApiServiceFactory.create(LiveStreamApi::class.java) }

    fun attendTrivia(param: HashMap<String, Any>): o_2<HttpResult<TriviaJoinResultEntity>> {
        return liveServices.joinTrivia(convertRequestBody(param)).ScheduleConvert()
    }

    /**
     * ShareLinkLogEntity skips convertRequestBody, so the body's shape is set by the
     * logShareUrlClick declaration, not here.
     */
    fun addShareLog(param: ShareLinkLogEntity): o_2<HttpResult<Any>> {
        return liveServices.logShareUrlClick(param).ScheduleConvert()
    }

    /**
     * The body carries only "channel_id"; broadcastLeave sends the identical body, so join and
     * leave for one channel differ only by endpoint.
     */
    fun broadcastJoin(channelId: String): o_2<HttpResult<BroadCastJoinEntity>> {
        return liveServices.joinLivestream(convertRequestBody(hashMapOf("channel_id" to channelId))).ScheduleConvert()
    }

    fun broadcastLeave(channelId: String): o_2<HttpResult<LeaveLiveEntity>> {
        return liveServices.leaveLivestream(convertRequestBody(hashMapOf("channel_id" to channelId))).ScheduleConvert()
    }

    fun createIndividualLink(param: ShareLinkCreateEntity): o_2<HttpResult<Any>> {
        return liveServices.createShareUrl(param).ScheduleConvert()
    }

    fun deleteLink(param: HashMap<String, Any>): o_2<HttpResult<Any>> {
        return liveServices.removeShareUrl(convertRequestBody(param)).ScheduleConvert()
    }

    /**
     * Sends param to nextTriviaStage and yields the TriviaEntity that call returns.
     */
    fun emergencyPause(param: HashMap<String, Any>): o_2<HttpResult<TriviaEntity>> {
        return liveServices.nextTriviaStage(convertRequestBody(param)).ScheduleConvert()
    }

    fun endGameConfirm(param: HashMap<String, Any>): o_2<HttpResult<Any>> {
        return liveServices.announceWinner(convertRequestBody(param)).ScheduleConvert()
    }

    /**
     * The guid goes under "userId", camelCase unlike "channel_id"; changing the spelling changes
     * the key the server receives.
     */
    fun getPaymentTypeSelectList(hostGuid: String): o_2<HttpResult<List<String>>> {
        return liveServices.getExclusiveGifts(
                convertRequestBody(
                        hashMapOf("userId" to hostGuid)
                )
        ).ScheduleConvert()
    }

    fun modifyLinkById(param: HashMap<String, Any>): o_2<HttpResult<Any>> {
        return liveServices.moveShareUrl(convertRequestBody(param)).ScheduleConvert()
    }

    fun invalidSharedLink(param: HashMap<String, Any>): o_2<HttpResult<Any>> {
        return liveServices.deleteShareUrl(convertRequestBody(param)).ScheduleConvert()
    }

    fun onSubmitScoreAns(param: HashMap<String, Any>): o_2<HttpResult<Any>> {
        return liveServices.publishTriviaAnswer(convertRequestBody(param)).ScheduleConvert()
    }

    /**
     * Shares setCoHost with audienceBoot, so the map's contents alone tell the server which
     * operation is meant.
     */
    fun setSupporterRank(requestBody: HashMap<*, *>): o_2<HttpResult<Any>> {
        return liveServices.setCoHost(convertRequestBody(requestBody)).ScheduleConvert()
    }

    fun audienceBoot(requestBody: HashMap<*, *>): o_2<HttpResult<Any>> {
        return liveServices.setCoHost(convertRequestBody(requestBody)).ScheduleConvert()
    }

    /**
     * Offline and live audience lists come back as the same LiveAudienceList type, so one adapter
     * can render either.
     */
    fun getExitUserList(requestBody: HashMap<*, *>): o_2<HttpResult<LiveAudienceList>> {
        return liveServices.getOfflineUserList(convertRequestBody(requestBody)).ScheduleConvert()
    }

    fun getUserList(requestBody: HashMap<*, *>): o_2<HttpResult<LiveAudienceList>> {
        return liveServices.getLiveUserList(convertRequestBody(requestBody)).ScheduleConvert()
    }

    /**
     * getEliminatedData and getExclusiveList both return TriviaPlayerList, but from different
     * endpoints, getTriviaPlayerList and getTriviaLoserList.
     */
    fun getEliminatedData(param: HashMap<String, Any>): o_2<HttpResult<TriviaPlayerList>> {
        return liveServices.getTriviaPlayerList(convertRequestBody(param)).ScheduleConvert()
    }

    fun getExile(param: HashMap<String, Any>): o_2<HttpResult<TriviaLoseReason>> {
        return liveServices.getTriviaLoseReason(convertRequestBody(param)).ScheduleConvert()
    }

    fun getExclusiveList(param: HashMap<String, Any>): o_2<HttpResult<TriviaPlayerList>> {
        return liveServices.getTriviaLoserList(convertRequestBody(param)).ScheduleConvert()
    }

    fun getFansList(requestBody: HashMap<*, *>): o_2<HttpResult<FocusList>> {
        return liveServices.searchPaidUser(convertRequestBody(requestBody)).ScheduleConvert()
    }

    fun getInitiateData(param: HashMap<String, Any>): o_2<HttpResult<TriviaEntity>> {
        return liveServices.startTriviaCountdown(convertRequestBody(param)).ScheduleConvert()
    }

    fun getScoreData(param: HashMap<String, Any>): o_2<HttpResult<TriviaWinnerResult>> {
        return liveServices.getTriviaWinnerList(convertRequestBody(param)).ScheduleConvert()
    }

    fun onSubmitSelectedOpt(param: HashMap<String, Any>): o_2<HttpResult<TriviaJoinResultEntity>> {
        return liveServices.submitTriviaAnswer(convertRequestBody(param)).ScheduleConvert()
    }

    fun onSubmitNextData(param: HashMap<String, Any>): o_2<HttpResult<TriviaEntity>> {
        return liveServices.getNextTriviaQuestion(convertRequestBody(param)).ScheduleConvert()
    }
}
