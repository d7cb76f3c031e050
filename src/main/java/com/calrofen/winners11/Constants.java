/*
 * Process-wide shared state and factories. It holds the stored OAuth token JSON that the screens
 * read their access token from, the interstitial ad, the terms text, and builders for the REST API
 * and the token URLs. Everything is built on server(), so setting the winners11.server system
 * property redirects all calls, as AppTest does.
 */
package com.calrofen.winners11;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.calrofen.winners11.adapter.Api;
import com.calrofen.winners11.model.TokenInfo;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Constants {

    public static String tcMessage;
    public static InterstitialAd mInterstitialAd;
    public static JSONObject tokenInfoJson = new JSONObject();
    public static TokenInfo tokenInfo;

    public static String server() {
        // The property is read on each call, so a value set later applies to every Api built
        // afterwards.
        return System.getProperty("winners11.server", Api.BASE_URL);
    }

    public static Api getApi() {
        // Each call builds a new Retrofit client; Retrofit requires the base URL to end with a
        // slash.
        return new Retrofit.Builder()
                .baseUrl(server())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }

    public static RetryPolicy getVolleyPolic() {
        return new DefaultRetryPolicy();
    }

    public static String sendAccessAdminToken() {
        return server() + "oauth/token?grant_type=password&username=ADMIN_USERNAME&password=ADMIN_PASSWORD";
    }

    public static String addAccessRefreshToken(String url) {
        // The refresh token comes from the stored token JSON, and the parameters are appended
        // after "?", so the url must not already carry a query.
        return url + "?grant_type=refresh_token&refresh_token=" + tokenInfoJson.optString("refresh_token");
    }
}
