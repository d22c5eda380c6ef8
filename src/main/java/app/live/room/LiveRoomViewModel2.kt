/*
 * Turns live-room actions by hosts and viewers into requests to three API clients and reports the
 * results through LiveData. These actions cover share links, battles, trivia questions, co-host
 * changes, muting and paged audience or player lists. Most methods first emit a loading UiState,
 * then replace uiState with a fresh UiState that carries only the error message or the single
 * result field, so each emission resets every other field. Battle outcomes go to statusState,
 * trivia and paid player pages go to playerListState, co-host flags are written into audiences,
 * and gift coins go to coins. Most request maps read the shared channelId and broadcast, so
 * setChannelId and broadcast should be set before these calls.
 */
package app.live.room

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api2.BattleRepository
import app.api2.LiveApi
import app.api2.ProfileApi
import app.common.MessageIdGenerator
import constants.IntentExtras
import app.util.normalizeUrlScheme
import net.prilevel.app.base.HttpObserver
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.FocusList
import net.prilevel.app.entry.GroupVideoEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.SendGiftResult
import net.prilevel.app.entry.ShareLinkCreateEntity
import net.prilevel.app.entry.ShareLinkEntity
import net.prilevel.app.entry.ShareLinkLogEntity
import net.prilevel.app.entry.ContactEntity
import net.prilevel.app.entry.live.LiveAudienceList
import net.prilevel.app.entry.paidbattle.BattleUser
import net.prilevel.app.entry.paidbattle.BattleUserSocial
import net.prilevel.app.entry.trivia.TriviaEntity
import net.prilevel.app.entry.trivia.TriviaJoinResultEntity
import net.prilevel.app.entry.trivia.TriviaLoseReason
import net.prilevel.app.entry.trivia.TriviaPlayerList
import net.prilevel.app.entry.trivia.TriviaWinnerResult
import net.prilevel.app.entry.user.BaseUser

class LiveRoomViewModel2 : ViewModel() {
    /**
     * Filled only by loadModerators, which clears it and refills it on success. A failed load
     * leaves the previous ids in place. It is a plain list, not LiveData, so nothing is notified
     * when it changes.
     */
    val moderatorIds = mutableListOf<String>()

    /**
     * The clients are created on the first request that uses them. battleService serves the battle
     * endpoints, userService serves muting and the share link list, and triviaService serves
     * everything else.
     */
    private val battleService: BattleRepository by lazy { BattleRepository() }
    private val triviaService: LiveApi by lazy { LiveApi() }
    private val userService: ProfileApi by lazy { ProfileApi() }

    /**
     * Every assignment builds a new UiState, so observers should read only the field the latest
     * call set. Every other field is back at its default of null or false.
     */
    val uiState = MutableLiveData(UiState())

    /**
     * A plain class, not a data class, so it has no copy or value equality. Each emission is a
     * distinct object, even when its fields match the last one.
     */
    inner class UiState(
        val loading: Boolean = false,
        val errorMessage: String? = null,

        val name: String? = null,
        val shareLinks: List<ShareLinkEntity>? = null,
        val shareLink: ShareLinkEntity? = null,
        val success: Boolean? = null,
        val muted: Boolean = false,
        val focusList: FocusList? = null,
        val paidList: FocusList? = null,
        val mutedUser: BaseUser? = null,
        val audienceList: LiveAudienceList? = null,
        val coHostList: LiveAudienceList? = null,
        val endEnabled: Boolean? = null,
        val trivia: TriviaEntity? = null,
        val winner: TriviaWinnerResult? = null,
        val joinResult: TriviaJoinResultEntity? = null,
        val joinResultAlt: TriviaJoinResultEntity? = null,
        val triviaDetail: TriviaEntity? = null,
        val loseReason: TriviaLoseReason? = null
    )

    // battleStopped is kept so observers can tell the outcome
    inner class BattleState(
        val battleActive: Boolean? = null,
        val coHostActive: Boolean? = null,
        val battleStopped: Boolean? = null,
        val battleUsers: List<BattleUserSocial>? = null

    )

    /**
     * Each emission sets only one of the two lists. loadTriviaPlayers fills triviaPlayers and
     * loadPaidPlayers fills paidPlayers, so the other list is null in that emission.
     */
    inner class PlayerListState(
        val triviaPlayers: TriviaPlayerList? = null,
        val paidPlayers: TriviaPlayerList? = null
    )

    /**
     * Only updated when a player page loads with non-null data. Failures are reported through
     * uiState instead.
     */
    val playerListState = MutableLiveData(PlayerListState())
    /**
     * The stopped flag passed to BattleState is stored, so an emission built only from it carries
     * the outcome in battleStopped.
     */
    val statusState = MutableLiveData(BattleState())

    /**
     * Replaced by updateLists with a mutable copy of the given list, so later changes to the
     * caller's list do not reach it.
     */
    val groupVideos = MutableLiveData(emptyList<GroupVideoEntity>())

    /**
     * Assigned from outside this class. giftBattleUser and setShowScore return without any request
     * while it is null. loadModerators and loadBattleUsers send an empty string in place of the
     * missing ids.
     */
    var broadcast: BroadCastJoinEntity? = null
    /**
     * updateCoHostStatus edits entries in this list and re-emits it. updateLists replaces it
     * whole.
     */
    val audiences = MutableLiveData(emptyList<AudienceEntity>())
    /**
     * Empty until the first successful gift. It then holds the coin value from the gift response,
     * which may be null.
     */
    val coins = MutableLiveData<Long?>()

    /**
     * Written only through setChannelId. loadFocusList, loadPaidList, publishQuestionResult and
     * loadTriviaEndTime take their own channelId parameter and ignore this property.
     */
    var channelId: String = ""
        private set

    /**
     * clear emits a blank UiState, so the last result from the previous channel stops being the
     * current uiState value.
     */
    fun setChannelId(channelId: String) {
        this.channelId = channelId
        clear()
    }

    /**
     * Finds the first audience entry whose guid matches and sets its apply_status to 1 or 0. It
     * then emits a new list so observers are notified. Example: with audiences [A, B], guid B and
     * applyStatus true, B.apply_status becomes 1 and [A, B] is emitted as a new ArrayList. A null
     * guid, an empty or null list, or no match emits nothing.
     */
    fun updateCoHostStatus(guid: String?, applyStatus: Boolean) {
        if (guid == null) return
        val audienceList = audiences.value
        if (audienceList.isNullOrEmpty()) {
            return
        }
        // The copy is shallow. The entity objects are shared, so the change to apply_status also
        // shows through the previous list value.
        val list = ArrayList(audienceList)
        val indexOfFirst = list.indexOfFirst { it.guid == guid }
        if (indexOfFirst > -1) {
            list[indexOfFirst].apply_status = if (applyStatus) 1 else 0
            audiences.value = list
        }
    }

    /**
     * Uses postValue, so it can be called from any thread. The emitted UiState sets only
     * endEnabled, so loading and every other field return to their defaults.
     */
    fun setLoading(enabled: Boolean) {
        uiState.postValue(UiState(endEnabled = enabled))
    }

    /**
     * A null argument leaves its LiveData untouched. An empty list is still emitted.
     */
    fun updateLists(groupVideoList: List<GroupVideoEntity>?, audienceList: List<AudienceEntity>?) {
        groupVideoList?.let {
            groupVideos.value = it.toMutableList()
        }
        audienceList?.let {
            audiences.value = it
        }
    }

    /**
     * Rewrites entity.url in place before sending, so the caller's object keeps the rewritten
     * value. Success sets only success = true. Failure sets only errorMessage.
     */
    fun createShareLink(entity: ShareLinkCreateEntity) {
        uiState.value = UiState(loading = true)

        if (!entity.url.lowercase().startsWith("http")) {
            entity.url = "https://" + entity.url
        } else {
            entity.url = entity.url.normalizeUrlScheme()
        }

        // The ?. means that if addShareLink returns null, nothing is subscribed and uiState stays
        // in the loading state set above.
        triviaService.addShareLink(entity)?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<Any>) {
                uiState.value = UiState(success = true)
            }
        })
    }

    /**
     * Sends the player's guid and currentVoteWanted as the vote count, along with the battle id
     * from broadcast or an empty string. On success, uiState is cleared before coins is updated.
     */
    fun giftBattleUser(player: BattleUser) {
        broadcast ?: return
        battleService.sendBattleGift(
            hashMapOf(
                "channelId" to channelId,
                "battleId" to (broadcast?.battle?.battleId ?: ""),
                "userId" to player.guid,
                "votes" to player.currentVoteWanted
            )
        )?.subscribe(object : HttpObserver<HttpResult<SendGiftResult>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<SendGiftResult>) {
                uiState.value = UiState()
                // Both result and data can be null here. In that case coins emits null.
                coins.value = result?.data?.coin
            }
        })
    }

    /**
     * Calls agreeProtocol for the current channel. The response goes into joinResultAlt, which is
     * separate from the joinResult that submitTriviaAnswer fills, so observers can tell the two
     * responses apart.
     */
    fun loadJoinResult() {
        uiState.value = UiState(loading = true)

        triviaService.agreeProtocol(
            hashMapOf(
                "channel_id" to channelId
            )
        )?.subscribe(object : HttpObserver<HttpResult<TriviaJoinResultEntity>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)

            }

            override fun onSuccess(result: HttpResult<TriviaJoinResultEntity>) {
                uiState.value = UiState(joinResultAlt = result?.data)

            }
        })
    }

    /**
     * Calls the createBattle endpoint and reports the outcome as battleStopped: true on success,
     * false on failure. statusState is set before uiState in both branches, and each BattleState
     * emission leaves its other fields null.
     */
    fun publishBattleResult() {
        uiState.value = UiState(loading = true)

        battleService.createBattle(
            hashMapOf(
                "channelId" to channelId
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {
                // battleStopped in BattleState signals the outcome here.
                statusState.value = BattleState(battleStopped = false)

                uiState.value = UiState(errorMessage = message)

            }

            override fun onSuccess(result: HttpResult<Any>) {
                statusState.value = BattleState(battleStopped = true)
                uiState.value = UiState()

            }
        })
    }

    /**
     * Emits a UiState with every field at its default, which also ends any loading state.
     */
    fun clear() {
        uiState.value = UiState()
    }

    /**
     * Sends the channel and question id to the announceWinner endpoint. No loading state is shown.
     * Only a failure emits, and success leaves uiState unchanged.
     */
    fun deleteTriviaQuestion(questionId: Int) {
        triviaService.announceWinner(
            hashMapOf(
                "channel_id" to channelId,
                "question_id" to questionId,
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<Any>) {
            }
        })
    }

    /**
     * Calls joinBattle and reports the same battleStopped outcome as publishBattleResult. Here
     * uiState is assigned before statusState, so observers of both see the messages in that order.
     */
    fun startTiebreaker() {
        uiState.value = UiState(loading = true)

        battleService.joinBattle(
            hashMapOf(
                "channelId" to channelId
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
                statusState.value = BattleState(battleStopped = false)
            }

            override fun onSuccess(result: HttpResult<Any>) {
                uiState.value = UiState()
                statusState.value = BattleState(battleStopped = true)
            }
        })
    }

    /**
     * Sends the close request and ignores both outcomes, so the screen gets no confirmation or
     * error.
     */
    fun closeLink() {
        triviaService.closeShareLink(
            hashMapOf(
                "channel_id" to channelId
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {

            }

            override fun onSuccess(result: HttpResult<Any>) {
            }
        })
    }

    /**
     * Sends the title, the player id list and showVote (encoded as 1 or 0) to the quitBattle
     * endpoint. The outcome is reported in statusState.battleActive.
     */
    fun createBattle(title: String, players: List<String>, showVote: Boolean) {
        uiState.value = UiState(loading = true)

        battleService.quitBattle(
            hashMapOf(
                "title" to title,
                "battleList" to players,
                "channelId" to channelId,
                "showVote" to if (showVote) 1 else 0
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
                statusState.value = BattleState(battleActive = false)

            }

            override fun onSuccess(result: HttpResult<Any>) {
                uiState.value = UiState()
                statusState.value = BattleState(battleActive = true)

            }
        })
    }

    fun deleteShareLink(shareLinkEntity: ShareLinkEntity) {
        // The link is emitted once the server confirms the deletion; a failure emits the message.
        triviaService.deleteShareLink(
            hashMapOf(
                "url_id" to shareLinkEntity.guid,
                "channel_id" to channelId,
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<Any>) {
                uiState.value = UiState(shareLink = shareLinkEntity)
            }
        })
    }

    /**
     * Updates the UI first, then sends the request. The new mute value is shown at once, and only
     * a failure emits again to undo it. Success emits nothing.
     */
    fun setMuted(audienceEntity: AudienceEntity, muted: Boolean) {
        val value: Int
        // value is a val assigned inside the also block. That block runs while the first
        // constructor argument is evaluated, before value is read as the second argument. Example:
        // muted = true builds BaseUser(guid, 5), and muted = false builds BaseUser(guid, 0).
        uiState.value = UiState(mutedUser = BaseUser(audienceEntity.guid.also {
            value = if (muted) 5 else 0
        }, value))
        userService.followHost(audienceEntity.guid, muted)?.subscribe(object : HttpObserver<HttpResult<ContactEntity>>() {
            override fun onFail(message: String) {
                // Emits the opposite value to undo the early update. After a failed mute with
                // muted = true, the user is shown again with 0.
                uiState.value = UiState(mutedUser = BaseUser(audienceEntity.guid, if (muted) 0 else 5))
            }

            override fun onSuccess(result: HttpResult<ContactEntity>) {
            }
        })
    }

    /**
     * Looks up the hosts for the broadcaster's guid, or for an empty string when broadcast is
     * unset. The result goes into moderatorIds. A null data list becomes an empty list, and
     * failure emits nothing.
     */
    fun loadModerators() {
        triviaService.getExclusiveHosts(broadcast?.user_info?.guid ?: "")?.subscribe(object : HttpObserver<HttpResult<List<String>>>() {
            override fun onSuccess(result: HttpResult<List<String>>) {
                moderatorIds.clear()
                moderatorIds.addAll(result?.data ?: emptyList())
            }

            override fun onFail(message: String?) {
            }
        })
    }

    /**
     * Shares getPaidOrFocusList with loadPaidList. Only the "focus" action differs, and query may
     * be null inside the map. The requested page number is stamped onto the returned list so
     * observers know which page arrived.
     */
    fun loadFocusList(channelId: String, page: Int, query: String? = null) {
        triviaService.getPaidOrFocusList(
            hashMapOf(
                "query" to query,
                "channel_id" to channelId,
                "action" to "focus",
                "page" to page,
                "page_size" to IntentExtras.pageSize
            )
        )?.subscribe(object : HttpObserver<HttpResult<FocusList>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<FocusList>) {
                val focusList = result?.data?.also {
                    it.page = page
                }
                uiState.value = UiState(focusList = focusList)
            }
        })
    }

    /**
     * showLoading defaults to false, so by default the first emission is a blank UiState. The
     * returned list goes to audienceList without being stamped with a page number.
     */
    fun loadSelectorPlayers(page: Int, showLoading: Boolean = false) {
        uiState.value = UiState(loading = showLoading)

        triviaService.getAudienceList(
            hashMapOf(
                "channel_id" to channelId,
                "page" to page,
                "page_size" to IntentExtras.pageSize
            )
        )?.subscribe(object : HttpObserver<HttpResult<LiveAudienceList>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<LiveAudienceList>) {
                uiState.value = UiState(audienceList = result?.data)
            }
        })
    }

    /**
     * Calls getLeftAudienceList and stamps the requested page onto the result. The result is
     * emitted as coHostList, not audienceList.
     */
    fun loadLiveAudienceList(page: Int) {
        triviaService.getLeftAudienceList(
            hashMapOf(
                "channel_id" to channelId,
                "page" to page,
                "page_size" to IntentExtras.pageSize
            )
        )?.subscribe(object : HttpObserver<HttpResult<LiveAudienceList>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<LiveAudienceList>) {
                val coHostList = result?.data?.also {
                    it.page = page
                }
                uiState.value = UiState(coHostList = coHostList)
            }
        })
    }

    /**
     * Calls getLostPlayers. On success, uiState is cleared first and only then is the page
     * published to playerListState as paidPlayers. Null data clears the loading state but
     * publishes no page.
     */
    fun loadPaidPlayers(page: Int) {
        uiState.value = UiState(loading = true)

        triviaService.getLostPlayers(
            hashMapOf(
                "channel_id" to channelId,
                "page" to page,
                "page_size" to IntentExtras.pageSize
            )
        )?.subscribe(object : HttpObserver<HttpResult<TriviaPlayerList>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<TriviaPlayerList>) {
                uiState.value = UiState()
                result?.data?.let {
                    it.page = page
                    playerListState.value = PlayerListState(paidPlayers = it)
                }
            }
        })
    }

    /**
     * The same request as loadFocusList with action "paid". The page-stamped result is emitted as
     * paidList.
     */
    fun loadPaidList(channelId: String, page: Int, query: String? = null) {
        triviaService.getPaidOrFocusList(
            hashMapOf(
                "query" to query,
                "channel_id" to channelId,
                "action" to "paid",
                "page" to page,
                "page_size" to IntentExtras.pageSize
            )
        )?.subscribe(object : HttpObserver<HttpResult<FocusList>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<FocusList>) {
                val paidList = result?.data?.also {
                    it.page = page
                }
                uiState.value = UiState(paidList = paidList)
            }
        })

    }

    /**
     * Calls requestTriviaQuiz and copies the caller's bottomCount flag onto the returned entity
     * before emitting it as trivia. Null data emits nothing.
     */
    fun loadTriviaBottomCount(bottomCount: Boolean) {
        triviaService.requestTriviaQuiz(
            hashMapOf(
                "channel_id" to channelId
            )
        )?.subscribe(object : HttpObserver<HttpResult<TriviaEntity>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<TriviaEntity>) {
                val trivia = result?.data ?: return
                trivia.bottom_count = bottomCount
                uiState.value = UiState(trivia = trivia)
            }
        })
    }

    /**
     * Emits the winner result as is, which may be null when the response has no data.
     */
    fun loadTriviaWinner(questionId: Int) {
        triviaService.requestTriviaWinner(
            hashMapOf(
                "channel_id" to channelId,
                "question_id" to questionId
            )
        )?.subscribe(object : HttpObserver<HttpResult<TriviaWinnerResult>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<TriviaWinnerResult>) {
                uiState.value = UiState(winner = result?.data)

            }
        })
    }

    /**
     * Returns without any emission when broadcast is null. Otherwise it sends showVote as 1 or 0
     * to the endBattle endpoint.
     */
    fun setShowScore(showVote: Boolean) {
        broadcast ?: return
        uiState.value = UiState(loading = true)

        battleService.endBattle(
            hashMapOf(
                "channelId" to channelId,
                "showVote" to if (showVote) 1 else 0
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<Any>) {
                uiState.value = UiState()

            }
        })
    }

    /**
     * Calls cancelBattle and reports the outcome in statusState.coHostActive: true on success,
     * false on failure. statusState is set before uiState.
     */
    fun closeBattle() {
        uiState.value = UiState(loading = true)

        battleService.cancelBattle(
            hashMapOf(
                "channelId" to channelId
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {
                statusState.value = BattleState(coHostActive = false)
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<Any>) {
                statusState.value = BattleState(coHostActive = true)
                uiState.value = UiState()

            }
        })
    }

    /**
     * Same flow as loadPaidPlayers, but it uses getPlayerList and publishes the page as
     * triviaPlayers.
     */
    fun loadTriviaPlayers(page: Int) {
        uiState.value = UiState(loading = true)

        triviaService.getPlayerList(
            hashMapOf(
                "channel_id" to channelId,
                "page" to page,
                "page_size" to IntentExtras.pageSize
            )
        )?.subscribe(object : HttpObserver<HttpResult<TriviaPlayerList>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<TriviaPlayerList>) {
                uiState.value = UiState()
                result?.data?.let {
                    it.page = page
                    playerListState.value = PlayerListState(triviaPlayers = it)
                }
            }
        })
    }

    /**
     * Always sends showVote as 0, along with the broadcast's battle id or an empty string. The
     * member list, which may be null, is emitted as statusState.battleUsers after uiState is
     * cleared.
     */
    fun loadBattleUsers() {
        uiState.value = UiState(loading = true)

        battleService.getBattleMembers(
            hashMapOf(
                "channelId" to channelId,
                "battleId" to (broadcast?.battle?.battleId ?: ""),
                "showVote" to 0
            )
        )?.subscribe(object : HttpObserver<HttpResult<List<BattleUserSocial>>>() {
            override fun onSuccess(result: HttpResult<List<BattleUserSocial>>) {
                uiState.value = UiState()

                statusState.value = BattleState(battleUsers = result?.data)
            }

            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

        })
    }

    /**
     * Stamps the answer with MessageIdGenerator.currentTime() as submit_time. A failure emits the
     * message together with a TriviaJoinResultEntity built from -1. On success, null data or a
     * user_type of 1 emits nothing; any other result is emitted as joinResult.
     */
    fun submitTriviaAnswer(questionId: Int, optionId: Int) {
        triviaService.submitPick(
            hashMapOf(
                "channel_id" to channelId,
                "question_id" to questionId,
                "option_id" to optionId,
                "submit_time" to MessageIdGenerator.currentTime()
            )
        )?.subscribe(object : HttpObserver<HttpResult<TriviaJoinResultEntity>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(
                    errorMessage = message,
                    joinResult = TriviaJoinResultEntity(-1)
                )
            }

            override fun onSuccess(result: HttpResult<TriviaJoinResultEntity>) {
                val data = result?.data ?: return
                if (data.user_type == 1) return
                uiState.value = UiState(joinResult = data)
            }
        })

    }

    /**
     * Uses the channelId parameter, not the property. Only failure emits; success is silent.
     */
    fun publishQuestionResult(channelId: String, questionId: Int) {
        triviaService.publishAnswer(
            hashMapOf(
                "channel_id" to channelId,
                "question_id" to questionId
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)

            }

            override fun onSuccess(result: HttpResult<Any>) {
            }
        })

    }

    /**
     * Emits the lose reason, which may be null, as loseReason.
     */
    fun loadLoseReason() {
        triviaService.requestTriviaLoseReason(
            hashMapOf(
                "channel_id" to channelId
            )
        )?.subscribe(object : HttpObserver<HttpResult<TriviaLoseReason>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<TriviaLoseReason>) {
                uiState.value = UiState(loseReason = result?.data)
            }
        })

    }

    /**
     * Sends type "8" for this audience member. On success, the member's apply_status is set to 0
     * before uiState is cleared.
     */
    fun removeCoHost(audienceEntity: AudienceEntity) {
        triviaService.cohost(
            hashMapOf(
                "channel_id" to channelId,
                "type" to "8",
                "audience_user" to audienceEntity.guid
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<Any>) {
                updateCoHostStatus(audienceEntity.guid, false)
                uiState.value = UiState()
            }
        })
    }

    /**
     * Sends type "9" with the incoming and the replaced co-host. On success, only the incoming
     * guid's apply_status is set to 1. The replaced member's entry in audiences is left as it is.
     */
    fun replaceCoHost(upcomingAudienceGuid: String, replaceGuid: String) {
        triviaService.cohostAlt(
            hashMapOf(
                "channel_id" to channelId,
                "type" to "9",
                "audience_user" to upcomingAudienceGuid,
                "old_co_host" to replaceGuid,
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<Any>) {
                updateCoHostStatus(upcomingAudienceGuid, true)
                uiState.value = UiState()

            }
        })
    }

    /**
     * Uses the channelId parameter and sends question_id 0 when triviaEntity is null. On success,
     * the end_time from the response is copied into the caller's entity, which is then emitted as
     * triviaDetail. A null entity or null data emits nothing.
     */
    fun loadTriviaEndTime(channelId: String, triviaEntity: TriviaEntity?) {
        triviaService.startCountDown(
            hashMapOf(
                "channel_id" to channelId,
                "question_id" to (triviaEntity?.question_id ?: 0)
            )
        )?.subscribe(object : HttpObserver<HttpResult<TriviaEntity>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<TriviaEntity>) {
                if (triviaEntity == null || result?.data == null) return
                triviaEntity.end_time = result.data!!.end_time
                uiState.value = UiState(triviaDetail = triviaEntity)
            }
        })
    }

    /**
     * Sends type "3" with the current cohosting count. On success, the member is marked as applied
     * in audiences and their full name is emitted, for example "Ana Ruiz" from first_name "Ana"
     * and last_name "Ruiz".
     */
    fun inviteCoHost(audienceEntity: AudienceEntity, cohostingCount: Int) {
        uiState.value = UiState(loading = true)

        triviaService.cohostAlt(
            hashMapOf(
                "channel_id" to channelId,
                "type" to "3",
                "audience_user" to audienceEntity.guid,
                "cohosting_count" to cohostingCount
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            // When the response code equals IntentExtras.errorCode, this emits muted = true
            // instead of an error message and returns true. Any other code returns false.
            override fun onEspecialErrorAndIntercept(result: HttpResult<Any>): Boolean {
                if (IntentExtras.errorCode == result?.code) {
                    uiState.value = UiState(muted = true)
                    return true
                }
                return false
            }

            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<Any>) {
                updateCoHostStatus(audienceEntity.guid, true)
                audienceEntity.run {
                    uiState.value = UiState(name = "$first_name $last_name")
                }
            }
        })
    }

    /**
     * A failure emits an empty list instead of an error message, so observers see no links and no
     * message.
     */
    fun loadShareLinks(hostId: String) {
        userService.getShareLinkList(hostId)?.subscribe(object : HttpObserver<HttpResult<List<ShareLinkEntity>>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(shareLinks = emptyList())
            }

            override fun onSuccess(result: HttpResult<List<ShareLinkEntity>>) {
                uiState.value = UiState(shareLinks = result?.data)
            }
        })
    }

    /**
     * Sends only the link's x and y for the current channel. Both outcomes are ignored.
     */
    fun moveLink(link: ShareLinkEntity) {
        triviaService.moveShareLink(
            hashMapOf(
                "x" to link.x,
                "y" to link.y,
                "channel_id" to channelId,
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {

            }

            override fun onSuccess(result: HttpResult<Any>) {

            }
        })
    }


    /**
     * Fire-and-forget: neither outcome emits anything.
     */
    fun logLinkClick(logParam: ShareLinkLogEntity) {
        triviaService.logShareLinkClick(logParam)?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(message: String) {

            }

            override fun onSuccess(result: HttpResult<Any>) {

            }
        })
    }

    /**
     * Calls notifyTiebreakerReady for the current channel. Only failure emits, and the
     * TriviaEntity returned on success is not used.
     */
    fun loadTrivia() {
        triviaService.notifyTiebreakerReady(
            hashMapOf(
                "channel_id" to channelId
            )
        )?.subscribe(object : HttpObserver<HttpResult<TriviaEntity>>() {
            override fun onFail(message: String) {
                uiState.value = UiState(errorMessage = message)
            }

            override fun onSuccess(result: HttpResult<TriviaEntity>) {

            }
        })

    }
}
