/*
 * Matches the device's current Wi-Fi scan against stored stations to pick a place. The static map
 * of stations by key, the ordered key list and the current key must be set before matchPlace is
 * called. Starting at currentKey, matchPlace walks forward along placeKeys through up to three
 * stations. It scores each one with WifiSimilarity.bandAwareSimilarity and keeps the best. A place
 * built from the best station's name, client code and score is returned only when that score
 * reaches 0.3; otherwise the result is null.
 */
package com.alnozo.placeengine.utils;

import com.alnozo.placeengine.PlengiResponse;
import com.alnozo.placeengine.cloud.ResponseMessage;
import com.alnozo.placeengine.wifi.WifiSimilarity;
import com.alnozo.placeengine.wifi.WifiType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>wifi 지문 유사도를 이용하여 장소를 매칭시키는 클래스
 * <p><b>location</b> : 장소 매칭을 결정할 근거가 되는 데이터 집합을 갖고 있습니다. 기기의 wifi 스캔 리스트, 위도, 경도를 가집니다.
 */
public final class PlaceMatcher {

    public static ArrayList<ResponseMessage.Station> stations;
    /**
     * A key missing from this map adds no candidate for that step.
     */
    public static HashMap<String, ResponseMessage.Station> stationsByKey;
    /**
     * Sets the order in which the keys after the current one are tried.
     */
    public static ArrayList<String> placeKeys;
    public static String currentKey;

    /**
     * {@link LocationQuery} 객체를 받아서 현재 키부터 최대 세 개의 Station과 wifi 지문 유사도를 비교합니다.
     * 유사도가 가장 높은 Place의 유사도가 0.3 이상이면 그 Place를 반환합니다.
     */
    public static PlengiResponse.Place matchPlace(LocationQuery location) {
        String key = currentKey;

        // Without a starting key, nothing is compared.
        if (key == null) return null;

        Candidate highestCandidate = null;

        for (int i = 0; i < 3; i++) {
            ResponseMessage.Station station = null;

            if (key != null && stationsByKey != null && stationsByKey.size() > 0) {
                station = stationsByKey.get(key);
            }

            if (station != null) {
                Candidate candidate = new Candidate();
                // Compares the query's scan list with the station's stored fingerprint.
                candidate.accuracy = WifiSimilarity.bandAwareSimilarity(location.wifiScans, station.getScanned_fp());
                // 구면 코사인 법칙으로 계산한 거리(km)
                candidate.distance = Math.acos(Math.sin(toRadians(station.getLat())) * Math.sin(toRadians(location.latitude))
                        + Math.cos(toRadians(station.getLat())) * Math.cos(toRadians(location.latitude))
                        * Math.cos(toRadians(station.getLng() - location.longitude)))
                        * 180.0 / Math.PI * 60.0 * 1.1515 * 1.609344;
                candidate.station = station;

                // The first station found is copied into a new Candidate.
                if (highestCandidate == null) {
                    highestCandidate = new Candidate();
                    highestCandidate.accuracy = candidate.accuracy;
                    highestCandidate.distance = candidate.distance;
                    highestCandidate.station = candidate.station;
                } else {
                    // Ties keep the earlier station: with scores 0.5, 0.5 and 0.4 the first one
                    // wins, because only a strictly higher score replaces it.
                    boolean keepHighest = highestCandidate.accuracy >= candidate.accuracy;
                    if (!keepHighest) {
                        highestCandidate = candidate;
                    }
                }
            }

            // With keys [a, b, c, d] and current key b, the stations b, c and d are scored; with
            // current key c, only c and d are scored, then the loop breaks. If key is not in
            // placeKeys, key stays unchanged, so the same station is scored again.
            if (placeKeys != null && !placeKeys.isEmpty()) {
                int currentKeyIdx = placeKeys.indexOf(key);
                if (currentKeyIdx >= 0) {
                    if (currentKeyIdx < placeKeys.size() - 1) {
                        key = placeKeys.get(currentKeyIdx + 1);
                    } else if (currentKeyIdx == placeKeys.size() - 1) {
                        break;
                    }
                }
            }
        }

        PlengiResponse.Place place = null;
        // A best score of 0.29 gives null; 0.3 or more gives a place that records 0.3 as its
        // threshold.
        if (highestCandidate != null && highestCandidate.accuracy >= 0.3f) {
            place = new PlengiResponse.Place();
            place.setName(highestCandidate.station.getPlacename());
            place.setClient_code(highestCandidate.station.getClient_code());
            place.setAccuracy(highestCandidate.accuracy);
            place.setThreshold(0.3f);
        }

        return place;
    }

    /**
     * A null key is ignored, so the previous key stays in place.
     */
    public static void setCurrentKey(String key) {
        if (key != null) {
            currentKey = key;
        }
    }

    private static double toRadians(double deg) {
        return deg * Math.PI / 180.0;
    }

    /**
     * Input to matchPlace: the scans compared with station fingerprints, and the coordinates used
     * for the distance.
     */
    public static final class LocationQuery {
        public ArrayList<WifiType> wifiScans;
        public double latitude;
        public double longitude;
    }

    /**
     * Holds one station, its similarity score and its distance from the query in kilometres.
     */
    public static final class Candidate {
        public ResponseMessage.Station station;
        public float accuracy;
        public double distance;
    }
}
