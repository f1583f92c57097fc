// Stand-in for the Naver login SDK's OAuthLoginHandler (the Naver login SDK is not on Maven
// Central): told on the main thread whether the Naver login succeeded.
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class OAuthLoginHandler extends Handler {
    static final int SUCCESS = 1;
    static final int FAILURE = 0;

    public OAuthLoginHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        run(msg.what == SUCCESS);
    }

    public abstract void run(boolean success);
}
