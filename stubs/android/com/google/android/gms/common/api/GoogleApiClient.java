// Stand-in for Play services' GoogleApiClient, which needs the Play services app: connecting only
// marks the client connected, as there is no Play services app to connect to.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private volatile boolean connected;

    private GoogleApiClient() {
    }

    public boolean isConnected() {
        return connected;
    }

    public ConnectionResult blockingConnect() {
        connected = true;
        return ConnectionResult.RESULT_SUCCESS;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        /** Nothing here reads the API's options, so they are not kept. */
        public <O> Builder addApi(Api<O> api, O apiOptions) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
