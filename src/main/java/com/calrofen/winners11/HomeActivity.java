/*
 * Shows the list of matches. onCreate sets the layout from getLayout, calls sendTokenRequest to
 * start getting a token, then calls getHttpData. getHttpData polls until a token appears in
 * Constants.tokenInfoJson, then fetches the terms text and the match list. Subclasses change the
 * layout, the token request and the adapter through the three protected hooks, while onCreate
 * keeps that order.
 */
package com.calrofen.winners11;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.calrofen.winners11.adapter.RecyclerAdapterImpl;
import com.calrofen.winners11.adapter.SpringRestClient;
import com.calrofen.winners11.model.Model;
import com.calrofen.winners11.model.Movie;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// The user app's match list, which AdminDashboadActivity extends for the admin.
public class HomeActivity extends AppCompatActivity {

    public static boolean back_click;
    private RecyclerView recyclerView;
    /**
     * Counts the retries made while no token is stored. It is never reset, so one activity waits
     * through at most 60 retries in its whole life.
     */
    private int tokenWaits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        setSupportActionBar(findViewById(R.id.toolbar_main));
        getSupportActionBar().setTitle("Winners 11");
        getSupportActionBar().setLogo(R.drawable.logo);
        recyclerView = findViewById(R.id.match_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        sendTokenRequest();
        getHttpData();
    }

    protected int getLayout() {
        return R.layout.activity_home;
    }

    protected void sendTokenRequest() {
        // The ad is created and loaded here and kept in Constants for other screens.
        Constants.mInterstitialAd = new InterstitialAd(this);
        Constants.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        SpringRestClient.sendTokenRequest(this);
    }

    protected RecyclerView.Adapter getAdapter(List<Model> modelList) {
        return new RecyclerAdapterImpl(new ArrayList<Movie>(), modelList);
    }

    // waits for the token that SpringRestClient stores, then loads the terms and the matches
    public void getHttpData() {
        final String token;
        try {
            // JSONObject.get throws when access_token is missing, and that exception is the signal
            // that no token has arrived yet.
            token = "" + Constants.tokenInfoJson.get("access_token");
        } catch (Exception ex) {
            // Up to 60 retries, 500 ms apart, give about 30 s of waiting. After that the call
            // returns with no message, and the list stays empty.
            if (tokenWaits++ < 60) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHttpData();
                    }
                }, 500);
            }
            return;
        }
        // A failed terms fetch is ignored, so Constants.tcMessage keeps its earlier value, which
        // may be null.
        Constants.getApi().tcMessage(token).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.body() != null) {
                    Constants.tcMessage = "" + response.body();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
        // Each successful reply replaces the adapter, so a refresh rebuilds the whole list.
        // Retrofit gives a null body for a non-2xx reply, such as a rejected token, and that case
        // shows the error toast.
        Constants.getApi().matchGet(token).enqueue(new Callback<List<Model>>() {
            @Override
            public void onResponse(Call<List<Model>> call, Response<List<Model>> response) {
                if (response.body() != null) {
                    recyclerView.setAdapter(getAdapter(response.body()));
                } else {
                    Toast.makeText(getApplicationContext(), "Some error occurred...", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<Model>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
