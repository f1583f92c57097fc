package com.alnozo.placeengine;

/**
 * The engine's answer as the app receives it. On success either place or area is set; on failure
 * errorReason tells why. location is the device fix the request was made with.
 */
public class PlengiResponse {
    public Place place;
    public Area area;
    public Location location;
    public String echo_code;
    public String errorReason;

    /**
     * A place found from the wifi fingerprint. accuracy is the match score (below 1, higher is
     * better) when it comes from a match, or a radius in meters when it comes from a fix; threshold
     * is the score the match had to reach.
     */
    public static class Place {
        public long loplatid;
        public String name;
        public String placename;
        public String tags;
        public String category;
        public int floor;
        public String client_code;
        public double lat;
        public double lng;
        public float accuracy;
        public float threshold;

        public long getLoplatid() {
            return loplatid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPlacename() {
            return placename;
        }

        public String getTags() {
            return tags;
        }

        public String getCategory() {
            return category;
        }

        public int getFloor() {
            return floor;
        }

        public void setClient_code(String client_code) {
            this.client_code = client_code;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(float accuracy) {
            this.accuracy = accuracy;
        }

        public float getThreshold() {
            return threshold;
        }

        public void setThreshold(float threshold) {
            this.threshold = threshold;
        }
    }

    /** The area around the device fix when no place matched. */
    public static class Area {
        public String name;
        public String tag;
        public double lat;
        public double lng;

        public String getName() {
            return name;
        }

        public String getTag() {
            return tag;
        }
    }

    /** A device fix; accuracy is its radius in meters. */
    public static class Location {
        public double lat;
        public double lng;
        public float accuracy;
        public long time;
    }

    /** One stay at a stored place, with enter and leave times in milliseconds. */
    public static class Visit {
        public int visitId;
        public long placeId;
        public long enter;
        public long leave;

        public Visit(int visitId, long placeId, long enter, long leave) {
            this.visitId = visitId;
            this.placeId = placeId;
            this.enter = enter;
            this.leave = leave;
        }
    }
}
