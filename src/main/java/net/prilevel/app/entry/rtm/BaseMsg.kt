/*
 * Wraps a ChatMsg with an op code; client_message_id defaults to the creation time in
 * milliseconds.
 */
package net.prilevel.app.entry.rtm

data class BaseMsg(
    val op: Int,
    val body: ChatMsg,
    val ver: Int = 100,
    val client_message_id: Long = System.currentTimeMillis()
  )
