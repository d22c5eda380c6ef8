package app.common

import android.os.SystemClock
import net.prilevel.app.R
import net.prilevel.app.app.App
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The server's clock, read for message ids, request signatures and the live room's countdowns.
 * It syncs with the backend, taking the time from the Date header of a request to the base URL,
 * and then runs on the device's elapsed-time clock, which changes to the device's time don't move.
 * Until a sync succeeds it gives the device's time and tries again on use, at most once a minute.
 */
object MessageIdGenerator {
    private const val RETRY_MILLIS = 60_000L

    private val client by lazy { OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build() }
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
     * Asks the backend for its time and returns whether it answered; half the round trip is added
     * to the time it gave.
     */
    fun sync(): Boolean {
        val start = SystemClock.elapsedRealtime()
        lastAttempt = start
        return try {
            val request = Request.Builder().url(baseUrl()).head().build()
            client.newCall(request).execute().use { response ->
                val date = response.headers().getDate("Date") ?: return false
                val end = SystemClock.elapsedRealtime()
                syncedNtp = date.time + (end - start) / 2
                syncedElapsed = end
                syncedTime = System.currentTimeMillis()
                synced = true
                syncNeeded = false
                true
            }
        } catch (e: IOException) {
            false
        }
    }

    /** The backend's base URL setting: the system property prilevel.api.baseUrl, else api_base_url. */
    private fun baseUrl(): String =
        System.getProperty("prilevel.api.baseUrl") ?: App.instance.getString(R.string.api_base_url)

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
