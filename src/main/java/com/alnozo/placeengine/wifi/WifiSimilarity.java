/*
 * Scores how alike two Wi-Fi scans are by treating each scan as a vector of signal strengths,
 * where a strength is the level above -91 and weaker readings drop out. similarity pairs entries
 * with WifiType.equals, sums norms and dot products in a SimilarityAccumulator, and mixes a
 * Tanimoto score, itself blended with an overlap-only Tanimoto, with cosine at 0.6/0.4.
 * bandAwareSimilarity instead merges both scans into a BSSID-keyed map of BssidEntry values,
 * scales access points seen in only one scan by a band weight, and mixes Tanimoto with cosine at
 * 0.3/0.7. Both methods are static and share no state beyond the two band weights.
 */
package com.alnozo.placeengine.wifi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WiFi signal similarity built from weighted Tanimoto and WSQ (cosine) scores
 * over signal strengths above -91 dBm.
 */
public final class WifiSimilarity {

    /**
     * Multiplier in bandAwareSimilarity for access points above 5000 MHz that appear in only one
     * scan; it applies to both sides.
     */
    private static float highBandWeight = 0.3f;

    /**
     * Multiplier for unmatched lower-band access points; the second scan's strength gets this plus
     * 0.1, so 0.4 with the current value.
     */
    private static float lowBandWeight = 0.3f;

    /**
     * Floor in dBm: levels at or below it are skipped, and strengths are measured from it, so a
     * level of -61 becomes 30.
     */
    private static final int MISSING_RSS = -91;


    /**
     * Similarity in [0, 1] using a fixed combination of weighted Tanimoto and WSQ.
     *
     * @param source      First scan's WiFi list.
     * @param destination Second scan's WiFi list.
     * @return Similarity in [0.0, 1.0]; 0 if either list is null or empty.
     */
    public static float similarity(List<WifiType> source, List<WifiType> destination) {
        if (source == null || source.isEmpty() || destination == null || destination.isEmpty()) {
            return 0f;
        }
        SimilarityAccumulator acc = new SimilarityAccumulator();
        for (WifiType first : source) {
            int firstLevel = first.level;
            if (firstLevel <= MISSING_RSS) {
                continue;
            }
            float firstStrength = firstLevel - MISSING_RSS;
            acc.normSqFirst += firstStrength * firstStrength;
            for (WifiType second : destination) {
                // A null BSSID on either side ends the inner loop through the break below, so this
                // source entry can add no further matches, though its norm was already counted.
                if (first == null || first.BSSID == null || second == null || second.BSSID == null) {
                    String fld;
                    String id;
                    int val;
                    StringBuilder sb = new StringBuilder("~~~~~~~~~~~~~~~~ ");
                    if (first == null || first.BSSID == null) {
                        fld = "DEAD1 ";
                        id = first.BSSID;
                        val = firstLevel;
                    } else {
                        fld = "DEAD2 ";
                        id = second.BSSID;
                        val = second.level;
                    }
                    sb.append(fld)
                            .append("~~~~~~~~~: ")
                            .append(id)
                            .append(", ")
                            .append(val)
                            .append(", ")
                            .append(id);
                    break;
                }
                // Matching uses WifiType.equals, so the same BSSID on another band (5180 versus
                // 2412 MHz) is not a match; each equal destination entry adds again.
                if (first.equals(second) && second.level > MISSING_RSS) {
                    float secondStrength = second.level - MISSING_RSS;
                    acc.dotProduct += firstStrength * secondStrength;
                    // These two sums cover only matched access points and feed the overlap-only
                    // score below.
                    acc.dotSqFirst += firstStrength * firstStrength;
                    acc.dotSqSecond += secondStrength * secondStrength;
                }
            }
        }
        // The second norm runs over destination on its own so that access points absent from
        // source still lengthen its vector.
        for (WifiType second : destination) {
            int secondLevel = second.level;
            if (secondLevel <= MISSING_RSS) {
                continue;
            }
            float secondStrength = secondLevel - MISSING_RSS;
            acc.normSqSecond += secondStrength * secondStrength;
        }

        // Weighted Tanimoto over the union, blended with the overlap-only score
        float union = acc.normSqFirst + acc.normSqSecond - acc.dotProduct;
        float tanimoto = union > 0.0f ? acc.dotProduct / union : 0.0f;
        float overlap = acc.dotSqFirst + acc.dotSqSecond - acc.dotProduct;
        float overlapTanimoto = overlap > 0.0f ? acc.dotProduct / overlap : 0.0f;
        // Example: source A=10, B=10 and destination A=10 give norms 200 and 100 and dot 100, so
        // tanimoto is 100/200 = 0.5 and the overlap score 100/100 = 1; with weighted overlap 130
        // and total 330 the blend is 0.5*200/330 + 130/330 ≈ 0.70.
        if (union > 0.0f && overlap > 0.0f) {
            float weightedOverlap = (float) (overlap * 1.3);
            float totalWeight = union + weightedOverlap;
            tanimoto = tanimoto * (union / totalWeight) + overlapTanimoto * weightedOverlap / totalWeight;
        }

        // WSQ-style cosine: dot / (||v1|| * ||v2||)
        float wsq = 0.0f;
        // For the same example the cosine is 100/(√200*10) ≈ 0.707, giving 0.6*0.70 + 0.4*0.707 ≈
        // 0.70; a zero norm on either side leaves the cosine at 0.
        float denom = (float) (Math.sqrt(acc.normSqFirst) * Math.sqrt(acc.normSqSecond));
        if (denom != 0.0f) {
            wsq = acc.dotProduct / denom;
        }
        return 0.6f * tanimoto + 0.4f * wsq;
    }


    /**
     * Similarity in [0, 0.99]: band-aware weighted average of a Tanimoto score and a cosine-like score.
     * <p>
     * Builds a BSSID-keyed map; BSSIDs seen in only one scan are down-weighted by band;
     * result = 0.3 * tanimoto + 0.7 * cosine-like, capped at 0.99.
     *
     * @param currentWifiList  First scan's WiFi list.
     * @param candidateWifiList Second scan's WiFi list.
     * @return Similarity in [0.0, 0.99]; 0 if either list is null or empty.
     */
    public static float bandAwareSimilarity(List<WifiType> currentWifiList, List<WifiType> candidateWifiList) {
        if (currentWifiList == null || currentWifiList.isEmpty() || candidateWifiList == null || candidateWifiList.isEmpty()) {
            return 0f;
        }

        SimilarityAccumulator acc = new SimilarityAccumulator();
        // Keyed by BSSID alone, so a repeated BSSID in the current list replaces the earlier
        // entry, and band plays no part in matching here.
        HashMap<String, BssidEntry> wifiMap = new HashMap<>();
        // Records whether the current scan had any access point above 5000 MHz; it gates unmatched
        // candidate entries below.
        boolean has5GHz = false;

        for (WifiType wifi : currentWifiList) {
            if (wifi.level > MISSING_RSS) {
                int rssi = wifi.level - MISSING_RSS;
                wifiMap.put(wifi.BSSID, new BssidEntry(rssi, 0, wifi.frequency, wifi.SSID));
                if (wifi.frequency > 5000) {
                    has5GHz = true;
                }
            }
        }

        for (WifiType wifi : candidateWifiList) {
            if (wifi.level > MISSING_RSS) {
                int rssi = wifi.level - MISSING_RSS;
                BssidEntry entry = wifiMap.get(wifi.BSSID);
                // A BSSID seen in both scans gets its second level filled in; 0 in either level
                // means that scan did not see it, since stored strengths are at least 1.
                if (entry != null) {
                    entry.secondLevel = rssi;
                    wifiMap.put(wifi.BSSID, entry);
                } else {
                    // 5 GHz entries only count when the first scan saw 5 GHz as well
                    if (has5GHz || wifi.frequency < 5000) {
                        // A candidate at exactly 5000 MHz is dropped when the current scan had no
                        // entry above 5000.
                        wifiMap.put(wifi.BSSID, new BssidEntry(0, rssi, wifi.frequency, wifi.SSID));
                    }
                }
            }
        }

        float normSqFirst = 0;
        float normSqSecond = 0;
        float cosSimNom = 0;

        for (Map.Entry<String, BssidEntry> entry : wifiMap.entrySet()) {
            BssidEntry wifiEntry = entry.getValue();
            if (wifiEntry == null) continue;

            float rssi1 = wifiEntry.firstLevel;
            float rssi2 = wifiEntry.secondLevel;
            float diff = 0.0f;

            // Shared access points: when the levels differ by at most 4 (|rssi1 - avg| <= 2) both
            // become the average, e.g. 30 and 34 both become 32, adding 1024 to the dot and to
            // each norm.
            if (rssi1 > 0 && rssi2 > 0) {
                float avg = (rssi1 + rssi2) / 2.0f;
                diff = rssi1 - avg;
                if (Math.abs(diff) <= 2.0f) {
                    rssi1 = avg;
                    rssi2 = avg;
                }
                cosSimNom += rssi1 * rssi2;
            } else {
                // Unmatched entries add only to the norms, lowering both scores; e.g. a lower-band
                // entry seen only in the candidate at strength 20 adds (20*0.4)² = 64 to
                // normSqSecond.
                if (wifiEntry.frequency > 5000) {
                    rssi1 *= highBandWeight;
                    rssi2 *= highBandWeight;
                } else {
                    rssi1 *= lowBandWeight;
                    rssi2 *= (lowBandWeight + 0.1);
                }
            }

            normSqFirst += rssi1 * rssi1;
            normSqSecond += rssi2 * rssi2;
        }

        // Only the totals are copied into the accumulator; the overlap sums stay 0 because this
        // method has no overlap blend.
        acc.normSqFirst = normSqFirst;
        acc.normSqSecond = normSqSecond;
        acc.dotProduct = cosSimNom;
        acc.dotSqFirst = 0;
        acc.dotSqSecond = 0;

        float union = acc.normSqFirst + acc.normSqSecond - acc.dotProduct;
        float tanimoto = union > 0.0f ? acc.dotProduct / union : 0.0f;
        float cosine = 0.0f;
        float denom = (float) (Math.sqrt(acc.normSqFirst) * Math.sqrt(acc.normSqSecond));
        if (denom != 0.0f) {
            cosine = acc.dotProduct / denom;
        }
        float result = 0.3f * tanimoto + 0.7f * cosine;
        // The cap means even identical scans score 0.99, not 1.
        if (result > 0.99f) {
            result = 0.99f;
        }
        return result;
    }


    /**
     * Per-BSSID strengths from the two scans in bandAwareSimilarity, with 0 meaning unseen;
     * frequency picks the band weight.
     */
    static final class BssidEntry {
        int firstLevel;
        int secondLevel;
        int frequency;
        String ssid;

        public BssidEntry(int firstLevel, int secondLevel, int frequency, String ssid) {
            this.firstLevel = firstLevel;
            this.secondLevel = secondLevel;
            this.frequency = frequency;
            this.ssid = ssid;
        }
    }

    /**
     * Running sums for the similarity methods; the private constructor keeps creation inside
     * WifiSimilarity.
     */
    static final class SimilarityAccumulator {
        float normSqFirst = 0.0f;   // Σ(a²)
        float normSqSecond = 0.0f;   // Σ(b²)
        float dotProduct = 0.0f;   // Σ(a·b)
        float dotSqFirst = 0.0f;   // Σ(a²) over overlapping BSSIDs
        float dotSqSecond = 0.0f;   // Σ(b²) over overlapping BSSIDs

        private SimilarityAccumulator() {
        }
    }
}
