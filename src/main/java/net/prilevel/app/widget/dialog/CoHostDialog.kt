package net.prilevel.app.widget.dialog

/**
 * These are private to this file, so only code here can use these keys.
 */
private const val showCoHostBzzKey = "coHostBzz"
private const val liveEntityKey = "entityKey"
private const val asHost = "asHost"
