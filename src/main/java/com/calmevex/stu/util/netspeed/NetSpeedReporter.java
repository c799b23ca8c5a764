package com.calmevex.stu.util.netspeed;

import android.net.TrafficStats;
import android.os.SystemClock;

import com.calmevex.stu.util.LogReporter;

import org.json.JSONObject;

/**
 * Measures how fast the device is receiving data and reports it with the network type, as a
 * status log. report() blocks for the one-second sample, so it runs off the main thread.
 */
public class NetSpeedReporter {

    private static final long SAMPLE_MILLIS = 1000;
    /** LogReporter's status-log type. */
    private static final int STATUS_LOG = 7;

    private static final NetSpeedReporter instance = new NetSpeedReporter();

    public static NetSpeedReporter getInstance() {
        return instance;
    }

    public void report(int netType) {
        long startBytes = TrafficStats.getTotalRxBytes();
        long startTime = SystemClock.elapsedRealtime();
        SystemClock.sleep(SAMPLE_MILLIS);
        long bytes = TrafficStats.getTotalRxBytes() - startBytes;
        long millis = Math.max(1, SystemClock.elapsedRealtime() - startTime);
        try {
            JSONObject params = new JSONObject();
            params.put("netType", netType);
            // TrafficStats answers UNSUPPORTED (-1) where the device keeps no counters.
            params.put("netSpeedKBps", startBytes == TrafficStats.UNSUPPORTED ? -1 : bytes * 1000 / millis / 1024);
            LogReporter.reportWithType(0, params, STATUS_LOG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
