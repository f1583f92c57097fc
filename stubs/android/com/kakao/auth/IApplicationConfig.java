// Stand-in for the Kakao SDK's IApplicationConfig (the Kakao SDK is not on Maven Central): the
// application the SDK works for.
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {
    Context getApplicationContext();
}
