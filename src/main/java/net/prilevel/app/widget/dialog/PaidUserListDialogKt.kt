package net.prilevel.app.widget.dialog

/**
 * Bundle key under which the channel id is passed.
 */
private const val channelIdKey = "channel_id"
