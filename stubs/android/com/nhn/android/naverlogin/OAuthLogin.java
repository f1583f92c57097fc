// Stand-in for the Naver login SDK's OAuthLogin (the Naver login SDK is not on Maven Central):
// Naver login and the tokens it keeps on the device. Naver's login screen is played by the run: it
// sets loginId to the Naver ID the user signs in with there (null: the user backs out). The
// screen's part of getting a token is asked of the Naver server (setting quatevia.naver.url), for
// that ID; the tokens are kept in the app's preferences.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class OAuthLogin {
    public static volatile String loginId;

    private static final String PREFS = "NaverOAuthLoginPreferenceData";
    private static final OAuthLogin instance = new OAuthLogin();

    public static OAuthLogin getInstance() {
        return instance;
    }

    /** The Naver server here knows the app without its client details, so they are not kept. */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        String id = loginId;
        Context context = activity.getApplicationContext();
        // Naver's login screen opens over the calling one, so it answers after that has resumed
        new Handler(Looper.getMainLooper()).post(() -> new Thread(() -> {
            boolean success = false;
            if (id != null) {
                try {
                    JSONObject token = requestToken(id);
                    prefs(context).edit()
                            .putString("access_token", token.getString("access_token"))
                            .putString("token_type", token.getString("token_type"))
                            .apply();
                    success = true;
                } catch (Exception e) {
                    // No token: the login failed
                }
            }
            handler.sendEmptyMessage(success ? OAuthLoginHandler.SUCCESS : OAuthLoginHandler.FAILURE);
        }).start());
    }

    public String getAccessToken(Context context) {
        return prefs(context).getString("access_token", null);
    }

    public String getTokenType(Context context) {
        return prefs(context).getString("token_type", null);
    }

    public void logout(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private JSONObject requestToken(String id) throws Exception {
        String base = System.getProperty("quatevia.naver.url", "https://openapi.naver.com/");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "oauth2.0/token").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "grant_type=password&login_id=" + URLEncoder.encode(id, "UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("Naver token request failed: " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
