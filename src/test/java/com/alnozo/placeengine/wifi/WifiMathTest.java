package com.alnozo.placeengine.wifi;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiMathTest {

    static WifiType ap(String bssid, int level, int frequency) {
        return new WifiType(bssid, "net", level, frequency);
    }

    @Test
    public void similarityComparesStrongSignalsOnly() {
        List<WifiType> scan = Arrays.asList(ap("a", -50, 2412), ap("b", -70, 2437));
        // levels at -91 and below are left out
        assertEquals(1f, WifiSimilarity.similarity(Arrays.asList(ap("a", -50, 2412), ap("b", -70, 2437), ap("w", -91, 2412)), scan), 1e-6f);
        // the same BSSID on another band is another AP
        assertEquals(0f, WifiSimilarity.similarity(scan, Collections.singletonList(ap("a", -50, 5180))), 0f);
        assertEquals(0f, WifiSimilarity.similarity(scan, Collections.emptyList()), 0f);
    }

    @Test
    public void bandAwareSimilarityFollowsTheBandRules() {
        List<WifiType> low = Arrays.asList(ap("a", -50, 2412), ap("b", -60, 2437));
        assertEquals(0.99f, WifiSimilarity.bandAwareSimilarity(low, low), 0f);
        // levels within 2 dB of each other count as their average on both sides
        assertEquals(WifiSimilarity.bandAwareSimilarity(Arrays.asList(ap("a", -51, 2412), ap("c", -40, 2462)), Collections.singletonList(ap("a", -51, 2412))),
                WifiSimilarity.bandAwareSimilarity(Arrays.asList(ap("a", -50, 2412), ap("c", -40, 2462)), Collections.singletonList(ap("a", -52, 2412))), 0f);

        // a 5 GHz AP only the candidate saw is left out while the current scan has no 5 GHz...
        List<WifiType> extra5 = Arrays.asList(ap("a", -50, 2412), ap("b", -60, 2437), ap("c", -40, 5180));
        assertEquals(0.99f, WifiSimilarity.bandAwareSimilarity(low, extra5), 0f);
        // ...a 2.4 GHz one counts, weighted 0.4 on the candidate's side
        List<WifiType> extra24 = Arrays.asList(ap("a", -50, 2412), ap("b", -60, 2437), ap("c", -40, 2462));
        assertEquals(0.90981f, WifiSimilarity.bandAwareSimilarity(low, extra24), 1e-5f);
        // ...and with 5 GHz in the current scan the candidate's 5 GHz AP counts, weighted 0.3
        List<WifiType> with5 = Arrays.asList(ap("a", -50, 2412), ap("b", -60, 2437), ap("d", -60, 5200));
        assertEquals(0.92773f, WifiSimilarity.bandAwareSimilarity(with5, extra5), 1e-5f);
    }

    @Test
    public void signalNormAndScaleWeight() {
        assertEquals(50f, WifiSignalMath.signalNorm(Arrays.asList(ap("a", -61, 0), ap("b", -91, 0), ap("c", -51, 0))), 1e-5f);
        float[] z = {20, 35, 50, 100, 400};
        float[] weight = {0.2f, 0.25f, 0.3f, 0.375f, 0.45f};
        for (int i = 0; i < z.length; i++) assertEquals(weight[i], WifiSignalMath.scaleWeight(z[i]), 1e-6f);
    }
}
