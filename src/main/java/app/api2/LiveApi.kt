/*
 * Wraps the live-stream endpoints of LiveStreamApi as Observables: joining and leaving a channel,
 * share-link create, click log, close, move and delete, co-host setting, audience and paid-user
 * lists, and a trivia round from countdown and question fetch through answers, losers and winners.
 * Every method reads the one LiveStreamApi held in liveServices and makes one call on it, keeping
 * no state of its own. No call order is enforced here, so the order of trivia steps is up to the
 * callers.
 */
package app.api2

import app.api.LiveStreamApi
import network.ApiServiceFactory
import io.reactivex.Observable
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
 * they are) and returns the LiveStreamApi call through applySchedulers.
 */
class LiveApi : NetworkHelper() {

    /**
     * ApiServiceFactory builds this only when a method first reads it. Kotlin's default lazy is
     * synchronized, so concurrent first calls still share one instance.
     */
    private val liveServices: LiveStreamApi by lazy { ApiServiceFactory.create(LiveStreamApi::class.java) }

    /**
     * Posts the caller's map to joinTrivia and yields the same TriviaJoinResultEntity type that
     * submitPick gets from submitTriviaAnswer.
     */
    fun agreeProtocol(param: HashMap<String, Any>): Observable<HttpResult<TriviaJoinResultEntity>> {
        return applySchedulers(liveServices.joinTrivia(convertRequestBody(param)))
    }

    fun logShareLinkClick(param: ShareLinkLogEntity): Observable<HttpResult<Any>> {
        return applySchedulers(liveServices.logShareUrlClick(param))
    }

    /**
     * Builds a one-key body, so joinBroadcast("c42") sends {channel_id=c42}; broadcastLeave sends
     * the same shape to leaveLivestream.
     */
    fun joinBroadcast(channelId: String): Observable<HttpResult<BroadCastJoinEntity>> {
        return applySchedulers(liveServices.joinLivestream(convertRequestBody(hashMapOf("channel_id" to channelId))))
    }

    fun broadcastLeave(channelId: String): Observable<HttpResult<LeaveLiveEntity>> {
        return applySchedulers(liveServices.leaveLivestream(convertRequestBody(hashMapOf("channel_id" to channelId))))
    }

    /**
     * The caller builds ShareLinkCreateEntity, but closing, moving and deleting a link take raw
     * maps, each to its own endpoint (removeShareUrl, moveShareUrl, deleteShareUrl). The caller
     * picks the operation by which method it calls.
     */
    fun addShareLink(param: ShareLinkCreateEntity): Observable<HttpResult<Any>> {
        return applySchedulers(liveServices.createShareUrl(param))
    }

    fun closeShareLink(param: HashMap<String, Any>): Observable<HttpResult<Any>> {
        return applySchedulers(liveServices.removeShareUrl(convertRequestBody(param)))
    }

    /**
     * Calls nextTriviaStage and returns a TriviaEntity, the same result type as startCountDown and
     * requestTriviaQuiz.
     */
    fun notifyTiebreakerReady(param: HashMap<String, Any>): Observable<HttpResult<TriviaEntity>> {
        return applySchedulers(liveServices.nextTriviaStage(convertRequestBody(param)))
    }

    fun announceWinner(param: HashMap<String, Any>): Observable<HttpResult<Any>> {
        return applySchedulers(liveServices.announceTriviaWinner(convertRequestBody(param)))
    }

    /**
     * Sends hostGuid under the camel-case key userId to getExclusiveGifts, where other built
     * bodies here use snake-case keys; the result is a plain list of strings.
     */
    fun getExclusiveHosts(hostGuid: String): Observable<HttpResult<List<String>>> {
        return applySchedulers(liveServices.getExclusiveGifts(
                convertRequestBody(
                        hashMapOf("userId" to hostGuid)
                )
        ))
    }

    fun moveShareLink(param: HashMap<String, Any>): Observable<HttpResult<Any>> {
        return applySchedulers(liveServices.moveShareUrl(convertRequestBody(param)))
    }

    fun deleteShareLink(param: HashMap<String, Any>): Observable<HttpResult<Any>> {
        return applySchedulers(liveServices.deleteShareUrl(convertRequestBody(param)))
    }

    fun publishAnswer(param: HashMap<String, Any>): Observable<HttpResult<Any>> {
        return applySchedulers(liveServices.publishTriviaAnswer(convertRequestBody(param)))
    }

    /**
     * Shares setCoHost with cohostAlt, so the map's contents alone tell the server which
     * operation is meant.
     */
    fun cohost(requestBody: HashMap<*, *>): Observable<HttpResult<Any>> {
        return applySchedulers(liveServices.setCoHost(convertRequestBody(requestBody)))
    }

    fun cohostAlt(requestBody: HashMap<*, *>): Observable<HttpResult<Any>> {
        return applySchedulers(liveServices.setCoHost(convertRequestBody(requestBody)))
    }

    /**
     * Left and current audiences come from getOfflineUserList and getLiveUserList but share
     * LiveAudienceList, so callers handle both with one type.
     */
    fun getLeftAudienceList(requestBody: HashMap<*, *>): Observable<HttpResult<LiveAudienceList>> {
        return applySchedulers(liveServices.getOfflineUserList(convertRequestBody(requestBody)))
    }

    fun getAudienceList(requestBody: HashMap<*, *>): Observable<HttpResult<LiveAudienceList>> {
        return applySchedulers(liveServices.getLiveUserList(convertRequestBody(requestBody)))
    }

    /**
     * getPlayerList and getLostPlayers both return TriviaPlayerList, but from different
     * endpoints, getTriviaPlayerList and getTriviaLoserList.
     */
    fun getPlayerList(param: HashMap<String, Any>): Observable<HttpResult<TriviaPlayerList>> {
        return applySchedulers(liveServices.getTriviaPlayerList(convertRequestBody(param)))
    }

    /**
     * The body is whatever map the caller gives; the answer arrives as a TriviaLoseReason from
     * getTriviaLoseReason.
     */
    fun requestTriviaLoseReason(param: HashMap<String, Any>): Observable<HttpResult<TriviaLoseReason>> {
        return applySchedulers(liveServices.getTriviaLoseReason(convertRequestBody(param)))
    }

    fun getLostPlayers(param: HashMap<String, Any>): Observable<HttpResult<TriviaPlayerList>> {
        return applySchedulers(liveServices.getTriviaLoserList(convertRequestBody(param)))
    }

    /**
     * Calls searchPaidUser yet is typed to return a FocusList, with the caller's map as the whole
     * body.
     */
    fun getPaidOrFocusList(requestBody: HashMap<*, *>): Observable<HttpResult<FocusList>> {
        return applySchedulers(liveServices.searchPaidUser(convertRequestBody(requestBody)))
    }

    fun startCountDown(param: HashMap<String, Any>): Observable<HttpResult<TriviaEntity>> {
        return applySchedulers(liveServices.startTriviaCountdown(convertRequestBody(param)))
    }

    /**
     * Gets the winner list from getTriviaWinnerList, while announceWinner posts to
     * announceTriviaWinner and returns no typed data.
     */
    fun requestTriviaWinner(param: HashMap<String, Any>): Observable<HttpResult<TriviaWinnerResult>> {
        return applySchedulers(liveServices.getTriviaWinnerList(convertRequestBody(param)))
    }

    /**
     * Sends a player's pick to submitTriviaAnswer, whereas publishAnswer posts to
     * publishTriviaAnswer and yields untyped data.
     */
    fun submitPick(param: HashMap<String, Any>): Observable<HttpResult<TriviaJoinResultEntity>> {
        return applySchedulers(liveServices.submitTriviaAnswer(convertRequestBody(param)))
    }

    fun requestTriviaQuiz(param: HashMap<String, Any>): Observable<HttpResult<TriviaEntity>> {
        return applySchedulers(liveServices.getNextTriviaQuestion(convertRequestBody(param)))
    }
}
