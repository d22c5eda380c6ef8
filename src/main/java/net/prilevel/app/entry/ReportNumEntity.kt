/*
 * Report count with content and avatar; every field has a default value.
 */
package net.prilevel.app.entry

data class ReportNumEntity(
    val report_num : Int = 0,
    val content : String = "",
    val avatar : String = ""
)
