// Stand-in for Play services' GoogleApiClient, which needs the Play services app: keeps the APIs
// and options it is built with; connecting only marks the client connected, as there is no Play
// services app to connect to.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Map<Api<?>, Object> options;
    private volatile boolean connected;

    private GoogleApiClient(Map<Api<?>, Object> options) {
        this.options = options;
    }

    /** The options the client was built with for that API, or null if it was not added. */
    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) options.get(api);
    }

    public boolean isConnected() {
        return connected;
    }

    public ConnectionResult blockingConnect() {
        connected = true;
        return ConnectionResult.RESULT_SUCCESS;
    }

    public static final class Builder {
        private final Map<Api<?>, Object> options = new HashMap<>();

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O apiOptions) {
            options.put(api, apiOptions);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new HashMap<>(options));
        }
    }
}
