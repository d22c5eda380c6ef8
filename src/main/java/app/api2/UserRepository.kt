/*
 * Wraps user-related calls: getSearchKeywords and syncOneSignalId go to UserApi, while searchUsers
 * goes to SearchApi, each returned through the inherited applySchedulers.
 */
package app.api2

import app.api.SearchApi
import app.api.UserApi
import network.ApiServiceFactory
import io.reactivex.Observable
import java.util.ArrayList
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.BaseDataPager
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.user.BaseUserInfo

class UserRepository : NetworkHelper() {
    private val userService: UserApi by lazy { ApiServiceFactory.create(UserApi::class.java) }
    /**
     * A second service, created lazily and separately, used only by searchUsers.
     */
    private val searchServices: SearchApi by lazy { ApiServiceFactory.create(SearchApi::class.java) }
    
    fun getSearchKeywords(): Observable<HttpResult<ArrayList<String>>> {
        return applySchedulers(userService.getSearchKeywords())
    }
    
    fun searchUsers(keyword: String, needRole: Int): Observable<HttpResult<BaseDataPager<BaseUserInfo>>> {
        // The keyword is sent as query and needRole as need_role, both as given, without trimming
        // or checks.
        val searchKeyWordParam = hashMapOf(
            "query" to keyword,
            "need_role" to needRole
        )
        return applySchedulers(searchServices.searchBaseUsers(convertRequestBody(searchKeyWordParam)))
    }
    
    fun syncOneSignalId(oneSignalId: String): Observable<HttpResult<Any>> {
        // The ID is sent under the single key onesignal_id.
        val param = hashMapOf("onesignal_id" to oneSignalId)
        return applySchedulers(userService.syncOneSignalId(convertRequestBody(param)))
    }
}
