package com.alnozo.placeengine;

/**
 * Receives the engine's answer to a place request: a place or an area on success, the reason on
 * failure.
 */
public interface OnPlengiListener {
    void onSuccess(PlengiResponse plengiResponse);

    void onFail(PlengiResponse plengiResponse);
}
