package com.alnozo.placeengine.wifi;

import java.util.List;

/**
 * L2 magnitude and piecewise linear weight helpers for Wi-Fi signal levels.
 */
public final class WifiSignalMath {

    /**
     * L2 norm of signal vector: sqrt(sum(w_i^2)) where w_i = rss_i - (-91).
     *
     * @param list RSSI entries; weak signal (rss <= -91) is ignored.
     * @return 0 if list null/empty; otherwise sqrt of sum of squared weights.
     */
    public static float signalNorm(List<WifiType> list) {
        float sum = 0.0f;
        if (list == null || list.isEmpty()) {
            return 0.0f;
        }
        for (WifiType wt : list) {
            int rss = wt.level;
            if (rss > -91) {
                int w = rss - -91;
                sum += w * w;
            }
        }
        if (sum > 0.0f) {
            return (float) Math.sqrt(sum);
        }
        return sum;
    }

    /**
     * Weight from magnitude (piecewise linear in z): maps magnitude to [0.2, 0.45].
     */
    public static float scaleWeight(float z) {
        float out = 0.2f;
        if (z > 150.0f) {
            out = 0.45f;
        } else if (z > 50.0f) {
            out = 0.3f + (z - 50.0f) * 0.14999998f / 100.0f;
        } else if (z > 20.0f) {
            out = 0.2f + (z - 20.0f) * 0.10000001f / 30.0f;
        }
        return out;
    }
}
