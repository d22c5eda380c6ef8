/*
 * Holds the details of one live broadcast as an immutable value. Every property is non-null and
 * has no default, so each must be supplied when it is built. Counts, amounts and times are split
 * between numeric and String types, so the String ones need converting before any arithmetic. Only
 * scheduled_time is a Long.
 */
package net.prilevel.app.entry

/**
 * The data class supplies equals, hashCode and copy over all forty-one properties.
 */
data class EditLiveDetailEntity(
    val audience_count: Int,
    val cate_img: String,
    val category_id: String,
    val channel_id: String,
    val cover_image: String,
    val cpf_account: String,
    val description: String,
    val diamonds: String,
    val duration: Int,
    val estimated_duration: String,
    val id: String,
    val is_charge: Int,
    val landscape: String,
    val like_count: String,
    val live_end_time: Int,
    val live_highest_audience: String,
    val live_start_time: Int,
    val live_type: Int,
    val paid_user_count: Int,
    val participants_estimate: Int,
    val payee_name: String,
    val payment_method: Int,
    val post_status: String,
    val prioritization: String,
    val receiving_account: String,
    val replay_highest_audience: String,
    val revenue_estimate: String,
    val rtmp: String,
    val schedule: String,
    val scheduled_time: Long,
    val short_id: Int,
    val ticket_price: String,
    val ticket_product_id: String,
    val ticket_purchased: Int,
    val title: String,
    val total_joined_times: String,
    val total_viewer: String,
    val type: Int,
    val user_id: String,
    val video_url: String,
    val visible: Int
)
