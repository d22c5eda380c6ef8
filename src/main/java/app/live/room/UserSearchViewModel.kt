package app.live.room

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api2.UserRepository
import net.prilevel.app.base.HttpObserver
import net.prilevel.app.entry.BaseDataPager
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.user.BaseUserInfo

/**
 * @Description User search VM
 */
class UserSearchViewModel : ViewModel() {

    private val userService by lazy { UserRepository() }

    val state: MutableLiveData<UserSearchState> = MutableLiveData(UserSearchState())

    fun searchUsers(keyword: String, pageNum: Int = 0) {
        // Each search replaces the whole state; users from earlier pages are not kept here.
        state.value = UserSearchState(loading = true)
        userService.searchUsers(keyword, pageNum)?.subscribe(object : HttpObserver<HttpResult<BaseDataPager<BaseUserInfo>>>() {
            override fun onFail(s: String?) {
                state.value = UserSearchState(errorMessage = s)
            }

            override fun onSuccess(result: HttpResult<BaseDataPager<BaseUserInfo>>?) {
                // users is null when result or its data is null; errorMessage stays null in that
                // case, which tells it apart from a failure.
                state.value = UserSearchState(users = result?.data?.list)
            }
        })
    }

    /**
     * Search user state, including the error message of a failed search
     */
    inner class UserSearchState(val loading: Boolean = false, val errorMessage: String? = null, val users: List<BaseUserInfo>? = null)
}
