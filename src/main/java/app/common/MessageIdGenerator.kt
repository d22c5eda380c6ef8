package app.common

import android.os.SystemClock
import net.prilevel.app.R
import net.prilevel.app.app.App
import org.apache.commons.net.ntp.NTPUDPClient
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.Executors

/**
 * The server's clock, read for message ids, request signatures and the live room's countdowns.
 * It syncs with a time server (NTP), to the millisecond, and then runs on the device's
 * elapsed-time clock, which changes to the device's time don't move.
 * Until a sync succeeds it gives the device's time and tries again on use, at most once a minute.
 */
object MessageIdGenerator {
    private const val RETRY_MILLIS = 60_000L

    private val executor = Executors.newSingleThreadExecutor { Thread(it, "server-clock").apply { isDaemon = true } }

    @Volatile
    private var synced = false

    @Volatile
    private var syncNeeded = false

    @Volatile
    private var syncing = false

    @Volatile
    private var lastAttempt = -RETRY_MILLIS

    /** The server's time at the last sync, and the elapsed-time clock and the device's time then. */
    @Volatile
    private var syncedNtp = 0L

    @Volatile
    private var syncedElapsed = 0L

    @Volatile
    private var syncedTime = 0L

    private var lastId = 0L

    fun now(): Long {
        if (syncNeeded || (!synced && SystemClock.elapsedRealtime() - lastAttempt >= RETRY_MILLIS)) {
            syncInBackground()
        }
        return if (synced) syncedNtp + SystemClock.elapsedRealtime() - syncedElapsed else System.currentTimeMillis()
    }

    fun currentTime(): Long = now()

    fun currentTimeMillis(): Long = now()

    /** The server time in milliseconds, raised where needed so that no id is given twice. */
    @Synchronized
    fun nextId(): Long {
        lastId = maxOf(now(), lastId + 1)
        return lastId
    }

    /** true asks for a new sync on next use, e.g. after the device's time or time zone changed. */
    fun setSyncNeeded(needed: Boolean) {
        syncNeeded = needed
    }

    fun isSynced(): Boolean = synced

    fun getSyncedNtp(): Long = syncedNtp

    fun getSyncedTime(): Long = syncedTime

    /**
     * Asks the time server (NTP) for its time and returns whether it answered; the round trip is
     * allowed for as NTP does.
     */
    fun sync(): Boolean {
        lastAttempt = SystemClock.elapsedRealtime()
        val client = NTPUDPClient()
        return try {
            client.setDefaultTimeout(10_000)
            val server = timeServer().split(":")
            val time = client.getTime(InetAddress.getByName(server[0]), server.getOrNull(1)?.toInt() ?: NTPUDPClient.DEFAULT_PORT)
            time.computeDetails()
            syncedNtp = time.returnTime + (time.offset ?: return false)
            syncedElapsed = SystemClock.elapsedRealtime()
            syncedTime = System.currentTimeMillis()
            synced = true
            syncNeeded = false
            true
        } catch (e: IOException) {
            false
        } finally {
            client.close()
        }
    }

    /** The time server setting (host, or host:port): the system property prilevel.ntp.server, else ntp_server. */
    private fun timeServer(): String =
        System.getProperty("prilevel.ntp.server") ?: App.instance.getString(R.string.ntp_server)

    private fun syncInBackground() {
        if (syncing) return
        syncing = true
        syncNeeded = false
        executor.execute {
            try {
                sync()
            } finally {
                syncing = false
            }
        }
    }
}
