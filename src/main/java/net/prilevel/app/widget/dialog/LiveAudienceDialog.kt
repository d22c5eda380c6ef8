package net.prilevel.app.widget.dialog

/**
 * File-private, so no other file can use this key.
 */
private const val liveEntityKey = "entityKey"
