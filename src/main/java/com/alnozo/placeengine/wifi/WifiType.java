/*
 * Holds one access point reading, with Gson mapping the JSON fields bssid, ssid, rss and
 * frequency. Equality and hashing use the BSSID together with frequency/1000, so readings of one
 * radio on the same band collapse in hash collections.
 */
package com.alnozo.placeengine.wifi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WifiType implements Serializable {

    @SerializedName("bssid")
    public String BSSID;
    @SerializedName("ssid")
    public String SSID;
    @SerializedName("rss")
    public int level;
    @SerializedName("frequency")
    public int frequency;

    public WifiType(String bssid, String ssid, int level, int frequency) {
        this.BSSID = bssid;
        this.SSID = ssid;
        this.level = level;
        this.frequency = frequency;
    }

    /**
     * Short form with no SSID; frequency 0 puts the reading in band 0 for equality.
     */
    public WifiType(String bssid, int level) {
        this.BSSID = bssid;
        this.SSID = null;
        this.level = level;
        this.frequency = 0;
    }

    public WifiType() {
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof WifiType) {
            WifiType wifiType = (WifiType)o;
            // same BSSID on the same band
            if (this.BSSID.equals(wifiType.BSSID) && this.frequency/1000 == wifiType.frequency/1000) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: 2412 and 2437 MHz both reduce to 2, so the key is the BSSID followed
        // by 2.
        return (this.BSSID + this.frequency/1000).hashCode();
    }

    @Override
    public String toString() {
        return this.BSSID + "," + this.frequency + "," + this.level + "," + this.SSID + "\n";
    }
}
