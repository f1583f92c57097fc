package com.alnozo.placeengine.cloud;

import com.alnozo.placeengine.PlengiResponse;
import com.alnozo.placeengine.wifi.WifiType;

import java.util.List;

/**
 * The engine's requests to its server, and the parts of them that are kept between requests.
 */
public final class RequestMessage {

    /** A kind of place the client asks the server to look for in particular. */
    public static class Specialty {
    }

    /** The place last answered, kept so that it can be checked again on the next request. */
    public static class CheckPlaceInfo {
    }

    /** A place search: the device's wifi scan and, when there is one, its last fix. */
    public static class SearchPlace {
        public String client_id;
        public String client_secret;
        public String echo_code;
        public List<WifiType> scan;
        public PlengiResponse.Location location;
    }
}
