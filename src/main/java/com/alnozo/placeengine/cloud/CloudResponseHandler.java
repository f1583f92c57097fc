package com.alnozo.placeengine.cloud;

import android.content.Context;

import com.alnozo.placeengine.OnPlengiListener;
import com.alnozo.placeengine.PlaceEngineState;
import com.alnozo.placeengine.PlengiResponse;
import com.alnozo.placeengine.storage.PlaceStorage;

/**
 * Turns the server's answer into the app's PlengiResponse and keeps an answered place.
 */
public class CloudResponseHandler {
    private static Context context;

    /** Keeps the context that handleResponse stores places with. */
    public CloudResponseHandler(Context context) {
        CloudResponseHandler.context = context;
    }

    /**
     * Sets response's place or area, or its errorReason when the server failed or answered
     * neither, and tells the listener, if there is one.
     */
    public static void handleResponse(ResponseMessage.SearchPlaceRes serverRes, PlengiResponse response, OnPlengiListener listener) {
        boolean success = "SUCCESS".equals(serverRes.result);
        if (success && "place".equals(serverRes.type) && serverRes.place != null) {
            response.place = serverRes.place;
            keepPlace(serverRes.place);
        } else if (success && "area".equals(serverRes.type) && serverRes.area != null) {
            response.area = serverRes.area;
        } else {
            response.errorReason = serverRes.reason != null ? serverRes.reason : "no place or area in the answer";
        }
        if (listener == null) return;
        if (response.errorReason == null)
            listener.onSuccess(response);
        else
            listener.onFail(response);
    }

    /**
     * The place answered last keeps its row and its more accurate fix; another place gets a new
     * row, which becomes the current place. The answer is also kept as the current place.
     */
    private static void keepPlace(PlengiResponse.Place place) {
        PlaceStorage.getInstance(context);
        PlengiResponse.Place current = PlaceStorage.getCurrentPlace();
        long placeId = PlaceEngineState.getCurrentPlaceId(context);
        if (current == null || current.loplatid != place.loplatid) {
            placeId = PlaceStorage.insertUnknownPlace();
            PlaceEngineState.setCurrentPlaceId(context, placeId);
            PlaceStorage.updatePlace(placeId, place);
        }
        PlaceStorage.mergeAndUpdatePlace(placeId, place);
        PlaceStorage.saveCurrentPlace(place);
    }
}
