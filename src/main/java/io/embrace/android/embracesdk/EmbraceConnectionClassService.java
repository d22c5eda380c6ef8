package io.embrace.android.embracesdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

import java9.util.stream.StreamSupport;

import com.google.common.base.Preconditions;

/**
 * Bandwidth estimation service which estimates the current Internet connection speed, based on the time taken by
 * HTTP calls.
 * <p>
 * <p>The service averages the bandwidth readings over a number of samples to smoothen out any momentary spikes.
 */
final class EmbraceConnectionClassService implements ConnectionClassService, MemoryCleanerListener {

  /**
   * The minimum number of samples to record before we broadcast a bandwidth state change.
   */
  private static final int MINIMUM_SAMPLES_CONNECTION_CHANGE = 5;

  /**
   * The number of samples after which a first bandwidth state is broadcast while the quality is still unknown.
   */
  private static final int MINIMUM_SAMPLES_THRESHOLD = 2;

  /**
   * Default poor bandwidth value in kilobits/second.
   */
  private static final int POOR_BANDWIDTH = 150;

  /**
   * Default moderate bandwidth value in kilobits/second.
   */
  private static final int MODERATE_BANDWIDTH = 550;

  /**
   * Default good bandwidth value in kilobits/second.
   */
  private static final int GOOD_BANDWIDTH = 2000;

  /**
   * The minimum bandwidth measurement
   */
  private static final int MINIMUM_BANDWIDTH = 10;

  /**
   * The minimum content length which we will take bandwidth samples for.
   */
  private static final long MINIMUM_CONTENT_LENGTH = 5000L;

  /**
   * Written under lock in logBandwidth; volatile lets addListener read the latest quality and
   * bandwidth without taking the lock.
   */
  private volatile ConnectionQuality connectionQuality = ConnectionQuality.UNKNOWN;
  private volatile int currentBandwidthSampling = 0;
  private volatile int numberOfSamples = 0;
  /**
   * Guards the running average, the sample count, the quality and qualityIntervals together.
   */
  private final Object lock = new Object();

  private final Set<ConnectionQualityListener> listeners = new CopyOnWriteArraySet<>();
  /**
   * Maps the time in epoch milliseconds of each quality change to the quality and bandwidth in
   * force from then on. It is ordered so that a time range can be sliced.
   */
  private final NavigableMap<Long, ConnectionStat> qualityIntervals = new TreeMap<>();

  EmbraceConnectionClassService(MemoryCleanerService memoryCleanerService) {
    Preconditions.checkNotNull(memoryCleanerService).addListener(this);
  }

  /**
   * Adds a ConnectionQualityListener which is notified at once with the current {@link io.embrace.android.embracesdk.ConnectionQuality}, and again whenever it changes.
   */
  @Override
  public void addListener(ConnectionQualityListener listener) {
    listeners.add(listener);
    try {
      listener.onConnectionQualityChange(connectionQuality, connectionQuality, currentBandwidthSampling);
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

  /**
   * Called by ConnectionQualityNotifier once for each listener during a broadcast.
   */
  public static void notifyQualityChange(ConnectionQuality previousQuality, ConnectionQuality currentQuality, int bandwidth, ConnectionQualityListener stateChangeListener) {
    notifyListenerSafely(previousQuality, currentQuality, bandwidth, stateChangeListener);
  }

  /**
   * A listener that throws is logged and skipped, so the remaining listeners are still notified.
   */
  private static void notifyListenerSafely(final ConnectionQuality previousQuality, final ConnectionQuality currentQuality, int bandwidth, ConnectionQualityListener listener) {
    try {
      listener.onConnectionQualityChange(previousQuality, currentQuality, bandwidth);
    } catch (Exception ex) {
      EmbraceLogger.logDebug("Failed to notify ConnectionQualityListener", ex);
    }
  }

  @Override
  public void cleanCollections() {
    // Only the recorded quality intervals are dropped; registered listeners are kept.
    synchronized (lock) {
      qualityIntervals.clear();
    }
  }

  /**
   * Returns the interval already in force at start, if any, then each change that begins in the
   * range. Each interval ends at the next recorded change, or at end for the latest one.
   */
  @Override
  public List<ConnectionQualityInterval> getQualityIntervals(long start, long end) {
    synchronized (lock) {
      List<ConnectionQualityInterval> stats = new ArrayList<>();

      // The entry at or before start is the quality already in effect when the range opens.
      Map.Entry<Long, ConnectionStat> floorEntry = qualityIntervals.floorEntry(start);
      if(floorEntry != null) {
        Long floorKey = qualityIntervals.higherKey(start);
        ConnectionStat connectionStat = floorEntry.getValue();
        ConnectionQualityInterval stat = new ConnectionQualityInterval(
            floorEntry.getKey(),
            floorKey != null ? floorKey : end,
            connectionStat.connectionQuality,
            connectionStat.bandwidth);
        stats.add(stat);
      }

      // subMap excludes both start, already covered by the floor entry, and end.
      Map<Long, ConnectionStat> quality = qualityIntervals.subMap(start, false, end, false);
      for (Map.Entry<Long, ConnectionStat> entry : quality.entrySet()) {
        long entryStart = entry.getKey();
        Long higherKey = qualityIntervals.higherKey(entryStart);
        ConnectionStat connectionStat = entry.getValue();
        ConnectionQualityInterval stat = new ConnectionQualityInterval(
            entryStart,
            higherKey != null ? higherKey : end,
            connectionStat.connectionQuality,
            connectionStat.bandwidth);
        stats.add(stat);
      }
      return stats;
    }
  }

  @Override
  public void logBandwidth(long bytes, long operationLength) {
    //Ignore the call if the content length is < MINIMUM_CONTENT_LENGTH or the duration is not positive.
    if (bytes < MINIMUM_CONTENT_LENGTH || operationLength <= 0) {
      return;
    }

    // Calculates bytes per millisecond.
    final double size = bytes * 1.0 / operationLength;
    // Bytes per millisecond times 8 gives kilobits per second. For example, 10,000 bytes in 40 ms
    // is 250 bytes/ms, or 2,000 kbit/s.
    final double bandwidthInKBitsPerSecond = size * 8.0;

    //If the bandwidth is below the minimum, don't include it in the sample.
    if (bandwidthInKBitsPerSecond < MINIMUM_BANDWIDTH) {
      return;
    }

    synchronized (lock) {
      // Incremental mean over the current window. For example, an average of 100 over 2 samples
      // plus a new 400 gives (100*2+400)/3 = 200. The int cast truncates the result.
      currentBandwidthSampling = (int) ((currentBandwidthSampling * numberOfSamples + bandwidthInKBitsPerSecond)
          / (++numberOfSamples));

      // While quality is still UNKNOWN, classify after 2 samples instead of 5. This early check
      // does not reset the window.
      boolean fastBandwidth = connectionQuality == ConnectionQuality.UNKNOWN && numberOfSamples == MINIMUM_SAMPLES_THRESHOLD;
      if (numberOfSamples == MINIMUM_SAMPLES_CONNECTION_CHANGE || fastBandwidth) {
        ConnectionQuality previousQuality = connectionQuality;
        // Holds the average just computed, saved before the reset below zeroes it.
        int previousBandwidth = currentBandwidthSampling;
        // Thresholds are below 150 for POOR, below 550 for MODERATE, below 2000 for GOOD, and
        // EXCELLENT otherwise.
        if (currentBandwidthSampling <= 0) {
          connectionQuality = ConnectionQuality.UNKNOWN;
        } else if (currentBandwidthSampling < POOR_BANDWIDTH) {
          connectionQuality = ConnectionQuality.POOR;
        } else if (currentBandwidthSampling < MODERATE_BANDWIDTH) {
          connectionQuality = ConnectionQuality.MODERATE;
        } else if (currentBandwidthSampling < GOOD_BANDWIDTH) {
          connectionQuality = ConnectionQuality.GOOD;
        } else {
          connectionQuality = ConnectionQuality.EXCELLENT;
        }
        // Every 5th sample closes the window, so each classification uses a fresh average rather
        // than the whole history.
        if (numberOfSamples == MINIMUM_SAMPLES_CONNECTION_CHANGE) {
          currentBandwidthSampling = 0;
          numberOfSamples = 0;
        }
        // The window has already been reset, so an unchanged quality still starts a new window,
        // and nothing is recorded or broadcast.
        if (connectionQuality == previousQuality) {
          return;
        }
        // Keyed by the current time, so two changes within one millisecond keep only the later
        // one.
        qualityIntervals.put(System.currentTimeMillis(), new ConnectionStat(connectionQuality, previousBandwidth));
        EmbraceLogger.logDebug("Connection quality change to " + connectionQuality);
        // Runs while holding lock, so listener callbacks execute inside it.
        notifyListeners(previousQuality, connectionQuality, previousBandwidth);
      }
    }
  }

  /**
   * CopyOnWriteArraySet lets listeners be added or removed while this walk is in progress.
   */
  private void notifyListeners(ConnectionQuality previousQuality, ConnectionQuality currentQuality, int bandwidth) {
    StreamSupport.stream(listeners).forEach(new ConnectionQualityNotifier(previousQuality, currentQuality, bandwidth));
  }

  /**
   * Quality and bandwidth recorded at one change point.
   */
  private class ConnectionStat {

    private final ConnectionQuality connectionQuality;
    private final int bandwidth;

    private ConnectionStat(ConnectionQuality connectionQuality, int bandwidth) {
      this.connectionQuality = connectionQuality;
      this.bandwidth = bandwidth;
    }
  }
}
