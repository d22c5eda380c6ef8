/*
 * Tracks mobile signal strength while the app is in the foreground and merges it with the
 * bandwidth-based connection quality into one quality stream for its own listeners. The telephony
 * manager calls onSignalStrengthsChanged, which stores a sample only when the last one is at least
 * 10 seconds old and maps the signal level 0 to 4 to a quality; that estimate is broadcast only
 * while estimatedQuality is true. Updates from the connection class service arrive through
 * onConnectionQualityChange: a known quality is forwarded and turns estimation off, while UNKNOWN
 * turns it back on and falls back to the signal estimate. Foreground, background, config changes
 * and close start or stop the telephony registration, guarded by signalStrengthListening.
 */
package io.embrace.android.embracesdk;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArraySet;

import java9.util.stream.StreamSupport;

import com.google.common.base.Preconditions;

final class EmbraceSignalQualityService extends PhoneStateListener implements SignalQualityService,
        ConnectionQualityListener, MemoryCleanerListener {

    /**
     * 10 seconds
     */
    private static final long MIN_TIME_BETWEEN_SAMPLES = 10 * 1000;

    @NonNull
    private final Set<ConnectionQualityListener> listeners = new CopyOnWriteArraySet<>();
    @NonNull
    private final SignalStrengthUtils signalStrengthUtils;
    private final TelephonyManager telephonyManager;
    private final ConfigService configService;
    /**
     * Last level from SignalStrengthUtils.getLevel; getEstimatedConnectionQuality maps 1 to 4 onto
     * POOR through EXCELLENT and 0 or any other value onto UNKNOWN.
     */
    private volatile int signalLevel = 0;
    private volatile ConnectionQuality lastQuality = ConnectionQuality.UNKNOWN;
    /**
     * True until a known quality arrives from the connection class service, and again after it
     * reports UNKNOWN; while true, signal changes drive the broadcast quality.
     */
    private volatile boolean estimatedQuality = true;
    /**
     * Bandwidth from the latest connection class update, replayed to new listeners by addListener.
     */
    private volatile int lastBandwidth = 0;
    /**
     * Set only after listen returns without throwing, so register and deregister never repeat the
     * same listen call.
     */
    private volatile boolean signalStrengthListening = false;

    /**
     * Samples keyed by capture time in milliseconds, kept sorted so getSignalMeasurements can take
     * a time range with subMap.
     */
    private final NavigableMap<Long, SignalStrength> signalStrength = new ConcurrentSkipListMap<>();

    EmbraceSignalQualityService(@NonNull Context context,
                                @NonNull ConfigService configService,
                                @NonNull ActivityService activityService,
                                @NonNull ConnectionClassService connectionClassService,
                                @NonNull MemoryCleanerService memoryCleanerService) {
        Preconditions.checkNotNull(context, "context must not be null");
        // getSystemService can return null, which is why every use of telephonyManager checks for
        // it first.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.configService = Preconditions.checkNotNull(configService, "configService must not be null");
        Preconditions.checkNotNull(connectionClassService, "connectionClassService must not be null");
        this.signalStrengthUtils = new SignalStrengthUtils(context);
        configService.addListener(this);
        activityService.addListener(this);
        // With EmbraceConnectionClassService, addListener calls onConnectionQualityChange at once
        // with its current quality, so lastQuality, estimatedQuality and lastBandwidth are set
        // during construction.
        connectionClassService.addListener(this);
        Preconditions.checkNotNull(memoryCleanerService).addListener(this);
    }

    /**
     * Register this phone state listener with the telephony manager so that it will be notified when
     * the signal strength changes when in the foreground.
     */
    private void registerPhoneStateListener() {
        // Listening also requires the signal strength flag in the current config; the flag check
        // stops a second listen call while already registered.
        if (telephonyManager != null && configService.getConfig().getSignalStrengthEnabled()
                && !(signalStrengthListening)) {
            try {
                telephonyManager.listen(this, LISTEN_SIGNAL_STRENGTHS);
                signalStrengthListening = true;
            } catch (Exception ex) {
                EmbraceLogger.logDebug("Failed to register signal strength listener", ex);
            }
        }
    }

    /**
     * Deregister this phone state listener from the telephony manager so that it will no longer be
     * notified of signal strength changes when in the background.
     */
    private void deregisterPhoneStateListener() {
        if (telephonyManager != null && signalStrengthListening) {
            try {
                this.telephonyManager.listen(this, LISTEN_NONE);
                signalStrengthListening = false;
            } catch (Exception ex) {
                EmbraceLogger.logDebug("Failed to deregister signal strength listener", ex);
            }
        }
    }

    @NonNull
    @Override
    public ConnectionQuality getEstimatedConnectionQuality() {
        switch (signalLevel) {
            case 0:
                return ConnectionQuality.UNKNOWN;
            case 1:
                return ConnectionQuality.POOR;
            case 2:
                return ConnectionQuality.MODERATE;
            case 3:
                return ConnectionQuality.GOOD;
            case 4:
                return ConnectionQuality.EXCELLENT;
            default:
                return ConnectionQuality.UNKNOWN;
        }
    }

    /**
     * Adds a ConnectionQualityListener which is notified at once with the current {@link io.embrace.android.embracesdk.ConnectionQuality}, and again whenever it changes.
     */
    @Override
    public void addListener(ConnectionQualityListener listener) {
        listeners.add(listener);
        try {
            listener.onConnectionQualityChange(lastQuality, lastQuality, lastBandwidth);
        } catch (Exception ex) {
            EmbraceLogger.logDebug("Failed to notify ConnectionQualityListener", ex);
        }
    }

    /**
     * Removes a ConnectionQualityListener.
     */
    @Override
    public void removeListener(ConnectionQualityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSignalStrengthsChanged(android.telephony.SignalStrength signalStrength) {
        long now = System.currentTimeMillis();
        Map.Entry<Long, SignalStrength> lastSample = this.signalStrength.lastEntry();
        // Example: with the last sample at 0 ms, a callback at 9,999 ms stores nothing and one at
        // 10,000 ms is stored; the level below is refreshed on every callback either way.
        if (lastSample == null
                || (now - lastSample.getKey() >= MIN_TIME_BETWEEN_SAMPLES)) {
            SignalStrength embraceSignal = SignalStrength.of(signalStrength);
            this.signalStrength.put(now, embraceSignal);
        }
        signalLevel = signalStrengthUtils.getLevel(signalStrength);
        // A level of 0 is never broadcast, and nothing is broadcast from here once a known
        // bandwidth quality has turned estimation off.
        if (estimatedQuality && signalLevel != 0) {
            ConnectionQuality newQuality = getEstimatedConnectionQuality();
            if (!newQuality.equals(lastQuality)) {
                // Signal-based estimates are always sent with a bandwidth of 0, and lastQuality is
                // updated only after listeners have been told.
                notifyListeners(lastQuality, newQuality, 0);
                lastQuality = newQuality;
            }
        }
    }

    @NonNull
    @Override
    public List<SignalStrength> getSignalMeasurements(long startTime, long endTime) {
        // subMap includes startTime and excludes endTime; the result is copied into a new list, so
        // later samples do not show up in it.
        return new ArrayList<>(signalStrength.subMap(startTime, endTime).values());
    }

    @Override
    public void onForeground(boolean coldStart, long startupDuration) {
        EmbraceLogger.logDebug("Resuming signal strength collection as app in foreground");
        registerPhoneStateListener();
    }

    @Override
    public void onBackground() {
        EmbraceLogger.logDebug("Pausing signal strength collection as app going to background");
        deregisterPhoneStateListener();
    }

    @Override
    public void onConfigChange(Config oldConfig, Config newConfig) {
        // Only a change in the flag between the two configs starts or stops listening; an
        // unchanged flag leaves the registration as it is.
        if (!oldConfig.getSignalStrengthEnabled().equals(newConfig.getSignalStrengthEnabled())) {
            if (newConfig.getSignalStrengthEnabled()) {
                registerPhoneStateListener();
                EmbraceLogger.logDebug("Starting signal strength listener as config was changed");
            } else {
                deregisterPhoneStateListener();
                EmbraceLogger.logDebug("Stopping signal strength listener as config was changed");
            }
        }
    }

    @Override
    public void cleanCollections() {
        // Drops stored samples only; listeners, the current signal level and lastQuality stay as
        // they are.
        signalStrength.clear();
    }

    @Override
    public void onConnectionQualityChange(ConnectionQuality previousQuality, ConnectionQuality currentQuality, int bandwidth) {
        // Example: GOOD from the connection class turns estimation off and is forwarded as is; a
        // later UNKNOWN turns it back on and forwards the signal estimate, such as MODERATE at
        // level 2, or nothing if the level is 0.
        if (currentQuality.equals(ConnectionQuality.UNKNOWN)) {
            ConnectionQuality newQuality = getEstimatedConnectionQuality();
            estimatedQuality = true;
            if (newQuality != ConnectionQuality.UNKNOWN) {
                notifyListeners(previousQuality, newQuality, bandwidth);
                lastQuality = newQuality;
            }
        } else {
            estimatedQuality = false;
            // Listeners receive the connection class's own previousQuality, which can differ from
            // lastQuality when a signal estimate was broadcast in between.
            notifyListeners(previousQuality, currentQuality, bandwidth);
            lastQuality = currentQuality;
        }
        lastBandwidth = bandwidth;
    }

    @Override
    public void close() {
        EmbraceLogger.logDebug("Stopping EmbraceSignalQualityService");
        deregisterPhoneStateListener();
    }

    /**
     * Static helper for a single listener; notifyListenerSafely logs any exception the listener
     * throws, so the caller's loop goes on.
     */
    public static void notifyQualityChange(ConnectionQuality previousQuality, ConnectionQuality currentQuality, int bandwidth, ConnectionQualityListener stateChangeListener) {
        notifyListenerSafely(previousQuality, currentQuality, bandwidth, stateChangeListener);
    }

    private static void notifyListenerSafely(final ConnectionQuality previousQuality, final ConnectionQuality currentQuality, int bandwidth, ConnectionQualityListener listener) {
        try {
            listener.onConnectionQualityChange(previousQuality, currentQuality, bandwidth);
        } catch (Exception ex) {
            EmbraceLogger.logDebug("Failed to notify ConnectionQualityListener", ex);
        }
    }

    private void notifyListeners(ConnectionQuality previousQuality, ConnectionQuality currentQuality, int bandwidth) {
        // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed during
        // the walk do not change who is notified.
        StreamSupport.stream(listeners).forEach(new SignalQualityNotifier(previousQuality, currentQuality, bandwidth));
    }
}
