/*
 * Wraps each battle endpoint of BattleApi in a method that takes a caller-built parameter map,
 * hands it to the inherited convertRequestBody, and passes the service call through the inherited
 * applySchedulers before returning the Observable. No method adds, checks or renames keys, so the
 * map must already match what the endpoint expects.
 */
package app.api2

import app.api.BattleApi
import network.ApiServiceFactory
import io.reactivex.Observable
import java.util.HashMap
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.SendGiftResult
import net.prilevel.app.entry.paidbattle.BattleUserSocial

class BattleRepository : NetworkHelper() {
    /**
     * Created on first use and then reused by every method; Kotlin's default lazy initialization
     * is synchronized, so concurrent first calls share one instance.
     */
    private val battleService: BattleApi by lazy { ApiServiceFactory.create(BattleApi::class.java) }
    
    fun createBattle(param: HashMap<String, Any>): Observable<HttpResult<Any>> {
        return applySchedulers(battleService.createBattle(convertRequestBody(param)))
    }
    
    fun joinBattle(param: HashMap<String, Any>): Observable<HttpResult<Any>> {
        return applySchedulers(battleService.joinBattle(convertRequestBody(param)))
    }
    
    fun quitBattle(param: HashMap<String, Any>): Observable<HttpResult<Any>> {
        return applySchedulers(battleService.quitBattle(convertRequestBody(param)))
    }
    
    fun getBattleMembers(param: HashMap<String, Any>): Observable<HttpResult<List<BattleUserSocial>>> {
        return applySchedulers(battleService.getBattleMembers(convertRequestBody(param)))
    }
    
    fun endBattle(param: HashMap<String, Any>): Observable<HttpResult<Any>> {
        return applySchedulers(battleService.endBattle(convertRequestBody(param)))
    }
    
    fun cancelBattle(param: HashMap<String, Any>): Observable<HttpResult<Any>> {
        return applySchedulers(battleService.cancelBattle(convertRequestBody(param)))
    }
    
    fun sendBattleGift(param: HashMap<String, Any>): Observable<HttpResult<SendGiftResult>> {
        return applySchedulers(battleService.sendBattleGift(convertRequestBody(param)))
    }
}
