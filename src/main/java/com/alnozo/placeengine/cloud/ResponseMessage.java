package com.alnozo.placeengine.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnozo.placeengine.PlengiResponse;
import com.alnozo.placeengine.wifi.WifiType;
import com.google.gson.Gson;

import java.util.List;

/**
 * The engine server's answers.
 */
public final class ResponseMessage {

    /**
     * The answer to a place search: result "SUCCESS" with type "place" or "area", or "FAIL" with a
     * reason. It travels to InterfaceService as an intent extra, parcelled as its JSON.
     */
    public static class SearchPlaceRes implements Parcelable {
        public String result;
        public String reason;
        public String type;
        public PlengiResponse.Place place;
        public PlengiResponse.Area area;
        public PlengiResponse.Location location;

        public PlengiResponse.Location getLocation() {
            return location;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(new Gson().toJson(this));
        }

        public static final Creator<SearchPlaceRes> CREATOR = new Creator<SearchPlaceRes>() {
            @Override
            public SearchPlaceRes createFromParcel(Parcel source) {
                return new Gson().fromJson(source.readString(), SearchPlaceRes.class);
            }

            @Override
            public SearchPlaceRes[] newArray(int size) {
                return new SearchPlaceRes[size];
            }
        };
    }

    /** A place that PlaceMatcher can match on the device, with its wifi fingerprint. */
    public static class Station {
        public String placename;
        public String client_code;
        public double lat;
        public double lng;
        public List<WifiType> scanned_fp;

        public List<WifiType> getScanned_fp() {
            return scanned_fp;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getPlacename() {
            return placename;
        }

        public String getClient_code() {
            return client_code;
        }
    }
}
