/*
 * Holds the form state for creating or editing a live channel, plus preview-only local fields;
 * building an instance reads the current user session to fill in the host name and avatar.
 */
package net.prilevel.app.entry

import app.common.UserSession
import java.io.Serializable
import net.prilevel.app.app.App

class LiveCreatePreviewEntity : Serializable {
    var channel_title = ""
    var description = ""
    var cover_image = ""
    var video_url = ""
    var visible = 1
    var category_id = ""
    var ticket_product_id = ""
    var is_charge = 0
    var participants_estimate = 10
    var estimated_duration: Long = 0
    var revenue_estimate = ""

    var time: Long = 0 // 创建直播时用到的时长，编辑时无用，http请求无需传

    //预览参数
    var hostName: String?
    var hostAvatar: String?
    var localCover: String? = null
    var localCateImg: String? = null

    var payment_method = 1
    var cpf_account = ""
    var payee_name = ""
    var receiving_account = ""

    //预览用的，无需传，http请求无需传
    var localVideo: String? = null
    /**
     * Since the class is Serializable, a non-null localCategory can only be serialized if its type
     * is Serializable too.
     */
    var localCategory: LiveCategoryEntity? = null
    //编辑才用这个，创建传空
    var channel_id = ""

    var diamond_ratio = 0  //钻石抽成比例

    var selectedPrice = ""

    /**
     * Runs on every construction, so the host reflects the session at that moment; first name "A"
     * and last name "B" give "A B".
     */
    init {
        val userInfo = UserSession.getUserInfo(App.instance)
        hostName = userInfo.first_name + " " + userInfo.last_name
        hostAvatar = userInfo.avatar_small
    }
}
