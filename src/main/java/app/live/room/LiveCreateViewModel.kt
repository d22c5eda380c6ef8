/*
 * Backs a screen for creating or editing a live broadcast. The caller fills the shared `preview`
 * form, or `loadLive` fills it from an existing live, and the create, update, edit-check and
 * banking calls send it to `LiveRepository` or `ProfileApi`. Every outcome is posted to `state` as
 * a brand-new `LiveCreateState`, so each emission carries one result and every other field is at
 * its default. Cover upload takes two requests: one gets an upload URL, then one uploads the file
 * to it. `uploadCoverPath` first downloads a remote image and then runs that same upload. Picker
 * toggles go through `events`, so setting them does not replace the current `state`.
 */
package app.live.room

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api2.LiveRepository
import app.api2.ProfileApi
import callback.UploadCallback
import app.common.StringResources
import kotlinx.coroutines.launch
import net.prilevel.app.R
import net.prilevel.app.app.App
import net.prilevel.app.base.HttpObserver
import net.prilevel.app.entry.BankingInfoList
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.EditLiveDetailEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.LiveCategoryEntity
import net.prilevel.app.entry.LiveCreatePreviewEntity
import net.prilevel.app.entry.LiveEditResultEntity
import net.prilevel.app.entry.ResponseLiveTicket
import net.prilevel.app.entry.UploadUrlRequestEntity2
import net.prilevel.app.entry.UploadUrlResponseEntity
import net.prilevel.app.utils.ImageDownloader
import app.util.Loggable
import app.util.parseDurationSeconds
import java.io.File

class LiveCreateViewModel : ViewModel(), Loggable {

    /**
     * Created lazily on first use and then reused for every later request from this ViewModel.
     */
    private val repository by lazy { LiveRepository() }

    private val paymentRepository by lazy { ProfileApi() }

    /**
     * Holds the first entity given to `loadLive`; it is never overwritten after that, so
     * `reloadLive` always replays that first entity.
     */
    private var savedLive: BroadCastJoinEntity? = null
    /**
     * Cached detail for the loaded live; once it is non-null, `loadLive` fills the form from this
     * cache and sends no new request.
     */
    private var editDetail: EditLiveDetailEntity? = null

    /**
     * Mutable form object shared by every method. It is changed in place and sent as-is by
     * `createLive` and `startEditSubmit`.
     */
    val preview = LiveCreatePreviewEntity()
    /**
     * Each assignment replaces the whole state, so an emission with `message` set also has
     * `loading` false and no data fields.
     */
    val state = MutableLiveData<LiveCreateState>(LiveCreateState())
    val events = MutableLiveData<ToggleEvent>(ToggleEvent())

    fun uploadCover(
        file: File,
        isCover: Boolean = true,
    ) {
        state.value = LiveCreateState(loading = true)
        val entity = UploadUrlRequestEntity2(isCover, false, file)
        // The first request returns `pre_url` and `img_path` for this entity; the nested request
        // then uploads the same entity to `pre_url`.
        repository.getUploadUrl(entity)?.subscribe(object :
            HttpObserver<HttpResult<UploadUrlResponseEntity>>() {
            override fun onFail(e: String?) {
                state.value = LiveCreateState(message = e)
            }

            override fun onSuccess(t: HttpResult<UploadUrlResponseEntity>?) {
                if (t != null) {
                    repository.uploadFile(t.data.pre_url, entity)?.subscribe(object :
                        HttpObserver<HttpResult<String>>() {
                        override fun onFail(e: String?) {
                            state.value = LiveCreateState(message = e)
                        }

                        override fun onSuccess(response: HttpResult<String>?) {
                            // Pairs the local absolute path with the server-side `img_path`, so
                            // the UI can show the local file and submit the remote path.
                            val coverPath = CoverPath(file.absolutePath, t.data.img_path)
                            // A true `isCover` reports the result as `remoteCover` and false
                            // reports it as `localCover`; `uploadCoverPath` uses false.
                            if (isCover) {
                                state.value = LiveCreateState(remoteCover = coverPath)
                            } else {
                                state.value = LiveCreateState(localCover = coverPath)
                            }
                        }
                    })
                } else {
                    // A null result reuses the failure path with a null message, which ends the
                    // loading state without any text.
                    onFail(null)
                }
            }
        })
    }

    fun saveBankingInfo() {
        state.value = LiveCreateState(loading = true)
        // The four payment fields are read from `preview` at call time, so the form must be filled
        // before calling.
        paymentRepository.addBankingInfo(
            hashMapOf(
                "payment_method" to preview.payment_method,
                "payee_name" to preview.payee_name,
                "receiving_account" to preview.receiving_account,
                "cpf_account" to preview.cpf_account
            )
        )?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onFail(e: String?) {
                state.value = LiveCreateState(message = e)
            }

            override fun onSuccess(t: HttpResult<Any>?) {
                // Reports completion whatever the response body contains.
                state.value = LiveCreateState(completed = true)
            }
        })
    }

    fun notifyCompleted() {
        // Only posts `saving` to the observer; no request is made here.
        state.value = LiveCreateState(saving = true)
    }

    fun createLive() {
        state.value = LiveCreateState(loading = true)
        repository.createLive(preview)?.subscribe(object :
            HttpObserver<HttpResult<BroadCastJoinEntity>>() {
            override fun onFail(e: String?) {
                state.value = LiveCreateState(message = e)
            }

            override fun onSuccess(t: HttpResult<BroadCastJoinEntity>?) {
                // `liveEntity` is null when the response or its data is null, even though this is
                // the success path.
                state.value = LiveCreateState(liveEntity = t?.data)
            }
        })
    }

    fun startEditCheck() {
        state.value = LiveCreateState(loading = true)
        // Runs for the current `preview.channel_id`. The form's title and id are copied onto the
        // result so the observer gets them together.
        repository.getLiveEditResult(preview.channel_id)?.subscribe(object:HttpObserver<HttpResult<LiveEditResultEntity>>(){
            override fun onFail(e: String?) {
                state.value = LiveCreateState(message = e)
            }

            override fun onSuccess(t: HttpResult<LiveEditResultEntity>?) {
                // If `data` is null, nothing further is posted, so the last emission stays the
                // loading one.
                t?.data?.let {
                    it.title = preview.channel_title
                    it.channel_id = preview.channel_id
                    // The edit type comes from whether anyone has paid. For example,
                    // `paid_user_count` 2 gives type 3 on `editResultTwo`, and 0 gives type 1 on
                    // `editResultOne`.
                    if (it.paid_user_count > 0) {
                        it.editType = 3
                        state.value = LiveCreateState(editResultTwo = it)
                    } else {
                        it.editType = 1
                        state.value = LiveCreateState(editResultOne = it)
                    }
                }
            }
        })
    }

    fun startEditSubmit() {
        state.value = LiveCreateState(loading = true)
        // Uses the same paid and unpaid split as `startEditCheck`, but after an update, with types
        // 2 and 0 instead of 3 and 1.
        repository.updateLive(preview)?.subscribe(object:HttpObserver<HttpResult<LiveEditResultEntity>>(){
            override fun onFail(e: String?) {
                state.value = LiveCreateState(message = e)
            }

            override fun onSuccess(t: HttpResult<LiveEditResultEntity>?) {
                t?.data?.let {
                    it.channel_id = preview.channel_id
                    it.title = preview.channel_title
                    if (it.paid_user_count > 0) {
                        it.editType = 2
                        state.value = LiveCreateState(editResultTwo = it)
                    } else {
                        it.editType = 0
                        state.value = LiveCreateState(editResultOne = it)
                    }
                }
            }
        })
    }

    fun loadBankingInfo() {
        state.value = LiveCreateState(loading = true)
        paymentRepository.getBankingInfoList()?.subscribe(object :
            HttpObserver<HttpResult<BankingInfoList>>() {
            override fun onFail(e: String?) {
                state.value = LiveCreateState(message = e)
            }

            override fun onSuccess(t: HttpResult<BankingInfoList>?) {
                state.value = LiveCreateState(bankingInfo = t?.data)
            }
        })
    }

    fun loadCategories() {
        repository.getLiveCategories()?.subscribe(object :
            HttpObserver<HttpResult<List<LiveCategoryEntity>>>() {
            override fun onFail(e: String?) {
                state.value = LiveCreateState(message = e)
            }

            override fun onSuccess(t: HttpResult<List<LiveCategoryEntity>>?) {
                state.value = LiveCreateState(categoriesLoaded = true, categories = t?.data)
            }
        })
    }

    fun hasChannelId(): Boolean {
        // An empty `channel_id` means the form is for a new live; a non-empty one means it holds
        // an existing live being edited.
        return preview.channel_id.isNotEmpty()
    }

    fun loadTicket() {
        // Loading is shown only for a new live. For example, `channel_id` "" gives loading true,
        // and an existing id gives false.
        state.value = LiveCreateState(loading = !hasChannelId())
        repository.getLiveTickets()?.subscribe(object :
            HttpObserver<HttpResult<ResponseLiveTicket>>() {
            override fun onFail(e: String?) {
                state.value = LiveCreateState(message = e)
            }

            override fun onSuccess(t: HttpResult<ResponseLiveTicket>?) {
                // The success emission sets loading true together with the ticket, so it does not
                // end a loading indicator.
                state.value = LiveCreateState(loading = true, ticket = t?.data)
            }
        })
    }

    fun showReady() {
        state.value = LiveCreateState(toggled = true)
    }

    fun openCategoryPicker() {
        // Picker toggles use `events`, so setting them does not replace the current `state`.
        events.value = ToggleEvent(category = true)
    }

    fun openCoverPicker() {
        events.value = ToggleEvent(cover = true)
    }

    fun removeLive(entity: LiveEditResultEntity) {
        // The result is not observed, and neither success nor failure updates `state`.
        repository.editLiveState(entity)?.subscribe()
    }

    fun loadLive(liveEntity: BroadCastJoinEntity) {
        state.value = LiveCreateState(loading = true)
        // Only the first entity is kept for `reloadLive`; later calls update the form but not
        // `savedLive`.
        if (savedLive == null) {
            savedLive = liveEntity
        }
        // These basic fields come from the list entity first; `fillPreview` then overwrites them
        // with the fuller detail once it is available.
        preview.channel_id = liveEntity.channel_id
        preview.channel_title = liveEntity.title
        preview.description = liveEntity.description
        preview.time = liveEntity.scheduled_time
        preview.cover_image = liveEntity.cover_image
        preview.video_url = liveEntity.video_url
        preview.visible = liveEntity.visible
        preview.is_charge = liveEntity.is_charge
        // The detail is requested at most once per ViewModel unless the first response had null
        // data, which leaves the cache empty and allows a retry.
        if(editDetail == null) {
            repository.getLiveDetail(liveEntity.channel_id)?.subscribe(object :
                HttpObserver<HttpResult<EditLiveDetailEntity>>() {
                override fun onFail(e: String?) {
                    state.value = LiveCreateState(message = e)
                }

                override fun onSuccess(t: HttpResult<EditLiveDetailEntity>?) {
                    editDetail = t?.data
                    fillPreview(editDetail)
                }
            })
        } else {
            // 使用已保存的数据，不重复请求
            fillPreview(editDetail)
        }
    }

    // 刷新直播数据
    fun reloadLive() {
        savedLive?.let {
            loadLive(it)
        }
    }

    // 填充预览数据
    private fun fillPreview(entity: EditLiveDetailEntity?) {
        // A null entity leaves the fields set by `loadLive` unchanged, but `published` is still
        // posted below.
        entity?.let {
            preview.channel_id = it.channel_id
            preview.channel_title = it.title
            preview.description = it.description
            preview.time = it.scheduled_time
            preview.cover_image = it.cover_image
            preview.video_url = it.video_url
            preview.visible = it.visible
            preview.is_charge = it.is_charge
            // A null category becomes an empty string, so the form never holds a null category id.
            preview.category_id = it.category_id ?: ""
            preview.localCateImg = it.cate_img
            // The stored duration is converted by `parseDurationSeconds` before it goes into the
            // form.
            preview.estimated_duration = it.estimated_duration.parseDurationSeconds()
            preview.selectedPrice = it.ticket_price
            preview.ticket_product_id = it.ticket_product_id
            preview.payee_name = it.payee_name
            preview.receiving_account = it.receiving_account
            preview.cpf_account = it.cpf_account
            preview.participants_estimate = it.participants_estimate
        }
        state.value = LiveCreateState(published = true)
    }

    // 本地直播封面
    fun uploadCoverPath(filePath: String) {
        state.value = LiveCreateState(loading = true)
        // Runs in `viewModelScope`. A successful download goes through `uploadCover` with
        // `isCover` false, so the final result arrives as `localCover`.
        viewModelScope.launch {
            ImageDownloader.getInstance().downloadWithCallback(App.instance, filePath, object : UploadCallback {
                override fun onSuccess(file: File) {
                    uploadCover(file, false)
                }

                override fun onError(throwable: Throwable?) {
                    // A failed download posts a fixed localized message rather than the error's
                    // own text.
                    state.value = LiveCreateState(message = StringResources.getStringRes(R.string.live_create_cover_download_failed))
                }

                override fun onStart() {
                }

            })
        }
    }

    /**
     * Value pair used for both cover results: `path` is the local file and `url` is the server
     * image path.
     */
    inner class CoverPath(val path: String, val url: String)

    /**
     * One-shot UI request; only the flag that was set is non-null.
     */
    inner class ToggleEvent(val cover: Boolean? = null, val category: Boolean? = null)

    /**
     * `categoriesLoaded` has no `val`, so it is only a constructor parameter and is not readable
     * from the state; the categories list itself is exposed as `categories`.
     */
    inner class LiveCreateState(
        val loading: Boolean = false,
        categoriesLoaded: Boolean = false,
        val message: String? = null,
        val categories: List<LiveCategoryEntity>? = null,
        val ticket: ResponseLiveTicket? = null,
        val localCover: CoverPath? = null,
        val remoteCover: CoverPath? = null,
        val liveEntity: BroadCastJoinEntity? = null,
        val editResultOne: LiveEditResultEntity? = null,
        val editResultTwo: LiveEditResultEntity? = null,
        val completed: Boolean = false,
        val bankingInfo: BankingInfoList? = null,
        val saving: Boolean? = null,
        val toggled: Boolean? = null,
        val published: Boolean? = null,
    )
}
