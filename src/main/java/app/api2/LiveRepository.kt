/*
 * Turns live-channel operations into LiveApi calls, each returned through the inherited
 * applySchedulers. createLive and updateLive copy the same set of fields from a
 * LiveCreatePreviewEntity into a map. They differ only in channel_id and in where category_id is
 * read from. getUploadUrl signs its request with RequestSigner, and uploadFile sends the entity's
 * file to a caller-supplied URL with file_type as the media type.
 */
package app.api2

import app.api.LiveApi
import app.common.RequestSigner
import app.common.TimeUtils
import network.ApiServiceFactory
import app.util.formatDuration
import io.reactivex.Observable
import java.util.HashMap
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.EditLiveDetailEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.LiveCategoryEntity
import net.prilevel.app.entry.LiveCreatePreviewEntity
import net.prilevel.app.entry.LiveEditResultEntity
import net.prilevel.app.entry.ResponseLiveTicket
import net.prilevel.app.entry.UploadUrlRequestEntity2
import net.prilevel.app.entry.UploadUrlResponseEntity
import okhttp3.MediaType
import okhttp3.RequestBody

class LiveRepository : NetworkHelper() {
    /**
     * Created on first use and shared by every method.
     */
    private val liveService: LiveApi by lazy { ApiServiceFactory.create(LiveApi::class.java) }
    
    fun createLive(entity: LiveCreatePreviewEntity): Observable<HttpResult<BroadCastJoinEntity>> {
        // Unlike updateLive, no channel_id is sent here.
        val param = HashMap<String, Any>()
        param["cover_image"] = entity.cover_image
        param["video_url"] = entity.video_url
        param["channel_title"] = entity.channel_title
        param["description"] = entity.description
        param["time"] = entity.time
        param["diamond_ratio"] = entity.diamond_ratio
        // localCategory must be set before calling: the !! throws NullPointerException when it is
        // null, before any request is made.
        param["category_id"] = entity.localCategory!!.category_id
        param["visible"] = entity.visible
        param["is_charge"] = entity.is_charge
        param["ticket_product_id"] = entity.ticket_product_id
        param["participants_estimate"] = entity.participants_estimate
        param["revenue_estimate"] = entity.revenue_estimate
        // estimated_duration is passed through formatDuration rather than sent raw; updateLive
        // does the same, so both send it in one shape.
        param["estimated_duration"] = formatDuration(entity.estimated_duration)
        param["payment_method"] = entity.payment_method
        param["payee_name"] = entity.payee_name
        param["receiving_account"] = entity.receiving_account
        param["cpf_account"] = entity.cpf_account
        
        return applySchedulers(liveService.createLive(convertRequestBody(param)))
    }
    
    fun getLiveEditResult(channelId: String): Observable<HttpResult<LiveEditResultEntity>> {
        val param = hashMapOf("channel_id" to channelId)
        return applySchedulers(liveService.getLiveEditResult(convertRequestBody(param)))
    }
    
    fun updateLive(entity: LiveCreatePreviewEntity): Observable<HttpResult<LiveEditResultEntity>> {
        val param = HashMap<String, Any>()
        // channel_id is the one key that createLive does not send.
        param["channel_id"] = entity.channel_id
        param["cover_image"] = entity.cover_image
        param["video_url"] = entity.video_url
        param["channel_title"] = entity.channel_title
        param["description"] = entity.description
        param["time"] = entity.time
        param["diamond_ratio"] = entity.diamond_ratio
        // Reads category_id directly from the entity, whereas createLive takes it from
        // localCategory, so this call works without localCategory being set.
        param["category_id"] = entity.category_id
        param["visible"] = entity.visible
        param["is_charge"] = entity.is_charge
        param["ticket_product_id"] = entity.ticket_product_id
        param["participants_estimate"] = entity.participants_estimate
        param["revenue_estimate"] = entity.revenue_estimate
        param["estimated_duration"] = formatDuration(entity.estimated_duration)
        param["payment_method"] = entity.payment_method
        param["payee_name"] = entity.payee_name
        param["receiving_account"] = entity.receiving_account
        param["cpf_account"] = entity.cpf_account
        
        return applySchedulers(liveService.updateLive(convertRequestBody(param)))
    }
    
    fun getLiveCategories(): Observable<HttpResult<List<LiveCategoryEntity>>> {
        return applySchedulers(liveService.getLiveCategories())
    }
    
    fun getLiveDetail(channelId: String): Observable<HttpResult<EditLiveDetailEntity>> {
        val params = hashMapOf("channel_id" to channelId)
        return applySchedulers(liveService.getLiveDetail(convertRequestBody(params)))
    }
    
    fun getUploadUrl(entity: UploadUrlRequestEntity2): Observable<HttpResult<UploadUrlResponseEntity>> {
        val param = HashMap<String, String>()
        param["distinct"] = entity.distinct
        param["file_type"] = entity.file_type
        param["type"] = entity.type
        // The timestamp is taken at call time and goes into the map before signing, so it is part
        // of the signature input.
        val ts = TimeUtils.currentUnixSeconds().toString()
        param["ts"] = ts
        
        // Signing runs before sign is added, so the signature is computed from the map holding
        // distinct, file_type, type and ts; any field put in after this line is not part of that
        // input.
        val sign = RequestSigner.createSign(param, true)
        param["sign"] = sign
        
        return applySchedulers(liveService.getUploadUrl(convertRequestBody(param)))
    }
    
    fun getLiveTickets(): Observable<HttpResult<ResponseLiveTicket>> {
        return applySchedulers(liveService.getLiveTickets())
    }
    
    fun editLiveState(entity: LiveEditResultEntity): Observable<HttpResult<Any>> {
        // editType 2 maps to "edit"; any other value, for example 1 or 0, is sent as "delete".
        val params = hashMapOf(
            "channel_id" to entity.channel_id,
            "type" to if (entity.editType == 2) "edit" else "delete"
        )
        return applySchedulers(liveService.editLiveState(convertRequestBody(params)))
    }
    
    fun uploadFile(targetUrl: String, entity: UploadUrlRequestEntity2): Observable<HttpResult<String>> {
        // file_type serves as the media type of the body and entity.file as its content; targetUrl
        // is passed to the service as given.
        return applySchedulers(liveService.uploadFile(targetUrl, RequestBody.create(MediaType.parse(entity.file_type), entity.file)))
    }
}
