/*
 * Requests OAuth tokens over Volley and stores the results in the shared token fields in
 * Constants. Each of the three token requests is a POST with client Basic auth headers and the
 * shared retry policy, added to one lazily created queue. A password grant fills only
 * tokenInfoJson, while the admin and refresh requests also copy each field into tokenInfo. A
 * refresh that fails, either in transport or while parsing the reply, falls back to a new password
 * grant.
 */
package com.calrofen.winners11.adapter;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calrofen.winners11.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SpringRestClient {
    /**
     * Static, so the whole process shares one queue, built from the first context passed in.
     */
    private static RequestQueue queue;

    // the app's one request queue, started on first use
    static RequestQueue queue(Context context) {
        return queue == null ? queue = Volley.newRequestQueue(context) : queue;
    }

    public static void sendTokenRequest(final Context context){
        // The user credentials are sent as query parameters of the password grant.
        String url = Constants.server() + "oauth/token?grant_type=password&username=USERNAME&password=PASSWORD";
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Replaces the whole shared JSON that callers read access_token from. A reply
                    // that is not JSON is only logged, and the previous token stays in place.
                    Constants.tokenInfoJson = jsonObject;
                }catch (Exception e){
                    Log.i("error","",e);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("error","",error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeadersWithClient();
            }
        };
        sr.setRetryPolicy(Constants.getVolleyPolic());
        queue(context).add(sr);
    }

    public static void sendTokenAdminRequest(final Context context){
        // With no tokenInfo object there is nothing to fill, so no request is sent.
        if (Constants.tokenInfo == null){
            return;
        }
        String url = Constants.sendAccessAdminToken();
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Constants.tokenInfo.setAccess_token((String)jsonObject.get("access_token"));
                    Constants.tokenInfo.setRefresh_token((String)jsonObject.get("refresh_token"));
                    Constants.tokenInfo.setToken_type((String)jsonObject.get("token_type"));
                    Constants.tokenInfo.setScope((String)jsonObject.get("scope"));
                    // expires_in must arrive as a JSON integer, or the cast throws and the
                    // exception is logged, possibly after earlier fields were already set.
                    // tokenInfoJson is replaced only if every cast succeeds.
                    Constants.tokenInfo.setExpires_in((Integer) jsonObject.get("expires_in"));
                    Constants.tokenInfoJson = jsonObject;
                }catch (Exception e){
                    Log.i("error","",e);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("error","",error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeadersWithClient();
            }
        };
        sr.setRetryPolicy(Constants.getVolleyPolic());
        queue(context).add(sr);
    }

    public static void sendTokenRefreshRequest(final Context context){
        // The refresh query is added to the token endpoint by Constants.
        String url = Constants.addAccessRefreshToken(Constants.server() + "oauth/token");
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Unlike the admin request, tokenInfo is not checked first; if it is null this
                    // throws, and the catch falls back to a password grant.
                    Constants.tokenInfo.setAccess_token((String)jsonObject.get("access_token"));
                    Constants.tokenInfo.setRefresh_token((String)jsonObject.get("refresh_token"));
                    Constants.tokenInfo.setToken_type((String)jsonObject.get("token_type"));
                    Constants.tokenInfo.setScope((String)jsonObject.get("scope"));
                    Constants.tokenInfo.setExpires_in((Integer) jsonObject.get("expires_in"));
                    Constants.tokenInfoJson = jsonObject;
                }catch (Exception e){
                    e.printStackTrace();
                    // Any parse or cast failure falls back to a full password grant.
                    sendTokenRequest(context);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP errors also fall back, so every failed refresh leads to one
                // new grant attempt.
                sendTokenRequest(context);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeadersWithClient();
            }
        };
        sr.setRetryPolicy(Constants.getVolleyPolic());
        queue(context).add(sr);
    }

    /**
     * Joins the client id and secret with a colon and Base64-encodes them. NO_WRAP keeps the
     * header value on one line. The map also asks for and declares JSON.
     */
    private static Map<String, String> getHeadersWithClient(){
        String clientId = "CLIENT_ID";
        String clientSecret = "CLIENT_SECRET";
        String appCredentials= clientId + ":" + clientSecret;
        String basicAuth = Base64.encodeToString(appCredentials.getBytes(), Base64.NO_WRAP);

        Map<String, String> localParams = new HashMap<String, String>();
        localParams.put("Authorization", "Basic " + basicAuth);
        localParams.put("Accept", "application/json");
        localParams.put("Content-Type", "application/json");
        return localParams;
    }

    /**
     * The same JSON headers, without Authorization.
     */
    private static Map<String, String> getHeaders(){
        Map<String, String> localParams = new HashMap<String, String>();
        localParams.put("Accept", "application/json");
        localParams.put("Content-Type", "application/json");
        return localParams;
    }
}
