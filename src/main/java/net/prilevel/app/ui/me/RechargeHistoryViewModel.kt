package net.prilevel.app.ui.me

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api2.WalletApi
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.RechargeHistoryEntity
import net.prilevel.app.entry.RechargeHistoryListEntity

class RechargeHistoryViewModel : ViewModel() {
    inner class RechargeHistoryState(
            loading: Boolean = false,
            error: String? = null,
            val list: List<RechargeHistoryEntity>? = null,
            val isAppend: Boolean = false
    )

    private val apiService: WalletApi by lazy { WalletApi() }
    /**
     * This is the paging cursor. An empty value asks for the first page.
     */
    private var sinceId = ""
    val state = MutableLiveData<RechargeHistoryState>(RechargeHistoryState())
    fun loadRecharges(isAppend: Boolean) {
        // A refresh drops the cursor, so the next request starts over from the first page.
        if (!isAppend) {
            sinceId = ""
        } else if (sinceId.isEmpty()) {
            // The last page has come: nothing is loaded, and this state stops the indicators.
            return state.setValue(RechargeHistoryState())
        }

        val p: HashMap<String, String> = HashMap()
        p["since_id"] = sinceId
        apiService.getRechargeHistory(p)
                ?.subscribe(object : net.prilevel.app.base.HttpObserver<HttpResult<RechargeHistoryListEntity>?>() {
                    override fun onSuccess(listHttpResult: HttpResult<RechargeHistoryListEntity>?) {
                        // The server's next cursor is kept. If it is missing, this was the last
                        // page, and the next load-more loads nothing.
                        sinceId = listHttpResult?.data?.since_id ?: ""
                        // The isAppend flag is passed along so the fragment knows whether to add
                        // or replace rows.
                        state.setValue(RechargeHistoryState(
                                loading = false,
                                list = listHttpResult?.data?.list,
                                isAppend = isAppend
                        ))
                    }

                    override fun onFail(message: String?) {
                        // This state has no list, so the fragment's history observer leaves the
                        // rows as they are and only stops the indicators.
                        state.setValue(RechargeHistoryState(
                                loading = false,
                                error = message
                        ))
                    }
                })
    }
}
